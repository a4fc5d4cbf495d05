/*
 * Smoke tests check that the launcher activity leads to the email login, and that a signed-in
 * dashboard opens on FamilyFragment with its drawer, four menu entries and hidden tab bar.
 */
package com.jalteren.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;

import androidx.drawerlayout.widget.DrawerLayout;
import org.robolectric.RuntimeEnvironment;

import com.jalteren.app.ui.dashboard.DashboardActivity;
import com.jalteren.app.ui.family.FamilyFragment;
import com.jalteren.app.ui.login.EmailActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

public class StartTest extends AppTestBase {

    @Test
    public void launcherShowsLoginThatLeadsToEmailLogin() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        assertTrue(context instanceof App);
        assertNotNull(App.getContext());
        // Before any login the app already runs in French.
        assertEquals("fr", context.getResources().getConfiguration().getLocales().get(0).getLanguage());
        // The launcher is looked up from the package's launch intent rather than named, so the
        // test also checks which activity the app starts with.
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        Class<? extends Activity> launcher = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
        Activity login = Robolectric.buildActivity(launcher, launch).setup().get();

        login.findViewById(R.id.loginEmailButton).performClick();

        Intent next = shadowOf(login).getNextStartedActivity();
        assertEquals(EmailActivity.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void dashboardOpensOnFamilyWithDrawerAndTabs() {
        signIn();
        DashboardActivity dashboard = Robolectric.buildActivity(DashboardActivity.class).setup().get();

        assertTrue(dashboard.getSupportFragmentManager().findFragmentById(R.id.fragmentContainer) instanceof FamilyFragment);
        assertNotNull((DrawerLayout) dashboard.findViewById(R.id.drawer_layout));
        assertEquals(4, ((android.widget.ListView) dashboard.findViewById(R.id.listView)).getAdapter().getCount());
        // The tab bar is hidden while the family page is shown.
        assertEquals(View.GONE, dashboard.findViewById(R.id.tabContainer).getVisibility());
        // No assertion follows; clicking the files tab passes as long as it doesn't throw.
        dashboard.findViewById(R.id.dashboard_files_tab).performClick();
    }
}
