/*
 * Asks the user to confirm deleting one file and then deletes it on the server. Tapping yes shows
 * the optional fragment's loader and sends an asynchronous delete request built from the bearer
 * token, the owner slug and the file slug. A 204 reply closes the dialog and fires the deletion
 * callback. Any other reply hides the loader, shows the server's error message as a toast and
 * closes the dialog. A network failure hides the loader and shows a toast, leaving the dialog
 * open.
 */
package com.jalteren.app.ui.files;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import com.jalteren.app.Api.Controller;
import com.jalteren.app.Callbacks.OnFileDeleted;
import com.jalteren.app.Models.FileResponse;
import com.jalteren.app.Models.UserModel;
import com.jalteren.app.R;
import com.jalteren.app.Utils.Logger;

import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class DeleteDialog extends DialogFragment {


    /**
     * Fired only after a 204 reply; error and failure paths never call it.
     */
    private OnFileDeleted deleteCallback;
    private View rootView;
    private FileResponse.File fileModel;
    /**
     * Set only by the three-argument constructor, so every use checks it for null first.
     */
    private FilesFragment filesFragment;
    /**
     * Captured in onCreateView and used later as the toast context inside the request callbacks.
     */
    private Activity activity;


    public DeleteDialog(FileResponse.File fileModel, OnFileDeleted deleteCallback, FilesFragment filesFragment) {
        this.fileModel = fileModel;
        this.deleteCallback = deleteCallback;
        this.filesFragment = filesFragment;
    }

    public DeleteDialog(FileResponse.File fileModel, OnFileDeleted deleteCallback) {
        this.fileModel = fileModel;
        this.deleteCallback = deleteCallback;
    }

    /**
     * Used when the system rebuilds the dialog after a restart; it has no file then, so it closes.
     */
    public DeleteDialog() {
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (fileModel == null) dismiss();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Makes the window full-screen with a transparent background so the inflated layout draws
        // all visible chrome; any exception is only printed and the view is still inflated.
        try {
            getDialog().getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
            getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        } catch (Exception e) {
            e.printStackTrace();
        }

        //Activity refrence
        activity = getActivity();
        rootView = inflater.inflate(R.layout.custom_dialog_layout, container);
        return rootView;
    }

    @Override
    public void onViewCreated(final View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        rootView.findViewById(R.id.yesButton).setOnClickListener(clickedView -> {

            // The loader stays visible on success; only the error and failure paths hide it here.
            if (filesFragment != null) {
                filesFragment.showLoader(true);
            }
            deleteFileWorker();
        });

        rootView.findViewById(R.id.noButton).setOnClickListener(clickedView -> {
            // Closes the dialog without sending any request.
            getDialog().cancel();
        });
    }

    private void deleteFileWorker() {
        Callback<String> result = new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                // Only 204 counts as success, so a 200 with a body would take the error branch.
                if (response.code() == 204) {
                    // The dialog may have been closed while the request ran.
                    if (getDialog() != null) getDialog().cancel();
                    deleteCallback.onSuccess();
                } else {
                    if (filesFragment != null) filesFragment.showLoader(false);
                    try {
                        Logger.e("response body : " + response.body());
                        // Expects a JSON error body with an error_message key; a non-JSON body or
                        // missing key lands in the catch, so no toast appears but the dialog still
                        // closes.
                        JSONObject jObjError = new JSONObject(response.errorBody().string());
                        Toast.makeText(activity, jObjError.getString("error_message").toString(), Toast.LENGTH_SHORT).show();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    if (getDialog() != null) getDialog().cancel();
                }
            }

            @Override
            public void onFailure(Call<String> call, Throwable t) {
                // Unlike the error branch, the dialog is not closed here.
                if (filesFragment != null) filesFragment.showLoader(false);
                Toast.makeText(activity, activity.getString(R.string.error_text) + t.getMessage(), Toast.LENGTH_SHORT).show();
            }
        };

        // Enqueued rather than executed, so the yes click returns at once and the callbacks run
        // later.
        Controller.getApi().deleteFile(UserModel.getBearer(), fileModel.getOwner__slug(), fileModel.getSlug()).enqueue(result);
    }

    @Override
    public int getTheme() {
        return R.style.DialogTheme;
    }

}
