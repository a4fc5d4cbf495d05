/*
 * Shows a terms checkbox and an accept button; the button is usable only while the box is checked.
 * A tap sends a SignedModel with signed set to true through setSignStatus, using the user's bearer
 * token. A 200 reply marks UserModel as signed and closes the dialog. Any other reply, or a
 * network failure, enables the button again so the user can retry.
 */
package com.jalteren.app.ui.dashboard;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;

import androidx.annotation.NonNull;
import androidx.fragment.app.DialogFragment;

import com.jalteren.app.Api.Controller;
import com.jalteren.app.Models.SignedModel;
import com.jalteren.app.Models.UserModel;
import com.jalteren.app.R;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Asks the user to accept the terms of use; it stays until the server has the account signed.
 */
public class CheckBoxDialog extends DialogFragment {

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // With cancelling turned off, the back key and taps outside do not close the dialog;
        // dismiss after a 200 reply is the only way out here.
        setCancelable(false);
        return inflater.inflate(R.layout.check_box_dialog, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        CheckBox checkBox = view.findViewById(R.id.termsCheckBox);
        View acceptButton = view.findViewById(R.id.acceptButton);
        // The button stays disabled until the listener below sees the box checked.
        acceptButton.setEnabled(false);
        checkBox.setOnCheckedChangeListener((button, checked) -> acceptButton.setEnabled(checked));
        acceptButton.setOnClickListener(v -> {
            // The button is disabled while the request runs, so repeated taps cannot send it
            // twice.
            acceptButton.setEnabled(false);
            SignedModel sign = new SignedModel();
            sign.setSigned(true);
            Controller.getApi().setSignStatus(UserModel.getBearer(), sign).enqueue(new Callback<SignedModel>() {
                @Override
                public void onResponse(Call<SignedModel> call, Response<SignedModel> response) {
                    if (response.code() == 200) {
                        UserModel.setSigned(true);
                        dismiss();
                    } else {
                        acceptButton.setEnabled(true);
                    }
                }

                @Override
                public void onFailure(Call<SignedModel> call, Throwable t) {
                    acceptButton.setEnabled(true);
                }
            });
        });
    }
}
