/*
 * Lists family members by full name for selection. Row count is read from itemListFiltered and
 * names from models; the constructor points both at one list, and setModels refills that list in
 * place, so the two stay the same length.
 */
package com.jalteren.app.Adapters;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.jalteren.app.Models.FamilyModel;
import com.jalteren.app.R;

import java.util.List;

public class SelectMembersAdapter extends BaseAdapter {

    /**
     * Class attributes
     */
    private List<FamilyModel> models;
    private Activity activity;
    private List<FamilyModel> itemListFiltered;

    public SelectMembersAdapter(Activity activity, List<FamilyModel> models) {

        this.models = models;
        this.itemListFiltered = models;
        this.activity = activity;
    }

    /**
     * Clearing and refilling keeps the caller's original list object in use instead of swapping
     * it, which is what keeps itemListFiltered in step.
     */
    public void setModels(List<FamilyModel> models) {
        this.models.clear();
        this.models.addAll(models);
        notifyDataSetChanged();
    }


    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        LayoutInflater layoutInflater = activity.getLayoutInflater();
        View rowView = layoutInflater.inflate(R.layout.select_member_listview_item, null, true);


        TextView name = rowView.findViewById(R.id.buttonMember);
        name.setText(models.get(position).getFull_name());

        return rowView;
    }

    @Override
    public int getCount() {
        return itemListFiltered.size();
    }

    @Override
    public Object getItem(int pos) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }
}
