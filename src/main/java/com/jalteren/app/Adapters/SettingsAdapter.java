/*
 * Supplies the rows of the settings list, each showing one SettingsModel's name; the icon view is
 * looked up but left as the layout sets it. Row count comes from ArrayAdapter, which receives the
 * same list.
 */
package com.jalteren.app.Adapters;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalteren.app.App;
import com.jalteren.app.Models.SettingsModel;
import com.jalteren.app.R;

import java.util.ArrayList;

public class SettingsAdapter extends ArrayAdapter<SettingsModel> {

    /**
     * Class attributes
     */
    private ArrayList<SettingsModel> models;
    private Activity activity;

    public SettingsAdapter(Activity activity, ArrayList<SettingsModel> models) {
        // Requires App.onCreate to have run first, since the base adapter takes the application
        // context from App.getContext.
        super(App.getContext(), R.layout.settings_listitem, models);
        this.models = models;
        this.activity = activity;
    }


    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        LayoutInflater layoutInflater = activity.getLayoutInflater();
        View rowView = layoutInflater.inflate(R.layout.settings_listitem, null, true);

        // An empty list returns the bare layout without text.
        if (models.size() > 0) {

            TextView title = rowView.findViewById(R.id.title);
            ImageView imageView = rowView.findViewById(R.id.icon);
            title.setText(models.get(position).getName());
        }
        return rowView;
    }
}
