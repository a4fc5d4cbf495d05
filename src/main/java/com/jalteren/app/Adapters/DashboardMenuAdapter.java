/*
 * Supplies the rows of the dashboard menu list: each row shows one MenuModel's title and icon, and
 * the model's state flag picks between selected colors with a highlight background and plain white
 * with no background. The row count is left to ArrayAdapter, which receives the same list, while
 * getView reads the kept list by position.
 */
package com.jalteren.app.Adapters;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalteren.app.App;
import com.jalteren.app.Models.MenuModel;
import com.jalteren.app.R;

import java.util.ArrayList;

public class DashboardMenuAdapter extends ArrayAdapter<MenuModel> {

    /**
     * Class attributes
     */
    private ArrayList<MenuModel> models;
    private Activity activity;

    public DashboardMenuAdapter(Activity activity, ArrayList<MenuModel> models) {
        // The base adapter takes the application context from App.getContext, which is set in
        // App.onCreate, so this adapter must be built after that has run.
        super(App.getContext(), R.layout.dashboard_menu_item, models);
        this.models = models;
        this.activity = activity;
    }


    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        // A new row is inflated on every call and convertView is not used, so each row is built
        // from scratch from the current model.
        LayoutInflater layoutInflater = activity.getLayoutInflater();
        View rowView = layoutInflater.inflate(R.layout.dashboard_menu_item, null, true);

        // With an empty list the bare inflated layout is returned with no text or icon set.
        if (models.size() > 0) {

            TextView title = rowView.findViewById(R.id.title);
            ImageView imageView = rowView.findViewById(R.id.icon);
            LinearLayout itemBackground = rowView.findViewById(R.id.itemBackground);

            title.setText(models.get(position).getTitle());
            imageView.setImageResource(models.get(position).getImageResource());

            if (models.get(position).isState() == true) {
                title.setTextColor(activity.getResources().getColor(R.color.icon_selected_color));
                imageView.setColorFilter(activity.getResources().getColor(R.color.icon_selected_color));
                itemBackground.setBackgroundResource(R.drawable.menu_selected_item_drawable);
            } else {
                title.setTextColor(activity.getResources().getColor(R.color.white));
                imageView.setColorFilter(activity.getResources().getColor(R.color.white));
                // Resource 0 removes any highlight drawable, so unselected items have no
                // background.
                itemBackground.setBackgroundResource(0);
            }
        }
        return rowView;
    }
}
