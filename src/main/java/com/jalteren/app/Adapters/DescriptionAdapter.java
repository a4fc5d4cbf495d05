/*
 * Lists the description history of a file, one row per past entry showing its old description and
 * its change date in readable form. Row count comes from itemListFiltered and row content from
 * models; the constructor points both at the same list, so positions line up. getItem and
 * getItemId return fixed placeholders.
 */
package com.jalteren.app.Adapters;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.jalteren.app.Models.FileResponse;
import com.jalteren.app.R;
import com.jalteren.app.Utils.Util;

import java.util.List;

public class DescriptionAdapter extends BaseAdapter {

    /**
     * Class attributes
     */
    private List<FileResponse.File.DescriptionHistory> models;
    private Activity activity;
    private List<FileResponse.File.DescriptionHistory> itemListFiltered;

    public DescriptionAdapter(Activity activity, List<FileResponse.File.DescriptionHistory> models) {

        this.models = models;
        this.itemListFiltered = models;
        this.activity = activity;
    }


    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        LayoutInflater layoutInflater = activity.getLayoutInflater();
        View rowView = layoutInflater.inflate(R.layout.description_item_list, null, true);


        TextView tvDescription = rowView.findViewById(R.id.tvDescription);
        TextView tvDate = rowView.findViewById(R.id.tvDate);
        // Both a null description and the literal text "null" in any case show the no-information
        // placeholder, so a missing value stored as a string still reads as empty.
        String description = models.get(position).getOld_description();
        if (description == null) {
            description = activity.getResources().getString(R.string.no_information_available_placeholder);
        }
        tvDescription.setText(description.equalsIgnoreCase("null") ? activity.getResources().getString(R.string.no_information_available_placeholder) : description);
        try {
            // A failed date conversion is caught and printed, leaving the date view as the layout
            // set it while the row still renders.
            tvDate.setText("" + Util.convertToHummanDate(models.get(position).getDate_change()));
        } catch (Exception e) {
            e.printStackTrace();
        }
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
