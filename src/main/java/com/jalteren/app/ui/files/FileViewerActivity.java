/*
 * Shows one file passed in as JSON in the "json" extra. It fills in text details, loads the
 * description history from the server and downloads the file content by slug. The reply's
 * Content-Type chooses the display. Images are decoded into a preview with a full-screen viewer.
 * PDFs are written to the app's external downloads folder and previewed as a bitmap. Any other
 * type is offered for saving to public Downloads and then opening through FileProvider. Share,
 * delete and edit dialogs work on the current fileModel. Deletion sets result 10001 and finishes;
 * an edit swaps in the new model and refreshes the text.
 */
package com.jalteren.app.ui.files;

import android.Manifest;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;

import com.jalteren.app.Adapters.DescriptionAdapter;
import com.jalteren.app.Api.Controller;
import com.jalteren.app.BuildConfig;
import com.jalteren.app.Models.FileResponse;
import com.jalteren.app.Models.TagsModel;
import com.jalteren.app.Models.UserModel;
import com.jalteren.app.PdfRender.PdfRenderer;
import com.jalteren.app.R;
import com.jalteren.app.Utils.LocalStorage;
import com.jalteren.app.Utils.LocaleManager;
import com.jalteren.app.Utils.Util;
import com.google.gson.Gson;
import com.stfalcon.imageviewer.StfalconImageViewer;
import com.stfalcon.imageviewer.loader.ImageLoader;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Collections;
import java.util.List;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class FileViewerActivity extends AppCompatActivity {

    private FileResponse.File fileModel;
    private TextView tvFileName, tvDate, tvTag, tvUser, tvDescription;
    private ImageView imagePreview;
    private RelativeLayout fileContainer;
    private ProgressBar loader;
    private TextView fileSaveButton;
    /**
     * Stays null until PDF content has been written; the edit button passes it on only when set.
     */
    private File pdfFilePath;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.file_viewer_layout);
        getSupportActionBar().hide();


        loader = findViewById(R.id.loader);
        // Kept visible until the content request answers, whether it succeeds or fails.
        loader.setVisibility(View.VISIBLE);

        //Initatlie intent
        Intent intent = getIntent();
        String json = intent.getStringExtra("json");
        // Every later method reads fileModel, so it must be parsed before any view is filled.
        fileModel = new Gson().fromJson(json, FileResponse.File.class);

        this.findViewById(R.id.backButton).setOnClickListener(view -> {
            finish();
        });

        tvFileName = findViewById(R.id.tvFileName);
        tvDate = findViewById(R.id.tvDate);
        tvTag = findViewById(R.id.tvTag);
        tvUser = findViewById(R.id.tvUser);
        tvDescription = findViewById(R.id.tvDescription);

        fileContainer = findViewById(R.id.fileContainer);
        imagePreview = findViewById(R.id.imagePreview);

        // Stays hidden until an image has been decoded into the preview.
        fileContainer.setVisibility(View.GONE);

        // Both calls start independent asynchronous requests, so their replies may arrive in
        // either order.
        updateTextInformation();
        loadFile();

        Button shareButton = findViewById(R.id.shareButton);

        shareButton.setOnClickListener(clickedView -> {
            new ShareDialog(null, fileModel.getSlug(), fileModel.getOwner__slug()).show(getSupportFragmentManager(), "dialog_tag");
        });


        this.findViewById(R.id.deleteFileButton).setOnClickListener(clickedview -> {
            new DeleteDialog(fileModel, () -> {
                // Result code 10001 tells the caller that this file was deleted.
                setResult(10001, null);
                finish();
            }).show(getSupportFragmentManager(), "delete_dialog");
        });

        this.findViewById(R.id.editFileButton).setOnClickListener(view -> {

            // The edited model replaces the field, and updateTextInformation also re-requests the
            // description history.
            AddFileDialog dialog = new AddFileDialog(true, fileModel, fileModel -> {

                this.fileModel = fileModel;
                updateTextInformation();

            });

            dialog.show(getSupportFragmentManager(), "edit_dialog");
            // The editor gets the local PDF only after a PDF reply has been written to disk.
            if (pdfFilePath != null) {
                dialog.setEditableFilePath(pdfFilePath);
            }
        });


    }

    private void updateTextInformation() {
        tvFileName.setText(fileModel.getTitle());
        tvDate.setText(Util.convertToHummanDate(fileModel.getCreated_at()));
        tvUser.setText(fileModel.getOwner_name());
        tvDescription.setText(fileModel.getDescription());
        // A description that is empty or only whitespace is replaced by the placeholder text.
        if (tvDescription.getText().toString().trim().length() == 0) {
            tvDescription.setText(getString(R.string.no_information_available_placeholder));
        }
        // Shows the raw tag value first, then swaps in the name of any cached tag whose id equals
        // the tag parsed as an int; for example, tag "3" with cached tag id 3 named "Lab" shows
        // "Lab". Without a match the raw value stays, and with no cached tags the field is left
        // untouched.
        if (Util.getTags() != null) {
            tvTag.setText(fileModel.getTag());
            for (TagsModel.Result tag : Util.getTags()) {
                if (tag.getId() == Integer.parseInt(fileModel.getTag())) {
                    tvTag.setText(tag.getName());
                }
            }
        }


        //Load Descriptions
        Callback<FileResponse.File> descriptionLoader = new Callback<FileResponse.File>() {
            @Override
            public void onResponse(Call<FileResponse.File> call, Response<FileResponse.File> response) {
                ListView v = FileViewerActivity.this.findViewById(R.id.descriptionHistoryList);
                // Only a 200 fills the history list; other codes and failures leave it as it was.
                if (response.code() == 200) {
                    List<FileResponse.File.DescriptionHistory> list = response.body().getDescription_history();
                    v.setAdapter(new DescriptionAdapter(FileViewerActivity.this, list));
                    // Sizes the list to fit all of its rows.
                    Util.setListViewHeightBasedOnChildren(v);
                }
            }

            @Override
            public void onFailure(Call<FileResponse.File> call, Throwable t) {

            }
        };

        // When a family slug is present, the three-argument lookup is used; otherwise the request
        // uses just the file slug.
        if (UserModel.getFamilySlug() != null) {
            Controller.getApi().getFileInformation(UserModel.getBearer(), UserModel.getFamilySlug(), fileModel.getSlug()).enqueue(descriptionLoader);
        } else {
            Controller.getApi().getFileInformation(UserModel.getBearer(), fileModel.getSlug()).enqueue(descriptionLoader);
        }
    }

    private void loadFile() {
        Controller.getApi().getFileContent(UserModel.getBearer(), fileModel.getSlug()).enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {

                loader.setVisibility(View.GONE);
                try {
                    if (response.code() == 200) {

                        // Matches by substring of the Content-Type header, so "image/png" and
                        // "image/jpeg" both take the image branch. A missing header throws into
                        // the outer catch, leaving only the hidden loader.
                        if (response.headers().get("Content-Type").contains("jpg") || response.headers().get("Content-Type").contains("jpeg") || response.headers().get("Content-Type").contains("png")) {

                            imageWorker("jpg", response.body().bytes());
                        } else if (response.headers().get("Content-Type").contains("pdf")) {
                            fileContainer.setVisibility(View.GONE);
                            convertToPdfFile(response.body().bytes());
                        } else {
                            // This local container comes from a different view id (file_container)
                            // than the field of the same name.
                            RelativeLayout fileContainer = findViewById(R.id.file_container);
                            fileContainer.setVisibility(View.VISIBLE);

                            // Takes the text after the last slash, for example "application/zip"
                            // becomes "zip".
                            String extension = response.headers().get("Content-Type").substring(response.headers().get("Content-Type").lastIndexOf("/") + 1);

                            TextView fileName = findViewById(R.id.file_name);
                            fileName.setText(fileModel.getTitle() + "." + extension);
                            fileName.setEnabled(false);


                            fileSaveButton = findViewById(R.id.saveFileButton);

                            fileSaveButton.setOnClickListener(clickedView -> {

                                try {
                                    // Without write permission the tap only requests it and saves
                                    // nothing.
                                    if (checkFilePermission()) {


                                        fileName.setEnabled(true);

                                        // Reads the reply body at tap time rather than when the
                                        // reply arrived.
                                        convertToNormalFile(response.body().bytes(), extension, response.headers().get("Content-Type"));
                                    }
                                } catch (IOException e) {
                                    e.printStackTrace();
                                }
                            });

                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                loader.setVisibility(View.GONE);
            }
        });
    }


    private boolean checkFilePermission() {
        // Only write permission is checked, though both read and write are requested, with request
        // code 144.
        if (ContextCompat.checkSelfPermission(FileViewerActivity.this, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
            return true;
        } else {
            ActivityCompat.requestPermissions(FileViewerActivity.this, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE}, 144);
            return false;
        }
    }


    private void imageWorker(String extension, byte[] bytes) {
        // decodeByteArray returns null for bytes it cannot decode, which leaves the preview blank.
        Bitmap decodedImg = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
        imagePreview.setImageBitmap(decodedImg);
        fileContainer.setVisibility(View.VISIBLE);
        this.findViewById(R.id.fullScreenButton).setOnClickListener(view -> {
            // The viewer gets a one-item list, and its loader always sets the same decoded bitmap.
            new StfalconImageViewer.Builder<Bitmap>(this, Collections.singletonList(decodedImg), new ImageLoader<Bitmap>() {
                @Override
                public void loadImage(ImageView imageView, Bitmap image) {
                    imageView.setImageBitmap(decodedImg);
                }
            }).show();
        });
    }


    private void convertToPdfFile(byte[] bytes) {
        //Find Directory
        pdfFilePath = new File(getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS), "dmpp_medical_file.pdf");

        try {
            try (FileOutputStream out = new FileOutputStream(pdfFilePath, false)) {
                out.write(bytes);
                out.flush();
            }
            // Rendering starts only after the stream is closed, so the file is fully written.
            showFileComponent(fileModel);
        } catch (Exception e) {
            e.printStackTrace();

            Toast.makeText(getApplicationContext(), getResources().getString(R.string.cant_create_pdf_file_error_text) + e.getMessage(), Toast.LENGTH_SHORT).show();
        }
    }


    private void convertToNormalFile(byte[] bytes, String extension, String type) {


        //Find Directory
        File downloadsDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
        // The name comes from the file's title, which could contain path parts such as "..".
        File file = new File(downloadsDir + "/" + fileModel.getTitle() + "." + extension);

        try {
            // A title that resolves outside Downloads, for example "../x", raises an IOException
            // whose message is the file name, and this is shown in the error toast.
            if (!isInsideFolder(downloadsDir, file)) {
                throw new IOException(file.getName());
            }
            try (FileOutputStream out = new FileOutputStream(file, false)) {
                out.write(bytes);
                out.flush();
            }
            showNormalFile(file, extension, type);
        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(getApplicationContext(), FileViewerActivity.this.getString(R.string.cant_create_file_error_string) + e.getMessage(), Toast.LENGTH_SHORT).show();
        }
    }


    private static boolean isInsideFolder(File folder, File file) throws IOException {
        // Adding the separator means a sibling folder with the same prefix, such as "Download2",
        // is not counted as inside, and neither is the folder itself.
        String base = folder.getCanonicalPath() + File.separator;
        return file.getCanonicalPath().startsWith(base);
    }


    private void showNormalFile(File file, String extension, String type) {
        RelativeLayout fileContainer = findViewById(R.id.file_container);
        TextView fileName = findViewById(R.id.file_name);
        fileName.setText(fileModel.getTitle() + "." + extension);
        fileContainer.setVisibility(View.VISIBLE);
        // The save button becomes an open button; later taps open the saved file instead of saving
        // again.
        fileSaveButton.setText(R.string.open_file_text);
        fileSaveButton.setEnabled(true);
        fileSaveButton.setOnClickListener(clickedView -> {
            openRandomFile(file, type);
        });

        Toast.makeText(this, R.string.saved_file_to_download_text, Toast.LENGTH_SHORT).show();

    }

    private void openRandomFile(File outFile, String type) {


        Intent intent = new Intent(Intent.ACTION_VIEW);

        // The authority must match the FileProvider declared for this application id, or
        // getUriForFile throws.
        Uri photoURI = FileProvider.getUriForFile(this,
                BuildConfig.APPLICATION_ID + ".fileprovider",
                outFile);

        intent.setDataAndType(photoURI, type);
        // The grant flags let the chosen app read the content URI.
        intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_ACTIVITY_NEW_TASK);
        Intent destIntent = Intent.createChooser(intent, "Open File");

        // If no app can open the file, the exception is ignored and nothing happens.
        try {
            startActivity(destIntent);
        } catch (android.content.ActivityNotFoundException e1) {
            //No Activity found to handle Intent

        }

    }


    private void showFileComponent(FileResponse.File fileModel) {
        RelativeLayout pdfContainer = findViewById(R.id.pdfContainer);
        ImageView pdfImage = findViewById(R.id.pdfImage);

        // The bitmap returned by the app's PdfRenderer becomes the preview image.
        PdfRenderer renderer = new PdfRenderer(pdfFilePath);
        pdfImage.setImageBitmap(renderer.getBitmap());

        pdfContainer.setVisibility(View.VISIBLE);

        // Tapping the preview opens the same saved PDF in an external app chosen by the user.
        pdfContainer.setOnClickListener((vie) -> {
            //load Pdf file
            Intent intent = new Intent(Intent.ACTION_VIEW);
            Uri photoURI = FileProvider.getUriForFile(this,
                    BuildConfig.APPLICATION_ID + ".fileprovider",
                    pdfFilePath);

            String mimeType = "application/pdf";
            intent.setDataAndType(photoURI, mimeType);
            intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_ACTIVITY_NEW_TASK);
            Intent newIntent = Intent.createChooser(intent, "Open File");

            try {
                startActivity(newIntent);
            } catch (ActivityNotFoundException e) {
            }


        });


    }

    @Override
    protected void attachBaseContext(Context base) {
        // Wraps the base context with the stored locale before the activity is created, so string
        // resources use the chosen language.
        super.attachBaseContext(LocaleManager.changeLocale(base, LocalStorage.getLocale()));
    }
}
