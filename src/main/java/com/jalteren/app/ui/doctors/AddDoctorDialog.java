/*
 * Full-screen dialog that creates a favorite doctor or edits an existing one. onCreateView
 * inflates the layout, then onViewCreated calls init, which wires the buttons, fills the fields in
 * edit mode and loads the speciality list into the spinner. Pressing save runs worker, which
 * copies the fields into doctorModel and sends either an add or an update request, depending on
 * editMode. On success the OnDoctorUpdated callback gets the model and its list position (-1 for a
 * new doctor) and the dialog closes; on a server error the JSON error body is shown through
 * showErrorMessage.
 */
package com.jalteren.app.ui.doctors;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.DialogFragment;

import com.jalteren.app.Api.Controller;
import com.jalteren.app.Callbacks.OnDoctorUpdated;
import com.jalteren.app.Models.DoctorModel;
import com.jalteren.app.Models.Speciality;
import com.jalteren.app.Models.UserModel;
import com.jalteren.app.R;
import com.jalteren.app.Utils.Logger;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class AddDoctorDialog extends DialogFragment {
    private View rootView;
    private Spinner spinner;
    /**
     * Specialities from the server in spinner order, so a spinner index maps straight to a
     * speciality id. Stays null if that request fails.
     */
    List<Speciality.Result> specialityModels;
    private Activity activity;
    private ProgressBar loader;
    /**
     * Spinner index of the chosen speciality; -1 means none, and worker then leaves the model's
     * speciality as it was.
     */
    private int selectedItem = -1;
    private EditText doctor_name;
    private EditText doctor_lastname;
    private EditText doctor_email;
    private EditText doctor_phone;
    private OnDoctorUpdated callback;
    private boolean editMode = false;
    private DoctorModel.Result doctorModel;
    /**
     * Row of the doctor in the caller's list in edit mode; -1 when adding.
     */
    private int item_position = -1;

    /**
     * Add mode starts from an empty model that worker fills from the form.
     */
    public AddDoctorDialog(OnDoctorUpdated callback) {
        doctorModel = new DoctorModel.Result();
        this.callback = callback;

    }

    /**
     * In edit mode worker writes the form values into this model and sends its slug with the
     * update.
     */
    public AddDoctorDialog(boolean edit, int position, DoctorModel.Result model, OnDoctorUpdated callback){
        this.editMode = edit;
        this.doctorModel = model;
        this.callback = callback;
        this.item_position = position;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        try {
            // Stretches the window to full screen with a transparent background. The catch lets
            // the view still inflate if the dialog or its window is missing.
            getDialog().getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        }catch (Exception e) {e.printStackTrace();}
        activity = getActivity();
        rootView = inflater.inflate(R.layout.add_new_doctor_layout, container);
        loader = rootView.findViewById(R.id.loader);
        return rootView;
    }
    /**
     * Needs rootView and loader from onCreateView, which is why it runs from onViewCreated.
     */
    private void init() {
        rootView.findViewById(R.id.backButton).setOnClickListener(view -> getDialog().cancel());
        rootView.findViewById(R.id.cancelButton).setOnClickListener(view -> getDialog().cancel());
        rootView.findViewById(R.id.saveButton).setOnClickListener(view -> worker());
        doctor_name = rootView.findViewById(R.id.doctor_name);
        doctor_lastname = rootView.findViewById(R.id.doctor_lastname);
        doctor_email = rootView.findViewById(R.id.doctor_email);
        doctor_phone = rootView.findViewById(R.id.doctor_phone);
        if(editMode) {
        doctor_name.setText(doctorModel.getFirst_name());
        doctor_lastname.setText(doctorModel.getLast_name());
        doctor_email.setText(doctorModel.getEmail());
        doctor_phone.setText(doctorModel.getPhone());
            ((Button)rootView.findViewById(R.id.saveButton)).setText(R.string.doctor_update_button_text);
            ((TextView)rootView.findViewById(R.id.doctor_title_text)).setText(R.string.edit_mode_title_text_for_docotrs);
        }
        spinner = rootView.findViewById(R.id.speciality_spinner);
        // The loader stays visible until the speciality request succeeds or fails.
        loader.setVisibility(View.VISIBLE);
        Controller.getApi().getSpecialities(UserModel.getBearer()).enqueue(new Callback<Speciality>() {
            @Override
            public void onResponse(Call<Speciality> call, Response<Speciality> response) {
                loader.setVisibility(View.GONE);
                if (response.code() == 200) {
                    specialityModels = response.body().getResults();
                    List<String> nameString = new ArrayList<>();
                    for (int i = 0; i < specialityModels.size(); i++) {
                        nameString.add(specialityModels.get(i).getName());
                    }
                    ArrayAdapter<String> adapter = new ArrayAdapter<String>(activity, android.R.layout.simple_spinner_item, nameString);
                    adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                    spinner.setAdapter(adapter);
                    // Matches the doctor's stored speciality id against the fetched list. For
                    // example, id 7 at list index 2 selects row 2 and sets selectedItem to 2
                    // before the user changes anything.
                    if(editMode) {
                        for(int i= 0; i < specialityModels.size(); i++) {
                            if(doctorModel.getSpeciality() == specialityModels.get(i).getId()) {
                                spinner.setSelection(i);
                                selectedItem = i;
                            }
                        }
                    }
                    // Installed after setSelection; from here on it keeps selectedItem in step
                    // with the user's choices.
                    spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                        @Override
                        public void onItemSelected(AdapterView<?> adapterView, View view, int position, long l) {
                            selectedItem = position;
                        }
                        @Override
                        public void onNothingSelected(AdapterView<?> adapterView) {

                        }
                    });
                }
            }

            // On failure the spinner stays empty, specialityModels stays null and selectedItem
            // stays -1.
            @Override
            public void onFailure(Call<Speciality> call, Throwable t) {

                loader.setVisibility(View.GONE);
            }
        });
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        init();
    }

    @Override
    public int getTheme() {
        return R.style.DialogTheme;
    }

    /**
     * Each field is trimmed before it is stored, so a field of only spaces is sent as an empty
     * string.
     */
    private void worker() {
        loader.setVisibility(View.VISIBLE);
        doctorModel.setEmail(doctor_email.getText().toString().trim());
        doctorModel.setFirst_name(doctor_name.getText().toString().trim());
        doctorModel.setLast_name(doctor_lastname.getText().toString().trim());
        doctorModel.setPhone(doctor_phone.getText().toString().trim());
        if(selectedItem != -1) {
            doctorModel.setSpeciality(specialityModels.get(selectedItem).getId());
        }
        if(!editMode) {
            Controller.getApi().addFavoriteDoctor(UserModel.getBearer(), doctorModel).enqueue(new Callback<DoctorModel.Result>() {
                @Override
                public void onResponse(Call<DoctorModel.Result> call, Response<DoctorModel.Result> response) {
                    loader.setVisibility(View.GONE);
                    // The add endpoint reports success with 201 Created; the update endpoint below
                    // uses 200.
                    if(response.code() == 201) {
                        // The dialog may have been closed while the request ran.
                        if (getDialog() != null) getDialog().cancel();
                        Toast.makeText(activity, R.string.favorite_doctor_added, Toast.LENGTH_SHORT).show();
                        // Position -1 tells the listener that no existing row is replaced;
                        // DoctorsFragment.onUpdated ignores it.
                        callback.onUpdated(doctorModel, -1);
                    }else {
                        try {
                            // A body that is not a JSON object ends in the catch, which prints the
                            // stack trace and shows no message.
                            showErrorMessage(new JSONObject(response.errorBody().string()));
                        } catch (IOException | JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }

                @Override
                public void onFailure(Call<DoctorModel.Result> call, Throwable t) {
                    loader.setVisibility(View.GONE);
                    Toast.makeText(activity, activity.getString(R.string.error_text) + t.getMessage(), Toast.LENGTH_SHORT).show();
                }
            });
        }else {
            Logger.e("update doctor here");
            Controller.getApi().updateDoctor(UserModel.getBearer(), doctorModel.getSlug() , doctorModel).enqueue(new Callback<DoctorModel.Result>() {
                @Override
                public void onResponse(Call<DoctorModel.Result> call, Response<DoctorModel.Result> response) {
                    loader.setVisibility(View.GONE);
                    if(response.code() == 200) {
                        Toast.makeText(activity, R.string.doctor_update_successfuly, Toast.LENGTH_SHORT).show();
                        callback.onUpdated(doctorModel, item_position);
                        if (getDialog() != null) getDialog().cancel();
                    }else {
                        try {
                            showErrorMessage(new JSONObject(response.errorBody().string()));
                        } catch (IOException | JSONException e) {
                            e.printStackTrace();
                        }
                    }

                }

                @Override
                public void onFailure(Call<DoctorModel.Result> call, Throwable t) {
                    loader.setVisibility(View.GONE);
                    Toast.makeText(activity, activity.getString(R.string.error_text) + t.getMessage(), Toast.LENGTH_SHORT).show();
                }
            });
        }
    }
    /**
     * Flattens the "errors" value into lines by removing brackets and braces and turning each
     * comma into a line break. For example, {"email":["Invalid."],"phone":["Required."]} becomes
     * "email":"Invalid." and "phone":"Required." on two lines. Commas inside a message are split
     * as well. If the "errors" key is missing, the whole error object is shown instead.
     */
    private void showErrorMessage(JSONObject errors) {
        try {
            String message = errors.getString("errors").replaceAll("\\[","").replaceAll("\\]","").replaceAll("\\{","").replaceAll("\\}","");
            String newMessage = message.replaceAll(",", "\n");
            Toast.makeText(activity, newMessage, Toast.LENGTH_SHORT).show();

        }catch (Exception e) {e.printStackTrace();
            Toast.makeText(activity, errors.toString(), Toast.LENGTH_SHORT).show();
        }
    }
}
