/*
 * Exercises the dashboard's add-file dialog and the file viewer under Robolectric against the
 * backend from AppTestBase, checking what is previewed, uploaded, stored and opened. Each test
 * signs in first, then builds an activity through openAddDialog, openViewer or directly. Those
 * builders set the controller, dashboard and files fields, which view, pick, save and viewer read,
 * so the helpers only work after one of the builders has run. File picks and photo captures are
 * answered with receiveResult on the shadowed activity. Effects are then checked in backend.files,
 * backend.contents and backend.journal.
 */
package com.jalteren.app;

import static com.jalteren.app.DashboardTest.current;
import static com.jalteren.app.DashboardTest.drawer;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.core.content.FileProvider;
import androidx.fragment.app.DialogFragment;

import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;
import com.jalteren.app.Models.FileResponse;
import com.jalteren.app.PdfRender.PdfRenderer;
import com.jalteren.app.ui.dashboard.DashboardActivity;
import com.jalteren.app.ui.files.AddFileDialog;
import com.jalteren.app.ui.files.FileViewerActivity;
import com.jalteren.app.ui.files.FilesFragment;
import com.jalteren.app.ui.files.FullScreenImage;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.List;
import java.util.TimeZone;

public class FileEditingTest extends AppTestBase {
    /**
     * Kept after setup so a test can replay a configuration change or recreation on the same
     * activity.
     */
    private ActivityController<DashboardActivity> controller;
    private DashboardActivity dashboard;
    private FilesFragment files;
    private AddFileDialog dialog;

    /**
     * Default form: the members list is expected to load, so the owner spinner must have an
     * adapter before the dialog counts as ready.
     */
    private void openAddDialog() {
        openAddDialog(true);
    }

    /** Opens the add dialog once its lists are in; the members list only when it can be read. */
    private void openAddDialog(boolean membersLoad) {
        signIn();
        // Granted before the activity is built so the storage and camera permission checks already
        // pass when the dialog first runs.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA);
        controller = Robolectric.buildActivity(DashboardActivity.class).setup();
        dashboard = controller.get();
        // Drawer entry 1 shows the files fragment, which the cast on the next line relies on.
        drawer(dashboard, 1);
        files = (FilesFragment) current(dashboard);
        // The adapter is set only after the files list has arrived; the add button and the later
        // row counts depend on it.
        waitFor(() -> files.filesAdapter != null);
        dashboard.findViewById(R.id.addFileFab).performClick();
        // Ready means the dialog view exists and the tag spinner has its adapter; with membersLoad
        // false the owner spinner is not waited on, as a failing members request need not fill it.
        waitFor(() -> files.addFileDialog.getView() != null
                && ((Spinner) view(R.id.spinnerSort)).getAdapter() != null
                && (!membersLoad || ((Spinner) view(R.id.ownerSort)).getAdapter() != null));
        dialog = files.addFileDialog;
    }

    /**
     * Reads through the fragment's current addFileDialog rather than the saved field, so lookups
     * follow whatever dialog the fragment now holds.
     */
    private View view(int id) {
        return files.addFileDialog.getView().findViewById(id);
    }

    /** Picks the given file with the add dialog's document button. */
    private void pick(File file) {
        view(R.id.addFileButton).performClick();
        // The document button must have started an activity for result; that intent is answered as
        // if a picker returned a file Uri for the given file.
        Intent pick = shadowOf(dashboard).getNextStartedActivityForResult().intent;
        shadowOf(dashboard).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
        waitFor(() -> true);
    }

    /**
     * A negative tagPosition leaves the tag spinner untouched, which lets a test reach the no-tag
     * check, e.g. save("Report", -1).
     */
    private void save(String title, int tagPosition) {
        ((EditText) view(R.id.etTitle)).setText(title);
        ((EditText) view(R.id.etDescription)).setText("from the test");
        // After a selection, the wait lets the spinner's selection listener run before save reads
        // the chosen tag.
        if (tagPosition >= 0) {
            ((Spinner) view(R.id.spinnerSort)).setSelection(tagPosition);
            waitFor(() -> true);
        }
        view(R.id.saveButton).performClick();
    }

    /**
     * Matches on the text of the latest toast, so an earlier toast with other text never satisfies
     * it.
     */
    private void waitForToast(int text) {
        waitFor(() -> dashboard.getString(text).equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void aPickedDocumentIsPreviewedAndUploaded() throws Exception {
        openAddDialog();
        assertEquals("Anna Martin", ((TextView) view(R.id.belongToUser)).getText().toString());
        view(R.id.addFileButton).performClick();
        Intent pick = shadowOf(dashboard).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());

        // The picked document reuses the bytes stored for file-2, so the preview has a real PDF to
        // render.
        byte[] pdf = backend.contents.get("file-2");
        Uri uri = Uri.parse("content://com.example.documents/document/report.pdf");
        // Registering the stream on the shadow content resolver lets the dialog open the content
        // Uri as a provider would serve it.
        shadowOf(dashboard.getContentResolver()).registerInputStream(uri, new ByteArrayInputStream(pdf));
        shadowOf(dashboard).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(uri));
        waitFor(() -> true);
        assertEquals(View.VISIBLE, view(R.id.pdfContainer).getVisibility());
        // The preview must hold a rendered bitmap; its width is checked against the expected
        // rendering size.
        assertEquals(200, ((BitmapDrawable) ((ImageView) view(R.id.pdfImage)).getDrawable()).getBitmap().getWidth());

        ((Spinner) view(R.id.ownerSort)).setSelection(1);
        save("Scan report", 3);
        // The three seeded files plus the upload make four rows, so index 3 of backend.files is
        // the new record.
        waitFor(() -> files.filesAdapter.getCount() == 4);

        JsonObject stored = backend.files.get(3).getAsJsonObject();
        assertEquals("Scan report", stored.get("title").getAsString());
        assertEquals("p-leo", stored.get("owner__slug").getAsString());
        assertEquals("3", stored.get("tag").getAsString());
        assertEquals("application/pdf", stored.get("content_type").getAsString());
        // The uploaded bytes must equal the picked stream byte for byte.
        assertArrayEquals(pdf, backend.contents.get(stored.get("slug").getAsString()));
    }

    @Test
    public void aTakenPhotoIsUploaded() throws Exception {
        openAddDialog();
        Intent capture = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // Gives the package manager an activity that resolves the capture intent.
        ResolveInfo camera = new ResolveInfo();
        camera.activityInfo = new ActivityInfo();
        camera.activityInfo.packageName = "com.example.camera";
        camera.activityInfo.name = "Camera";
        shadowOf(dashboard.getPackageManager()).addResolveInfoForIntent(capture, camera);

        view(R.id.takePhotoButton).performClick();
        Intent started = shadowOf(dashboard).getNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, started.getAction());
        // The camera writes into the app's own folder, through the app's FileProvider.
        File photo = new File(dashboard.getExternalFilesDir(Environment.DIRECTORY_PICTURES), "dmpp_temp_photo.jpg");
        // EXTRA_OUTPUT must be the content Uri that FileProvider builds for that file, and the
        // next check requires the write grant flag so the camera may write there.
        assertEquals(FileProvider.getUriForFile(dashboard, "com.javac.highkaw.app.fileprovider", photo), started.getParcelableExtra(MediaStore.EXTRA_OUTPUT));
        assertTrue((started.getFlags() & Intent.FLAG_GRANT_WRITE_URI_PERMISSION) != 0);
        // The test writes an 80 by 60 JPEG into the named file itself, doing the camera's part
        // before answering.
        try (FileOutputStream out = new FileOutputStream(photo)) {
            Bitmap.createBitmap(80, 60, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        // The result intent carries no data, so the dialog has to take the photo from the file it
        // named in EXTRA_OUTPUT.
        shadowOf(dashboard).receiveResult(started, Activity.RESULT_OK, new Intent());
        waitFor(() -> true);
        assertEquals(photo.getName(), ((TextView) view(R.id.fileExtension)).getText().toString());

        save("Rash photo", 1);
        waitFor(() -> files.filesAdapter.getCount() == 4);
        JsonObject stored = backend.files.get(3).getAsJsonObject();
        assertArrayEquals(Files.readAllBytes(photo.toPath()), backend.contents.get(stored.get("slug").getAsString()));

        List<FileResponse.File> shown = files.filesAdapter.getItemListFiltered();
        // The new file is located by title, because its row position after reloading is not fixed.
        FileViewerActivity viewer = viewer(shown.indexOf(shown.stream().filter(f -> f.getTitle().equals("Rash photo")).findFirst().get()));
        // JPEG comes back as image/jpeg: the viewer and the edit dialog preview it.
        assertEquals(View.VISIBLE, viewer.findViewById(R.id.fileContainer).getVisibility());
        // A width of 80 matches the bitmap written above, so the viewer decoded the uploaded
        // bytes.
        assertEquals(80, ((BitmapDrawable) ((ImageView) viewer.findViewById(R.id.imagePreview)).getDrawable()).getBitmap().getWidth());
        viewer.findViewById(R.id.editFileButton).performClick();
        waitFor(() -> viewer.getSupportFragmentManager().findFragmentByTag("edit_dialog") != null);
        View edit = ((DialogFragment) viewer.getSupportFragmentManager().findFragmentByTag("edit_dialog")).getView();
        waitFor(() -> ((ImageView) edit.findViewById(R.id.imagePreview)).getDrawable() != null);
    }

    @Test
    public void aRotationKeepsTheAddDialogAndItsTitle() {
        openAddDialog();
        ((EditText) view(R.id.etTitle)).setText("Scan report");
        // Builds a landscape configuration by swapping the current width and height in dp.
        Configuration rotated = new Configuration(dashboard.getResources().getConfiguration());
        rotated.orientation = Configuration.ORIENTATION_LANDSCAPE;
        rotated.screenWidthDp = rotated.screenHeightDp;
        rotated.screenHeightDp = dashboard.getResources().getConfiguration().screenWidthDp;
        controller.configurationChange(rotated);
        waitFor(() -> true);
        // The same activity instance must remain, so the change was handled in place; the
        // fragment's dialog must still show and keep the typed title.
        assertSame(dashboard, controller.get());
        assertTrue(files.addFileDialog.getDialog().isShowing());
        assertEquals("Scan report", ((EditText) view(R.id.etTitle)).getText().toString());
    }

    @Test
    public void addChecksNoFileBlankTitleAndNoTag() throws Exception {
        openAddDialog();
        // Saving before any file is picked must be refused with the not-selected toast.
        save("Report", -1);
        waitForToast(R.string.file_not_selected_error_string);

        File text = new File(dashboard.getCacheDir(), "notes.txt");
        Files.write(text.toPath(), "notes".getBytes());
        pick(text);
        assertEquals("notes.txt", ((TextView) view(R.id.fileExtension)).getText().toString());

        // A title of only spaces must give the empty-name toast.
        save("   ", -1);
        waitForToast(R.string.file_name_cant_be_empty);

        // Choosing item 0 in the tag chooser still leads to the select-tag toast on save.
        view(R.id.callTagContainer).performClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        save("Report", -1);
        waitForToast(R.string.select_tag_please_text);
        // None of the three refused saves reached the backend, which still holds only the three
        // seeded files.
        assertEquals(3, backend.files.size());

        // A document named .pdf that isn't one shows an empty preview.
        File broken = new File(dashboard.getCacheDir(), "broken.pdf");
        Files.write(broken.toPath(), "notes".getBytes());
        pick(broken);
        assertEquals(View.VISIBLE, view(R.id.pdfContainer).getVisibility());
        // The preview container shows, but its drawable holds a null bitmap.
        assertNull(((BitmapDrawable) ((ImageView) view(R.id.pdfImage)).getDrawable()).getBitmap());
    }

    @Test
    public void aNewFileNeedsTheMembersList() throws Exception {
        // The members list can't be read, so the file has no owner to go to.
        backend.members.add(new JsonPrimitive("unreadable"));
        // False, so the dialog counts as ready without an owner adapter.
        openAddDialog(false);
        File text = new File(dashboard.getCacheDir(), "notes.txt");
        Files.write(text.toPath(), "notes".getBytes());
        pick(text);
        save("Report", 1);
        waitForToast(R.string.no_members_text);
        // The refused save must not reach the backend.
        assertEquals(3, backend.files.size());

        // After the session ended, the members and tags requests are refused.
        backend.tokens.clear();
        // Cancelling first makes the next button press build a new dialog, whose requests now run
        // without a token.
        files.addFileDialog.getDialog().cancel();
        dashboard.findViewById(R.id.addFileFab).performClick();
        waitFor(() -> files.addFileDialog.getView() != null && ((Spinner) view(R.id.ownerSort)).getAdapter() != null);
        // The owner spinner still receives an adapter, but with no entries.
        assertEquals(0, ((Spinner) view(R.id.ownerSort)).getAdapter().getCount());
        view(R.id.callTagContainer).performClick();
        // With tags refused, tapping the tag container opens no chooser.
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }

    private FileViewerActivity openViewer(int position) {
        signIn();
        // As on a device, public Downloads lie inside the external storage that the FileProvider
        // serves; its cache of roots is emptied, as each test has its own folders.
        ShadowEnvironment.setExternalStorageDirectory(
                Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).getParentFile().toPath());
        ReflectionHelpers.setStaticField(FileProvider.class, "sCache", new HashMap<>());
        // Only write permission is granted, because the viewer saves downloaded copies.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        dashboard = Robolectric.buildActivity(DashboardActivity.class).setup().get();
        drawer(dashboard, 1);
        files = (FilesFragment) current(dashboard);
        waitFor(() -> files.filesAdapter != null);
        return viewer(position);
    }

    /** Opens the file at the given position of the files list in the viewer. */
    private FileViewerActivity viewer(int position) {
        ListView list = files.getView().findViewById(R.id.fileList);
        // A fresh row view is built for the position and its itemClicker pressed; the viewer
        // intent it starts for result is then used to build the viewer by hand.
        files.filesAdapter.getView(position, null, list).findViewById(R.id.itemClicker).performClick();
        Intent intent = shadowOf(dashboard).getNextStartedActivityForResult().intent;
        FileViewerActivity viewer = Robolectric.buildActivity(FileViewerActivity.class, intent).setup().get();
        // The loader turning GONE marks the file and its details as loaded.
        waitFor(() -> viewer.findViewById(R.id.loader).getVisibility() == View.GONE);
        return viewer;
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void anImageIsShownWithItsDetailsAndFullScreen() {
        // Fixing the default time zone makes the formatted date and time checked below the same on
        // every machine.
        TimeZone.setDefault(TimeZone.getTimeZone("Europe/Paris"));
        FileViewerActivity viewer = openViewer(0);
        assertEquals("Blood test results", text(viewer, R.id.tvFileName));
        assertEquals("02/03/2026 10:15", text(viewer, R.id.tvDate));
        assertEquals("Analysis", text(viewer, R.id.tvTag));
        assertEquals("Anna Martin", text(viewer, R.id.tvUser));
        assertEquals("Yearly check", text(viewer, R.id.tvDescription));
        ListView history = viewer.findViewById(R.id.descriptionHistoryList);
        // The description history adapter arrives later than the other details, so it is waited
        // for before its first row is read.
        waitFor(() -> history.getAdapter() != null);
        assertEquals("Check", ((TextView) history.getAdapter().getView(0, null, history).findViewById(R.id.tvDescription)).getText().toString());
        assertEquals(View.VISIBLE, viewer.findViewById(R.id.fileContainer).getVisibility());
        // The preview bitmap's width matches the image stored for this file.
        assertEquals(40, ((BitmapDrawable) ((ImageView) viewer.findViewById(R.id.imagePreview)).getDrawable()).getBitmap().getWidth());

        viewer.findViewById(R.id.fullScreenButton).performClick();
        // The full-screen button shows a dialog.
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void aPdfIsSavedRenderedAndOpenedThroughTheFileProvider() {
        FileViewerActivity viewer = openViewer(1);
        // The preview copy stays in the app's own folder.
        File saved = new File(viewer.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS), "dmpp_medical_file.pdf");
        assertTrue(saved.exists());
        // Nothing is written to the public Downloads folder for a PDF preview.
        assertFalse(new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), "dmpp_medical_file.pdf").exists());
        // Rendering the saved copy directly proves it is a readable PDF.
        PdfRenderer renderer = new PdfRenderer(saved);
        renderer.getBitmap();
        assertNotNull(renderer.getBitmap());
        assertEquals(View.VISIBLE, viewer.findViewById(R.id.pdfContainer).getVisibility());
        // The viewer's rendered page has the expected height.
        assertEquals(300, ((BitmapDrawable) ((ImageView) viewer.findViewById(R.id.pdfImage)).getDrawable()).getBitmap().getHeight());

        // Tapping the preview starts a chooser; the wrapped intent must carry the PDF type and a
        // content Uri from the app's FileProvider authority.
        viewer.findViewById(R.id.pdfContainer).performClick();
        Intent chooser = shadowOf(viewer).getNextStartedActivity();
        Intent open = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("application/pdf", open.getType());
        assertEquals("com.javac.highkaw.app.fileprovider", open.getData().getAuthority());
    }

    @Test
    public void anotherTypeIsSavedToDownloadsThenOpened() throws Exception {
        FileViewerActivity viewer = openViewer(2);
        assertEquals(View.VISIBLE, viewer.findViewById(R.id.file_container).getVisibility());
        // The shown name joins the title with an extension, and the saved copy below uses that
        // same name.
        assertEquals("Antibiotics prescription.plain", text(viewer, R.id.file_name));

        // The first press downloads into public Downloads with file-3's exact bytes and relabels
        // the button to open.
        viewer.findViewById(R.id.saveFileButton).performClick();
        File saved = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), "Antibiotics prescription.plain");
        assertArrayEquals(backend.contents.get("file-3"), Files.readAllBytes(saved.toPath()));
        assertEquals(viewer.getString(R.string.open_file_text), text(viewer, R.id.saveFileButton));

        // The second press opens the saved file through a chooser typed as text/plain.
        viewer.findViewById(R.id.saveFileButton).performClick();
        Intent open = shadowOf(viewer).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("text/plain", open.getType());
    }

    @Test
    public void theViewerSharesThenDeletesItsFile() {
        // A favourite doctor is added so the share dialog's doctor spinner has an entry to send
        // to.
        addDoctor();
        FileViewerActivity viewer = openViewer(0);
        viewer.findViewById(R.id.shareButton).performClick();
        waitFor(() -> viewer.getSupportFragmentManager().findFragmentByTag("dialog_tag") != null);
        View share = ((DialogFragment) viewer.getSupportFragmentManager().findFragmentByTag("dialog_tag")).getView();
        waitFor(() -> ((Spinner) share.findViewById(R.id.doctors_spinner)).getAdapter() != null);
        share.findViewById(R.id.sendButton).performClick();
        // One shared file gives one journal entry, which names the file's title.
        waitFor(() -> backend.journal.size() == 1);
        assertEquals("Blood test results", backend.journal.get(0).getAsJsonObject().get("file__title").getAsString());

        viewer.findViewById(R.id.deleteFileButton).performClick();
        waitFor(() -> viewer.getSupportFragmentManager().findFragmentByTag("delete_dialog") != null);
        ((DialogFragment) viewer.getSupportFragmentManager().findFragmentByTag("delete_dialog")).getView().findViewById(R.id.yesButton).performClick();
        // Confirming the delete finishes the viewer, and two files remain on the backend.
        waitFor(viewer::isFinishing);
        assertEquals(2, backend.files.size());
    }

    @Test
    public void theViewersDialogsCloseWhenItIsRebuilt() {
        signIn();
        // The viewer is built straight from a "json" extra holding the first seeded file, without
        // going through the list.
        Intent intent = new Intent().putExtra("json", backend.files.get(0).toString());
        ActivityController<FileViewerActivity> rebuilt = Robolectric.buildActivity(FileViewerActivity.class, intent).setup();
        rebuilt.get().findViewById(R.id.shareButton).performClick();
        rebuilt.get().findViewById(R.id.deleteFileButton).performClick();
        // Both the share and delete dialogs must be open as the only two fragments before
        // recreation.
        waitFor(() -> rebuilt.get().getSupportFragmentManager().getFragments().size() == 2);
        rebuilt.recreate();
        waitFor(() -> true);
        // After recreation, neither dialog is restored.
        assertTrue(rebuilt.get().getSupportFragmentManager().getFragments().isEmpty());
    }

    @Test
    public void editingUpdatesTitleDescriptionAndTag() {
        FileViewerActivity viewer = openViewer(0);
        // The members list can't be read; an edit doesn't need it.
        backend.members.add(new JsonPrimitive("unreadable"));
        viewer.findViewById(R.id.editFileButton).performClick();
        waitFor(() -> viewer.getSupportFragmentManager().findFragmentByTag("edit_dialog") != null);
        View edit = ((DialogFragment) viewer.getSupportFragmentManager().findFragmentByTag("edit_dialog")).getView();
        // The edit dialog fills its tag spinner and image preview asynchronously, so both are
        // waited for before reading fields.
        waitFor(() -> ((Spinner) edit.findViewById(R.id.spinnerSort)).getAdapter() != null
                && ((ImageView) edit.findViewById(R.id.imagePreview)).getDrawable() != null);
        assertEquals("Blood test results", ((EditText) edit.findViewById(R.id.etTitle)).getText().toString());
        assertEquals("Yearly check", ((EditText) edit.findViewById(R.id.etDescription)).getText().toString());
        // Position 1 is the file's current tag.
        assertEquals(1, ((Spinner) edit.findViewById(R.id.spinnerSort)).getSelectedItemPosition());

        ((EditText) edit.findViewById(R.id.etTitle)).setText("Blood test 2026");
        ((EditText) edit.findViewById(R.id.etDescription)).setText("Yearly check, fasting");
        ((Spinner) edit.findViewById(R.id.spinnerSort)).setSelection(2);
        waitFor(() -> true);
        edit.findViewById(R.id.saveButton).performClick();

        // The viewer refreshes its details after save; the title change is the signal to check the
        // rest.
        waitFor(() -> "Blood test 2026".equals(text(viewer, R.id.tvFileName)));
        assertEquals("Prescription", text(viewer, R.id.tvTag));
        assertEquals("Yearly check, fasting", text(viewer, R.id.tvDescription));
        JsonObject stored = backend.files.get(0).getAsJsonObject();
        assertEquals("2", stored.get("tag").getAsString());
        // Changing the description added a second entry to the stored history.
        assertEquals(2, stored.getAsJsonArray("description_history").size());
    }

    @Test
    public void fullScreenImageShowsItsBitmapAndClosesWhenRebuilt() {
        signIn();
        controller = Robolectric.buildActivity(DashboardActivity.class).setup();
        DashboardActivity activity = controller.get();
        Bitmap bitmap = Bitmap.createBitmap(30, 20, Bitmap.Config.ARGB_8888);
        // The bitmap is passed to the dialog's constructor.
        new FullScreenImage(bitmap).show(activity.getSupportFragmentManager(), "full");
        waitFor(() -> true);
        ImageView image = ((DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("full")).getView().findViewById(R.id.fullScreenImage);
        assertNotNull(image.getDrawable());
        // The very same bitmap instance must be on screen.
        assertSame(bitmap, ((BitmapDrawable) image.getDrawable()).getBitmap());

        controller.recreate();
        waitFor(() -> true);
        // After recreation, the full-screen dialog is gone from the fragment manager.
        assertNull(controller.get().getSupportFragmentManager().findFragmentByTag("full"));
    }
}
