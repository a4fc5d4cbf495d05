/*
 * Lets the user share either one file, given by slug, or a list of files, by sending a recipient
 * email, an optional SMS number and the file slugs to a share endpoint. After the view is built,
 * onViewCreated requests the doctor list, and whether that succeeds or fails it then calls init(),
 * which wires the SMS radio button, email switch, cancel and send buttons. Until that request
 * answers, those controls have no handlers. The send handler reads selectedItem, doctorsList and
 * the slugs given to the constructor, builds a ShareModel, and cancels the dialog on a 201 reply.
 */
package com.jalteren.app.ui.files;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatRadioButton;
import androidx.fragment.app.DialogFragment;

import com.jalteren.app.Api.Controller;
import com.jalteren.app.Models.DoctorModel;
import com.jalteren.app.Models.FileResponse;
import com.jalteren.app.Models.ShareModel;
import com.jalteren.app.Models.UserModel;
import com.jalteren.app.R;
import com.jalteren.app.Utils.Util;
import com.google.android.material.switchmaterial.SwitchMaterial;
import com.google.gson.JsonArray;
import com.google.gson.JsonPrimitive;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ShareDialog extends DialogFragment {

    /**
     * Assigned in onCreateView after the window setup; used as the context for the spinner adapter
     * and every toast.
     */
    Activity activity;
    private AppCompatRadioButton smsRadioButton;
    private EditText smsEditText, emailEditText;
    private SwitchMaterial emailSwitchButton;
    private View rootView;
    private List<FileResponse.File> fileModels;
    private List<DoctorModel.Result> doctorsList;
    /**
     * When non-null, only this slug is sent and fileModels is not read by the send handler.
     */
    private String oneFileSlug = null;
    private Spinner spinner;
    /**
     * Stays -1 until the doctor list arrives with at least one entry; the send handler uses it as
     * an index into doctorsList, and refuses -1.
     */
    private int selectedItem = -1;
    /**
     * Replaces the family slug as patient_id, but only in single-file mode.
     */
    private String ownerSlug;

    /**
     * A non-null selectedFileSlug selects single-file mode; with null, every file in fileModels is
     * shared.
     */
    public ShareDialog(List<FileResponse.File> fileModels, String selectedFileSlug, String ownerSlug) {
        this.oneFileSlug = selectedFileSlug;
        this.ownerSlug = ownerSlug;
        this.fileModels = fileModels;
    }

    /**
     * Used when the system rebuilds the dialog after a restart; it has no files then, so it closes.
     */
    public ShareDialog() {
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // With neither a list nor a slug, the send handler would have no files to put in its
        // array.
        if (fileModels == null && oneFileSlug == null) dismiss();
    }

    @Override
    public int getTheme() {
        return R.style.DialogTheme;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        try {
            // The window fills the screen with a transparent background, so the layout's own
            // background forms the visible dialog. The try block keeps a missing dialog or window
            // from stopping inflation.
            getDialog().getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            activity = getActivity();
        } catch (Exception e) {
            e.printStackTrace();
        }
        rootView = inflater.inflate(R.layout.share_file_dialog_fragment_layout, container);
        spinner = rootView.findViewById(R.id.doctors_spinner);
        return rootView;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The toggles, cancel and send buttons are wired once the doctor list has answered; without
        // a list, only a typed email can be sent.
        Controller.getApi().getDoctors(UserModel.getBearer()).enqueue(new Callback<DoctorModel>() {
            @Override
            public void onResponse(Call<DoctorModel> call, Response<DoctorModel> response) {
                // Only 200 and 201 fill the spinner. Any other status, like a network failure,
                // goes straight to init() with selectedItem still -1, so a send then needs the
                // email switch turned on.
                if (response.code() == 200 || response.code() == 201) {
                    doctorsList = response.body().getResults();
                    List<String> spinnerArray = new ArrayList<>();
                    for (int i = 0; i < doctorsList.size(); i++) {
                        // Names are added in doctorsList order, so a spinner position is also the
                        // index of that doctor in doctorsList.
                        spinnerArray.add(doctorsList.get(i).getFirst_name() + " " + doctorsList.get(i).getLast_name());
                    }

                    // The spinner shows its first entry before any selection event fires, so index
                    // 0 is chosen up front; for example, with three doctors, an immediate send
                    // goes to doctorsList.get(0). An empty list keeps -1.
                    if (doctorsList.size() > 0) selectedItem = 0;

                    ArrayAdapter<String> adapter = new ArrayAdapter<String>(activity, android.R.layout.simple_spinner_item, spinnerArray);
                    adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                    spinner.setAdapter(adapter);

                    spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                        @Override
                        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                            selectedItem = position;
                        }

                        @Override
                        public void onNothingSelected(AdapterView<?> parent) {
                            // Do nothing
                        }
                    });

                    // init() leaves the email switch off, which means "pick a doctor", so the
                    // spinner is shown and the free-text email field hidden to match.
                    init();
                    spinner.setVisibility(View.VISIBLE);
                    rootView.findViewById(R.id.emailEditText).setVisibility(View.GONE);
                } else init();
            }

            @Override
            public void onFailure(Call<DoctorModel> call, Throwable t) {
                init();
            }
        });
    }

    private void init() {
        if (rootView != null) {
            smsRadioButton = rootView.findViewById(R.id.smsRadioButton);
            emailSwitchButton = rootView.findViewById(R.id.emailSwitchButton);
            smsEditText = rootView.findViewById(R.id.smsEditText);
            emailEditText = rootView.findViewById(R.id.emailEditText);

            // Set before the listeners below are attached, so this does not trigger either toggle
            // handler.
            emailSwitchButton.setChecked(false);
            emailEditText.setEnabled(true);

            // Checking SMS forces the email switch off, and that switch's own listener then shows
            // the spinner again. Unchecking SMS shows the email field and hides the spinner, but
            // leaves the switch as it is.
            smsRadioButton.setOnCheckedChangeListener((compoundButton, b) -> {
                if (b) {
                    emailSwitchButton.setChecked(false);
                    smsEditText.setEnabled(true);
                    emailEditText.setEnabled(false);
                    spinner.setVisibility(View.VISIBLE);
                    rootView.findViewById(R.id.emailEditText).setVisibility(View.GONE);
                } else {
                    spinner.setVisibility(View.GONE);
                    rootView.findViewById(R.id.emailEditText).setVisibility(View.VISIBLE);
                }
            });

            emailEditText = rootView.findViewById(R.id.emailEditText);

            // Turning the switch on unchecks SMS, whose listener also hides the spinner, and
            // clears any typed address. Turning it off returns to doctor selection.
            emailSwitchButton.setOnCheckedChangeListener((compoundButton, b) -> {
                if (b) {
                    smsRadioButton.setChecked(false);
                    smsEditText.setEnabled(false);
                    emailEditText.setEnabled(true);
                    spinner.setVisibility(View.GONE);
                    emailEditText.setVisibility(View.VISIBLE);
                    emailEditText.setText(null);
                } else {
                    spinner.setVisibility(View.VISIBLE);
                    emailEditText.setVisibility(View.GONE);
                }
            });

            rootView.findViewById(R.id.cancelButton).setOnClickListener(view -> getDialog().cancel());

            rootView.findViewById(R.id.sendButton).setOnClickListener(view -> {
                ShareModel shareModel = new ShareModel();

                // With the switch off, the recipient is the selected doctor's email; with no doctor
                // there is no address.
                if (!emailSwitchButton.isChecked()) {
                    if (selectedItem < 0) {
                        Toast.makeText(activity, R.string.email_shouldnt_be_empty_error_string, Toast.LENGTH_SHORT).show();
                        return;
                    }
                    // The doctor's email is sent as received, without the format check applied to
                    // typed addresses below.
                    shareModel.setEmail(doctorsList.get(selectedItem).getEmail());
                } else {
                    shareModel.setEmail(emailEditText.getText().toString().trim());
                }

                // The SMS number is included only while the radio button is checked, and its text
                // is not validated here.
                if (smsRadioButton.isChecked()) {
                    shareModel.setSms(smsEditText.getText().toString().trim());
                }

                // Validation runs only on a typed address: a blank address and a badly formed one
                // each show their own toast and stop the send before any request.
                if (emailSwitchButton.isChecked()) {
                    if (TextUtils.isEmpty(emailEditText.getText().toString().trim())) {
                        Toast.makeText(activity, R.string.email_shouldnt_be_empty_error_string, Toast.LENGTH_SHORT).show();
                        return;
                    } else if (!Util.isEmailValid(emailEditText.getText().toString().trim())) {
                        Toast.makeText(activity, R.string.email_validation_failed_error_string, Toast.LENGTH_SHORT).show();
                        return;
                    }
                }

                JsonArray fileArray = new JsonArray();

                // patient_id defaults to the family slug. In single-file mode a non-null ownerSlug
                // overrides it: with both set, one file sends ownerSlug, while a file list sends
                // the family slug.
                if (UserModel.getFamilySlug() != null) {
                    shareModel.setPatient_id(UserModel.getFamilySlug());
                }

                if (oneFileSlug != null) {
                    if (ownerSlug != null) {
                        shareModel.setPatient_id(ownerSlug);
                    }
                    fileArray.add(new JsonPrimitive(oneFileSlug));
                } else {
                    // Each file contributes its slug, in list order.
                    for (FileResponse.File file : fileModels) {
                        fileArray.add(new JsonPrimitive(file.getSlug()));
                    }
                }

                shareModel.setFiles(fileArray);
                Controller.getApi().shareAllFiles(UserModel.getBearer(), shareModel).enqueue(new Callback<JSONObject>() {
                    @Override
                    public void onResponse(Call<JSONObject> call, Response<JSONObject> response) {
                        // Only 201 counts as success; any other status shows the server's error
                        // body text as a toast.
                        if (response.code() == 201) {
                            Toast.makeText(activity, R.string.complete_share_files, Toast.LENGTH_SHORT).show();
                            // The dialog may have been closed while the request ran.
                            if (getDialog() != null) getDialog().cancel();
                        } else {
                            try {
                                Toast.makeText(activity, response.errorBody().string(), Toast.LENGTH_SHORT).show();
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        }
                    }

                    @Override
                    public void onFailure(Call<JSONObject> call, Throwable t) {
                        // The failure message is appended to the generic error text.
                        Toast.makeText(activity, activity.getString(R.string.error_text) + t.getMessage(), Toast.LENGTH_SHORT).show();
                    }
                });
            });
        }
    }
}
