/*
 * Shows the signed-in user's family members in a list and lets the user switch between them. Once
 * the view exists it asks the server for the members using the stored bearer token. On a 200 reply
 * it flags each member as primary or secondary, binds them to the list and, for an empty reply,
 * reveals the no-members text. Tapping the user's own entry opens the default file screen. Tapping
 * anyone else stores that member in UserModel and returns to the information screen.
 */
package com.jalteren.app.ui.family;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.jalteren.app.Adapters.MembersAdapter;
import com.jalteren.app.Api.Controller;
import com.jalteren.app.Models.FamilyModel;
import com.jalteren.app.Models.UserModel;
import com.jalteren.app.R;
import com.jalteren.app.ui.dashboard.DashboardActivity;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class FamilyFragment extends Fragment {

    private View rootView;
    private Activity activity;
    private ListView memberList;
    private MembersAdapter membersAdapter;
    /**
     * Holds the last server reply and is shared by the adapter and the click listener, so list
     * positions index this list directly.
     */
    public List<FamilyModel> models;

    @Override
    public View onCreateView(
            LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState
    ) {
        rootView = inflater.inflate(R.layout.fragment_family, container, false);
        activity = getActivity();
        init();
        return rootView;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The request is sent only after onCreateView, because its callback writes to memberList
        // and rootView, which init and inflation set there.
        fetchData();
    }

    private void init() {
        memberList = rootView.findViewById(R.id.familyList);
    }

    private void fetchData() {
        Controller.getApi().getFamilyMembers(UserModel.getBearer()).enqueue(new Callback<List<FamilyModel>>() {
            @Override
            public void onResponse(Call<List<FamilyModel>> call, Response<List<FamilyModel>> response) {
                // Only a 200 reply changes the screen; other codes and onFailure leave the list
                // and the no-members text as they were.
                if (response.code() == 200) {
                    if (models == null) {
                        models = new ArrayList<>();
                    }
                    models = response.body();

                    // Flags are set before the adapter is built, so the adapter receives members
                    // that are already marked.
                    checkCurrentMembers();
                    membersAdapter = new MembersAdapter(activity, models);
                    memberList.setAdapter(membersAdapter);

                    memberList.setOnItemClickListener((adapterView, view, i, l) -> {
                        // An entry whose slug equals the patient id is the user's own record. Any
                        // other entry becomes the active family member before navigating.
                        if (models.get(i).getSlug().equals(UserModel.getPatientId())) {
                            ((DashboardActivity) activity).loadDefaultFileFragment();
                        } else {
                            UserModel.setFamilyModel(models.get(i));
                            ((DashboardActivity) activity).backToInformationFragmentFromFamily();
                        }
                    });
                    if (models.size() == 0) {
                        rootView.findViewById(R.id.no_members_text).setVisibility(View.VISIBLE);
                    }
                }
            }

            @Override
            public void onFailure(Call<List<FamilyModel>> call, Throwable t) {

            }
        });
    }

    /**
     * Marks each member from its type string, compared ignoring case, so "1_PRIMARY" also counts
     * as primary. A type that matches neither value leaves both flags unchanged. Every member must
     * have a non-null type, because equalsIgnoreCase is called on it.
     */
    private void checkCurrentMembers() {
        for (int i = 0; i < models.size(); i++) {
            if (models.get(i).getFamily_member_type().equalsIgnoreCase("2_secondary")) {
                models.get(i).setSecondary(true);
            }
            if (models.get(i).getFamily_member_type().equalsIgnoreCase("1_primary")) {
                models.get(i).setPrimary(true);
            }
        }

        for (int i = 0; i < models.size(); i++) {
            if (models.get(i).getSlug().equals(UserModel.getPatientId())) {
                break;
            }
        }
    }
}
