/*
 * Robolectric tests that drive the dashboard through its drawer, tabs, back handling, family list,
 * notification counter, information screen and partner link. They check which fragment sits in the
 * container, the title, and the visibility of the tabs, FAB and buttons. Each test signs in
 * through the base class, builds the activity and waits on the main looper for the test backend's
 * answers. The static helpers are shared with the emergency and doctors tests. Backend data
 * (members, files, records) is set up by the base class and the backend class, and some tests trim
 * it before opening the dashboard.
 */
package com.jalteren.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.jalteren.app.Models.UserModel;
import com.jalteren.app.Utils.Constants;
import com.jalteren.app.Utils.LocalStorage;
import com.jalteren.app.ui.dashboard.DashboardActivity;
import com.jalteren.app.ui.dashboard.TabWorker;
import com.jalteren.app.ui.doctors.DoctorsFragment;
import com.jalteren.app.ui.emergency.EmergencyFragment;
import com.jalteren.app.ui.family.FamilyFragment;
import com.jalteren.app.ui.family.SelectMemberDialog;
import com.jalteren.app.ui.files.FilesFragment;
import com.jalteren.app.ui.information.InformationFragment;
import com.jalteren.app.ui.notifications.NotificationsFragment;
import com.jalteren.app.ui.settings.SettingsFragment;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class DashboardTest extends AppTestBase {

    /**
     * Whatever fragment currently fills the dashboard's container; the tests check its class to
     * know which screen is shown.
     */
    static Fragment current(DashboardActivity dashboard) {
        return dashboard.getSupportFragmentManager().findFragmentById(R.id.fragmentContainer);
    }

    static String title(DashboardActivity dashboard) {
        return ((TextView) dashboard.findViewById(R.id.dashboardTitleText)).getText().toString();
    }

    /**
     * Clicks a drawer row by building that row's view and passing the position as both position
     * and id. waitFor(() -> true) only idles the main looper once, so the fragment transaction and
     * posted work run before the caller asserts.
     */
    static void drawer(DashboardActivity dashboard, int position) {
        ListView list = dashboard.findViewById(R.id.listView);
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
        waitFor(() -> true);
    }

    /** The dashboard of a signed-in user, with the family list loaded. */
    DashboardActivity openDashboard() {
        // Signs in first, because the dashboard reads the session when it is created. setup()
        // takes the activity through create, start and resume.
        signIn();
        DashboardActivity dashboard = Robolectric.buildActivity(DashboardActivity.class).setup().get();
        // The cast assumes the family screen is shown first. A non-null models field means the
        // family list answer has been processed.
        waitFor(() -> ((FamilyFragment) current(dashboard)).models != null);
        return dashboard;
    }

    /**
     * The family list's adapter is set only after the members arrive, so the click waits for it.
     */
    static void pickMember(DashboardActivity dashboard, int position) {
        ListView list = current(dashboard).getView().findViewById(R.id.familyList);
        waitFor(() -> list.getAdapter() != null);
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
        waitFor(() -> true);
    }

    @Test
    public void drawerEntriesSwitchScreenTitleAndFab() {
        // Drawer rows map 0 to family, 1 to files, 2 to doctors and 3 to settings. Row 1's title
        // is the information text rather than a menu label, and only it shows the tab bar.
        DashboardActivity dashboard = openDashboard();
        View fab = dashboard.findViewById(R.id.addFileFab);
        assertEquals(View.VISIBLE, dashboard.findViewById(R.id.openLinkBtn).getVisibility());

        drawer(dashboard, 1);
        assertTrue(current(dashboard) instanceof FilesFragment);
        assertEquals(dashboard.getString(R.string.dashboard_information_text), title(dashboard));
        assertEquals(View.VISIBLE, dashboard.findViewById(R.id.tabContainer).getVisibility());
        assertEquals(View.VISIBLE, fab.getVisibility());

        drawer(dashboard, 2);
        assertTrue(current(dashboard) instanceof DoctorsFragment);
        assertEquals(dashboard.getString(R.string.dashboard_menu_doctors), title(dashboard));
        assertEquals(View.GONE, dashboard.findViewById(R.id.tabContainer).getVisibility());
        fab.performClick();
        // On the doctors screen the same FAB opens the "add doctor" dialog instead of adding a
        // file.
        waitFor(() -> dashboard.getSupportFragmentManager().findFragmentByTag("add doctor") != null);

        drawer(dashboard, 3);
        assertTrue(current(dashboard) instanceof SettingsFragment);
        assertEquals(dashboard.getString(R.string.dashboard_menu_settings), title(dashboard));
        // Only "not visible" is checked, so both INVISIBLE and GONE pass.
        assertTrue(fab.getVisibility() != View.VISIBLE);

        drawer(dashboard, 0);
        assertTrue(current(dashboard) instanceof FamilyFragment);
        assertEquals(dashboard.getString(R.string.dashboard_menu_family), title(dashboard));
        assertEquals(View.VISIBLE, dashboard.findViewById(R.id.openLinkBtn).getVisibility());
    }

    @Test
    public void tabsSwitchScreensAndBackGoesWhereTheCodeSays() {
        DashboardActivity dashboard = openDashboard();
        drawer(dashboard, 1);
        // Parallel arrays: clicking tabs[i] must show screens[i], in the order files, information,
        // notifications, emergency.
        Class<?>[] screens = {FilesFragment.class, InformationFragment.class, NotificationsFragment.class, EmergencyFragment.class};
        int[] tabs = {R.id.dashboard_files_tab, R.id.dashboard_info_tab, R.id.dashboard_notifications_tab, R.id.dashboard_emergency_tab};
        for (int i = 0; i < tabs.length; i++) {
            dashboard.findViewById(tabs[i]).performClick();
            waitFor(() -> true);
            assertEquals(screens[i], current(dashboard).getClass());
        }
        // Waits until the emergency screen has filled blood group and contact, so its requests
        // have answered before back is pressed.
        waitFor(() -> ((TextView) dashboard.findViewById(R.id.etBloodGroup)).getText().length() > 0
                && ((TextView) dashboard.findViewById(R.id.etContact)).getText().length() > 0);

        // Back from any tab screen goes to the family screen, not to the previous tab, and hides
        // the tab bar.
        dashboard.onBackPressed();
        assertTrue(current(dashboard) instanceof FamilyFragment);
        assertEquals(View.GONE, dashboard.findViewById(R.id.tabContainer).getVisibility());
        assertEquals(dashboard.getString(R.string.dashboard_menu_family), title(dashboard));

        drawer(dashboard, 3);
        // Back from settings opens files with the tab bar, even though family was shown before
        // settings.
        dashboard.onBackPressed();
        assertTrue(current(dashboard) instanceof FilesFragment);
        assertEquals(View.VISIBLE, dashboard.findViewById(R.id.tabContainer).getVisibility());

        drawer(dashboard, 0);
        pickMember(dashboard, 1);
        // Opening a member's screens shows the dashboard back button; pressing it returns to
        // family and clears the member slug.
        assertEquals(View.VISIBLE, dashboard.findViewById(R.id.dashboard_back_button).getVisibility());
        dashboard.findViewById(R.id.dashboard_back_button).performClick();
        waitFor(() -> true);
        assertTrue(current(dashboard) instanceof FamilyFragment);
        assertNull(UserModel.getFamilySlug());
    }

    @Test
    public void clickOnTabsClicksOnlyTheGivenTab() {
        DashboardActivity dashboard = openDashboard();
        // Positions 0 to 3 must each reach the listener exactly once with the same index; position
        // 4 reaches it not at all.
        for (int position = 0; position < 4; position++) {
            List<Integer> clicked = new ArrayList<>();
            new TabWorker(dashboard, clicked::add).clickOnTabs(position);
            assertEquals(Collections.singletonList(position), clicked);
        }
        List<Integer> clicked = new ArrayList<>();
        new TabWorker(dashboard, clicked::add).clickOnTabs(4);
        assertTrue(clicked.isEmpty());
    }

    @Test
    public void notificationsCounterLabelFollowsTheStoredCounter() {
        DashboardActivity dashboard = openDashboard();
        TextView label = dashboard.findViewById(R.id.notifications_counter);
        // 150 is above the cap, so the label reads "99+"; 7 shows as is, and 0 hides the label.
        LocalStorage.setIntByKey(Constants.NOTIFICATIONS_COUNTER, 150);
        dashboard.updateNotificationsCounter();
        assertEquals(View.VISIBLE, label.getVisibility());
        assertEquals("99+", label.getText().toString());

        LocalStorage.setIntByKey(Constants.NOTIFICATIONS_COUNTER, 7);
        dashboard.updateNotificationsCounter();
        assertEquals("7", label.getText().toString());

        LocalStorage.setIntByKey(Constants.NOTIFICATIONS_COUNTER, 0);
        dashboard.updateNotificationsCounter();
        assertEquals(View.GONE, label.getVisibility());
    }

    @Test
    public void familyListsMembersAndOpensTheirScreens() {
        DashboardActivity dashboard = openDashboard();
        ListView list = current(dashboard).getView().findViewById(R.id.familyList);
        // Row 0 is the user's own entry and row 1 the other member, each with a colour background.
        assertEquals(2, list.getAdapter().getCount());
        View leoRow = list.getAdapter().getView(1, null, list);
        assertEquals("Leo Martin", ((TextView) leoRow.findViewById(R.id.name)).getText().toString());
        assertNotNull(leoRow.findViewById(R.id.memberColor).getBackground());

        // The own entry leaves the family slug null and lists 3 files, every family file.
        pickMember(dashboard, 0);
        assertTrue(current(dashboard) instanceof FilesFragment);
        assertNull(UserModel.getFamilySlug());
        waitFor(() -> ((FilesFragment) current(dashboard)).filesAdapter != null);
        assertEquals(3, ((FilesFragment) current(dashboard)).filesAdapter.getCount());

        dashboard.onBackPressed();
        pickMember(dashboard, 1);
        // A member entry sets the slug to that member's id, keeps the family title and lists only
        // that member's single file.
        assertEquals("p-leo", UserModel.getFamilySlug());
        assertEquals(dashboard.getString(R.string.dashboard_menu_family), title(dashboard));
        FilesFragment memberFiles = (FilesFragment) current(dashboard);
        waitFor(() -> memberFiles.filesAdapter.getCount() == 1);
        assertEquals("Antibiotics prescription", memberFiles.filesAdapter.getItemListFiltered().get(0).getTitle());

        dashboard.findViewById(R.id.dashboard_info_tab).performClick();
        waitFor(() -> true);
        assertEquals("IPP-002", ((TextView) dashboard.findViewById(R.id.info_ipp)).getText().toString());

        dashboard.findViewById(R.id.dashboard_emergency_tab).performClick();
        waitFor(() -> ((TextView) dashboard.findViewById(R.id.etBloodGroup)).getText().length() > 0
                && ((TextView) dashboard.findViewById(R.id.etContact)).getText().length() > 0);
        // The emergency record is fetched (and created) under the member's id only, never under
        // the user's.
        assertTrue(backend.medInfo.containsKey("p-leo"));
        assertTrue(!backend.medInfo.containsKey("p-anna"));
    }

    @Test
    public void theOwnEntryAfterAMembersFilesListsEveryFamilyFile() {
        DashboardActivity dashboard = openDashboard();
        pickMember(dashboard, 1);
        // The same FilesFragment instance is kept while switching to the own entry, so its adapter
        // must refill from 1 file to 3.
        FilesFragment files = (FilesFragment) current(dashboard);
        waitFor(() -> files.filesAdapter != null && files.filesAdapter.getCount() == 1);

        drawer(dashboard, 0);
        pickMember(dashboard, 0);
        assertEquals(dashboard.getString(R.string.dashboard_information_text), title(dashboard));
        waitFor(() -> files.filesAdapter.getCount() == 3);
    }

    @Test
    public void emptyFamilyShowsTheEmptyText() {
        // Index 1 is removed before index 0 so the second removal still hits the right entry,
        // leaving no members.
        backend.members.remove(1);
        backend.members.remove(0);
        DashboardActivity dashboard = openDashboard();
        assertEquals(View.VISIBLE, current(dashboard).getView().findViewById(R.id.no_members_text).getVisibility());
    }

    /**
     * The field's parent layout is the whole row; its visibility is what hides or shows a label
     * with its value.
     */
    static View row(DashboardActivity dashboard, int id) {
        return (LinearLayout) dashboard.findViewById(id).getParent();
    }

    @Test
    public void informationShowsTheProfileWithBlankRowsHidden() {
        DashboardActivity dashboard = openDashboard();
        // The username is changed after sign-in, so the information screen's name can only come
        // from the profile request. The header is then asserted to keep the name set at sign-in.
        UserModel.setUsername("someone else");
        drawer(dashboard, 1);
        dashboard.findViewById(R.id.dashboard_info_tab).performClick();
        waitFor(() -> "Anna Martin".equals(((TextView) dashboard.findViewById(R.id.info_full_name)).getText().toString()));

        assertEquals("IPP-001", ((TextView) dashboard.findViewById(R.id.info_ipp)).getText().toString());
        assertEquals(View.VISIBLE, row(dashboard, R.id.info_ipp).getVisibility());
        // Rows whose profile value is blank are GONE, while the filled IPP row stays visible.
        assertEquals(View.GONE, row(dashboard, R.id.info_address).getVisibility());
        assertEquals(View.GONE, row(dashboard, R.id.third_party_payment_type).getVisibility());
        assertEquals(View.GONE, row(dashboard, R.id.third_party_payment_number).getVisibility());
        assertEquals("Anna Martin", ((TextView) dashboard.findViewById(R.id.dashboard_tv_fullname)).getText().toString());
    }

    @Test
    public void informationOfAMemberComesFromItsFamilyModel() {
        DashboardActivity dashboard = openDashboard();
        pickMember(dashboard, 1);
        dashboard.findViewById(R.id.dashboard_info_tab).performClick();
        waitFor(() -> true);

        assertEquals("Leo Martin", ((TextView) dashboard.findViewById(R.id.info_full_name)).getText().toString());
        // A member's information comes from its family entry: its payment type "2" is shown, its
        // empty email row hidden. The header still names the signed-in user.
        assertEquals("2", ((TextView) dashboard.findViewById(R.id.third_party_payment_type)).getText().toString());
        assertEquals(View.VISIBLE, row(dashboard, R.id.third_party_payment_type).getVisibility());
        assertEquals(View.GONE, row(dashboard, R.id.info_email).getVisibility());
        assertEquals("Anna Martin", ((TextView) dashboard.findViewById(R.id.dashboard_tv_fullname)).getText().toString());
    }

    @Test
    public void partnerLinkWithSeveralMembersAsksWhichOne() {
        DashboardActivity dashboard = openDashboard();
        dashboard.findViewById(R.id.openLinkBtn).performClick();
        waitFor(() -> dashboard.getSupportFragmentManager().findFragmentByTag("select_member_dialog") != null);
        SelectMemberDialog dialog = (SelectMemberDialog) dashboard.getSupportFragmentManager().findFragmentByTag("select_member_dialog");
        ListView list = dialog.getView().findViewById(R.id.membersList);
        assertEquals("Leo Martin", ((TextView) list.getAdapter().getView(1, null, list).findViewById(R.id.buttonMember)).getText().toString());

        list.performItemClick(list.getAdapter().getView(1, null, list), 1, 1);
        waitFor(() -> "The partner service doesn't cover this member.".equals(ShadowToast.getTextOfLatestToast()));
        assertNull(shadowOf(dashboard).getNextStartedActivity());

        dashboard.findViewById(R.id.openLinkBtn).performClick();
        waitFor(() -> dashboard.getSupportFragmentManager().findFragmentByTag("select_member_dialog") != null);
        ListView again = ((SelectMemberDialog) dashboard.getSupportFragmentManager().findFragmentByTag("select_member_dialog")).getView().findViewById(R.id.membersList);
        again.performItemClick(again.getAdapter().getView(0, null, again), 0, 0);
        waitFor(() -> shadowOf(dashboard).peekNextStartedActivity() != null);
        Intent browser = shadowOf(dashboard).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals(backend.url() + "partner/p-anna", browser.getDataString());
    }

    @Test
    public void partnerLinkWithOneMemberOpensIt() {
        // With one member the dialog is skipped and that member's partner link opens straight
        // away.
        backend.members.remove(1);
        DashboardActivity dashboard = openDashboard();
        dashboard.findViewById(R.id.openLinkBtn).performClick();
        waitFor(() -> shadowOf(dashboard).peekNextStartedActivity() != null);
        assertEquals(backend.url() + "partner/p-anna", shadowOf(dashboard).getNextStartedActivity().getDataString());
    }
}
