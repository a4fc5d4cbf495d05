/*
 * Robolectric tests walk the email-and-code login from the email field to the dashboard, then
 * cover the terms dialog, logout and the code dialog coming back after recreation. The helpers
 * chain: openCodeStep runs openEmailStep with a known address and waits for the code field, and
 * enterCode then works on that same screen. Results are read back from the app's static session
 * and storage (UserModel, LocalStorage, Util) and from the backend object the base class provides,
 * whose codes, tokens and patient fields the tests read and change directly. Anything that needs a
 * network answer is checked through waitFor, while local validation is asserted straight after the
 * click.
 */
package com.jalteren.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.jalteren.app.Models.UserModel;
import com.jalteren.app.Utils.Constants;
import com.jalteren.app.Utils.LocalStorage;
import com.jalteren.app.Utils.Util;
import com.jalteren.app.ui.dashboard.CheckBoxDialog;
import com.jalteren.app.ui.dashboard.DashboardActivity;
import com.jalteren.app.ui.login.CodeConfirmationScreen;
import com.jalteren.app.ui.login.EmailActivity;
import com.jalteren.app.ui.login.LoginActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

public class LoginTest extends AppTestBase {

    private EmailActivity openEmailStep(String email) {
        // Each call builds and fully starts a new activity, so the two email attempts in one test
        // never share a screen.
        EmailActivity activity = Robolectric.buildActivity(EmailActivity.class).setup().get();
        ((EditText) activity.findViewById(R.id.email)).setText(email);
        activity.findViewById(R.id.continueButton).performClick();
        return activity;
    }

    private EmailActivity openCodeStep() {
        EmailActivity activity = openEmailStep("patient@example.com");
        // The code container becomes visible only after the send-code request is answered, so it
        // has to be waited for rather than checked at once.
        waitFor(() -> activity.findViewById(R.id.codeContainer).getVisibility() == View.VISIBLE);
        return activity;
    }

    private void enterCode(EmailActivity activity, String code) {
        ((EditText) activity.findViewById(R.id.codeField)).setText(code);
        // One continue button serves both steps; the email container is gone by now, so this click
        // submits the code, which means the helper only works after openCodeStep.
        activity.findViewById(R.id.continueButton).performClick();
    }

    @Test
    public void emailCodeLoginStoresTheSessionAndOpensTheDashboard() {
        EmailActivity activity = openCodeStep();
        assertEquals(View.GONE, activity.findViewById(R.id.emailContainer).getVisibility());

        // The backend keeps the last code sent for each login, keyed in lower case, so it is
        // looked up with the address exactly as stored.
        enterCode(activity, backend.codes.get("patient@example.com"));
        // peek leaves the started intent queued, so getNextStartedActivity below can still take
        // it.
        waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);

        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(DashboardActivity.class.getName(), next.getComponent().getClassName());
        // The session token has to be one the backend issued at this login.
        assertTrue(backend.tokens.contains(UserModel.getToken()));
        assertEquals("Anna Martin", UserModel.getUsername());
        assertEquals("p-anna", UserModel.getPatientId());
        assertEquals("p-anna", LocalStorage.getStringByKey(Constants.PATIENT_ID));
        // The signed flag, the counter and the locale all come from the login answer, which
        // carries the patient's signed flag, the number of unread notifications and the patient's
        // language.
        assertFalse(UserModel.isSigned());
        assertEquals(2, LocalStorage.getIntByKey(Constants.NOTIFICATIONS_COUNTER));
        assertEquals("fr", LocalStorage.getLocale());
        assertEquals(3, Util.getTags().size());

        // Building from the started intent keeps whatever extras login put on it, so the dashboard
        // opens as the app would open it.
        DashboardActivity dashboard = Robolectric.buildActivity(DashboardActivity.class, next).setup().get();
        assertEquals("Anna Martin", ((TextView) dashboard.findViewById(R.id.dashboard_tv_fullname)).getText().toString());
    }

    @Test
    public void emailStepErrors() {
        openEmailStep("");
        // Asserted with no wait: an empty address has to be rejected before any request is made.
        assertEquals(org.robolectric.RuntimeEnvironment.getApplication().getString(R.string.email_field_cant_be_empty), ShadowToast.getTextOfLatestToast());

        EmailActivity unknown = openEmailStep("nobody@example.com");
        // An unknown address gets an error from the backend, but the toast shows the app's own
        // text rather than the backend's message.
        waitFor(() -> ShadowToast.getTextOfLatestToast().equals(unknown.getString(R.string.at_the_moment_email_error)));
        // The screen stays on the email step so the address can be corrected.
        assertEquals(View.VISIBLE, unknown.findViewById(R.id.emailContainer).getVisibility());
    }

    @Test
    public void codeStepErrors() {
        EmailActivity activity = openCodeStep();
        // A code of spaces only counts as empty, so the app has to trim it before checking.
        enterCode(activity, "   ");
        assertEquals(activity.getString(R.string.code_field_cant_be_empty), ShadowToast.getTextOfLatestToast());

        enterCode(activity, "wrong");
        // Here the backend's error text reaches the toast as it is, unlike the unknown-email case.
        waitFor(() -> "Invalid code.".equals(ShadowToast.getTextOfLatestToast()));
        assertNull(UserModel.getToken());
    }

    @Test
    public void termsAreSignedFromTheDashboardDialog() {
        signIn();
        // Both the backend record and the local flag are cleared so the dashboard sees an unsigned
        // patient and opens the terms dialog under the tag check_box.
        backend.patient.addProperty("signed", false);
        UserModel.setSigned(false);
        DashboardActivity dashboard = Robolectric.buildActivity(DashboardActivity.class).setup().get();
        CheckBoxDialog dialog = (CheckBoxDialog) dashboard.getSupportFragmentManager().findFragmentByTag("check_box");
        View accept = dialog.getView().findViewById(R.id.acceptButton);
        assertFalse(accept.isEnabled());

        ((CheckBox) dialog.getView().findViewById(R.id.termsCheckBox)).setChecked(true);
        accept.performClick();
        waitFor(UserModel::isSigned);

        // Accepting has to store the signed flag on the backend's patient record, not only
        // locally.
        assertTrue(backend.patient.get("signed").getAsBoolean());
        waitFor(() -> dashboard.getSupportFragmentManager().findFragmentByTag("check_box") == null);
    }

    @Test
    public void logoutEndsTheSession() {
        signIn();
        DashboardActivity dashboard = Robolectric.buildActivity(DashboardActivity.class).setup().get();
        // signIn leaves a signed patient, so no terms dialog may appear here.
        assertNull(dashboard.getSupportFragmentManager().findFragmentByTag("check_box"));

        dashboard.findViewById(R.id.logout_button).performClick();
        waitFor(() -> shadowOf(dashboard).peekNextStartedActivity() != null);

        Intent next = shadowOf(dashboard).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(next.getBooleanExtra("logout", false));
        // Logout has to reach the backend, which drops the session token from its set, and the
        // local patient id has to be cleared too.
        assertFalse(backend.tokens.contains("test-token"));
        assertNull(UserModel.getPatientId());
    }


    @Test
    public void theCodeScreenIsRebuiltWithItsActivity() {
        ActivityController<LoginActivity> login = Robolectric.buildActivity(LoginActivity.class).setup();
        new CodeConfirmationScreen(login.get()).show(login.get().getSupportFragmentManager(), "code");
        // show only commits a fragment transaction; these waits on a condition that already holds
        // give queued work a chance to run before each next step.
        waitFor(() -> true);
        // Recreation rebuilds the fragment through its no-argument constructor, so the screen
        // needs one besides the constructor taking the activity, and its dialog has to show again
        // afterwards.
        login.recreate();
        waitFor(() -> true);
        assertTrue(((DialogFragment) login.get().getSupportFragmentManager().findFragmentByTag("code")).getDialog().isShowing());
    }
}
