/*
 * Robolectric tests for the emergency record screen and the favourite-doctors screen of the
 * dashboard. The private helpers open a screen, open its edit dialog through the FAB and fill
 * fields. Tests then check the text shown, the toasts and the test backend's stored JSON. Several
 * tests hold the backend's lock with synchronized (backend) so that its answers wait until the
 * dialog has been closed or the screen left. Two tests rebuild the activity through the kept
 * controller.
 */
package com.jalteren.app;

import static com.jalteren.app.DashboardTest.current;
import static com.jalteren.app.DashboardTest.drawer;
import static com.jalteren.app.DashboardTest.pickMember;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.jalteren.app.ui.dashboard.DashboardActivity;
import com.jalteren.app.ui.doctors.DoctorsFragment;
import com.jalteren.app.ui.emergency.EmergencyFragment;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

public class EmergencyDoctorsTest extends AppTestBase {
    /**
     * Kept so tests can recreate the activity; dashboard points at the first instance only.
     */
    private ActivityController<DashboardActivity> controller;
    private DashboardActivity dashboard;

    private String shown(int id) {
        return ((TextView) dashboard.findViewById(id)).getText().toString();
    }

    /**
     * member true opens the second family member's screens, false opens the user's own files.
     * Either way the emergency tab follows, and the wait requires both fields non-empty,
     * placeholder text included.
     */
    private EmergencyFragment openEmergency(boolean member) {
        signIn();
        controller = Robolectric.buildActivity(DashboardActivity.class).setup();
        dashboard = controller.get();
        if (member) {
            waitFor(() -> current(dashboard).getView().findViewById(R.id.familyList) != null);
            pickMember(dashboard, 1);
        } else {
            drawer(dashboard, 1);
        }
        dashboard.findViewById(R.id.dashboard_emergency_tab).performClick();
        waitFor(() -> shown(R.id.etBloodGroup).length() > 0 && shown(R.id.etContact).length() > 0);
        return (EmergencyFragment) current(dashboard);
    }

    /**
     * On the emergency screen the FAB opens an edit dialog held by the fragment's child fragment
     * manager, not the activity's, under "emergency_tag".
     */
    private View openEditDialog(EmergencyFragment fragment) {
        dashboard.findViewById(R.id.addFileFab).performClick();
        waitFor(() -> fragment.getChildFragmentManager().findFragmentByTag("emergency_tag") != null);
        return ((DialogFragment) fragment.getChildFragmentManager().findFragmentByTag("emergency_tag")).getView();
    }

    private static void fill(View dialog, int id, String text) {
        ((EditText) dialog.findViewById(id)).setText(text);
    }

    @Test
    public void aMissingRecordIsCreatedThenEditedWithANewContact() {
        // Opening the screen with no stored record creates one on the backend, and every empty
        // field shows the placeholder.
        EmergencyFragment fragment = openEmergency(false);
        String none = dashboard.getString(R.string.no_information_available_placeholder);
        assertTrue(backend.medInfo.containsKey("p-anna"));
        assertEquals(none, shown(R.id.etChronic));
        assertEquals(none, shown(R.id.etContact));

        View dialog = openEditDialog(fragment);
        ((Spinner) dialog.findViewById(R.id.bloodSpinner)).setSelection(3);
        waitFor(() -> true);
        // Spinner position 3 and the rhesus up arrow give "AB / +". The contact line joins name
        // and phone with two spaces.
        dialog.findViewById(R.id.rhesus_top_arrow).performClick();
        fill(dialog, R.id.etChronic, "Asthma");
        fill(dialog, R.id.etAllergy, "Penicillin");
        fill(dialog, R.id.etFullName, "Jean Martin");
        fill(dialog, R.id.etPhoneNumber, "0600000009");
        dialog.findViewById(R.id.saveButton).performClick();

        waitFor(() -> fragment.getChildFragmentManager().findFragmentByTag("emergency_tag") == null);
        assertEquals("AB / +", shown(R.id.etBloodGroup));
        assertEquals("Asthma", shown(R.id.etChronic));
        assertEquals("Penicillin", shown(R.id.etAllergy));
        assertEquals("Jean Martin  0600000009", shown(R.id.etContact));
        assertEquals("AB", backend.medInfo.get("p-anna").get("blood_group").getAsString());
        // Saving with a name and a phone adds exactly one contact.
        assertEquals(1, backend.contacts.get("p-anna").size());
    }

    @Test
    public void contactRules() {
        JsonObject contact = new JsonObject();
        contact.addProperty("slug", "contact-1");
        contact.addProperty("full_name", "Jean Martin");
        contact.addProperty("phone", "0600000009");
        JsonArray list = new JsonArray();
        list.add(contact);
        backend.contacts.put("p-anna", list);
        EmergencyFragment fragment = openEmergency(false);

        View dialog = openEditDialog(fragment);
        // The dialog is prefilled from the existing contact. A name without a phone is refused
        // locally with a toast, and the dialog stays open.
        assertEquals("Jean Martin", ((EditText) dialog.findViewById(R.id.etFullName)).getText().toString());
        fill(dialog, R.id.etPhoneNumber, "");
        dialog.findViewById(R.id.saveButton).performClick();
        waitFor(() -> dashboard.getString(R.string.fullname_and_phone_error_string_emergency).equals(ShadowToast.getTextOfLatestToast()));
        assertNotNull(fragment.getChildFragmentManager().findFragmentByTag("emergency_tag"));

        fill(dialog, R.id.etPhoneNumber, "0700000000");
        dialog.findViewById(R.id.saveButton).performClick();
        waitFor(() -> fragment.getChildFragmentManager().findFragmentByTag("emergency_tag") == null);
        // The valid phone updates the same contact object instead of adding a second one.
        assertEquals("0700000000", contact.get("phone").getAsString());
        assertEquals(1, list.size());
        assertEquals("Jean Martin  0700000000", shown(R.id.etContact));

        // Removed elsewhere meanwhile: the refusal keeps the dialog.
        dialog = openEditDialog(fragment);
        // The contact is deleted on the backend while the dialog is open, so the save gets 404.
        // The toast is the error text with the code appended.
        list.remove(0);
        dialog.findViewById(R.id.saveButton).performClick();
        waitFor(() -> (dashboard.getString(R.string.error_text) + 404).equals(ShadowToast.getTextOfLatestToast()));
        assertNotNull(fragment.getChildFragmentManager().findFragmentByTag("emergency_tag"));
        dialog.findViewById(R.id.cancelButton).performClick();
        waitFor(() -> true);

        dialog = openEditDialog(fragment);
        fill(dialog, R.id.etFullName, "");
        fill(dialog, R.id.etPhoneNumber, "");
        // Emptying both name and phone deletes the contact: success toast, empty list.
        dialog.findViewById(R.id.saveButton).performClick();
        waitFor(() -> fragment.getChildFragmentManager().findFragmentByTag("emergency_tag") == null);
        assertEquals(dashboard.getString(R.string.emergency_information_updated_text), ShadowToast.getTextOfLatestToast());
        assertEquals(0, list.size());
    }

    @Test
    public void aRefusedRecordShowsTheServerErrors() {
        EmergencyFragment fragment = openEmergency(false);
        View dialog = openEditDialog(fragment);
        // An invalid rhesus is refused by the server. Its message reaches the toast, the dialog
        // stays and nothing is stored.
        fill(dialog, R.id.etRhesus, "x");
        dialog.findViewById(R.id.saveButton).performClick();
        waitFor(() -> String.valueOf(ShadowToast.getTextOfLatestToast()).contains("The rhesus is + or -."));
        assertNotNull(fragment.getChildFragmentManager().findFragmentByTag("emergency_tag"));
        assertFalse(backend.medInfo.get("p-anna").has("blood_rhesus"));

        // Clearing the tokens turns the next save into a 401. The dialog stays and the save button
        // is enabled again for a retry.
        backend.tokens.clear();
        fill(dialog, R.id.etRhesus, "+");
        dialog.findViewById(R.id.saveButton).performClick();
        waitFor(() -> (dashboard.getString(R.string.error_text) + 401).equals(ShadowToast.getTextOfLatestToast()));
        assertNotNull(fragment.getChildFragmentManager().findFragmentByTag("emergency_tag"));
        assertTrue(dialog.findViewById(R.id.saveButton).isEnabled());
    }

    @Test
    public void aMembersRecordIsItsOwn() {
        EmergencyFragment fragment = openEmergency(true);
        // Opening a member's screen creates a record only under the member's id.
        assertTrue(backend.medInfo.containsKey("p-leo"));
        assertFalse(backend.medInfo.containsKey("p-anna"));
        View dialog = openEditDialog(fragment);
        fill(dialog, R.id.etAllergy, "Peanuts");
        fill(dialog, R.id.etFullName, "Anna Martin");
        fill(dialog, R.id.etPhoneNumber, "0600000001");
        // The backend stand-in answers under its own lock: the answers come after the dialog was
        // closed, and the save still goes on.
        synchronized (backend) {
            dialog.findViewById(R.id.saveButton).performClick();
            dialog.findViewById(R.id.cancelButton).performClick();
            waitFor(() -> true);
        }
        waitFor(() -> dashboard.getString(R.string.emergency_information_updated_text).equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("Peanuts", backend.medInfo.get("p-leo").get("allergy").getAsString());
        assertEquals(1, backend.contacts.get("p-leo").size());
        assertEquals("Anna Martin  0600000001", shown(R.id.etContact));
        // Saved values land under the member's id; the user's id gets no contact list.
        assertNull(backend.contacts.get("p-anna"));
    }

    @Test
    public void leavingTheScreenBeforeItLoadsIsSafe() {
        // A stored empty record exists, so the screen loads it instead of creating one.
        backend.medInfo.put("p-anna", new JsonObject());
        signIn();
        dashboard = Robolectric.buildActivity(DashboardActivity.class).setup().get();
        drawer(dashboard, 1);
        // Holding the backend lock, the emergency tab and then the notifications tab are opened
        // before any answer arrives. The test passes once the notifications list fills after the
        // late emergency answers.
        synchronized (backend) {
            dashboard.findViewById(R.id.dashboard_emergency_tab).performClick();
            waitFor(() -> true);
            dashboard.findViewById(R.id.dashboard_notifications_tab).performClick();
            waitFor(() -> true);
        }
        // The notifications come after the record and the contacts.
        ListView notifications = current(dashboard).getView().findViewById(R.id.notificationsList);
        waitFor(() -> notifications.getAdapter() != null);
    }

    @Test
    public void openDialogsCloseWhenTheDashboardIsRebuilt() {
        openEmergency(false);
        openEditDialog((EmergencyFragment) current(dashboard));
        // The first rebuild happens with the emergency dialog open; only the absence of a failure
        // is checked here.
        controller.recreate();
        waitFor(() -> true);

        openDoctors();
        doctorRow(0).findViewById(R.id.deleteIcon).performClick();
        waitFor(() -> dashboard.getSupportFragmentManager().findFragmentByTag("doctors_delete") != null);
        controller.recreate();
        waitFor(() -> true);
        // After the rebuild with the delete confirmation open, the new activity's manager no
        // longer holds "doctors_delete".
        assertNull(controller.get().getSupportFragmentManager().findFragmentByTag("doctors_delete"));
    }

    private DoctorsFragment openDoctors() {
        // The doctor is added before sign-in so the first doctors request already returns one row.
        addDoctor();
        signIn();
        controller = Robolectric.buildActivity(DashboardActivity.class).setup();
        dashboard = controller.get();
        drawer(dashboard, 2);
        DoctorsFragment fragment = (DoctorsFragment) current(dashboard);
        waitFor(() -> doctorList().getAdapter().getCount() == 1);
        return fragment;
    }

    private ListView doctorList() {
        return current(dashboard).getView().findViewById(R.id.doctorList);
    }

    private View doctorRow(int position) {
        return doctorList().getAdapter().getView(position, null, doctorList());
    }

    /**
     * The dialog's speciality spinner is filled asynchronously, so fields are filled only once its
     * adapter exists.
     */
    private View dialog(String tag) {
        waitFor(() -> dashboard.getSupportFragmentManager().findFragmentByTag(tag) != null);
        Fragment dialog = dashboard.getSupportFragmentManager().findFragmentByTag(tag);
        waitFor(() -> ((Spinner) dialog.getView().findViewById(R.id.speciality_spinner)).getAdapter() != null);
        return dialog.getView();
    }

    @Test
    public void doctorsAreListedAddedEditedAndDeleted() {
        openDoctors();
        View row = doctorRow(0);
        assertEquals("Paul Durand", ((TextView) row.findViewById(R.id.name)).getText().toString());
        // Speciality value 2 is shown as "Cardiology".
        assertEquals("Cardiology", ((TextView) row.findViewById(R.id.speciality)).getText().toString());

        dashboard.findViewById(R.id.addFileFab).performClick();
        View add = dialog("add doctor");
        fill(add, R.id.doctor_name, "Marie");
        fill(add, R.id.doctor_lastname, "Leroy");
        fill(add, R.id.doctor_email, "marie.leroy@example.com");
        fill(add, R.id.doctor_phone, "0400000001");
        ((Spinner) add.findViewById(R.id.speciality_spinner)).setSelection(2);
        waitFor(() -> true);
        add.findViewById(R.id.saveButton).performClick();
        waitFor(() -> doctorList().getAdapter().getCount() == 2);
        assertEquals(dashboard.getString(R.string.favorite_doctor_added), ShadowToast.getTextOfLatestToast());
        // Spinner position 2 gives "Paediatrics", and the new doctor is appended as row 1.
        assertEquals("Paediatrics", ((TextView) doctorRow(1).findViewById(R.id.speciality)).getText().toString());

        doctorRow(0).findViewById(R.id.itemClick).performClick();
        View edit = dialog("doctors_update");
        assertEquals("Paul", ((EditText) edit.findViewById(R.id.doctor_name)).getText().toString());
        // The edit dialog puts speciality 2 at spinner position 1, one less than the stored value.
        assertEquals(1, ((Spinner) edit.findViewById(R.id.speciality_spinner)).getSelectedItemPosition());
        fill(edit, R.id.doctor_phone, "0499999999");
        edit.findViewById(R.id.saveButton).performClick();
        waitFor(() -> dashboard.getString(R.string.doctor_update_successfuly).equals(ShadowToast.getTextOfLatestToast()));
        // The telephone label is the resource text followed directly by the number, and the
        // backend's record carries the new phone.
        assertEquals(dashboard.getString(R.string.doctors_telephone_text) + "0499999999",
                ((TextView) doctorRow(0).findViewById(R.id.telephone)).getText().toString());
        assertEquals("0499999999", backend.doctors.get(0).getAsJsonObject().get("phone").getAsString());

        doctorRow(0).findViewById(R.id.deleteIcon).performClick();
        waitFor(() -> dashboard.getSupportFragmentManager().findFragmentByTag("doctors_delete") != null);
        ((DialogFragment) dashboard.getSupportFragmentManager().findFragmentByTag("doctors_delete")).getView().findViewById(R.id.yesButton).performClick();
        waitFor(() -> doctorList().getAdapter().getCount() == 1);
        // Deleting row 0 after confirming leaves only the doctor added in this test.
        assertEquals("Marie Leroy", ((TextView) doctorRow(0).findViewById(R.id.name)).getText().toString());
        assertEquals(1, backend.doctors.size());
    }

    @Test
    public void aRefusedDoctorShowsTheServerErrorsAndKeepsTheDialog() {
        openDoctors();
        dashboard.findViewById(R.id.addFileFab).performClick();
        View add = dialog("add doctor");
        fill(add, R.id.doctor_lastname, "Leroy");
        fill(add, R.id.doctor_email, "not-an-email");
        add.findViewById(R.id.saveButton).performClick();
        // Without a first name and with a bad email, the toast shows the server's error field as
        // raw JSON. The dialog stays and no doctor is stored.
        waitFor(() -> "\"email\":\"Enter a valid email address.\"".equals(ShadowToast.getTextOfLatestToast()));
        assertNotNull(dashboard.getSupportFragmentManager().findFragmentByTag("add doctor"));
        assertEquals(1, backend.doctors.size());
    }

    @Test
    public void answersAfterTheDoctorDialogsClosedStillApply() {
        openDoctors();
        dashboard.findViewById(R.id.addFileFab).performClick();
        View add = dialog("add doctor");
        fill(add, R.id.doctor_lastname, "Leroy");
        fill(add, R.id.doctor_email, "marie.leroy@example.com");
        // The save answer is held until after cancel closed the dialog, and the list still gains
        // the new doctor.
        synchronized (backend) {
            add.findViewById(R.id.saveButton).performClick();
            add.findViewById(R.id.cancelButton).performClick();
            waitFor(() -> true);
        }
        waitFor(() -> doctorList().getAdapter().getCount() == 2);

        doctorRow(0).findViewById(R.id.deleteIcon).performClick();
        waitFor(() -> dashboard.getSupportFragmentManager().findFragmentByTag("doctors_delete") != null);
        View delete = ((DialogFragment) dashboard.getSupportFragmentManager().findFragmentByTag("doctors_delete")).getView();
        // Likewise the delete confirmation is dismissed with "no" before the held delete answer
        // arrives, and the row is still removed.
        synchronized (backend) {
            delete.findViewById(R.id.yesButton).performClick();
            delete.findViewById(R.id.noButton).performClick();
            waitFor(() -> true);
        }
        waitFor(() -> doctorList().getAdapter().getCount() == 1);
        assertEquals(1, backend.doctors.size());
    }
}
