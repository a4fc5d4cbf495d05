/*
 * Runs a two-step email login on one screen. The continue button first posts the entered email,
 * and a 200 answer swaps the email container for the code container and sets the flag so the next
 * press posts the code instead. The code travels in the model the email step built, so the code
 * step depends on the email step having succeeded. A 200 for the code stores the session details,
 * then loads tags and the third type before opening the dashboard. Other answers show a fixed
 * message for 404 or the server's error text.
 */
package com.jalteren.app.ui.login;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.jalteren.app.Api.Controller;
import com.jalteren.app.App;
import com.jalteren.app.Models.ActivationModel;
import com.jalteren.app.Models.SMSModel;
import com.jalteren.app.Models.UserModel;
import com.jalteren.app.R;
import com.jalteren.app.Utils.Constants;
import com.jalteren.app.Utils.LocalStorage;
import com.jalteren.app.Utils.LocaleManager;
import com.jalteren.app.Utils.Logger;
import com.jalteren.app.Utils.Util;
import com.jalteren.app.ui.dashboard.DashboardActivity;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class EmailActivity extends AppCompatActivity {

    /**
     * Chooses which step the continue button runs; it becomes true only after a 200 answer to the
     * email request and is never set back, so later presses always post the code.
     */
    private boolean isCodeSended = false;
    private RelativeLayout emailContainer;
    private RelativeLayout codeContainer;
    private ProgressBar loader;
    /**
     * Built in sendCodeToEmail with the trimmed login; sendCode adds the code to this same object,
     * so the login sent with the code is the one that earned the 200.
     */
    SMSModel codeModel;
    private Button continueButton;
    private TextView errorMessage;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.email_layout);
        getSupportActionBar().hide();
        findViewById(R.id.backButton).setOnClickListener(v -> {
            finish();
        });
        loader = findViewById(R.id.loader);
        codeContainer = findViewById(R.id.codeContainer);
        emailContainer = findViewById(R.id.emailContainer);
        continueButton = findViewById(R.id.continueButton);
        continueButton.setOnClickListener(v -> {
            if (!isCodeSended) {
                sendCodeToEmail();
            } else {
                sendCode();
            }
        });
    }

    private void sendCode() {
        EditText field = findViewById(R.id.codeField);
        // The trimmed text is checked, so input of only spaces counts as empty.
        if (field.getText().toString().trim().length() == 0) {
            Toast.makeText(getApplicationContext(), R.string.code_field_cant_be_empty, Toast.LENGTH_SHORT).show();
        } else {
            loader.setVisibility(View.VISIBLE);
            codeModel.setCode(field.getText().toString().trim());
            Controller.getApi().sendCode(codeModel).enqueue(new retrofit2.Callback<ActivationModel>() {
                @Override
                public void onResponse(Call<ActivationModel> call, Response<ActivationModel> response) {
                    loader.setVisibility(View.INVISIBLE);
                    if (response.code() == 200) {
                        // Only a non-null language changes the app locale and is saved, so an
                        // answer without one keeps the current locale.
                        if (response.body().getLanguage() != null) {
                            LocaleManager.changeCurrentLocale(App.getContext(), response.body().getLanguage());
                            LocalStorage.saveLocale(response.body().getLanguage());
                        }
                        UserModel.setToken(response.body().getToken());
                        UserModel.setUsername(response.body().getName());
                        UserModel.setPatientId(response.body().getSlug());
                        UserModel.setSigned(response.body().isSigned());
                        LocalStorage.setIntByKey(Constants.NOTIFICATIONS_COUNTER, response.body().getUnread_messages());
                        LocalStorage.setStringByKey(Constants.PATIENT_ID, UserModel.getPatientId());
                        loadDashboard();
                    } else {
                        if (response.code() == 404) {
                            Toast.makeText(getApplicationContext(), getResources().getString(R.string.at_the_moment_email_error), Toast.LENGTH_SHORT).show();
                        } else {
                            try {
                                // Any other status is read as a JSON error body; if the body
                                // cannot be read or parsed, only a stack trace is printed and the
                                // user sees no message.
                                JSONObject object = new JSONObject(response.errorBody().string());
                                showErrorMessage(object);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        }

                    }
                }

                @Override
                public void onFailure(Call<ActivationModel> call, Throwable t) {
                    // A network failure hides the loader and leaves the screen as it is, so the
                    // user can press continue again.
                    loader.setVisibility(View.GONE);
                }
            });
        }
    }

    private void loadDashboard() {
        // Tags load first and the third type loads in that callback; only when both have finished
        // are all activities of this task closed and the dashboard started.
        Util.loadTags(() -> Util.loadThirdType(() -> {
            finishAffinity();
            startActivity(new Intent(this, DashboardActivity.class));
        }));
    }

    private void sendCodeToEmail() {
        EditText field = findViewById(R.id.email);
        if (field.getText().length() == 0) {
            Toast.makeText(getApplicationContext(), R.string.email_field_cant_be_empty, Toast.LENGTH_SHORT).show();
        } else {
            // A new model is made for each email request, replacing any earlier one before the
            // call is sent.
            codeModel = new SMSModel();
            codeModel.setLogin(field.getText().toString().trim());
            loader.setVisibility(View.VISIBLE);
            Controller.getApi().sendCodeToEmail(codeModel).enqueue(new retrofit2.Callback<Void>() {
                @Override
                public void onResponse(Call<Void> call, Response<Void> response) {
                    loader.setVisibility(View.INVISIBLE);
                    Logger.e("Response: " + response.code());
                    // Only a 200 reveals the code field; the flag flips in the same step, so what
                    // is shown and what the button does stay matched.
                    if (response.code() == 200) {
                        emailContainer.setVisibility(View.GONE);
                        codeContainer.setVisibility(View.VISIBLE);
                        isCodeSended = true;
                    } else {
                        if (response.code() == 404) {
                            Toast.makeText(getApplicationContext(), getResources().getString(R.string.at_the_moment_email_error), Toast.LENGTH_SHORT).show();
                        } else {
                            try {
                                JSONObject object = new JSONObject(response.errorBody().string());
                                showErrorMessage(object);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            } catch (IOException e) {
                                e.printStackTrace();
                            }

                        }
                    }
                }

                @Override
                public void onFailure(Call<Void> call, Throwable t) {
                    loader.setVisibility(View.INVISIBLE);
                }
            });
        }
    }

    private void showErrorMessage(JSONObject object) {
        try {
            String string = object.getString("errors");
            // Cuts from two characters after the first bracket to one before the last, dropping
            // the brackets and the quotes inside them: a value read as ["Invalid code"] gives
            // Invalid code. With no brackets the indexes become 1 and -2, substring throws and the
            // catch below takes over.
            String errorString = string.substring(string.indexOf("[") + 2, string.lastIndexOf("]") - 1);
            Toast.makeText(getApplicationContext(), errorString, Toast.LENGTH_SHORT).show();
        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(getApplicationContext(), object.toString(), Toast.LENGTH_SHORT).show();
        }
    }
}
