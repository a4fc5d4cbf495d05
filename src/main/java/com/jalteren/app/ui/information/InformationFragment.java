/*
 * Shows the profile of the account owner or of a selected family member as a list of labelled
 * rows. onViewCreated picks the source: with no family slug it fetches the profile from the API
 * behind a loader; otherwise it converts the stored family model into a ProfileResponse through
 * Gson. Either way, fillInfo writes each field through checkIfEmpty, which hides a row whose value
 * is blank. For the owner, it also passes the full name to DashboardActivity.setUserName.
 * initViews runs in onCreateView, so the loader and TextView fields are set before onViewCreated
 * uses them.
 */
package com.jalteren.app.ui.information;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.jalteren.app.Api.Controller;
import com.jalteren.app.Models.ProfileResponse;
import com.jalteren.app.Models.UserModel;
import com.jalteren.app.R;
import com.jalteren.app.ui.dashboard.DashboardActivity;
import com.google.gson.Gson;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class InformationFragment extends Fragment {

    private Activity activity;
    private View rootView;
    private TextView
            info_full_name,
            info_email,
            info_phone,
            info_cin,
            info_ipp,
            info_birthday,
            info_gender,
            info_city,
            info_address,
            info_family_status,
            third_party_payment_type,
            third_party_payment_number;

    private ProgressBar loader;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        rootView = inflater.inflate(R.layout.fragment_information, container, false);
        activity = getActivity();

        initViews();
        return rootView;
    }

    private void initViews() {
        loader = rootView.findViewById(R.id.loader);
        info_full_name = rootView.findViewById(R.id.info_full_name);
        info_email = rootView.findViewById(R.id.info_email);
        info_phone = rootView.findViewById(R.id.info_phone);
        info_cin = rootView.findViewById(R.id.info_cin);
        info_ipp = rootView.findViewById(R.id.info_ipp);
        info_birthday = rootView.findViewById(R.id.info_birthday);
        info_gender = rootView.findViewById(R.id.info_gender);
        info_city = rootView.findViewById(R.id.info_city);
        info_address = rootView.findViewById(R.id.info_address);
        info_family_status = rootView.findViewById(R.id.info_family_status);
        third_party_payment_type = rootView.findViewById(R.id.third_party_payment_type);
        third_party_payment_number = rootView.findViewById(R.id.third_party_payment_number);
    }

    private void fillInfo(ProfileResponse profile) {
        checkIfEmpty(info_full_name, profile.getFull_name());
        checkIfEmpty(info_email, profile.getEmail());
        checkIfEmpty(info_phone, profile.getPhone());
        checkIfEmpty(info_cin, profile.getCin());
        checkIfEmpty(info_ipp, profile.getIpp());
        checkIfEmpty(info_birthday, profile.getBirthday());
        checkIfEmpty(info_gender, profile.getGender());
        checkIfEmpty(info_city, profile.getCity());
        checkIfEmpty(info_address, profile.getAddress());
        checkIfEmpty(info_family_status, profile.getFamily_status());
        // The value is turned into a String only when present, so a missing one hides its row.
        checkIfEmpty(third_party_payment_type, profile.getThird_party_payment_type() == null ? null : profile.getThird_party_payment_type() + "");
        checkIfEmpty(third_party_payment_number,  profile.getThird_party_payment_number());
        // Only the owner's own profile updates the activity; the cast requires the host to be a
        // DashboardActivity.
        if (UserModel.getFamilySlug() == null) {
            ((DashboardActivity) activity).setUserName(profile.getFull_name());
        }
    }

    // Sets the text and hides the enclosing row when it is blank
    private void checkIfEmpty(TextView textView, String text) {

        // setText(null) shows an empty string, so a null value is treated as blank too.
        textView.setText(text);

        // Text is trimmed first, so a value like "  " also hides the row. A hidden row is never
        // shown again, which holds because each view is filled once.
        if (TextUtils.isEmpty(textView.getText().toString().trim())) {
            // Each TextView's direct parent must be a LinearLayout, since that parent is the row
            // that gets hidden.
            LinearLayout linearLayout = (LinearLayout) textView.getParent();
            linearLayout.setVisibility(View.GONE);
        }
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        if (UserModel.getFamilySlug() == null) {
            getProfileInformation();
        } else {
            populateFromModel();
        }
    }

    private void populateFromModel() {
        // The family model is serialised and then parsed as a ProfileResponse. Fields whose JSON
        // names match carry over; the rest stay null, so their rows are hidden.
        String json = new Gson().toJson(UserModel.getFamilyModel());
        ProfileResponse response = new Gson().fromJson(json, ProfileResponse.class);
        fillInfo(response);
    }

    private void getProfileInformation() {
        showLoader();
        Controller.getApi().getProfile(UserModel.getBearer()).enqueue(new Callback<ProfileResponse>() {
            @Override
            public void onResponse(Call<ProfileResponse> call, Response<ProfileResponse> response) {
                // The loader is hidden for any status. A non-200 reply leaves every row with the
                // layout's own text.
                hideLoader();
                if (response.code() == 200) {
                    fillInfo(response.body());
                }
            }

            @Override
            public void onFailure(Call<ProfileResponse> call, Throwable t) {
                // A network failure only hides the loader and shows no message.
                hideLoader();
            }
        });
    }

    private void showLoader() {
        loader.setVisibility(View.VISIBLE);
    }

    private void hideLoader() {
        loader.setVisibility(View.GONE);
    }

}
