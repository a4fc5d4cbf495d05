/*
 * Loads the user's notifications when the view is created, shows them in a list, saves the unread
 * count and asks the host dashboard to refresh its counter. Tapping an unread item posts a
 * mark-as-read request and, on success, flags the item, redraws the list and lowers the stored
 * count by one, never below zero. The item list is shared by the adapter and the tap handler,
 * which finds an item by its list position, and the host activity must be a DashboardActivity for
 * both counter updates.
 */
package com.jalteren.app.ui.notifications;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.jalteren.app.Adapters.NotificationsAdapter;
import com.jalteren.app.Api.Controller;
import com.jalteren.app.Callbacks.OnNotificationsClick;
import com.jalteren.app.Models.NotificationModel;
import com.jalteren.app.Models.UserModel;
import com.jalteren.app.R;
import com.jalteren.app.Utils.Constants;
import com.jalteren.app.Utils.LocalStorage;
import com.jalteren.app.ui.dashboard.DashboardActivity;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class NotificationsFragment extends Fragment implements OnNotificationsClick {

    private View rootView;
    /**
     * Taken in onCreateView and used both as the adapter's context and as the dashboard whose
     * counter is refreshed.
     */
    private Activity activity;
    private NotificationsAdapter adapter;
    private ListView notificationsList;
    /**
     * Stays null until a fetch answers 200; it then holds the response's own list, so changes made
     * in onClick show in the adapter.
     */
    private List<NotificationModel.Result> models;
    private ProgressBar progressBar;

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.notifications_layout, container, false);
        activity = getActivity();
        progressBar = rootView.findViewById(R.id.loader);
        return rootView;
    }

    /**
     * Returns without doing anything while no loader view has been found.
     */
    private void showLoader(boolean showLoader) {
        if (progressBar == null) return;
        if (showLoader) {
            progressBar.setVisibility(View.VISIBLE);
        } else {
            progressBar.setVisibility(View.GONE);
        }
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Data is fetched each time the view is created, so a rebuilt view reloads the whole list.
        fetchData();

    }

    public void fetchData() {
        showLoader(true);
        Controller.getApi().getNotifications(UserModel.getBearer()).enqueue(new Callback<NotificationModel>() {
            @Override
            public void onResponse(Call<NotificationModel> call, Response<NotificationModel> response) {
                showLoader(false);
                if (response.code() == 200) {
                    models = new ArrayList<>();
                    models = response.body().getResults();
                    // The list view is looked up and given a new adapter on every successful
                    // fetch.
                    notificationsList = rootView.findViewById(R.id.notificationsList);
                    adapter = new NotificationsAdapter(activity, models, NotificationsFragment.this);
                    notificationsList.setAdapter(adapter);
                    init();
                    // The stored counter takes the unread count whatever it is, zero included, and
                    // the host is refreshed. Updating the host requires it to be a
                    // DashboardActivity.
                    LocalStorage.setIntByKey(Constants.NOTIFICATIONS_COUNTER, response.body().getUnread());
                    ((DashboardActivity) activity).updateNotificationsCounter();
                }
            }

            @Override
            public void onFailure(Call<NotificationModel> call, Throwable t) {
                showLoader(false);
            }
        });
    }

    private void init() {

    }

    @Override
    public void onClick(int position) {
        // Already read items send no request and leave the counter unchanged.
        if (models.get(position).isRead()) {
            return;
        }
        showLoader(true);
        Controller.getApi().markAsRead(UserModel.getBearer(), models.get(position).getId()).enqueue(new Callback<NotificationModel.Result>() {
            @Override
            public void onResponse(Call<NotificationModel.Result> call, Response<NotificationModel.Result> response) {
                showLoader(false);
                // Either 200 or 201 counts as success for marking read; an answer for an item that
                // an earlier tap already marked leaves the counter alone.
                if ((response.code() == 201 || response.code() == 200) && !models.get(position).isRead()) {
                    models.get(position).setRead(true);
                    adapter.notifyDataSetChanged();
                    // Worked example: a stored count of 3 becomes 2, while a stored 0 stays 0, so
                    // the counter never goes negative.
                    int count
                            = LocalStorage.getIntByKey(Constants.NOTIFICATIONS_COUNTER);
                    if (count > 0) {
                        count--;
                        LocalStorage.setIntByKey(Constants.NOTIFICATIONS_COUNTER, count);
                    } else {
                        LocalStorage.setIntByKey(Constants.NOTIFICATIONS_COUNTER, 0);
                    }
                    ((DashboardActivity) activity).updateNotificationsCounter();
                }
            }

            @Override
            public void onFailure(Call<NotificationModel.Result> call, Throwable t) {
                // On failure the item stays unread, so another tap sends the request again.
                showLoader(false);
            }
        });
    }
}
