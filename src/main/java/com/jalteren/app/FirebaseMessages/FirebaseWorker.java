/*
 * Fetches the current FCM instance token asynchronously as soon as it is constructed and, once
 * Firebase reports success, posts it to the backend with the user's bearer token. The token is
 * held in fcm_token, written by the completion listener and then read by registerToken.
 */
package com.jalteren.app.FirebaseMessages;

import android.app.Activity;

import com.jalteren.app.Api.Controller;
import com.jalteren.app.Models.UserModel;
import com.jalteren.app.Utils.Logger;
import com.google.firebase.iid.FirebaseInstanceId;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class FirebaseWorker {
    private String fcm_token;


    public FirebaseWorker(Activity mainActivity) {
        init();
    }

    private void init() {
        FirebaseInstanceId.getInstance().getInstanceId()
                .addOnCompleteListener(task -> {
                    // On failure the exception is logged and nothing is registered; no retry
                    // happens here.
                    if (!task.isSuccessful()) {
                        Logger.e("generation failed " + task.getException());
                        return;
                    }

                    // Get new Instance ID token
                    fcm_token = task.getResult().getToken();

                    // A null token skips registration but is still logged below.
                    if (fcm_token != null)
                        registerToken();

                    Logger.e("fcm token: " + fcm_token);
                });
    }


    /**
     * Sends the same request as FCMService.sendRegistrationToServer; success and failure are both
     * ignored.
     */
    private void registerToken() {
        FCMRegistrationModel model = new FCMRegistrationModel();
        model.setRegistration_id(fcm_token);

        Call<FCMRegistrationModel> fcm_registration_model_call = Controller.getApi().fcmRegistration(UserModel.getBearer(),model);
        fcm_registration_model_call.enqueue(new Callback<FCMRegistrationModel>() {
            @Override
            public void onResponse(Call<FCMRegistrationModel> call, Response<FCMRegistrationModel> response) {

            }

            @Override
            public void onFailure(Call<FCMRegistrationModel> call, Throwable t) {

            }
        });




    }
}
