/*
 * Lists the members handed to the constructor through SelectMembersAdapter. Tapping a row passes
 * that member's slug to the hosting activity's yakada_btn_worker and closes the dialog. The host
 * must be a DashboardActivity, because otherwise the cast of getActivity() throws
 * ClassCastException.
 */
package com.jalteren.app.ui.family;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import androidx.annotation.NonNull;
import androidx.fragment.app.DialogFragment;

import com.jalteren.app.Adapters.SelectMembersAdapter;
import com.jalteren.app.Models.FamilyModel;
import com.jalteren.app.R;
import com.jalteren.app.ui.dashboard.DashboardActivity;

import java.util.List;

/**
 * Lists the family members; the one picked gets its partner link asked for.
 */
public class SelectMemberDialog extends DialogFragment {
    private List<FamilyModel> models;

    public SelectMemberDialog(List<FamilyModel> models) {
        this.models = models;
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.select_member_dialog, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ListView list = view.findViewById(R.id.membersList);
        list.setAdapter(new SelectMembersAdapter(getActivity(), models));
        list.setOnItemClickListener((parent, row, position, id) -> {
            ((DashboardActivity) getActivity()).yakada_btn_worker(models.get(position).getSlug());
            dismiss();
        });
    }
}
