/*
 * Confirmation dialog that deletes one doctor through the API. The yes button calls deleteDoctor,
 * which sends the doctor's slug. A 204 reply tells the OnDoctorUpdated callback to remove the row
 * at selectedPosition, shows a toast and closes the dialog, while any other reply shows the raw
 * error body. The no button only cancels.
 */
package com.jalteren.app.ui.doctors;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.fragment.app.DialogFragment;

import com.jalteren.app.Api.Controller;
import com.jalteren.app.Callbacks.OnDoctorUpdated;
import com.jalteren.app.Models.DoctorModel;
import com.jalteren.app.Models.UserModel;
import com.jalteren.app.R;

import java.io.IOException;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class DeleteDoctorDialog extends DialogFragment {
    View rootView;
    private Activity activity;
    private ProgressBar loader;
    private DoctorModel.Result model ;
    private OnDoctorUpdated callback;
    /**
     * Index of the doctor in the caller's list, passed back unchanged to onDelete.
     */
    private int selectedPosition;

    public DeleteDoctorDialog(DoctorModel.Result model, int selectedPosition, OnDoctorUpdated callback) {
        this.callback = callback;
        this.selectedPosition = selectedPosition;
        this.model = model;
    }

    /**
     * Used when the system rebuilds the dialog after a restart; it has no doctor then, so it closes.
     */
    public DeleteDoctorDialog() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without a model deleteDoctor has no slug to send, so an instance built with no arguments
        // closes at once.
        if (model == null) dismiss();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        try {
            // Full-screen window with a transparent background; any error here is printed and the
            // view is still inflated.
            getDialog().getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }catch (Exception e) {e.printStackTrace();}
        activity = getActivity();
        rootView = inflater.inflate(R.layout.delete_doctor_dialog, container);
        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        loader = rootView.findViewById(R.id.loader);
        rootView.findViewById(R.id.yesButton).setOnClickListener(v -> deleteDoctor());
        rootView.findViewById(R.id.noButton).setOnClickListener(v -> getDialog().cancel());
    }

    @Override
    public int getTheme() {
        return R.style.DialogTheme;
    }

    private void deleteDoctor() {
        // The loader stays up until the request succeeds or fails; the dialog stays open
        // meanwhile.
        loader.setVisibility(View.VISIBLE);
        Controller.getApi().deleteDoctor(UserModel.getBearer(), model.getSlug()).enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                loader.setVisibility(View.GONE);
                // The delete endpoint answers 204 No Content on success, so no body is read.
                if(response.code() == 204) {
                    // The caller's list is updated before the dialog closes, so the row goes away
                    // even if the dialog is already gone.
                    callback.onDelete(selectedPosition);
                    Toast.makeText(activity, R.string.doctor_deleted_text, Toast.LENGTH_SHORT).show();
                    // The dialog may have been closed while the request ran.
                    if (getDialog() != null) getDialog().cancel();
                }else {
                    try {
                        // Shows the server's error body as plain text, without parsing it.
                        Toast.makeText(activity, response.errorBody().string(), Toast.LENGTH_SHORT).show();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                // A network failure shows the generic error text followed by the exception
                // message.
                loader.setVisibility(View.GONE);
                Toast.makeText(activity, activity.getString(R.string.error_text) + t.getMessage(), Toast.LENGTH_SHORT).show();
            }
        });

    }
}
