/*
 * Runs the signed-in dashboard. A drawer menu (DrawerWorker) picks the family, information,
 * doctors or settings screen, and a tab strip (TabWorker) picks the files, information,
 * notifications or emergency screen. Every screen change goes through switchFragment, which
 * replaces the single fragment container at once and records currentFragment; onResume and
 * onBackPressed later read that record. One floating button serves all screens, and the flags
 * shareMode, doctors_mode and isEmergency decide which dialog it opens. Between onResume and
 * onStop, a local broadcast receiver keeps the unread-notifications badge up to date.
 */
package com.jalteren.app.ui.dashboard;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.jalteren.app.Api.Controller;
import com.jalteren.app.App;
import com.jalteren.app.Callbacks.OnDoctorUpdated;
import com.jalteren.app.FirebaseMessages.FirebaseWorker;
import com.jalteren.app.Models.DoctorModel;
import com.jalteren.app.Models.FileResponse;
import com.jalteren.app.Models.LinkModel;
import com.jalteren.app.Models.UserModel;
import com.jalteren.app.R;
import com.jalteren.app.Utils.Constants;
import com.jalteren.app.Utils.LocalStorage;
import com.jalteren.app.Utils.Logger;
import com.jalteren.app.ui.BaseActivity;
import com.jalteren.app.ui.doctors.AddDoctorDialog;
import com.jalteren.app.ui.doctors.DoctorsFragment;
import com.jalteren.app.ui.emergency.EditEmergencyDialog;
import com.jalteren.app.ui.emergency.EmergencyFragment;
import com.jalteren.app.ui.family.FamilyFragment;
import com.jalteren.app.ui.family.SelectMemberDialog;
import com.jalteren.app.ui.files.FilesFragment;
import com.jalteren.app.ui.files.ShareDialog;
import com.jalteren.app.ui.information.InformationFragment;
import com.jalteren.app.ui.notifications.NotificationsFragment;
import com.jalteren.app.ui.settings.ChangeLanguageActivity;
import com.jalteren.app.ui.settings.SettingsFragment;
import com.google.android.material.floatingactionbutton.FloatingActionButton;

import java.util.ArrayList;
import java.util.List;

import me.leolin.shortcutbadger.ShortcutBadger;

import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import com.jalteren.app.ui.login.LoginActivity;

public class DashboardActivity extends BaseActivity {



    /**
     * Both workers are built in worker(), so they stay null until createViews has got that far,
     * and handlers that call them depend on it.
     */
    private DrawerWorker mDrawerWorker;
    private TabWorker tabWorker;

    private TextView dashboard_tv_fullname;
    private TextView dashboardTitleText;
    private FloatingActionButton addFileFab;
    private ProgressBar loader;

    /**
     * Set by showFabShare and cleared by backToInformationFragmentFromFamily; while true, the
     * floating button opens ShareDialog before any other mode is considered.
     */
    public boolean shareMode = false;
    String URL = null;

    private EditEmergencyDialog editEmergencyDialog;

    LocalBroadcastManager bManager;

    private FragmentManager mFragmentManager;
    private FragmentTransaction mFragmentTransaction;

    private FamilyFragment familyFragment;
    private InformationFragment informationFragment;
    private FilesFragment filesFragment;
    private EmergencyFragment emergencyFragment ;
    private NotificationsFragment notificationsFragment ;
    private SettingsFragment settingsFragment;
    private DoctorsFragment doctorsFragment;
    /**
     * Assigned only in switchFragment, so it is null until the first screen switch.
     */
    private Fragment currentFragment;

    /**
     * Set true only by emergency tab 3; while true, and with no share or doctors mode, the
     * floating button calls emergencyFragment.callDialog.
     */
    private boolean isEmergency = false;
    private boolean dialogsOpened = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        new FirebaseWorker(this);
        // Any exception during view setup is printed and swallowed, so onCreate still reaches the
        // sign-in checkbox dialog.
        try {
            createViews();
        }catch (Exception e){
            e.printStackTrace();
        }

        showDialogWithCheckBox();
    }

    private void showDialogWithCheckBox(){
        // The checkbox dialog is shown only to users not yet signed, under the tag "check_box".
        if (!UserModel.isSigned()) {
            CheckBoxDialog dialog = new CheckBoxDialog();
            dialog.show(getSupportFragmentManager(), "check_box");
        }
    }

    /**
     * A stored count of zero hides the badge view and clears the launcher badge. Any other count
     * shows the view, passes the exact count to the launcher badge and caps the on-screen text:
     * with 150 stored, the launcher shows 150 while the view reads "99+".
     */
    public void updateNotificationsCounter(){
        if (LocalStorage.getIntByKey(Constants.NOTIFICATIONS_COUNTER) == 0){
            findViewById(R.id.notifications_counter).setVisibility(View.GONE);
            ShortcutBadger.removeCount(App.getContext());
        }
        else {
            findViewById(R.id.notifications_counter).setVisibility(View.VISIBLE);
            int notificationsCounter = LocalStorage.getIntByKey(Constants.NOTIFICATIONS_COUNTER);
            String val = "" + notificationsCounter;
            if (notificationsCounter > 99)
                val = "99+";

            ShortcutBadger.applyCount(App.getContext(), notificationsCounter);
            ((TextView) findViewById(R.id.notifications_counter)).setText(val);
        }
    }

    /**
     * Only registers the click listener. With more than one family member it asks which one
     * through SelectMemberDialog; otherwise it requests the link for the first member's slug
     * directly. Nothing happens while familyFragment is null.
     */
    private void openLink(){
        findViewById(R.id.openLinkBtn).setOnClickListener(v -> {
            if (familyFragment != null) {
                if (familyFragment.models.size() > 1)
                    new SelectMemberDialog(familyFragment.models).show(getSupportFragmentManager(), "select_member_dialog");
                else yakada_btn_worker(familyFragment.models.get(0).getSlug());
            }
        });
    }



    /**
     * Receives broadcasts only while registered in onResume and not yet unregistered in onStop.
     */
    private BroadcastReceiver bReceiver =new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent)
        {
            if(intent.getAction().equals(Constants.RECEIVER_FOR_NOTIFICATIONS))
            {
                intent.getStringExtra("json");

                // The count comes from LocalStorage, not from the intent, so the badge shows
                // whatever is stored when the broadcast arrives. Unlike
                // updateNotificationsCounter, this path never hides the badge.
                int notificationsCounter = LocalStorage.getIntByKey(Constants.NOTIFICATIONS_COUNTER);
                String val = "" + notificationsCounter;
                if (notificationsCounter > 99)
                    val = "99+";

                ((TextView)findViewById(R.id.notifications_counter)).setText(val);
                findViewById(R.id.notifications_counter).setVisibility(View.VISIBLE);

                // The list is refetched only when the notifications screen is on display.
                if (notificationsFragment != null)
                    if (notificationsFragment.isVisible())
                        notificationsFragment.fetchData();
            }
        }
    };

    /**
     * Sets the content view, so each call builds a fresh view hierarchy and fresh fragment
     * instances; onCreate calls it, and onResume calls it again when it rebuilds. The order
     * matters: init must assign addFileFab and dashboardTitleText before they are used below, and
     * the fragments and mFragmentManager must exist before worker(), because worker ends by
     * switching to familyFragment.
     */
    private void createViews(){
        setContentView(R.layout.dashboard_layout);
        loader = findViewById(R.id.loader);
        openLink();

        updateNotificationsCounter();

        try {
            dashboard_tv_fullname = findViewById(R.id.dashboard_tv_fullname);
            dashboard_tv_fullname.setText(UserModel.getUsername());
        }catch (Exception e){e.printStackTrace();}

        init();
        getSupportActionBar().hide();

        mFragmentManager = getSupportFragmentManager();
        informationFragment = new InformationFragment();
        emergencyFragment = new EmergencyFragment();
        settingsFragment = new SettingsFragment();
        familyFragment = new FamilyFragment();
        filesFragment = new FilesFragment();
        doctorsFragment = new DoctorsFragment();
        notificationsFragment = new NotificationsFragment();
        // If createViews throws before this line, bManager stays null and onResume never registers
        // the receiver.
        bManager = LocalBroadcastManager.getInstance(this);

        isEmergency = false;
        addFileFab.setImageResource(R.drawable.fab_icon);
        addFileFab.show();

        worker();

        // The button is disabled so repeat taps can't send several logout calls; onFailure enables
        // it again.
        findViewById(R.id.logout_button).setOnClickListener(v -> {
            findViewById(R.id.logout_button).setEnabled(false);
            Controller.getApi().logout(UserModel.getBearer()).enqueue(new Callback<String>() {
                @Override
                public void onResponse(Call<String> call, Response<String> response) {
                    // A 204 reply clears the patient id, then finishes this screen and opens
                    // LoginActivity with the "logout" extra.
                    if (response.code() == 204) {
                        UserModel.setPatientId(null);
                        finish();
                        startActivity(new Intent(DashboardActivity.this, LoginActivity.class).putExtra("logout", true));

                    }
                }

                @Override
                public void onFailure(Call<String> call, Throwable t) {
                    Toast.makeText(getApplicationContext(), "" + t.getMessage(), Toast.LENGTH_SHORT).show();
                    findViewById(R.id.logout_button).setEnabled(true);
                }
            });
        });
    }

    /**
     * Clears the selected family member and shows the files screen.
     */
    public void loadDefaultFileFragment(){
        UserModel.setFamilyModel(null);
        switchFragment(filesFragment);
        isEmergency = false;
        addFileFab.setImageResource(R.drawable.fab_icon);
        addFileFab.show();
        mDrawerWorker.refreshIcons();
        if (UserModel.getFamilySlug() != null)
            dashboardTitleText.setText(getResources().getString(R.string.dashboard_menu_family));
        else
            dashboardTitleText.setText(getResources().getString(R.string.dashboard_information_text));

        // setInformationActive runs the drawer callback for position 1. That callback switches to
        // filesFragment again and, through informationWorker, sets the title to the information
        // text and shows the tabs, so the title chosen just above does not survive this call.
        mDrawerWorker.setInformationActive();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every result is forwarded to filesFragment whatever the requestCode; no other fragment
        // receives results here.
        if (filesFragment != null)
            filesFragment.onActivityResult(requestCode, resultCode, data);
    }

    private String errorMessage = null;
    /**
     * Shows the loader and requests a link for the slug. A 200 or 201 reply opens the returned
     * location with ACTION_VIEW, when it is not null; a 403 or 503 reply shows the server's
     * "error_message". A network failure only hides the loader.
     */
    public void yakada_btn_worker(String slug){
        loader.setVisibility(View.VISIBLE);
        Controller.getApi().getLink(UserModel.getBearer(), slug).enqueue(new Callback<LinkModel>() {
            @Override
            public void onResponse(Call<LinkModel> call, Response<LinkModel> response) {
                loader.setVisibility(View.GONE);
                if (response.code() == 200 || response.code() == 201){
                    String url = response.body().getLocation();
                    if (errorMessage != null)
                        Toast.makeText(DashboardActivity.this, errorMessage, Toast.LENGTH_SHORT).show();
                    else {
                        if (url != null) {
                            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                            startActivity(intent);
                        }
                    }
                }
                if (response.code() == 403 || response.code() == 503){
                    try {
                        // errorBody().string() consumes the body. Invalid JSON or a missing
                        // "error_message" key is caught and printed, and no toast appears.
                        JSONObject object = new JSONObject(response.errorBody().string());
                        errorMessage = object.getString("error_message");
                        Toast.makeText(DashboardActivity.this, errorMessage, Toast.LENGTH_SHORT).show();
                        errorMessage = null;
                    }catch (Exception e){
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onFailure(Call<LinkModel> call, Throwable t) {
                loader.setVisibility(View.GONE);
            }
        });
    }

    /**
     * Leaves share mode and returns to the files screen with its tabs. The drawer then shows the
     * back button in place of the menu button and highlights no row.
     */
    public void backToInformationFragmentFromFamily(){
        shareMode = false;
        switchFragment(filesFragment);
        findViewById(R.id.openLinkBtn).setVisibility(View.GONE);
        if (UserModel.getFamilySlug() != null)
            dashboardTitleText.setText(getResources().getString(R.string.dashboard_menu_family));
        else
            dashboardTitleText.setText(getResources().getString(R.string.dashboard_information_text));
        tabWorker.showTabs(true);
        tabWorker.setInfoDefault();

        mDrawerWorker.updateInformationState();
    }

    /**
     * Changes only the icon, not isEmergency, so the button's action is still decided by the flags
     * in showCustomDialog.
     */
    public void showFabButton(boolean bool) {
        if (bool) {
            addFileFab.setImageResource(R.drawable.edit_emergency_icon);

        } else {
            addFileFab.setImageResource(R.drawable.fab_icon);
        }
        addFileFab.show();
    }

    private boolean doctors_mode = false;
    /**
     * Only doctors_mode differs between the branches. switchFragment clears doctors_mode, so this
     * must be called after the switch, as drawer position 2 does.
     */
    private void showDoctorFabButton(boolean bool) {
        if (bool) {
            addFileFab.setImageResource(R.drawable.fab_icon);
            doctors_mode = true;
        } else {
            addFileFab.setImageResource(R.drawable.fab_icon);
            doctors_mode = false;
        }
        addFileFab.show();
    }

    /**
     * Sets shareMode together with the share icon, so the button opens ShareDialog while the icon
     * shows sharing.
     */
    public void showFabShare(boolean bool) {
        if (bool) {
            addFileFab.setImageResource(R.drawable.share_icon_white);
            shareMode = true;
        } else {
            addFileFab.setImageResource(R.drawable.fab_icon);
            shareMode = false;
        }
        addFileFab.show();
    }

    /**
     * setFamilyActive fires the drawer callback with position 0, and that callback performs the
     * fragment switch.
     */
    public void loadFamilyFragment(){
        findViewById(R.id.openLinkBtn).setVisibility(View.VISIBLE);
        mDrawerWorker.setFamilyActive();
    }

    /**
     * Expects filesFragment to be current already; it resets the tabs to their default and
     * restores the add-file icon on the floating button.
     */
    private void informationWorker(){
        dashboardTitleText.setText(getResources().getString(R.string.dashboard_information_text));
        tabWorker.showTabs(true);
        tabWorker.setInfoDefault();

        showFabButton(false);
        findViewById(R.id.openLinkBtn).setVisibility(View.GONE);
    }

    /**
     * Drawer positions follow the row order in DrawerWorker.populateModels: 0 family, 1
     * information, 2 doctors, 3 settings. Each click first hides the tabs and the link button;
     * only position 1 shows the tabs again, through informationWorker, and only position 0 shows
     * the link button again.
     */
    private void worker(){
        mDrawerWorker = new DrawerWorker(this, position -> {
            mDrawerWorker.refreshIcons();
            tabWorker.showTabs(false);
            findViewById(R.id.openLinkBtn).setVisibility(View.GONE);
            if (position == 1){
                switchFragment(filesFragment);
                informationWorker();
            }else
            if (position == 0){
                switchFragment(familyFragment);
                findViewById(R.id.openLinkBtn).setVisibility(View.VISIBLE);
                dashboardTitleText.setText(getResources().getString(R.string.dashboard_menu_family));
                addFileFab.hide();
            }else
            if (position == 2){
                switchFragment(doctorsFragment);
                findViewById(R.id.openLinkBtn).setVisibility(View.GONE);
                dashboardTitleText.setText(getResources().getString(R.string.dashboard_menu_doctors));
                showDoctorFabButton(true);
            }else if (position == 3){
                switchFragment(settingsFragment);
                findViewById(R.id.openLinkBtn).setVisibility(View.GONE);
                dashboardTitleText.setText(getResources().getString(R.string.dashboard_menu_settings));
                addFileFab.hide();
            }
        });

        // Tab positions: 0 files, 1 information, 2 notifications, 3 emergency. Position 1 hides
        // the floating button but does not reset isEmergency.
        tabWorker = new TabWorker(this, position -> {
           if (position == 1){
               switchFragment(informationFragment);
               dashboardTitleText.setText(getResources().getString(R.string.dashboard_information_text));
               addFileFab.hide();
           }
           else if (position == 3){
               switchFragment(emergencyFragment);
               isEmergency = true;
               addFileFab.setImageResource(R.drawable.edit_emergency_icon);
               dashboardTitleText.setText(getResources().getString(R.string.dashboard_information_text));
               addFileFab.show();
           }
           else if (position == 2){
               switchFragment(notificationsFragment);
               dashboardTitleText.setText(getResources().getString(R.string.dashboard_information_text));
               isEmergency = false;
               addFileFab.hide();
           }else if (position == 0) {
               switchFragment(filesFragment);
               dashboardTitleText.setText(getResources().getString(R.string.dashboard_information_text));
               isEmergency = false;
               addFileFab.setImageResource(R.drawable.fab_icon);
               addFileFab.show();
           }
           // Runs after every tab choice, so while a family slug is set the title reads as the
           // family title on every tab.
           if (UserModel.getFamilySlug() != null)
               dashboardTitleText.setText(getResources().getString(R.string.dashboard_menu_family));
        });
        // Must follow the creation of both workers, because the drawer callback it triggers calls
        // tabWorker.showTabs. As a result, each createViews ends on the family screen.
        loadFamilyFragment();
    }

    public void setUserName(String name){
        dashboard_tv_fullname.setText(name);
    }

    /**
     * The floating button starts hidden; createViews shows it again afterwards. The language label
     * shows the stored locale in upper case, for example "en" as "EN".
     */
    private void init(){
        dashboard_tv_fullname = findViewById(R.id.dashboard_tv_fullname);
        dashboardTitleText = findViewById(R.id.dashboardTitleText);
        addFileFab = findViewById(R.id.addFileFab);
        addFileFab.hide();
        addFileFab.setOnClickListener(v -> {
            showCustomDialog();
        });

        findViewById(R.id.dashboard_language_button).setOnClickListener(v -> {
            startActivity(new Intent(DashboardActivity.this, ChangeLanguageActivity.class));
            // mDrawerWorker is assigned after init, but this runs only on a click, by which time
            // worker() has set it.
            mDrawerWorker.closeDrawer();
        });

        TextView textView = findViewById(R.id.language_title);
        textView.setText(LocalStorage.getLocale().toUpperCase());
    }

    /**
     * commitNow applies the replacement before returning, so the container matches currentFragment
     * straight away. Nothing goes on the back stack, so onBackPressed handles navigation between
     * screens. doctors_mode is cleared on every switch.
     */
    private void switchFragment(Fragment fragment){
        doctors_mode = false;
        currentFragment = fragment;
        mFragmentTransaction = mFragmentManager.beginTransaction();
        mFragmentTransaction.replace(R.id.fragmentContainer, fragment);
        mFragmentTransaction.commitNow();
    }

    /**
     * Priority order: share mode, then doctors mode, then emergency, then add file. In share mode
     * only the selected files in the currently filtered list are shared: with 5 files shown and 2
     * selected, ShareDialog gets those 2. With none selected, a toast appears and nothing opens.
     */
    private void showCustomDialog(){
        if (shareMode){
            List<FileResponse.File> itemListFiltered = filesFragment.filesAdapter.getItemListFiltered();
            List<FileResponse.File> shareFiles = new ArrayList<>();
            for (FileResponse.File file : itemListFiltered) {
                if (file.isSelectedForShare())
                    shareFiles.add(file);
            }
            if (shareFiles.size() == 0) {
                Toast.makeText(this, R.string.select_at_least_one_file, Toast.LENGTH_SHORT).show();
                return;
            }
            new ShareDialog(shareFiles, null, null).show(getSupportFragmentManager(), "share_tag");
            return;
        }
        if (doctors_mode){
            // Adding or editing a doctor refreshes the doctors list; the delete callback does
            // nothing here.
            new AddDoctorDialog(new OnDoctorUpdated() {
                @Override
                public void onUpdated(DoctorModel.Result doctor, int doctor_position) {
                    if (doctorsFragment != null)
                        doctorsFragment.update();
                }
                @Override
                public void onDelete(int doctor_position) {}
            }).show(getSupportFragmentManager(), "add doctor");
            return;
        }
        if (isEmergency) {
            if (emergencyFragment != null)
                emergencyFragment.callDialog();
        }
        else
            if (filesFragment != null)
                filesFragment.callAddFileDialog();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        Logger.e("Dashboard, on configuration changed");
    }

    private boolean canLoadTabs = false;
    @Override
    protected void onResume() {
        super.onResume();
        Logger.e("Dashboard: onResume");
        if (bManager != null)
        {Logger.e("REGISTER RECEIVER");
            // Registered on every resume and unregistered in onStop, so broadcasts sent while
            // stopped don't reach the badge.
            bManager.registerReceiver(bReceiver, new IntentFilter(Constants.RECEIVER_FOR_NOTIFICATIONS));
        }

        // Settings and doctors skip the rebuild and the counter refresh.
        if (currentFragment instanceof SettingsFragment || currentFragment instanceof DoctorsFragment)
            return;

        // Refreshes the label after a return from ChangeLanguageActivity, which the language
        // button opens.
        TextView textView = findViewById(R.id.language_title);
        textView.setText(LocalStorage.getLocale().toUpperCase());
        // Views are rebuilt unless returning from the add-file dialog or the file viewer
        boolean isResume = true;

        // An add-file dialog that is showing and not being removed keeps the current views, so the
        // user's input isn't lost to a rebuild.
        if (filesFragment.addFileDialog != null && filesFragment.addFileDialog.getDialog() != null)
            if (filesFragment.addFileDialog.getDialog().isShowing())
                if (!filesFragment.addFileDialog.isRemoving())
                    isResume = false;

        if (filesFragment != null)
            if (filesFragment.FileViewerActivityOpenned) {
                // The flag is consumed here, so the next resume rebuilds as usual.
                filesFragment.FileViewerActivityOpenned = false;
                isResume = false;
            }

        if (isResume){
            // With notifications on screen, it returns without rebuilding or refreshing the
            // counter.
            if (notificationsFragment != null)
                if (notificationsFragment.isVisible())
                    return;
            // A rebuild ends in loadFamilyFragment, so it discards the current fragments and lands
            // on the family screen.
            createViews();
        }

        updateNotificationsCounter();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (bManager != null)
            bManager.unregisterReceiver(bReceiver);
    }

    @Override
    protected void onStop() {
        // Unregisters here to pair with the registration in onResume.
        super.onStop();
        if(bManager != null)
        {
            Logger.e("UNREGISTER RECEIVER");
            bManager.unregisterReceiver(bReceiver);
        }
    }

    @Override
    public void onBackPressed() {
        // Settings and doctors return to the files screen.
        if (currentFragment instanceof SettingsFragment) {
            switchFragment(filesFragment);
            informationWorker();
        }else if (currentFragment instanceof DoctorsFragment) {
            switchFragment(filesFragment);
            informationWorker();
        } else if (currentFragment instanceof FilesFragment
                || currentFragment instanceof EmergencyFragment
                || currentFragment instanceof InformationFragment
                || currentFragment instanceof NotificationsFragment) {
            // Files, emergency, information and notifications return to the family screen.
            // setFamilyActive then runs drawer callback 0, which switches to familyFragment once
            // more. The family screen, or no screen at all, falls through to the default back
            // action.
            mDrawerWorker.refreshIcons();
            tabWorker.showTabs(false);
            switchFragment(familyFragment);
            findViewById(R.id.openLinkBtn).setVisibility(View.VISIBLE);
            dashboardTitleText.setText(getResources().getString(R.string.dashboard_menu_family));
            addFileFab.hide();
            mDrawerWorker.setFamilyActive();
        } else
            super.onBackPressed();
    }
}
