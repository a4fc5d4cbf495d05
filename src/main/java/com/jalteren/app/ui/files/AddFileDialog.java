/*
 * Dialog for uploading a new file for a family member, or for changing the title, description and
 * tag of an existing file. onViewCreated wires the views, and fetchData fills the member and tag
 * spinners from two parallel requests. In edit mode it also downloads the file's content for a
 * preview. Files are picked through a FileManager, which receives this dialog and gets activity
 * results forwarded to it. The pick then reaches the preview through setSelectedFile or
 * setSelectedPdfFile. Save checks the input on a worker thread and hands a model to
 * uploadUserFile, which reports success through OnNewFileAdded and closes the dialog.
 */
package com.jalteren.app.ui.files;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.FileProvider;
import androidx.fragment.app.DialogFragment;

import com.jalteren.app.Adapters.MembersAdapter;
import com.jalteren.app.Api.Controller;
import com.jalteren.app.BuildConfig;
import com.jalteren.app.Callbacks.OnNewFileAdded;
import com.jalteren.app.FileManager.FileManager;
import com.jalteren.app.Models.FamilyModel;
import com.jalteren.app.Models.FileResponse;
import com.jalteren.app.Models.TagsModel;
import com.jalteren.app.Models.UploadFileModel;
import com.jalteren.app.Models.UserModel;
import com.jalteren.app.PdfRender.PdfRenderer;
import com.jalteren.app.R;
import com.jalteren.app.Utils.Logger;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class AddFileDialog extends DialogFragment {

    private View rootView;
    private Activity activity;
    /**
     * Server tags with a placeholder inserted at index 0, so a real tag sits one place later than
     * in the server's list.
     */
    private List<TagsModel.Result> tagsModel;
    private List<FamilyModel> familyModels;
    private EditText etFileName, etDescription;
    private FileManager fileManager;
    private ProgressBar loader;
    private ImageView imagePreview;
    private File pdfFilePath;
    private TextView selectedFile;
    private Button saveButton;

    /**
     * Index into tagsModel, not a tag id. -1 means no tag has been chosen, and 0 is never stored
     * because it is the placeholder, so a valid choice is always 1 or more.
     */
    private int selectedTag = -1;
    private boolean editMode = false;
    /**
     * Set by the member spinner: null when the user's own entry is chosen, otherwise the chosen
     * member's slug.
     */
    private String familySlug = null;
    private MembersAdapter membersAdapter;
    private Spinner memberSpinner;

    private OnNewFileAdded callback;
    /**
     * The file being edited. Its owner slug and slug address the update request, and its tag
     * preselects the tag spinner.
     */
    private FileResponse.File editFileModel;

    /**
     * With editMode true, setEditableModel must be called before the view is created, because
     * onViewCreated reads the title and description from editFileModel in edit mode.
     */
    public AddFileDialog(OnNewFileAdded callback, boolean editMode) {
        this.callback = callback;
        this.editMode = editMode;
    }

    public AddFileDialog(boolean editMode, FileResponse.File editFileModel, OnNewFileAdded callback) {
        this.editMode = editMode;
        this.editFileModel = editFileModel;
        this.callback = callback;
    }

    /**
     * A path set before the view is created is rendered by the showFileComponent call at the end
     * of onViewCreated.
     */
    public void setEditableFilePath(File file) {
        pdfFilePath = file;
    }

    public void setEditableModel(FileResponse.File editFileModel) {
        this.editFileModel = editFileModel;
    }

    @Override
    public View onCreateView(
            LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState
    ) {
        // getDialog() is null when the fragment is not shown as a dialog. The catch keeps that
        // case from stopping inflation.
        try {
            getDialog().getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        } catch (Exception e) {
            e.printStackTrace();
        }
        activity = getActivity();
        rootView = inflater.inflate(R.layout.add_file_dialog_fragment_layout, container);
        return rootView;
    }


    // load family members and tags from server
    private void fetchData() {
        // Both requests hide the loader when they answer, so it disappears at the first reply, not
        // after both.
        activity.runOnUiThread(() -> loader.setVisibility(View.VISIBLE));

        Controller.getApi().getFamilyMembers(UserModel.getBearer()).enqueue(new Callback<List<FamilyModel>>() {
            @Override
            public void onResponse(Call<List<FamilyModel>> call, Response<List<FamilyModel>> response) {
                activity.runOnUiThread(() -> loader.setVisibility(View.GONE));

                familyModels = response.body();
                // Error responses carry no body
                if (familyModels == null) {
                    familyModels = new ArrayList<>();
                }

                TextView belongToUser = rootView.findViewById(R.id.belongToUser);
                memberSpinner = rootView.findViewById(R.id.ownerSort);

                // load family names to dropdown
                String selectedUser = null;
                // Names are added in familyModels order, so spinner position i is familyModels
                // index i; uploadUserFile relies on this.
                List<String> names = new ArrayList<>();
                for (int i = 0; i < familyModels.size(); i++) {
                    names.add(familyModels.get(i).getFull_name());
                }
                ArrayAdapter<String> spinnerArrayAdapter = new ArrayAdapter<String>(activity, android.R.layout.simple_spinner_item, names);
                spinnerArrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                memberSpinner.setAdapter(spinnerArrayAdapter);

                // the below logic is for setting the selected user to dropdown
                if (UserModel.getFamilySlug() != null) {
                    for (int i = 0; i < familyModels.size(); i++) {
                        if (UserModel.getFamilySlug().equals(familyModels.get(i).getSlug())) {
                            selectedUser = familyModels.get(i).getFull_name();
                            memberSpinner.setSelection(i);
                        }
                        // This branch locks the spinner whenever editMode is set, while the branch
                        // below locks it only when editFileModel is non-null.
                        if (editMode) {
                            memberSpinner.setEnabled(false);
                            if (editFileModel != null) {
                                if (familyModels.get(i).getSlug().equals(editFileModel.getOwner__slug())) {
                                    memberSpinner.setSelection(i);
                                    break;
                                }
                            }
                        }
                    }
                } else {
                    for (int i = 0; i < familyModels.size(); i++) {
                        if (UserModel.getPatientId().equals(familyModels.get(i).getSlug())) {
                            selectedUser = familyModels.get(i).getFull_name();
                            memberSpinner.setSelection(i);
                        }

                        if (editFileModel != null) {
                            memberSpinner.setEnabled(false);
                            if (familyModels.get(i).getSlug().equals(editFileModel.getOwner__slug())) {
                                memberSpinner.setSelection(i);
                                break;
                            }
                        }
                    }
                }
                // The label shows the member matched by family slug or patient id, not the owner
                // chosen above. It is null when nothing matched.
                belongToUser.setText(selectedUser);

                memberSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                        // The user's own entry maps to a null slug, and any other member to its
                        // slug.
                        if (!UserModel.getPatientId().equals(familyModels.get(i).getSlug()))
                            familySlug = familyModels.get(i).getSlug();
                        else
                            familySlug = null;
                        Logger.e("setted selection : " + familySlug);
                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> adapterView) {

                    }
                });
            }

            @Override
            public void onFailure(Call<List<FamilyModel>> call, Throwable t) {
                activity.runOnUiThread(() -> loader.setVisibility(View.GONE));
            }
        });


        // Runs alongside the members request, and either may answer first.
        Controller.getApi().getTags(UserModel.getBearer()).enqueue(new Callback<TagsModel>() {
            @Override
            public void onResponse(Call<TagsModel> call, Response<TagsModel> response) {
                activity.runOnUiThread(() -> loader.setVisibility(View.GONE));

                if (response.code() == 200) {

                    if (tagsModel == null) {
                        tagsModel = new ArrayList<>();
                    }
                    // The placeholder is inserted into the list returned by getResults, so that
                    // list must accept additions.
                    tagsModel = response.body().getResults();
                    TagsModel.Result defaultSelect = new TagsModel.Result();
                    defaultSelect.setId(-1);
                    defaultSelect.setName(getString(R.string.select_tag_text));
                    tagsModel.add(0, defaultSelect);  // add default select tag

                    Spinner mSpinner = rootView.findViewById(R.id.spinnerSort);
                    List<String> tagNames = new ArrayList<>();
                    for (int i = 0; i < tagsModel.size(); i++) {
                        tagNames.add(tagsModel.get(i).getName());
                        if (editFileModel != null) {
                            // The edited file keeps its tag id as a string, which must parse as an
                            // int. Example: tag "7" with tags [placeholder -1, id 3, id 7] gives
                            // selectedTag 2.
                            if (tagsModel.get(i).getId() == Integer.parseInt(editFileModel.getTag())) {
                                selectedTag = i;
                            }
                        }
                    }
                    ArrayAdapter<String> spinnerArrayAdapter = new ArrayAdapter<String>(activity, android.R.layout.simple_spinner_item, tagNames);
                    spinnerArrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                    mSpinner.setAdapter(spinnerArrayAdapter);
                    // When no tag matched, the spinner stays on the placeholder at position 0.
                    if (selectedTag != -1) {
                        mSpinner.setSelection(selectedTag);
                    }
                    mSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                        @Override
                        public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                            // Picking the placeholder keeps the earlier choice, so a chosen tag
                            // cannot be cleared back to none.
                            if (i != 0) {
                                selectedTag = i;
                            }
                        }

                        @Override
                        public void onNothingSelected(AdapterView<?> adapterView) {

                        }
                    });
                }
            }

            @Override
            public void onFailure(Call<TagsModel> call, Throwable t) {
                activity.runOnUiThread(() -> loader.setVisibility(View.GONE));
            }
        });
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (rootView != null) {
            loader = rootView.findViewById(R.id.loader);
            loader.setVisibility(View.GONE);
            fetchData();
            // Closes the dialog without saving or calling the callback.
            rootView.findViewById(R.id.cancelButton).setOnClickListener(view1 -> getDialog().cancel());

            // Offers the same names as the tag spinner, placeholder included, so list positions
            // match tagsModel indexes.
            rootView.findViewById(R.id.callTagContainer).setOnClickListener(view1 -> {
                // Nothing to pick until the tags have loaded.
                if (tagsModel == null) return;
                List<String> tagNames = new ArrayList<>();
                for (int j = 0; j < tagsModel.size(); j++) {
                    tagNames.add(tagsModel.get(j).getName());
                }
                showListDialog(getString(R.string.add_dialog_select_tags_text), tagNames);
            });
            etFileName = rootView.findViewById(R.id.etTitle);
            etDescription = rootView.findViewById(R.id.etDescription);
            imagePreview = rootView.findViewById(R.id.imagePreview);

            if (editMode) {
                TextView title = rootView.findViewById(R.id.addFileDialogTitle);
                title.setText(R.string.edit_file_text);
                // Edit mode only changes metadata; the stored file is not replaced, and
                // uploadUserFile drops any picked file.
                rootView.findViewById(R.id.filesButtonContainer).setVisibility(View.GONE);
                etFileName.setText(editFileModel.getTitle());
                etDescription.setText(editFileModel.getDescription());

                Controller.getApi().getFileContent(UserModel.getBearer(), editFileModel.getSlug()).enqueue(new Callback<ResponseBody>() {
                    @Override
                    public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                        try {

                            if (response.code() == 200) {
                                // Content types containing jpg, jpeg or png are previewed as images.
                                // PDFs are written to disk and rendered. Any other type shows only
                                // the title with the subtype as extension.
                                if (response.headers().get("Content-Type").contains("jpg") || response.headers().get("Content-Type").contains("jpeg") || response.headers().get("Content-Type").contains("png")) {
                                    // this file is image
                                    imageWorker("jpg", response.body().bytes());
                                    rootView.findViewById(R.id.filePreviewContainer).setVisibility(View.VISIBLE);
                                } else if (response.headers().get("Content-Type").contains("pdf")) {
                                    // this file is pdf
                                    rootView.findViewById(R.id.filePreviewContainer).setVisibility(View.GONE);
                                    convertToPdfFile(response.body().bytes());
                                } else {
                                    rootView.findViewById(R.id.filePreviewContainer).setVisibility(View.VISIBLE);
                                    TextView fileExtension = rootView.findViewById(R.id.fileExtension);
                                    // The subtype after the last slash becomes the shown
                                    // extension. For example, "application/msword" with title
                                    // "Report" shows "Report.msword".
                                    String extension = response.headers().get("Content-Type").substring(response.headers().get("Content-Type").lastIndexOf("/") + 1);
                                    fileExtension.setText(editFileModel.getTitle() + "." + extension);
                                }

                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onFailure(Call<ResponseBody> call, Throwable t) {

                    }
                });
            }
            saveButton = rootView.findViewById(R.id.saveButton);
            // Save works on a new thread and posts all view work back to the UI thread. Checks run
            // in order: picked file (new files only), title, tag, then member. Each failed check
            // hides the loader, re-enables the button and stops.
            saveButton.setOnClickListener(v -> {
                new Thread(() -> {
                    activity.runOnUiThread(() -> {
                        loader.setVisibility(View.VISIBLE);
                        saveButton.setEnabled(false);
                    });

                    if (!editMode) {
                        if (fileManager == null) {
                            activity.runOnUiThread(() -> {
                                Toast.makeText(activity, R.string.add_file_dialog_file_not_found_text, Toast.LENGTH_SHORT).show();
                                loader.setVisibility(View.INVISIBLE);
                                saveButton.setEnabled(true);
                            });
                            return;
                        }
                        if (fileManager.getSelectedFile() == null) {
                            activity.runOnUiThread(() -> {
                                Toast.makeText(getActivity(), R.string.file_not_selected_error_string, Toast.LENGTH_SHORT).show();
                                loader.setVisibility(View.INVISIBLE);
                                saveButton.setEnabled(true);
                            });
                            return;
                        }

                    }
                    // The trimmed title is checked, so a title of spaces counts as empty.
                    if (TextUtils.isEmpty(etFileName.getText().toString().trim())) {
                        activity.runOnUiThread(() -> {
                            Toast.makeText(activity, R.string.file_name_cant_be_empty, Toast.LENGTH_SHORT).show();
                            loader.setVisibility(View.INVISIBLE);
                            saveButton.setEnabled(true);
                        });
                        return;
                    }

                    // Below zero only while no real tag has been chosen, since the placeholder is
                    // never stored.
                    if (selectedTag < 0) {
                        activity.runOnUiThread(() -> {
                            Toast.makeText(activity, R.string.select_tag_please_text, Toast.LENGTH_SHORT).show();
                            loader.setVisibility(View.INVISIBLE);
                            saveButton.setEnabled(true);
                        });
                        return;
                    }

                    // A new file goes to the member picked in the spinner, so the members must have
                    // loaded.
                    if (!editMode && (memberSpinner == null || memberSpinner.getSelectedItemPosition() < 0)) {
                        activity.runOnUiThread(() -> {
                            Toast.makeText(activity, R.string.no_members_text, Toast.LENGTH_SHORT).show();
                            loader.setVisibility(View.INVISIBLE);
                            saveButton.setEnabled(true);
                        });
                        return;
                    }

                    UploadFileModel model = new UploadFileModel();
                    // In edit mode any file set here is cleared again in uploadUserFile before the
                    // update is sent.
                    model.setFile(fileManager.getSelectedFile());
                    model.setTitle(etFileName.getText().toString().trim());
                    // The placeholder offset is already in selectedTag, so this reads the real tag
                    // id; for example, index 2 in [placeholder, 3, 7] gives 7.
                    model.setTag(tagsModel.get(selectedTag).getId());
                    model.setDescription(etDescription.getText().toString().trim());
                    uploadUserFile(model);
                }).start();
            });
            // Renders a PDF path supplied before the view existed; without one it returns at once.
            showFileComponent();
        }
        // Created even when rootView is null, so onActivityResult has a target once the view has
        // been created.
        fileManager = new FileManager(getActivity(), this);
        rootView.findViewById(R.id.addFileButton).setOnClickListener(view1 -> {
            fileManager.addFile();
        });

        rootView.findViewById(R.id.takePhotoButton).setOnClickListener(view1 -> {
            fileManager.callCameraForPhoto();
        });
    }

    /**
     * Writes the downloaded bytes to a fixed name in the app's external downloads folder,
     * replacing any earlier copy, and then renders it. A write error shows a toast with the
     * exception message, and the preview is not rendered.
     */
    private void convertToPdfFile(byte[] bytes) {
        pdfFilePath = new File(activity.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS), "dmpp_medical_file.pdf");
        try {
            FileOutputStream fos = new FileOutputStream(pdfFilePath, false);
            fos.write(bytes);
            fos.flush();
            fos.close();
            showFileComponent();
        } catch (Exception e) {
            e.printStackTrace();
            activity.runOnUiThread(() -> {
                Toast.makeText(activity, getString(R.string.cant_create_pdf_file_error_text) + e.getMessage(), Toast.LENGTH_SHORT).show();
            });

        }
    }

    /**
     * Needs both the root view and a PDF path, and returns quietly without either. It hides the
     * image preview, shows the rendered bitmap, and on tap offers apps that can view the PDF.
     */
    private void showFileComponent() {
        if (rootView == null) return;
        if (pdfFilePath == null) return;
        RelativeLayout pdfContainer = rootView.findViewById(R.id.pdfContainer);
        rootView.findViewById(R.id.filePreviewContainer).setVisibility(View.GONE);
        ImageView pdfImage = rootView.findViewById(R.id.pdfImage);
        PdfRenderer renderer = new PdfRenderer(pdfFilePath);
        pdfImage.setImageBitmap(renderer.getBitmap());
        pdfContainer.setVisibility(View.VISIBLE);
        pdfContainer.setOnClickListener(view1 -> {
            final String fileProvider = BuildConfig.APPLICATION_ID + ".fileprovider";
            Intent i = new Intent(Intent.ACTION_VIEW);
            // The file must lie in a folder the provider under this authority is set up to share,
            // or getUriForFile throws.
            Uri u1 = FileProvider.getUriForFile(activity, fileProvider, pdfFilePath);
            i.setDataAndType(u1, "application/pdf");
            // The grant flags let the chosen viewer open the content URI without its own storage
            // access.
            i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);

            Intent intent = Intent.createChooser(i, "Open File");
            try {
                // When no app can open a PDF, the tap does nothing.
                startActivity(intent);
            } catch (ActivityNotFoundException e) {
            }
        });
    }

    /**
     * decodeByteArray returns null for bytes it cannot decode, which clears the preview image.
     */
    private void imageWorker(String ext, byte[] bytes) {
        // show image
        Bitmap bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
        imagePreview.setImageBitmap(bitmap);
        rootView.findViewById(R.id.filePreviewContainer).setVisibility(View.VISIBLE);
    }

    /**
     * Can be called from any thread because all view work is posted to the UI thread. A null
     * bitmap keeps whatever preview image was shown before.
     */
    public void setSelectedFile(String fileName, Bitmap bitmap) {
        activity.runOnUiThread(() -> {
            selectedFile = rootView.findViewById(R.id.fileExtension);
            rootView.findViewById(R.id.filePreviewContainer).setVisibility(View.VISIBLE);
            selectedFile.setText(fileName);

            if (bitmap != null) {
                ((ImageView) rootView.findViewById(R.id.imagePreview)).setImageBitmap(bitmap);
            }
        });
    }

    /**
     * Touches views directly, so the caller must already be on the UI thread.
     */
    public void setSelectedPdfFile(File pdfFile) {
        pdfFilePath = pdfFile;
        showFileComponent();
    }

    /**
     * Called from the save thread, with a model that has already passed every check.
     */
    private void uploadUserFile(UploadFileModel model) {
        activity.runOnUiThread(() -> loader.setVisibility(View.VISIBLE));

        Callback<FileResponse.File> callback = new Callback<FileResponse.File>() {
            @Override
            public void onResponse(Call<FileResponse.File> call, Response<FileResponse.File> response) {
                activity.runOnUiThread(() -> {
                    loader.setVisibility(View.GONE);
                    saveButton.setEnabled(true);
                });
                // 200 and 201 both count as success. The caller's update runs before the dialog is
                // closed.
                if (response.code() == 200 || response.code() == 201) {
                    activity.runOnUiThread(() -> Toast.makeText(getActivity(), R.string.file_uploaded_text, Toast.LENGTH_SHORT).show());
                    if (AddFileDialog.this.callback != null) {
                        AddFileDialog.this.callback.update(response.body());
                    }
                    activity.runOnUiThread(() -> {
                        getDialog().cancel();
                    });
                    if (editMode) {
                        activity.runOnUiThread(() -> Toast.makeText(activity, R.string.information_updated_edit_text, Toast.LENGTH_SHORT).show());
                    }
                } else {
                    // Any other code shows the HTTP status message; the loader and button were
                    // already reset above.
                    activity.runOnUiThread(() -> Toast.makeText(getActivity(), response.message(), Toast.LENGTH_SHORT).show());
                }
            }

            @Override
            public void onFailure(Call<FileResponse.File> call, Throwable t) {
                activity.runOnUiThread(() -> {
                    loader.setVisibility(View.GONE);
                    saveButton.setEnabled(true);
                });
            }
        };


        // The spinner was filled from familyModels in the same order, so its position indexes that
        // list. Only a new file needs it.
        String slug = editMode ? null : familyModels.get(memberSpinner.getSelectedItemPosition()).getSlug();
        Logger.e("family slug not edit: " + slug);
        // A new file is uploaded to the slug of the member picked in the spinner, even when that
        // is the user's own entry. An update drops the file and is addressed by the existing owner
        // and file slugs, so it cannot move the file to another member.
        if (!editMode)
            Controller.getApi().uploadFamilyFile(UserModel.getBearer(), slug, model).enqueue(callback);
        else {
            model.setFile(null);
            Controller.getApi().updateFile(UserModel.getBearer(), editFileModel.getOwner__slug(), editFileModel.getSlug(), model).enqueue(callback);
        }
    }


    @Override
    public int getTheme() {
        return R.style.DialogTheme;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        // fileManager is null until onViewCreated has run, so results that arrive earlier are
        // ignored.
        if (fileManager != null) {
            fileManager.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * Sets only selectedTag; the tag spinner keeps showing its own selection, so the two can
     * differ.
     */
    private void showListDialog(String title, List<String> list) {
        AlertDialog.Builder builderSingle = new AlertDialog.Builder(activity);
        builderSingle.setTitle(title);
        final ArrayAdapter<String> arrayAdapter = new ArrayAdapter<>(activity, android.R.layout.select_dialog_singlechoice, list);
        builderSingle.setAdapter(arrayAdapter, (dialog, which) -> {
            // which indexes tagsModel directly; 0 is the placeholder, not a real tag, so picking it
            // keeps the previously chosen tag, as the spinner does.
            if (which != 0) {
                selectedTag = which;
            }
            dialog.cancel();
        });
        builderSingle.show();
    }
}
