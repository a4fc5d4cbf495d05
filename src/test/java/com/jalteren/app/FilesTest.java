/*
 * Tests the dashboard's files list: row contents, search, the sort and filter spinners, deleting
 * from rows or from a DeleteDialog, and sharing checked files through ShareDialog. openFiles signs
 * in, builds the dashboard, opens drawer entry 1 and waits for the adapter. row, shownTitles,
 * select and deleteRow all read the files field it sets, so each test calls it, or its own
 * equivalent, first. shownTitles reads the adapter's filtered list, so every search and filter
 * check goes through what the adapter currently shows. Backend effects are read from backend.files
 * and backend.journal.
 */
package com.jalteren.app;

import static com.jalteren.app.DashboardTest.current;
import static com.jalteren.app.DashboardTest.drawer;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.google.gson.JsonPrimitive;
import com.jalteren.app.Models.FileResponse;
import com.jalteren.app.ui.dashboard.DashboardActivity;
import com.jalteren.app.ui.files.DeleteDialog;
import com.jalteren.app.ui.files.FilesFragment;
import com.jalteren.app.ui.files.SearchWorker;
import com.jalteren.app.ui.files.ShareDialog;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

public class FilesTest extends AppTestBase {
    private DashboardActivity dashboard;
    private FilesFragment files;

    private void openFiles() {
        signIn();
        dashboard = Robolectric.buildActivity(DashboardActivity.class).setup().get();
        drawer(dashboard, 1);
        files = (FilesFragment) current(dashboard);
        waitFor(() -> files.filesAdapter != null);
    }

    /**
     * Keeps the order of the adapter's filtered list, so it reflects the current search, sort and
     * filters.
     */
    private List<String> shownTitles() {
        List<String> titles = new ArrayList<>();
        for (FileResponse.File file : files.filesAdapter.getItemListFiltered())
            titles.add(file.getTitle());
        return titles;
    }

    /**
     * Builds a new row with no recycled view each time, so it shows the item's current state, such
     * as its checkbox.
     */
    private View row(int position) {
        ListView list = files.getView().findViewById(R.id.fileList);
        return files.filesAdapter.getView(position, null, list);
    }

    private String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /**
     * Waits after selecting so the spinner's listener has applied the sort or filter before titles
     * are read.
     */
    private void select(int spinnerId, int position) {
        ((Spinner) files.getView().findViewById(spinnerId)).setSelection(position);
        waitFor(() -> true);
    }

    @Test
    public void filesListShowsEveryFamilyFileWithItsDetails() {
        openFiles();
        // All three seeded files are listed.
        assertEquals(3, files.filesAdapter.getCount());
        View row = row(0);
        assertEquals("Blood test results", text(row, R.id.title));
        assertEquals("02/03/2026 09:15", text(row, R.id.date));
        assertEquals("Analysis", text(row, R.id.tags));
        assertEquals("Anna Martin", text(row, R.id.username));
        // Only the first row, a file the signed-in user added, offers a delete icon; the second
        // row hides it.
        assertEquals(View.VISIBLE, row.findViewById(R.id.deleteFileIcon).getVisibility());
        assertEquals(View.GONE, row(1).findViewById(R.id.deleteFileIcon).getVisibility());
        assertTrue(row.findViewById(R.id.ownerColor).getBackground() != null);
    }

    @Test
    public void theBarWorksBeforeTheFilesLoadAndWithoutTheMembers() {
        // The members list can't be read, so the user filter has no one to pick.
        backend.members.add(new JsonPrimitive("unreadable"));
        signIn();
        dashboard = Robolectric.buildActivity(DashboardActivity.class).setup().get();
        // The backend stand-in answers under its own lock: holding it keeps the files loading.
        synchronized (backend) {
            drawer(dashboard, 1);
            files = (FilesFragment) current(dashboard);
            for (int icon : new int[]{R.id.searchIcon, R.id.shareIcon, R.id.sortIcon})
                files.getView().findViewById(icon).performClick();
            assertFalse(dashboard.shareMode);
        }
        waitFor(() -> files.filesAdapter != null);
        // With the members list unreadable, the user-filter sort position still leaves all three
        // files shown.
        select(R.id.spinnerSort, 3);
        assertEquals(3, shownTitles().size());
    }

    @Test
    public void searchSortAndFilters() {
        openFiles();
        ((EditText) files.getView().findViewById(R.id.etInputTextField)).setText("X-RAY");
        assertEquals(List.of("Chest X-ray report"), shownTitles());
        ((EditText) files.getView().findViewById(R.id.etInputTextField)).setText("");
        // Clearing the search shows every file again.
        assertEquals(3, shownTitles().size());

        files.getView().findViewById(R.id.sortIcon).performClick();
        assertEquals(View.VISIBLE, files.getView().findViewById(R.id.spinnerSort).getVisibility());
        // The sort spinner offers four entries.
        assertEquals(4, ((Spinner) files.getView().findViewById(R.id.spinnerSort)).getAdapter().getCount());
        select(R.id.spinnerSort, 1);
        assertEquals(List.of("Antibiotics prescription", "Chest X-ray report", "Blood test results"), shownTitles());
        // Position 2 orders titles alphabetically, while position 1 gives a different order.
        select(R.id.spinnerSort, 2);
        assertEquals(List.of("Antibiotics prescription", "Blood test results", "Chest X-ray report"), shownTitles());

        // Position 0 reveals the tag filter; tag entry 3 keeps one file and entry 0 removes the
        // filter.
        select(R.id.spinnerSort, 0);
        assertEquals(View.VISIBLE, files.getView().findViewById(R.id.spinnerTagList).getVisibility());
        select(R.id.spinnerTagList, 3);
        assertEquals(List.of("Chest X-ray report"), shownTitles());
        select(R.id.spinnerTagList, 0);
        assertEquals(3, shownTitles().size());

        // Position 3 reveals the user filter, whose first entry shows two files and whose second
        // shows the remaining one.
        select(R.id.spinnerSort, 3);
        assertEquals(View.VISIBLE, files.getView().findViewById(R.id.spinnerUserList).getVisibility());
        assertEquals(List.of("Blood test results", "Chest X-ray report"), shownTitles());
        select(R.id.spinnerUserList, 1);
        assertEquals(List.of("Antibiotics prescription"), shownTitles());
    }

    @Test
    public void sortByTagOrdersByTagName() {
        openFiles();
        // Built directly on the adapter and the full model list; sortByTag orders by tag name, so
        // the Analysis file comes before the Prescription one.
        new SearchWorker(files.filesAdapter, files.getFileModels()).sortByTag();
        assertEquals(List.of("Blood test results", "Antibiotics prescription", "Chest X-ray report"), shownTitles());
    }

    /**
     * Deleting goes through the "delete_dialog" fragment, which must be confirmed with its yes
     * button.
     */
    private void deleteRow(int position) {
        row(position).findViewById(R.id.deleteFileIcon).performClick();
        waitFor(() -> dashboard.getSupportFragmentManager().findFragmentByTag("delete_dialog") != null);
        DialogFragment dialog = (DialogFragment) dashboard.getSupportFragmentManager().findFragmentByTag("delete_dialog");
        dialog.getView().findViewById(R.id.yesButton).performClick();
    }

    @Test
    public void deletingAUserFileRemovesItEvenUnderAFilter() {
        openFiles();
        ((EditText) files.getView().findViewById(R.id.etInputTextField)).setText("blood");
        deleteRow(0);
        waitFor(() -> shownTitles().isEmpty());
        assertEquals(dashboard.getString(R.string.file_deleted_text), ShadowToast.getTextOfLatestToast());
        assertEquals(2, backend.files.size());
        assertEquals("deleted", backend.journal.get(0).getAsJsonObject().get("action").getAsString());

        ((EditText) files.getView().findViewById(R.id.etInputTextField)).setText("");
        // Clearing the search shows the other two, so the file was removed from the full list and
        // not only from the filtered one.
        assertEquals(List.of("Chest X-ray report", "Antibiotics prescription"), shownTitles());
    }

    @Test
    public void aRefusedOrFailedDeleteSaysSo() {
        openFiles();
        // The second file is not one the user added, so the server refuses to delete it.
        FileResponse.File hospitalFile = files.filesAdapter.getItemListFiltered().get(1);
        // An array so the lambda can record whether the delete callback ran.
        boolean[] deleted = {false};
        new DeleteDialog(hospitalFile, () -> deleted[0] = true, files).show(dashboard.getSupportFragmentManager(), "refused");
        waitFor(() -> true);
        ((DialogFragment) dashboard.getSupportFragmentManager().findFragmentByTag("refused")).getView().findViewById(R.id.yesButton).performClick();
        // The server's refusal text becomes the toast; the callback must not run and the loader
        // must be hidden again.
        waitFor(() -> "Only files you added can be deleted.".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(deleted[0]);
        assertEquals(3, backend.files.size());
        assertEquals(View.GONE, files.getView().findViewById(R.id.loader).getVisibility());

        // With the backend stopped, the delete fails with an error toast and all three rows
        // remain.
        backend.stop();
        deleteRow(0);
        waitFor(() -> String.valueOf(ShadowToast.getTextOfLatestToast()).startsWith(dashboard.getString(R.string.error_text)));
        assertEquals(View.GONE, files.getView().findViewById(R.id.loader).getVisibility());
        assertEquals(3, files.filesAdapter.getCount());
    }

    private ShareDialog startSharing() {
        openFiles();
        // The share icon turns on share mode, which shows the select-all bar and a checkbox on
        // each row.
        files.getView().findViewById(R.id.shareIcon).performClick();
        assertTrue(dashboard.shareMode);
        assertEquals(View.VISIBLE, files.getView().findViewById(R.id.checkBoxLayout).getVisibility());
        assertEquals(View.VISIBLE, row(0).findViewById(R.id.checkBoxContainer).getVisibility());

        // In share mode the floating button sends instead of adding; with nothing checked it only
        // shows a toast and opens no dialog.
        dashboard.findViewById(R.id.addFileFab).performClick();
        assertEquals(dashboard.getString(R.string.select_at_least_one_file), ShadowToast.getTextOfLatestToast());
        assertNull(dashboard.getSupportFragmentManager().findFragmentByTag("share_tag"));

        ((CheckBox) row(0).findViewById(R.id.checkBox)).setChecked(true);
        ((CheckBox) row(2).findViewById(R.id.checkBox)).setChecked(true);
        dashboard.findViewById(R.id.addFileFab).performClick();
        waitFor(() -> dashboard.getSupportFragmentManager().findFragmentByTag("share_tag") != null);
        ShareDialog dialog = (ShareDialog) dashboard.getSupportFragmentManager().findFragmentByTag("share_tag");
        // The doctors spinner is filled asynchronously and must have an adapter before a test uses
        // the dialog.
        waitFor(() -> ((Spinner) dialog.getView().findViewById(R.id.doctors_spinner)).getAdapter() != null);
        return dialog;
    }

    @Test
    public void selectedFilesAreSharedWithAFavouriteDoctor() {
        addDoctor();
        ShareDialog dialog = startSharing();
        assertEquals("Paul Durand", ((Spinner) dialog.getView().findViewById(R.id.doctors_spinner)).getSelectedItem());
        ((CompoundButton) dialog.getView().findViewById(R.id.smsRadioButton)).setChecked(true);
        ((EditText) dialog.getView().findViewById(R.id.smsEditText)).setText("0611223344");
        // The answer comes after the dialog was closed.
        synchronized (backend) {
            // Send and cancel happen while the backend lock is held, so the dialog is already
            // closed when the answer comes.
            dialog.getView().findViewById(R.id.sendButton).performClick();
            dialog.getView().findViewById(R.id.cancelButton).performClick();
            waitFor(() -> true);
        }

        waitFor(() -> dashboard.getString(R.string.complete_share_files).equals(ShadowToast.getTextOfLatestToast()));
        // One journal entry per shared file, two in all.
        assertEquals(2, backend.journal.size());
        assertEquals("shared with paul.durand@example.com", backend.journal.get(0).getAsJsonObject().get("action").getAsString());
    }

    @Test
    public void withNoDoctorATypedEmailIsCheckedThenUsed() {
        ShareDialog dialog = startSharing();
        // With no favourite doctor and no typed email, sending is refused with the empty-email
        // toast.
        dialog.getView().findViewById(R.id.sendButton).performClick();
        assertEquals(dashboard.getString(R.string.email_shouldnt_be_empty_error_string), ShadowToast.getTextOfLatestToast());
        ((CompoundButton) dialog.getView().findViewById(R.id.emailSwitchButton)).setChecked(true);
        EditText email = dialog.getView().findViewById(R.id.emailEditText);
        assertEquals(View.VISIBLE, email.getVisibility());

        dialog.getView().findViewById(R.id.sendButton).performClick();
        assertEquals(dashboard.getString(R.string.email_shouldnt_be_empty_error_string), ShadowToast.getTextOfLatestToast());
        email.setText("not-an-email");
        // A malformed address gives the validation toast, and nothing reaches the backend.
        dialog.getView().findViewById(R.id.sendButton).performClick();
        assertEquals(dashboard.getString(R.string.email_validation_failed_error_string), ShadowToast.getTextOfLatestToast());
        assertTrue(backend.journal.size() == 0);

        email.setText("clinic@example.com");
        dialog.getView().findViewById(R.id.sendButton).performClick();
        // A valid address shares both checked files, one journal entry each.
        waitFor(() -> backend.journal.size() == 2);
        assertEquals("shared with clinic@example.com", backend.journal.get(1).getAsJsonObject().get("action").getAsString());
    }

    @Test
    public void selectAllMarksEveryFile() {
        openFiles();
        files.getView().findViewById(R.id.shareIcon).performClick();
        ((CheckBox) files.getView().findViewById(R.id.selectAllCheckBox)).setChecked(true);
        for (FileResponse.File file : files.getFileModels())
            assertTrue(file.isSelectedForShare());
        // Pressing the share icon again leaves share mode and clears the selections.
        files.getView().findViewById(R.id.shareIcon).performClick();
        assertFalse(dashboard.shareMode);
        assertFalse(files.getFileModels().get(0).isSelectedForShare());
    }
}
