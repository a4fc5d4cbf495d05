/*
 * Binds each FamilyModel in the list to a freshly inflated row, filling in its full name and
 * choosing a drawable for the colour mark. The ListView drives it through getCount, getItem and
 * getView, and the row position also serves as the item id.
 */
package com.jalteren.app.Adapters;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.jalteren.app.Models.FamilyModel;
import com.jalteren.app.R;

import java.util.List;

/**
 * Family rows: the name, and a mark whose colour tells primary, secondary and other members
 * apart (the colours of the files list).
 */
public class MembersAdapter extends BaseAdapter {
    private List<FamilyModel> models;
    private Activity activity;

    public MembersAdapter(Activity activity, List<FamilyModel> models) {
        this.activity = activity;
        this.models = models;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A new row is inflated on every call and convertView is not reused, so nothing from an
        // earlier row carries over into this one.
        View rowView = activity.getLayoutInflater().inflate(R.layout.members_listview_item, parent, false);
        FamilyModel model = models.get(position);
        ((TextView) rowView.findViewById(R.id.name)).setText(model.getFull_name());
        // Yellow is the default mark. Secondary is tested before primary, so a member flagged both
        // secondary and primary gets the family_current_user mark, not green.
        int mark = R.drawable.yellow_button_rounded;
        if (model.isSecondary())
            mark = R.drawable.family_current_user;
        else if (model.isPrimary())
            mark = R.drawable.green_button_rounded;
        rowView.findViewById(R.id.memberColor).setBackgroundResource(mark);
        return rowView;
    }

    @Override
    public int getCount() {
        return models.size();
    }

    @Override
    public Object getItem(int position) {
        return models.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }
}
