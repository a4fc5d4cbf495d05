/*
 * Lets a screen pick a document or take a photo. The result goes to an AddFileDialog, either as a
 * PDF file or as a name plus thumbnail, and a base64 copy is kept for upload. The flow runs from
 * addFile or choosePictureDialog, through a permission check, to a system picker or camera started
 * with startActivityForResult. The host Activity must forward its onActivityResult here, where the
 * request code decides how the returned file is read. Fields such as imageUri, mThumbnail and
 * selectedFile carry state from launch to result, so one instance should serve one pick at a time.
 * getBitmap separately rewrites a photo file with its EXIF rotation applied.
 */
package com.jalteren.app.FileManager;

import static android.Manifest.permission.CAMERA;
import static android.Manifest.permission.READ_EXTERNAL_STORAGE;
import static android.Manifest.permission.WRITE_EXTERNAL_STORAGE;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.webkit.MimeTypeMap;
import android.widget.LinearLayout;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;

import com.jalteren.app.BuildConfig;
import com.jalteren.app.R;
import com.jalteren.app.Utils.Logger;
import com.jalteren.app.Utils.Util;
import com.jalteren.app.ui.files.AddFileDialog;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class FileManager implements View.OnClickListener {
    /**
     * The first two codes tag permission requests, and the rest tag activities started for a
     * result. onActivityResult compares the code the Activity passes back against these values.
     */
    private static final int REQUEST_EXTERNAL_STORAGE = 144;
    private static final int REQUEST_CAMERA_PERMISSION = 145;
    private static final int REQUEST_CAMERA_FOR_PHOTO = 244;
    private static final int REQUEST_PHOTO = 245;
    private static final int REQUEST_CAMERA_FOR_VIDEO = 247;
    private static final int REQUEST_FILE = 248;

    private Activity context;
    /**
     * For a picked file this is a data URI prefix followed by the file's base64; for a camera
     * photo it is whatever Util.convertToBase64 returns.
     */
    private String selectedFile;//base64
    /**
     * Set to true by choosePictureDialog; onClick reads it to choose the gallery and the photo
     * camera rather than video capture.
     */
    private boolean isPhotoSelected = false;
    /**
     * A file Uri pointing at the camera's target file. It stays null until cameraIntent runs, so a
     * camera result cannot be handled before then.
     */
    private Uri imageUri = null;
    private String realPathForFile = null;
    private String lastPhotoPath = null;
    /**
     * Cleared whenever a picker or the camera is opened, so a non-image pick reports null instead
     * of a previous image's preview.
     */
    private Bitmap mThumbnail = null;
    private AddFileDialog addFileDialog;
    private AlertDialog alertDialog;

    public FileManager(Activity context, AddFileDialog addFileDialog) {
        this.context = context;
        this.addFileDialog = addFileDialog;
    }

    public String getSelectedFile() {
        return selectedFile;
    }

    /**
     * Takes the text after the last dot, so scan.pdf gives pdf and then application/pdf. A name
     * without a dot uses the whole name as the extension. An unknown extension returns an empty
     * string, not null.
     */
    public String getMimeType(File file) {
        String extension = file.getName().substring(file.getName().lastIndexOf(".") + 1);
        if (MimeTypeMap.getSingleton().hasExtension(extension))
            return MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);
        else return "";
    }

    public void onActivityResult(int requestCode, int resultCode, final Intent data) {

        if (requestCode == REQUEST_FILE) {
            // The picker returns a content Uri in data; without it there is nothing to read, so
            // the result is dropped.
            if (data == null || data.getData() == null) return;
            String path = getRealPath(data.getData());
            realPathForFile = path;
            if (data.getData() != null) Logger.e("data : " + data.getData());
            File file = new File(path);
            String name = file.getName();
            // The extension is the text after the last dot, e.g. photo.final.JPG gives JPG, and
            // the checks below ignore case.
            String ext = name.substring(name.lastIndexOf(".") + 1);
            // Only png, jpg and jpeg get a thumbnail; every other type keeps the null that
            // showFileDialog set.
            if (ext.equalsIgnoreCase("png") ||
                    ext.equalsIgnoreCase("jpg") ||
                    ext.equalsIgnoreCase("jpeg"))
                createThumbnail(file);
            // A PDF goes to the dialog as the File itself; anything else is shown by name with the
            // thumbnail, which is null for non-images.
            if (ext.equalsIgnoreCase("pdf")) addFileDialog.setSelectedPdfFile(file);
            else addFileDialog.setSelectedFile(file.getName(), getThumbnail());
            // The prefix uses the raw extension, so report.pdf gives data:document/pdf;base64, and
            // a JPG file gives data:document/JPG;base64, before the encoded bytes are appended.
            selectedFile =  "data:document/"+ext+";base64,";
            selectedFile += Util.getFileBase64(file);
        }
        // The photo is read from the fixed temp file that cameraIntent named, so each capture
        // overwrites the one before it.
        if (requestCode == REQUEST_CAMERA_FOR_PHOTO && imageUri != null) {
            File file = new File(imageUri.getPath());
            createThumbnail(file);
            // Kept so that getPhotoPath can later hand this path to getBitmap.
            lastPhotoPath = file.getAbsolutePath();
            imageUri = Uri.fromFile(file);
            addFileDialog.setSelectedFile(file.getName(), getThumbnail());
            selectedFile = Util.convertToBase64(file);
        }

    }

    public String getRealPathForFile() {
        return realPathForFile;
    }

    public String getPhotoPath() {
        return lastPhotoPath;
    }

    public String getRealPath(Uri uri) {
        return FileHelper.getRealPath(context, uri);
    }

    public void addFile() {
        checkFilePermission();
    }

    private void showFileDialog() {
        // Reset first so a non-image pick cannot reuse an earlier image's preview.
        mThumbnail = null;
        String[] mimeTypes =
                {"application/*",
                        "font/*",
                        "image/*",
                        "message/*",
                        "model/*",
                        "multipart/*",
                        "text/*",
                        "application/msword",//DOC
                        "application/vnd.openxmlformats-officedocument.wordprocessingml.document",//DOCX
                        "application/vnd.ms-powerpoint",//PPT
                        "application/vnd.openxmlformats-officedocument.presentationml.presentation",//PPTX
                        "application/vnd.ms-excel",//XLS
                        "application/vnd.openxmlformats-officedocument.spreadsheetml.sheet",//xlsx
                        "text/plain",// TXT
                        "application/pdf",
                };

        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("*/*");
        intent.putExtra(Intent.EXTRA_MIME_TYPES, mimeTypes);
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, false);

        context.startActivityForResult(intent, REQUEST_FILE);
    }

    public void choosePictureDialog() {
        isPhotoSelected = true;
        checkforPicturePermission();
    }

    private void checkFilePermission() {
        // Only WRITE_EXTERNAL_STORAGE is checked. When it is missing, this only requests it and
        // does not open the picker; the answer arrives through the Activity's permission callback.
        if (ContextCompat.checkSelfPermission(context, WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED)
            showFileDialog();
        else
            ActivityCompat.requestPermissions(context, new String[]{READ_EXTERNAL_STORAGE, WRITE_EXTERNAL_STORAGE}, REQUEST_EXTERNAL_STORAGE);
    }

    private void checkforPicturePermission() {
        if (ContextCompat.checkSelfPermission(context, WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED)
            showPictureDialog();
        else
            ActivityCompat.requestPermissions(context, new String[]{READ_EXTERNAL_STORAGE, WRITE_EXTERNAL_STORAGE}, REQUEST_EXTERNAL_STORAGE);

    }

    private void showPictureDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        View inflate = context.getLayoutInflater().inflate(R.layout.add_picture_dialog, null);
        builder.setView(inflate);
        alertDialog = builder.create();
        alertDialog.show();

        LinearLayout layoutGallery = inflate.findViewById(R.id.ll_gallery_photo);
        LinearLayout layoutCamera = inflate.findViewById(R.id.ll_take_photo);
        layoutGallery.setOnClickListener(this);
        layoutCamera.setOnClickListener(this);
    }

    public void callCameraForPhoto() {
        // Storage is asked for first and the camera second, as separate requests, so the camera
        // opens only when both are already granted at the time of this call.
        if (ContextCompat.checkSelfPermission(context, WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
            if (ContextCompat.checkSelfPermission(context, CAMERA) == PackageManager.PERMISSION_GRANTED)
                cameraIntent();
            else
                ActivityCompat.requestPermissions(context, new String[]{READ_EXTERNAL_STORAGE, CAMERA}, REQUEST_CAMERA_PERMISSION);
        } else
            ActivityCompat.requestPermissions(context, new String[]{READ_EXTERNAL_STORAGE, WRITE_EXTERNAL_STORAGE}, REQUEST_EXTERNAL_STORAGE);
    }


    public void cameraIntent() {
        mThumbnail = null;
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

        // The camera app writes into the app's own folder through a content Uri that it is granted
        File f = new File(context.getExternalFilesDir(Environment.DIRECTORY_PICTURES), "dmpp_temp_photo.jpg");
        // The authority is the application id plus .fileprovider. It must match the FileProvider
        // declared for the app, or getUriForFile throws.
        intent.putExtra(MediaStore.EXTRA_OUTPUT, FileProvider.getUriForFile(context, BuildConfig.APPLICATION_ID + ".fileprovider", f));
        intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        // The camera gets the content Uri, but a plain file Uri to the same file is kept so that
        // onActivityResult can rebuild the path with getPath.
        imageUri = Uri.fromFile(f);
        intent.putExtra("camera_photo_path", Uri.fromFile(f));
        Logger.e("photo " + imageUri);
        // If no app handles image capture, nothing is started and no result will arrive.
        if (intent.resolveActivity(context.getPackageManager()) != null)
            context.startActivityForResult(intent, REQUEST_CAMERA_FOR_PHOTO);
    }

    private void createThumbnail(File file) {
        BitmapFactory.Options bitmapOptions = new BitmapFactory.Options();
        // Decode the image without allocating memory for the pixel data
        bitmapOptions.inJustDecodeBounds = true;
        // With inJustDecodeBounds only outWidth and outHeight are filled in; no bitmap is
        // returned. On a failed decode they are -1.
        BitmapFactory.decodeFile(file.getAbsolutePath(), bitmapOptions);
        // Obtain the scale factor to apply to the thumbnail when decoding
        float widthScale = bitmapOptions.outWidth / 400f;
        float heightScale = bitmapOptions.outHeight / 300f;
        // Scales toward a 400 by 300 box using the smaller ratio. A 4000x3000 image gives 10, and
        // the loop stops at 16. Images within the box, or undecodable ones with negative sizes,
        // keep a sample size of 1.
        float scaleFactor = Math.min(widthScale, heightScale);
        int powerOfTwo = 1;
        // Powers of two are used because the decoder rounds any other inSampleSize down to a power
        // of two.
        while (powerOfTwo < scaleFactor)
            powerOfTwo *= 2;
        // Decode the image to a thumbnail
        bitmapOptions.inSampleSize = powerOfTwo;
        bitmapOptions.inJustDecodeBounds = false;
        mThumbnail = BitmapFactory.decodeFile(file.getAbsolutePath(), bitmapOptions);
    }

    public Bitmap getThumbnail() {
        return mThumbnail;
    }

    public Uri getUri() {
        return imageUri;
    }

    private void galleryIntent() {
        Intent intent = new Intent();
        intent.setType("image/*");
        intent.setAction(Intent.ACTION_GET_CONTENT);
        context.startActivityForResult(Intent.createChooser(intent, "---"), REQUEST_PHOTO);
    }

    private void cameraVideoIntent() {
        Intent intent = new Intent(MediaStore.ACTION_VIDEO_CAPTURE);
        context.startActivityForResult(intent, REQUEST_CAMERA_FOR_VIDEO);
    }

    @SuppressLint("NonConstantResourceId")
    @Override
    public void onClick(View view) {
        // Tapping the gallery option closes the dialog even when isPhotoSelected is false, in
        // which case nothing is started.
        if (view.getId() == R.id.ll_gallery_photo) {
            if (isPhotoSelected) galleryIntent();
            alertDialog.cancel();
        }
        if (view.getId() == R.id.ll_take_photo) {
            // Without isPhotoSelected, the camera option records a video instead of taking a
            // photo.
            if (isPhotoSelected) cameraIntent();
            else cameraVideoIntent();
            alertDialog.cancel();
        }
    }

    /**
     * Applies the EXIF rotation by rewriting the file, then decodes the rewritten file at full
     * size. Returns null when reading or rewriting fails.
     */
    public Bitmap getBitmap(String photoPath) {
        File file = new File(photoPath);
        Uri uri = Uri.fromFile(file);
        int rotate = getImageOrientation(uri.getPath());
        // The rewrite happens in place, so the file at photoPath is replaced by the rotated JPEG.
        File fileB = resaveBitmap(uri.getPath(), rotate);
        if (fileB == null) return null;
        try {
            return BitmapFactory.decodeFile(uri.getPath());
        } catch (Exception e) {
            Log.e("", e.getMessage(), e);
        }
        return null;
    }

    /**
     * Overwrites the file at the given path with the rotated image as a JPEG at quality 100.
     * Bitmap.compress writes no EXIF data, so a later getImageOrientation on the same file reads 0
     * and the rotation is not applied twice.
     */
    private File resaveBitmap(String uri, int rotate) {
        File file = new File(uri);
        try {
            Bitmap b = getDecodedBitmap(uri);
            if (b == null) return null;
            b = checkRotationFromCamera(b, rotate);
            OutputStream outStream;
            outStream = new FileOutputStream(uri);
            b.compress(Bitmap.CompressFormat.JPEG, 100, outStream);

            outStream.flush();
            outStream.close();

        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }

        return file;
    }

    /**
     * Function to get/decode Bitmap from path of the image.
     *
     * @param path is the path of the image
     * @return the decoded Bitmap, or null if it could not be decoded.
     */
    private Bitmap getDecodedBitmap(String path) {
        //Decode image size
        BitmapFactory.Options o = null;
        Bitmap bmp = null;
        InputStream inputStream = null;
        try {
            o = new BitmapFactory.Options();
            o.inJustDecodeBounds = true;
            inputStream = new FileInputStream(path);
            BitmapFactory.decodeStream(inputStream, null, o);
            inputStream.close();
            // A fresh stream is opened because the bounds pass has already read through the first
            // one.
            inputStream = new FileInputStream(path);
            bmp = BitmapFactory.decodeStream(inputStream, null, null);
            inputStream.close();
            // If decoding returned null, this line throws, and the catch lets null reach the
            // caller.
            Logger.e("Returned bitmap : " + bmp.getWidth() + " " + bmp.getHeight());

        } catch (Exception e) {
            e.printStackTrace();
        }
        return bmp;
    }

    /**
     * Function to rotate the image by the given angle.
     *
     * @param bitmap is the bitmap image to be rotated.
     * @param angle  is the rotation angle in degrees
     */
    private Bitmap checkRotationFromCamera(Bitmap bitmap, int angle) {
        Matrix matrix = new Matrix();
        matrix.postRotate(angle);
        // Passing true filters the rotated pixels. With angle 0 the matrix is the identity and the
        // copy keeps the original size.
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
    }

    /**
     * Maps only the three plain rotation tags to degrees, e.g. ORIENTATION_ROTATE_90 gives 90.
     * Mirrored orientations, a missing tag and unreadable files all give 0.
     */
    public static int getImageOrientation(String imagePath) {
        int rotate = 0;
        try {

            ExifInterface ei = new ExifInterface(imagePath);
            int orientation = ei.getAttributeInt(ExifInterface.TAG_ORIENTATION,
                    ExifInterface.ORIENTATION_NORMAL);

            switch (orientation) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    rotate = 90;
                    Logger.e("orientation 90");
                    break;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    rotate = 180;
                    Logger.e("orientation 180");
                    break;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    rotate = 270;
                    Logger.e("orientation 270");
                    break;
            }

        } catch (IOException e) {
            e.printStackTrace();
            return 0;
        }
        Logger.e("ROTATE: " + rotate);
        return rotate;
    }
}
