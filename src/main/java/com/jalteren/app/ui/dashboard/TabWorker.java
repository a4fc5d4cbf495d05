/*
 * Drives a four-tab strip in the dashboard activity: it looks up the tab views once, highlights
 * the selected tab and reports the selected index to an OnTabClickListener. Every selection,
 * whether a real tap or a call to clickOnTabs, goes through the click listener set in
 * initListeners, which calls changeColor and then the callback. changeColor first calls clean to
 * reset all four tabs, so only one tab is highlighted after each click. The activity's content
 * view must already be set when the constructor runs, because init finds every view by id.
 */
package com.jalteren.app.ui.dashboard;

import android.app.Activity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jalteren.app.Callbacks.OnTabClickListener;
import com.jalteren.app.R;

public class TabWorker {
    private Activity activity;
    private OnTabClickListener callback;
    private LinearLayout tabContainer;
    private TextView  basicTabText;
    private TextView  notificationsTabText;
    private TextView  emergencyTabText;
    private TextView  filesTabText;
    private View viewBasic;
    private View viewEmergency;
    private View viewFiles;
    private View viewNotifications;
    private RelativeLayout basicTab;
    private RelativeLayout emergencyTab;
    private RelativeLayout notificationsTab;
    private RelativeLayout filesTab;

    /**
     * Index of the highlighted tab: 0 files, 1 basic info, 2 notifications, 3 emergency.
     * clickOnTabs uses the same mapping.
     */
    private int viewPosition = 0;

    public TabWorker(DashboardActivity dashboardActivity, OnTabClickListener callback) {
        this.activity = dashboardActivity;
        this.callback = callback;
        init();
    }

    /**
     * GONE rather than INVISIBLE, so the hidden strip also gives up its layout space.
     */
    public void showTabs(boolean visible) {
        if(visible) {
            tabContainer.setVisibility(View.VISIBLE);
        }else {
            tabContainer.setVisibility(View.GONE);
        }
    }


    private void init() {
        tabContainer = activity.findViewById(R.id.tabContainer);
        basicTabText = activity.findViewById(R.id.dashboard_info_tab_text);
        emergencyTabText = activity.findViewById(R.id.dashboard_emergency_tab_text);
        notificationsTabText = activity.findViewById(R.id.dashboard_notifications_tab_text);
        filesTabText = activity.findViewById(R.id.dashboard_files_tab_text);
        viewBasic = activity.findViewById(R.id.viewBasic);
        viewEmergency = activity.findViewById(R.id.viewEmergency);
        viewNotifications = activity.findViewById(R.id.viewNotifications);
        viewFiles = activity.findViewById(R.id.viewFiles);
        basicTab = activity.findViewById(R.id.dashboard_info_tab);
        emergencyTab = activity.findViewById(R.id.dashboard_emergency_tab);
        notificationsTab = activity.findViewById(R.id.dashboard_notifications_tab);
        filesTab = activity.findViewById(R.id.dashboard_files_tab);
        initListeners(basicTab);
        initListeners(emergencyTab);
        initListeners(notificationsTab);
        initListeners(filesTab);
        // Starts with the files tab highlighted and index 0, without calling the callback.
        setInfoDefault();
    }

    /**
     * performClick runs the tab's listener, so the callback gets the position. Values outside 0 to
     * 3 do nothing.
     */
    public void clickOnTabs(int position) {
        // Each position clicks its own tab only.
        switch (position) {
            case 0:
                filesTab.performClick();
                break;
            case 1:
                basicTab.performClick();
                break;
            case 2:
                notificationsTab.performClick();
                break;
            case 3:
                emergencyTab.performClick();
                break;
            default:
                return;
        }

    }

    /**
     * Resets every tab's label to the plain text color and removes every indicator background, so
     * no earlier highlight survives when changeColor marks a new tab.
     */
    private void clean() {
        basicTabText.setTextColor(activity.getResources().getColor(R.color.main_text_color));
        emergencyTabText.setTextColor(activity.getResources().getColor(R.color.main_text_color));
        filesTabText.setTextColor(activity.getResources().getColor(R.color.main_text_color));
        notificationsTabText.setTextColor(activity.getResources().getColor(R.color.main_text_color));
        viewBasic.setBackgroundResource(0);
        viewEmergency.setBackgroundResource(0);
        viewFiles.setBackgroundResource(0);
        viewNotifications.setBackgroundResource(0);
    }

    /**
     * Only updates the highlight and the index; unlike a click, the listener is not told.
     */
    public void setInfoDefault() {
        changeColor(filesTabText, viewFiles);
        viewPosition = 0;
    }

    /**
     * Each container's id matches just one of the four checks, so one tab is highlighted and the
     * callback gets its index. For example, tapping the notifications container sets viewPosition
     * to 2 and calls onClick(2).
     */
    public void initListeners(RelativeLayout container) {
        container.setOnClickListener(view -> {
            if(container.getId() == R.id.dashboard_info_tab) {
                changeColor(basicTabText, viewBasic);
                viewPosition = 1;
            }if(container.getId() == R.id.dashboard_notifications_tab) {
                changeColor(notificationsTabText,viewNotifications);
                viewPosition = 2;
            }if(container.getId() == R.id.dashboard_emergency_tab) {
                changeColor(emergencyTabText,viewEmergency);
                viewPosition = 3;
            } if(container.getId() == R.id.dashboard_files_tab) {
                changeColor(filesTabText, viewFiles);
                viewPosition = 0;
            }
            // Runs after viewPosition is set, so the callback sees the tab just chosen.
            callback.onClick(viewPosition);
        });
    }
    /**
     * The tabContainer parameter shadows the field of the same name; here it is the indicator view
     * under one tab, not the whole strip.
     */
    private void changeColor(TextView tabView, View tabContainer) {
        clean();
        tabView.setTextColor(activity.getResources().getColor(R.color.navBarBackgroundColor));
        tabContainer.setBackgroundColor(activity.getResources().getColor(R.color.navBarBackgroundColor));
    }
}
