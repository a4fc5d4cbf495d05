/*
 * Builds the dashboard's navigation drawer, which holds four menu rows, and reports each chosen
 * row to the callback supplied by DashboardActivity. The row indices form the contract with that
 * callback: 0 family, 1 information, 2 doctors, 3 settings, in populateModels order. Before a row
 * is highlighted, refreshModelsState clears every row, so at most one is active at a time. The
 * header switches between a menu button and a back button.
 */
package com.jalteren.app.ui.dashboard;

import android.app.Activity;
import android.view.Gravity;
import android.view.View;
import android.widget.ListView;
import android.widget.RelativeLayout;

import androidx.drawerlayout.widget.DrawerLayout;

import com.jalteren.app.Adapters.DashboardMenuAdapter;
import com.jalteren.app.Callbacks.OnDrawerClickListener;
import com.jalteren.app.Models.MenuModel;
import com.jalteren.app.Models.UserModel;
import com.jalteren.app.R;

import java.util.ArrayList;

public class DrawerWorker {

    private DrawerLayout mDrawerLayout;
    private RelativeLayout menuButton;
    private RelativeLayout dashboardBackButton;

    private Activity activity;
    private ListView listView;
    private ArrayList<MenuModel> models;
    /**
     * Indexed in the same order as the rows built in populateModels.
     */
    private int[] icons = {R.drawable.menu_family_icon, R.drawable.menu_info_icon, R.drawable.dashboard_doctors_icon_menu, R.drawable.menu_settings_icon};
    private OnDrawerClickListener callback;
    private DashboardMenuAdapter adapter;

    /**
     * init looks up views at once, so the activity's layout must already be set. The back button
     * casts activity to DashboardActivity.
     */
    public DrawerWorker(DashboardActivity context, OnDrawerClickListener listener){
        activity = context;
        callback = listener;
        init();
    }

    public void closeDrawer(){
        // Closes without animation; the language button calls it when starting the language
        // screen.
        mDrawerLayout.closeDrawer(Gravity.START, false);
    }

    private void refreshModelsState(){
        for (MenuModel m : models)
            m.setState(false);
    }

    private void init(){
        populateModels();
        mDrawerLayout = activity.findViewById(R.id.drawer_layout);
        listView = activity.findViewById(R.id.listView);
        adapter =  new DashboardMenuAdapter(activity, models);
        listView.setAdapter(adapter);
        // A tap closes the drawer with animation, highlights only the tapped row, and then passes
        // its position to the callback.
        listView.setOnItemClickListener((parent, view, position, id) -> {
            mDrawerLayout.closeDrawer(Gravity.START, true);
            refreshModelsState();
            models.get(position).setState(true);
            adapter.notifyDataSetChanged();
            callback.onClick(position);
        });

        menuButton = activity.findViewById(R.id.menu_button);
        dashboardBackButton = activity.findViewById(R.id.dashboard_back_button);

        menuButton.setOnClickListener(view -> {
            if (mDrawerLayout.isDrawerOpen(Gravity.START))
                mDrawerLayout.closeDrawer(Gravity.START, true);
            else
                mDrawerLayout.openDrawer(Gravity.START, true);
        });

        // loadFamilyFragment comes back through setFamilyActive, which reports row 0.
        dashboardBackButton.setOnClickListener(view -> {
            ((DashboardActivity)activity).loadFamilyFragment();
        });
    }

    public void refreshIcons(){
        dashboardBackButton.setVisibility(View.INVISIBLE);
        menuButton.setVisibility(View.VISIBLE);
    }

    /**
     * Acts like a tap on row 0 but leaves the drawer as it is, and first clears the selected
     * family member.
     */
    public void setFamilyActive(){
        UserModel.setFamilyModel(null);
        refreshModelsState();
        models.get(0).setState(true);
        adapter.notifyDataSetChanged();
        callback.onClick(0);
    }

    public void setInformationActive(){
        UserModel.setFamilyModel(null);
        refreshModelsState();
        models.get(1).setState(true);
        adapter.notifyDataSetChanged();
        callback.onClick(1);
    }

    /**
     * No row stays highlighted, and the back button replaces the menu button until refreshIcons
     * swaps them back.
     */
    public void updateInformationState(){
        refreshModelsState();
        dashboardBackButton.setVisibility(View.VISIBLE);
        menuButton.setVisibility(View.INVISIBLE);
        adapter.notifyDataSetChanged();
    }

    private void populateModels(){
        models = new ArrayList<>();

        MenuModel familyModel = new MenuModel();
        familyModel.setTitle(activity.getResources().getString(R.string.dashboard_menu_family));
        familyModel.setImageResource(icons[0]);
        models.add(familyModel);

        MenuModel informationModel = new MenuModel();
        informationModel.setTitle(activity.getResources().getString(R.string.dashboard_menu_information));
        informationModel.setImageResource(icons[1]);
        // The information row starts highlighted until the first tap or set*Active call changes
        // it.
        informationModel.setState(true);
        models.add(informationModel);

        MenuModel doctorModel = new MenuModel();
        doctorModel.setTitle(activity.getResources().getString(R.string.dashboard_menu_doctors));
        doctorModel.setImageResource(icons[2]);
        models.add(doctorModel);

        MenuModel settingsModel = new MenuModel();
        settingsModel.setTitle(activity.getResources().getString(R.string.dashboard_menu_settings));
        settingsModel.setImageResource(icons[3]);
        models.add(settingsModel);
    }
}
