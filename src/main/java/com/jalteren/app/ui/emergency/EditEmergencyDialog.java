/*
 * Edits the emergency medical record and its single contact in a full-screen dialog, writing into
 * the model and contact objects that EmergencyFragment hands over. onViewCreated fills the views
 * from those objects, shows a placeholder hint for blank values, and wires the blood spinner, the
 * rhesus arrows and the two buttons. Saving first copies the fields into the record and sends it.
 * Only a successful response moves on to creating or updating the contact, and each saved result
 * is passed back to the fragment. The save button is disabled while a request is pending.
 */
package com.jalteren.app.ui.emergency;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.DialogFragment;

import com.jalteren.app.Api.Controller;
import com.jalteren.app.Models.EmergencyContact;
import com.jalteren.app.Models.EmergencyModel;
import com.jalteren.app.Models.UserModel;
import com.jalteren.app.R;
import com.jalteren.app.Utils.Logger;
import com.jalteren.app.Utils.Util;

import java.util.Arrays;
import java.util.List;

import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class EditEmergencyDialog extends DialogFragment {
    private Button saveButton;
    private Spinner bloodSpinner;
    private TextView etRhesus, etChronic, etAllergy, etMedicalProblems, etFullName, etPhoneNumber;
    /**
     * True when a contact was passed in and its fields were filled; it is set in onViewCreated.
     */
    public boolean isContactAdded = false;
    private EmergencyFragment emergencyFragment;
    private View rootView;
    /**
     * Null when no contact exists yet, in which case the save creates one instead of updating it.
     */
    private EmergencyContact emergencyContact;

    /**
     * Same object the fragment holds, so the setters called here change the fragment's copy too,
     * even before a save succeeds.
     */
    private EmergencyModel emergencyModel;

    /**
     * Keeps references to the fragment's objects rather than copies, so everything the dialog
     * writes lands on the fragment's model and contact.
     */
    public EditEmergencyDialog(EmergencyFragment emergencyFragment, EmergencyModel emergencyModel,
                               EmergencyContact emergencyContact){
        this.emergencyModel = emergencyModel;
        this.emergencyContact = emergencyContact;
        this.emergencyFragment = emergencyFragment;
    }

    /**
     * Used when the system rebuilds the dialog after a restart; it has no record then, so it closes.
     */
    public EditEmergencyDialog() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (emergencyModel == null) dismiss();
    }

    /**
     * Both arrows do the same thing: they flip the rhesus field between "+" and "-". Any text
     * other than "+", including the placeholder, becomes "+" on the first tap, so "-" gives "+"
     * and "+" gives "-".
     */
    private void RhesusWorker(){
        RelativeLayout top = rootView.findViewById(R.id.rhesus_top_arrow);
        RelativeLayout bottom = rootView.findViewById(R.id.rhesus_bottom_arrow);

        top.setOnClickListener(view -> {
            if (etRhesus.getText().toString().trim().equalsIgnoreCase("+")){
                etRhesus.setText("-");
            }else{
                etRhesus.setText("+");
            }

        });

        bottom.setOnClickListener(view -> {
            if (etRhesus.getText().toString().trim().equalsIgnoreCase("+")){
                etRhesus.setText("-");
            }else{
                etRhesus.setText("+");
            }

        });
    }

    private int userBlood;
    private String userRhesus;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        try {
            // Stretches the window to full screen and clears its background so the layout draws
            // its own. A missing dialog or window only logs the exception, and inflation still
            // goes on.
            getDialog().getWindow().setLayout(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }catch(Exception e){
            e.printStackTrace();
        }
        rootView = inflater.inflate(R.layout.edit_emergency_layout, container);
        return rootView;
    }

    /**
     * Turns the placeholder text back into null, compared ignoring case, so the server receives no
     * value instead of the placeholder. Null also gives null, while an empty string is returned
     * unchanged as "".
     */
    private String getParameter(String param){
        if (param == null || param.equalsIgnoreCase(rootView.getContext().getString(R.string.no_information_available_placeholder))){
            return null;
        }
        return param;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (rootView != null){
            // Cancel closes without a request, but any blood group already written by the spinner
            // listener stays on the shared model.
            rootView.findViewById(R.id.cancelButton).setOnClickListener(view1 -> getDialog().cancel());
            saveButton = rootView.findViewById(R.id.saveButton);
            // The record is saved first. The contact is saved only after the record update
            // succeeds.
            saveButton.setOnClickListener(view1 -> {

                if (bloodSpinner.getSelectedItemPosition() == 0){
                    emergencyModel.setBlood_group(getString(R.string.no_information_available_placeholder));
                }else{
                    emergencyModel.setBlood_group(bloodSpinner.getSelectedItem().toString());
                }

                // The blood group finally stored is the selected entry's text, or null when that
                // text equals the placeholder. updateUserInformation also clears it when position
                // 0 is selected.
                emergencyModel.setBlood_group(getParameter(bloodSpinner.getSelectedItem().toString()
                        .trim()));
                // Each text field goes through getParameter, so a placeholder shown as text is
                // sent as null, while an emptied field is sent as "".
                emergencyModel.setBlood_rhesus(getParameter(etRhesus.getText().toString().trim()));
                emergencyModel.setChronic_diseases(getParameter(etChronic.getText().toString().trim()));
                emergencyModel.setAllergy(getParameter(etAllergy.getText().toString().trim()));
                emergencyModel.setMedical_problems(getParameter(etMedicalProblems.getText().toString().trim()));
                updateUserInformation();
            });
        }

        bloodSpinner = rootView.findViewById(R.id.bloodSpinner);
        // Positions are mapped back to names through this list, which matches the adapter because
        // both come from the same array resource.
        final List<String> blood_list = Arrays.asList(getResources().getStringArray(R.array.blood_list));
        ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(getActivity(),
                R.layout.custom_spinner_item, getResources().getStringArray(R.array.blood_list));
        dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        bloodSpinner.setAdapter(dataAdapter);
        bloodSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> parentView, View selectedItemView, int position, long id) {
                // Position 0 is the no-value entry and is never written to the model, so choosing
                // it keeps the previous group until the save clears it.
                if (position != 0){
                    emergencyModel.setBlood_group(blood_list.get(position));
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parentView) {
            }

        });

        etRhesus = rootView.findViewById(R.id.etRhesus);
        etChronic = rootView.findViewById(R.id.etChronic);
        etAllergy = rootView.findViewById(R.id.etAllergy);
        etMedicalProblems = rootView.findViewById(R.id.etMedicalProblems);
        etFullName = rootView.findViewById(R.id.etFullName);
        etPhoneNumber = rootView.findViewById(R.id.etPhoneNumber);

        checkIfEmpty(etRhesus, emergencyModel.getBlood_rhesus());
        checkIfEmpty(etChronic, emergencyModel.getChronic_diseases());
        checkIfEmpty(etAllergy, emergencyModel.getAllergy());
        checkIfEmpty(etMedicalProblems, emergencyModel.getMedical_problems());
        Logger.e("emergency contact "+emergencyContact);
        if (emergencyContact != null){
            Logger.e("emerg: "+emergencyContact.getFull_name());
            Logger.e("emerg: "+emergencyContact.getPhone());
            checkIfEmpty(etFullName, emergencyContact.getFull_name());
            checkIfEmpty(etPhoneNumber, emergencyContact.getPhone());
            isContactAdded = true;
        }else{
            etFullName.setHint(getResources().getString(R.string.no_information_available_placeholder));
            etPhoneNumber.setHint(getResources().getString(R.string.no_information_available_placeholder));
            isContactAdded = false;
        }

        // In the else branch the text is empty, so the sign test fails and the field becomes "+".
        // A record with no rhesus therefore opens showing "+". A non-empty value is written back
        // unchanged.
        if (!TextUtils.isEmpty(etRhesus.getText())) {
            etRhesus.setText(emergencyModel.getBlood_rhesus());
        }else {
            String rhesus = etRhesus.getText().toString().trim();
            boolean isEmpty = !(rhesus.equalsIgnoreCase("+") || rhesus.equalsIgnoreCase("-"));
            if (isEmpty) {
                etRhesus.setText("+");
            }
        }

        // The stored group is searched from index 1, skipping the no-value entry. A group not
        // found in the list, such as the placeholder the fragment writes for a missing group,
        // leaves the spinner unchanged.
        if (emergencyModel.getBlood_group() != null){
            for (int i = 1; i < blood_list.size(); i++){
                if (emergencyModel.getBlood_group().equals(blood_list.get(i))){
                    bloodSpinner.setSelection(i);
                    break;
                }
            }
        }else{
            bloodSpinner.setSelection(0);
        }

        // The arrow listeners are attached last, after etRhesus has been found and given its
        // starting sign.
        RhesusWorker();

    }

    /**
     * Sends the edited record, using the family endpoint when a family slug exists. On success the
     * fragment redraws from the response body, and then the contact step runs.
     */
    private void updateUserInformation(){
        // Disabling the button prevents a second submit while the request is in flight. It is
        // re-enabled on failure and after any response.
        saveButton.setEnabled(false);
        Callback<EmergencyModel> callback = new Callback<EmergencyModel>() {
            @Override
            public void onResponse(Call<EmergencyModel> call, final Response<EmergencyModel> response) {
                // The contact object is updated before the status is checked, so even an error
                // response leaves the typed name and phone on the shared contact, with the
                // placeholder turned into null.
                if (emergencyContact != null){
                    emergencyContact.setFull_name(getParameter(etFullName.getText().toString().trim()));
                    emergencyContact.setPhone(getParameter(etPhoneNumber.getText().toString().trim()));
                }
                // For a 400, the whole "errors" object is shown as toast text. If the error body
                // cannot be parsed, the button is only enabled again. Other error statuses show the
                // code.
                if (response.code() == 400){
                    JSONObject jsonObject = null;
                    try {
                        jsonObject = new JSONObject(response.errorBody().string());
                        String firstError = jsonObject.getJSONObject("errors").toString();
                        Toast.makeText(getActivity(),firstError,Toast.LENGTH_SHORT).show();
                        saveButton.setEnabled(true);
                    } catch (Exception e) {
                        e.printStackTrace();
                        saveButton.setEnabled(true);
                    }

                }else if (response.isSuccessful()){
                    // The fragment receives the server's copy of the record. The contact passed
                    // along may be null, and then the fragment keeps its own.
                    emergencyFragment.updateInformation(response.body(), emergencyContact);
                    saveButton.setEnabled(true);
                    // Runs only after a successful record save, and it reads the text fields again
                    // rather than the contact object.
                    updateContactsIfExist();
                }else{
                    saveButton.setEnabled(true);
                    Util.showErrorMsg(rootView.getContext().getString(R.string.error_text) + response.code());
                }
            }

            @Override
            public void onFailure(Call<EmergencyModel> call, Throwable t) {
                saveButton.setEnabled(true);
            }
        };

        // Position 0 is the no-value entry, so the blood group is sent as null. The placeholder
        // set first is replaced right away.
        if (bloodSpinner.getSelectedItemPosition() == 0){
            emergencyModel.setBlood_group(getString(R.string.no_information_available_placeholder));
            emergencyModel.setBlood_group(null);
        }

        // A family slug selects that member's record; otherwise the record is addressed by the
        // bearer token alone.
        if (UserModel.getFamilySlug() != null){
            Controller.getApi().updateEmergency(UserModel.getBearer(), UserModel.getFamilySlug(), emergencyModel)
                    .enqueue(callback);
        }else {
            Controller.getApi().updateEmergency(UserModel.getBearer(), emergencyModel)
                    .enqueue(callback);
        }
    }

    /**
     * Saves the contact from the two text fields once the record has been saved. When both are
     * empty there is nothing to save, so the success message is shown and the dialog closes. When
     * exactly one is empty, an error is shown and the dialog stays open, and a retry sends the
     * record again before this runs.
     */
    private void updateContactsIfExist(){
        String full_name = etFullName.getText().toString().trim();
        String phone_number = etPhoneNumber.getText().toString().trim();
        if (TextUtils.isEmpty(full_name) && TextUtils.isEmpty(phone_number)){
            Logger.e("Contacts not updating... return");
            Util.showErrorMsg(rootView.getContext().getString(R.string.emergency_information_updated_text));
            // The dialog may have been closed while the record was saved.
            if (getDialog() != null) getDialog().cancel();
            return;
        }

        if (TextUtils.isEmpty(full_name) || TextUtils.isEmpty(phone_number)){
            Util.showErrorMsg(""+rootView.getContext().getString(R.string.fullname_and_phone_error_string_emergency));
            return;
        }

        // With no contact passed in, a new one is created; otherwise the existing one is updated
        // through its slug.
        boolean isCreate = emergencyContact == null;

        // A fresh object carries only the name and phone. The fragment later receives the response
        // body, not this object.
        EmergencyContact contact_tmp = new EmergencyContact();
        contact_tmp.setPhone(phone_number);
        contact_tmp.setFull_name(full_name);

        // Disabled again because the record callback re-enabled the button just before calling
        // this method.
        saveButton.setEnabled(false);
        Callback<EmergencyContact> callback = new Callback<EmergencyContact>() {
            @Override
            public void onResponse(Call<EmergencyContact> call, final Response<EmergencyContact> response) {

                // A saved contact closes the dialog and the fragment redraws from the body. On an
                // error status or a failure it stays open for a retry.
                if (!response.isSuccessful()) {
                    saveButton.setEnabled(true);
                    Util.showErrorMsg(rootView.getContext().getString(R.string.error_text) + response.code());
                    return;
                }
                Util.showErrorMsg(rootView.getContext().getString(R.string.emergency_information_updated_text));
                emergencyFragment.updateContacts(response.body());
                if (getDialog() != null) getDialog().cancel();
            }

            @Override
            public void onFailure(Call<EmergencyContact> call, Throwable t) {

                saveButton.setEnabled(true);
            }
        };

        if (isCreate) {
            // Without a family slug, contacts are addressed by the patient id, while the record
            // request then uses the bearer token alone.
            if (UserModel.getFamilySlug() != null) {
                Controller.getApi().createContact(UserModel.getBearer(),
                        UserModel.getFamilySlug(), contact_tmp)
                        .enqueue(callback);
            } else {
                Controller.getApi().createContact(UserModel.getBearer(),
                        UserModel.getPatientId(), contact_tmp)
                        .enqueue(callback);
            }
        }else{
            if (UserModel.getFamilySlug() != null){
                Controller.getApi().updateContact(UserModel.getBearer(), UserModel.getFamilySlug(),
                        emergencyContact.getSlug(), contact_tmp)
                        .enqueue(callback);
            }else{
                Controller.getApi().updateContact(UserModel.getBearer(), UserModel.getPatientId(),
                        emergencyContact.getSlug(), contact_tmp)
                        .enqueue(callback);
            }
        }
    }

    /**
     * Leaves the field empty with the placeholder as its hint for null, blank or the literal
     * "null" in any case, so "  " and "NULL" both end as an empty field. Any other text stays,
     * including the placeholder itself, which getParameter later turns back into null.
     */
    private void checkIfEmpty(TextView textView, String parameter){
        textView.setText(parameter);
        if (TextUtils.isEmpty(textView.getText().toString().trim()) ||
                parameter == null){
            textView.setHint(getResources().getString(R.string.no_information_available_placeholder));
            textView.setText("");
            return;
        }

        if (parameter != null && parameter.equalsIgnoreCase("null")){
            textView.setHint(getResources().getString(R.string.no_information_available_placeholder));
            textView.setText("");
        }

    }

    @Override
    public int getTheme() {
        return R.style.DialogTheme;
    }
}
