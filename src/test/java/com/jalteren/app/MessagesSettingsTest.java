/*
 * Robolectric tests cover the dashboard's notifications page and its unread counter, push messages
 * handled by FCMService, push-token registration, the language screen and the settings page with
 * its journal. Each test signs in through the base class and builds a DashboardActivity, then
 * reaches a page through helpers shared with DashboardTest; the backend object's notification,
 * patient, journal and device-token data are changed or read directly to set up and check each
 * case. The unread count is kept in LocalStorage under NOTIFICATIONS_COUNTER and shown by the
 * dashboard's counter label, so most tests check both. Changes that depend on a network answer are
 * waited for with waitFor.
 */
package com.jalteren.app;

import static com.jalteren.app.DashboardTest.current;
import static com.jalteren.app.DashboardTest.drawer;
import static com.jalteren.app.DashboardTest.title;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.messaging.RemoteMessage;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.jalteren.app.FirebaseMessages.FCMService;
import com.jalteren.app.Utils.Constants;
import com.jalteren.app.Utils.LocalStorage;
import com.jalteren.app.ui.dashboard.DashboardActivity;
import com.jalteren.app.ui.login.LoginActivity;
import com.jalteren.app.ui.settings.ChangeLanguageActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.Map;

public class MessagesSettingsTest extends AppTestBase {
    /**
     * Kept so a test can drive the dashboard's lifecycle after setup.
     */
    private ActivityController<DashboardActivity> controller;
    private DashboardActivity dashboard;

    private void openDashboard() {
        signIn();
        controller = Robolectric.buildActivity(DashboardActivity.class).setup();
        dashboard = controller.get();
    }

    private ListView openNotifications() {
        openDashboard();
        drawer(dashboard, 1);
        dashboard.findViewById(R.id.dashboard_notifications_tab).performClick();
        ListView list = current(dashboard).getView().findViewById(R.id.notificationsList);
        // The list gets its adapter only once the notifications have loaded, so an adapter is the
        // sign that data arrived.
        waitFor(() -> list.getAdapter() != null);
        return list;
    }

    /** An unread notification on the backend stand-in, as a push announces it. */
    private void addNotification() {
        JsonObject added = new JsonObject();
        added.addProperty("id", 4);
        added.addProperty("message", "New file for you");
        added.addProperty("read", false);
        // Only the backend data changes here; the app shows the new entry once it fetches the list
        // again, which the push tests wait for.
        backend.notifications.add(added);
    }

    private String label() {
        // The counter label's text, compared as a string because above a limit it is not the plain
        // number, as 99+ shows.
        return ((TextView) dashboard.findViewById(R.id.notifications_counter)).getText().toString();
    }

    private static View row(ListView list, int position) {
        // A fresh row is built from the adapter on each call, so rows are fetched again after a
        // change to see the new state; clicking such an unattached row works only if the adapter
        // sets a click listener on the row view itself.
        return list.getAdapter().getView(position, null, list);
    }

    @Test
    public void tappingAnUnreadNotificationMarksItRead() {
        ListView list = openNotifications();
        // The list loads three entries, the first unread and the second read, and the counter and
        // label both start at the unread count of two.
        assertEquals(3, list.getAdapter().getCount());
        assertEquals("A new file was added by your doctor", ((TextView) row(list, 0).findViewById(R.id.notificationText)).getText().toString());
        assertEquals(View.VISIBLE, row(list, 0).findViewById(R.id.unreadMark).getVisibility());
        assertEquals(View.INVISIBLE, row(list, 1).findViewById(R.id.unreadMark).getVisibility());
        assertEquals(2, LocalStorage.getIntByKey(Constants.NOTIFICATIONS_COUNTER));
        assertEquals("2", label());

        // Tapping an unread row has to mark it read on the backend and drop the counter by one,
        // from 2 to 1.
        row(list, 0).performClick();
        waitFor(() -> LocalStorage.getIntByKey(Constants.NOTIFICATIONS_COUNTER) == 1);
        assertTrue(backend.notifications.get(0).getAsJsonObject().get("read").getAsBoolean());
        assertEquals(View.INVISIBLE, row(list, 0).findViewById(R.id.unreadMark).getVisibility());
        assertEquals("1", label());

        row(list, 1).performClick();
        // Tapping a row that is already read must leave the counter alone; the wait gives any
        // update a chance to happen before the check.
        waitFor(() -> true);
        assertEquals(1, LocalStorage.getIntByKey(Constants.NOTIFICATIONS_COUNTER));
    }

    @Test
    public void noUnreadLeftClearsAStaleCounter() {
        // Every notification is marked read before the dashboard opens.
        for (JsonElement e : backend.notifications)
            e.getAsJsonObject().addProperty("read", true);
        openDashboard();
        // A stale value set after opening has to be replaced by the unread count of zero that
        // arrives with the list, which also hides the label.
        LocalStorage.setIntByKey(Constants.NOTIFICATIONS_COUNTER, 5);
        drawer(dashboard, 1);
        dashboard.findViewById(R.id.dashboard_notifications_tab).performClick();
        waitFor(() -> LocalStorage.getIntByKey(Constants.NOTIFICATIONS_COUNTER) == 0);
        assertEquals(View.GONE, dashboard.findViewById(R.id.notifications_counter).getVisibility());
    }

    @Test
    public void aPushMessageIsPostedCountedAndReloadsTheList() {
        openDashboard();
        // Starting at 99, one push makes the count 100, and the label then reads 99+ instead of
        // the number.
        LocalStorage.setIntByKey(Constants.NOTIFICATIONS_COUNTER, 99);
        FCMService service = Robolectric.buildService(FCMService.class).create().get();

        // A message with a notification body is posted as a system notification with that text and
        // counted.
        service.onMessageReceived(new RemoteMessage("backend", Map.of("file", "file-9"), "Your file was read"));

        NotificationManager manager = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        assertEquals(1, shadowOf(manager).getAllNotifications().size());
        Notification posted = shadowOf(manager).getAllNotifications().get(0);
        assertEquals("Your file was read", shadowOf(posted).getContentText().toString());
        // A tap opens the app at its start screen.
        assertEquals(LoginActivity.class.getName(), shadowOf(posted.contentIntent).getSavedIntent().getComponent().getClassName());
        assertEquals(100, LocalStorage.getIntByKey(Constants.NOTIFICATIONS_COUNTER));
        waitFor(() -> "99+".equals(label()));

        // Opening the list replaces the pushed count of 100 with the backend's unread count of 2.
        drawer(dashboard, 1);
        dashboard.findViewById(R.id.dashboard_notifications_tab).performClick();
        ListView list = current(dashboard).getView().findViewById(R.id.notificationsList);
        waitFor(() -> list.getAdapter() != null && "2".equals(label()));
        addNotification();
        // With the list open, a push makes it fetch again: the added unread entry gives four rows
        // and a count of 3.
        service.onMessageReceived(new RemoteMessage("backend", Map.of(), "New file for you"));
        waitFor(() -> list.getAdapter().getCount() == 4 && "3".equals(label()));
    }

    @Test
    public void aPushAfterAReturnToTheNotificationsUpdatesTheCounterAndTheList() {
        ListView list = openNotifications();
        // Leaving and coming back to the page must not keep a later push from refreshing the same
        // list.
        controller.pause().stop().restart().resume();
        addNotification();
        Robolectric.buildService(FCMService.class).create().get()
                .onMessageReceived(new RemoteMessage("backend", Map.of(), "New file for you"));
        waitFor(() -> list.getAdapter().getCount() == 4 && "3".equals(label()));
    }

    @Test
    public void aDataOnlyMessagePostsNothing() {
        openDashboard();
        FCMService service = Robolectric.buildService(FCMService.class).create().get();
        // A message without a notification body is data only: nothing is posted and no count is
        // added.
        service.onMessageReceived(new RemoteMessage("backend", Map.of("file", "file-9"), null));
        NotificationManager manager = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        assertEquals(0, shadowOf(manager).getAllNotifications().size());
        assertEquals(0, LocalStorage.getIntByKey(Constants.NOTIFICATIONS_COUNTER));
    }

    @Test
    public void pushTokensAreRegisteredWithTheBackend() {
        openDashboard();
        // The dashboard has to send the current push token to the backend's device list, and a
        // token passed to onNewToken has to be sent as well.
        String token = FirebaseInstanceId.getInstance().getInstanceId().getResult().getToken();
        waitFor(() -> backend.deviceTokens.contains(token));

        Robolectric.buildService(FCMService.class).create().get().onNewToken("rotated-token");
        waitFor(() -> backend.deviceTokens.contains("rotated-token"));
    }

    /** Picks the language at the given position on the screen that the activity opened. */
    private DashboardActivity pickLanguage(DashboardActivity from, int position) {
        Intent next = shadowOf(from).getNextStartedActivity();
        assertEquals(ChangeLanguageActivity.class.getName(), next.getComponent().getClassName());
        ChangeLanguageActivity languages = Robolectric.buildActivity(ChangeLanguageActivity.class, next).setup().get();
        ListView list = languages.findViewById(R.id.languageList);
        // The language screen offers two languages; in the tests below position 1 gives English
        // and position 0 French.
        assertEquals(2, list.getAdapter().getCount());
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
        // Picking a language finishes the screen and starts a new dashboard, which is built from
        // that intent so it comes up in the picked language.
        waitFor(languages::isFinishing);
        Intent reopened = shadowOf(languages).getNextStartedActivity();
        assertEquals(DashboardActivity.class.getName(), reopened.getComponent().getClassName());
        return Robolectric.buildActivity(DashboardActivity.class, reopened).setup().get();
    }

    @Test
    public void aLanguagePickIsSavedAppliedSentAndShown() {
        openDashboard();
        drawer(dashboard, 3);
        ListView settings = current(dashboard).getView().findViewById(R.id.settingsList);
        // The first settings entry opens the language screen.
        settings.performItemClick(row(settings, 0), 0, 0);
        DashboardActivity english = pickLanguage(dashboard, 1);
        // The pick is kept in LocalStorage, applied to the running app's configuration and sent to
        // the backend as the patient's language.
        assertEquals("en", LocalStorage.getLocale());
        assertEquals("en", RuntimeEnvironment.getApplication().getResources().getConfiguration().getLocales().get(0).getLanguage());
        assertEquals("en", backend.patient.get("language").getAsString());
        // The reopened dashboard's texts come from the new language.
        assertEquals("Family", title(english));
        assertEquals("EN", ((TextView) english.findViewById(R.id.language_title)).getText().toString());

        // The dashboard's own language button opens the same screen.
        english.findViewById(R.id.dashboard_language_button).performClick();
        DashboardActivity french = pickLanguage(english, 0);
        assertEquals("fr", backend.patient.get("language").getAsString());
        assertEquals("Famille", title(french));
        assertEquals("FR", ((TextView) french.findViewById(R.id.language_title)).getText().toString());
    }

    @Test
    public void settingsOpenTheLanguageScreenAndTheJournal() {
        // A journal entry with the fields the app reads is put on the backend before the dashboard
        // opens.
        JsonObject entry = new JsonObject();
        entry.addProperty("file__title", "Blood test results");
        entry.addProperty("timestamp", "2026-03-02T09:15:00Z");
        entry.addProperty("file_owner__display_name", "Anna Martin");
        entry.addProperty("action", "added");
        entry.addProperty("acted_by__display_name", "Anna Martin");
        backend.journal.add(entry);
        openDashboard();
        drawer(dashboard, 3);
        ListView list = current(dashboard).getView().findViewById(R.id.settingsList);
        // Settings show two entries, the language screen and the journal.
        assertEquals(2, list.getAdapter().getCount());
        assertEquals(dashboard.getString(R.string.settings_journal), ((TextView) row(list, 1).findViewById(R.id.title)).getText().toString());

        list.performItemClick(row(list, 0), 0, 0);
        assertEquals(ChangeLanguageActivity.class.getName(), shadowOf(dashboard).getNextStartedActivity().getComponent().getClassName());

        // Opening the journal reuses the same list, which then holds the journal entries instead
        // of the two settings.
        list.performItemClick(row(list, 1), 1, 1);
        waitFor(() -> list.getAdapter().getCount() == 1);
        View journal = row(list, 0);
        assertEquals("Blood test results", ((TextView) journal.findViewById(R.id.title)).getText().toString());
        // The timestamp is shown with the day first, then month and year, followed by hours and
        // minutes.
        assertEquals("02/03/2026 09:15", ((TextView) journal.findViewById(R.id.time)).getText().toString());
        assertEquals("added", ((TextView) journal.findViewById(R.id.action)).getText().toString());
        assertEquals("Anna Martin", ((TextView) journal.findViewById(R.id.user)).getText().toString());
    }
}
