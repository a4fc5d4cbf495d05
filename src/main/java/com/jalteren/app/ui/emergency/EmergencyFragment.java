/*
 * Shows the emergency medical record and the first emergency contact, and opens
 * EditEmergencyDialog to change them. When the view is created, the contacts and the record are
 * requested in parallel, against the family member's endpoints when a family slug exists. A
 * missing record (404) is created empty on the server and then shown. The dialog receives this
 * fragment's model and contact objects and reports saved results back through updateInformation
 * and updateContacts.
 */
package com.jalteren.app.ui.emergency;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.jalteren.app.Api.Controller;
import com.jalteren.app.Models.EmergencyContact;
import com.jalteren.app.Models.EmergencyModel;
import com.jalteren.app.Models.UserModel;
import com.jalteren.app.R;

import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class EmergencyFragment extends Fragment {
    private View rootView;
    private EmergencyModel emergencyModel;
    private EmergencyContact emergencyContact;
    private EditEmergencyDialog editEmergencyDialog;
    public void callDialog() {
        // The current objects are shared, not copied, so the dialog's edits act on them directly.
        // If the record has not loaded yet, the model is null and the dialog dismisses itself in
        // onCreate.
        editEmergencyDialog = new EditEmergencyDialog(this, emergencyModel, emergencyContact);
        editEmergencyDialog.show(this.getChildFragmentManager(), "emergency_tag");
    }

    @Override
    public View onCreateView(
        LayoutInflater inflater, ViewGroup container,
        Bundle savedInstanceState
    ) {
        rootView = inflater.inflate(R.layout.fragment_emergency, container, false);
        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Loading runs on every view creation, so the screen always starts from the server's data.
        fetchAll();
    }

    /**
     * The two requests answer in either order. populateData shows the contact only when
     * fetchContacts has already set it, and populateContact fills it in otherwise.
     */
    public void fetchAll(){
        fetchContacts();
        if (UserModel.getFamilySlug() != null){
            fetchFamilyData();
        }else{
            fetchUserData();
        }
    }

    /**
     * A null contact keeps the one already held, so a record save without a contact does not clear
     * the contact on screen.
     */
    public void updateInformation(EmergencyModel emergencyModel, EmergencyContact emergencyContact){
        this.emergencyModel = emergencyModel;
        if (emergencyContact != null){
            this.emergencyContact = emergencyContact;
        }
        populateData();
    }

    public void updateContacts(EmergencyContact emrg){
        populateContact(emrg);
    }

    private void fetchContacts(){
        Callback<List<EmergencyContact>> callback = new Callback<List<EmergencyContact>>() {
            @Override
            public void onResponse(Call<List<EmergencyContact>> call, final Response<List<EmergencyContact>> response) {
                // A null body, as on an error status, keeps the previous contact but still redraws
                // it. An empty list clears the contact, and with several contacts only the first
                // is used.
                List<EmergencyContact> list = response.body();
                if (list != null){
                    if (list.size()>0){
                        emergencyContact = list.get(0);
                    }else{
                        emergencyContact = null;
                    }
                }
                populateContact(emergencyContact);
            }

            @Override
            public void onFailure(Call<List<EmergencyContact>> call, Throwable t) {

            }
        };

        if (UserModel.getFamilySlug() != null){
            Controller.getApi().getContacts(UserModel.getBearer(), UserModel.getFamilySlug())
                    .enqueue(callback);
        }else{
            Controller.getApi().getContacts(UserModel.getBearer(), UserModel.getPatientId())
                    .enqueue(callback);
        }
    }

    private void populateContact(EmergencyContact emrg){
        this.emergencyContact = emrg;
        // An answer that comes after the screen was left only keeps the data.
        if (!isAdded()) return;
        TextView etContact = rootView.findViewById(R.id.etContact);
        if (emrg != null){
            etContact.setText(emrg.getFull_name()+"  "+emrg.getPhone());
        }else{
            etContact.setText(getResources().getString(R.string.no_information_available_placeholder));
        }
    }

    private void fetchUserData(){
        Controller.getApi().getEmergency(UserModel.getBearer()).enqueue(new Callback<EmergencyModel>() {
            @Override
            public void onResponse(Call<EmergencyModel> call, final Response<EmergencyModel> response) {

                // A 404 means no record exists yet, so an empty one is created and shown once the
                // server answers 201. Meanwhile the field already holds the blank model, so a
                // dialog opened in that gap edits that object. Any other status, and any failure,
                // leaves the screen unchanged.
                if (response.code() == 404){
                    emergencyModel = new EmergencyModel();
                    Controller.getApi().createMedicalDocuments(UserModel.getBearer(), emergencyModel)
                            .enqueue(new Callback<EmergencyModel>() {
                        @Override
                        public void onResponse(Call<EmergencyModel> call, final Response<EmergencyModel> response) {
                            if (response.code() == 201){
                                emergencyModel = response.body();
                                populateData();
                            }
                        }

                        @Override
                        public void onFailure(Call<EmergencyModel> call, Throwable t) {

                        }
                    });
                }

                if (response.code() == 200) {
                    emergencyModel = response.body();
                    populateData();
                }
            }

            @Override
            public void onFailure(Call<EmergencyModel> call, Throwable t) {

            }
        });
    }

    /**
     * Same flow as fetchUserData, but the get and create requests are addressed to the family
     * member identified by the slug.
     */
    private void fetchFamilyData(){
        Controller.getApi().getEmergency(UserModel.getBearer(), UserModel.getFamilySlug())
                .enqueue(new Callback<EmergencyModel>() {
                    @Override
                    public void onResponse(Call<EmergencyModel> call, final Response<EmergencyModel> response) {

                        if (response.code() == 404){
                            emergencyModel = new EmergencyModel();
                            Controller.getApi().createMedicalDocuments(UserModel.getBearer(),
                                    UserModel.getFamilySlug(), emergencyModel)
                                    .enqueue(new Callback<EmergencyModel>() {
                                        @Override
                                        public void onResponse(Call<EmergencyModel> call, final Response<EmergencyModel> response) {
                                            if (response.code() == 201){
                                                emergencyModel = response.body();
                                                populateData();
                                            }
                                        }

                                        @Override
                                        public void onFailure(Call<EmergencyModel> call, Throwable t) {

                                        }
                                    });
                        }

                        if (response.code() == 200) {
                            emergencyModel = response.body();
                            populateData();
                        }
                    }

                    @Override
                    public void onFailure(Call<EmergencyModel> call, Throwable t) {

                    }
                });
    }

    private void populateData(){
        // An answer that comes after the screen was left only keeps the data.
        if (!isAdded()) return;
        TextView etBloodGroup = rootView.findViewById(R.id.etBloodGroup);
        TextView etChronic = rootView.findViewById(R.id.etChronic);
        TextView etAllergy = rootView.findViewById(R.id.etAllergy);
        TextView etMedicalProblems = rootView.findViewById(R.id.etMedicalProblems);
        TextView etContact = rootView.findViewById(R.id.etContact);

        // The nulls are replaced on the model itself, not only on screen. Because the dialog
        // shares this object, it sees the placeholder and its getParameter turns it back into null
        // on save.
        if (emergencyModel.getBlood_group() == null){
            emergencyModel.setBlood_group(getResources().getString(R.string.no_information_available_placeholder));
        }
        if (emergencyModel.getBlood_rhesus() == null){
            emergencyModel.setBlood_rhesus(getResources().getString(R.string.no_information_available_placeholder));
        }

        // Group and rhesus share one view, for example "A / +", and a missing part shows as the
        // placeholder on its side of the slash.
        checkIfEmpty(etBloodGroup, emergencyModel.getBlood_group()+" / "+emergencyModel.getBlood_rhesus());
        checkIfEmpty(etChronic, emergencyModel.getChronic_diseases());
        checkIfEmpty(etAllergy, emergencyModel.getAllergy());
        checkIfEmpty(etMedicalProblems, emergencyModel.getMedical_problems());

        // Without a contact, the field keeps whatever populateContact last set.
        if (emergencyContact != null){
            etContact.setText(emergencyContact.getFull_name()+" "+emergencyContact.getPhone());
        }
    }

    /**
     * Unlike the dialog's version, this puts the placeholder in as visible text. It covers null,
     * blank and the exact string "null / null" in any case, which is what the combined blood line
     * reads when both parts are the literal "null".
     */
    private void checkIfEmpty(TextView textView, String parameter){
        textView.setText(parameter);
        if (TextUtils.isEmpty(textView.getText().toString().trim()) ||
                parameter == null){
            textView.setText(getResources().getString(R.string.no_information_available_placeholder));
        }
        if (parameter != null && parameter.equalsIgnoreCase("null / null")) {
            textView.setText(getResources().getString(R.string.no_information_available_placeholder));
        }
        if (parameter == null) {
            textView.setText(getResources().getString(R.string.no_information_available_placeholder));
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }
}
