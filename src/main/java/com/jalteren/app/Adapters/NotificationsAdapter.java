/*
 * Shows each NotificationModel.Result as a row whose text is its message and whose unread mark is
 * visible only while read is false. A tap on a row hands only its list position to the
 * OnNotificationsClick callback, so the callback must look the item up in the same list this
 * adapter was given.
 */
package com.jalteren.app.Adapters;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.jalteren.app.Callbacks.OnNotificationsClick;
import com.jalteren.app.Models.NotificationModel;
import com.jalteren.app.R;

import java.util.List;

/**
 * Notification rows: the message, with a mark while unread; a tap goes to the callback.
 */
public class NotificationsAdapter extends BaseAdapter {
    private List<NotificationModel.Result> models;
    private Activity activity;
    private OnNotificationsClick callback;

    public NotificationsAdapter(Activity activity, List<NotificationModel.Result> models, OnNotificationsClick callback) {
        this.activity = activity;
        this.models = models;
        this.callback = callback;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View rowView = activity.getLayoutInflater().inflate(R.layout.notifications_listview_item, parent, false);
        ((TextView) rowView.findViewById(R.id.notificationText)).setText(models.get(position).getMessage());
        // INVISIBLE rather than GONE keeps the mark's space in the layout, so read and unread rows
        // stay aligned.
        rowView.findViewById(R.id.unreadMark).setVisibility(models.get(position).isRead() ? View.INVISIBLE : View.VISIBLE);
        // The lambda captures the position of this getView call, so the index sent is the one the
        // row was bound with.
        rowView.setOnClickListener(v -> callback.onClick(position));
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
