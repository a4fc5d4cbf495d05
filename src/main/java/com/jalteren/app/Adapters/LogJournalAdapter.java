/*
 * Shows the file activity log, one row per LogModel.Result: the file title, the time converted to
 * readable form, the file owner, the action and who performed it. Row count comes from models, and
 * every row is inflated afresh. getItem and getItemId return fixed placeholders.
 */
package com.jalteren.app.Adapters;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.jalteren.app.Models.LogModel;
import com.jalteren.app.R;
import com.jalteren.app.Utils.Util;

import java.util.List;

public class LogJournalAdapter extends BaseAdapter {

    /**
     * Class attributes
     */
    private List<LogModel.Result> models;
    private Activity activity;
    /**
     * Keeps only the last row built by getView; each call overwrites it.
     */
    private View rowView;

    public LogJournalAdapter(Activity activity, List<LogModel.Result> models) {

        this.models = models;
        this.activity = activity;
    }


    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        LayoutInflater layoutInflater = activity.getLayoutInflater();
        rowView = layoutInflater.inflate(R.layout.log_journal_listview_item, null, true);


        TextView title = rowView.findViewById(R.id.title);
        TextView time = rowView.findViewById(R.id.time);
        TextView owner = rowView.findViewById(R.id.owner);
        TextView action = rowView.findViewById(R.id.action);
        TextView user = rowView.findViewById(R.id.user);

        title.setText(models.get(position).getFile__title());
        // The empty-string prefix turns whatever convertToHummanDate returns into text, so a null
        // result shows as "null".
        time.setText("" + Util.convertToHummanDate(models.get(position).getTimestamp()));
        owner.setText(models.get(position).getFile_owner__display_name());
        action.setText(models.get(position).getAction());
        user.setText(models.get(position).getActed_by__display_name());

        return rowView;
    }

    @Override
    public int getCount() {
        return models.size();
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
