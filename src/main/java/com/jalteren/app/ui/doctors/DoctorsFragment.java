/*
 * Shows the user's favorite doctors in a ListView and acts as the OnDoctorUpdated listener for
 * rows changed by the dialogs. When the view is created it installs an empty adapter; fetchData
 * then loads the specialities first and the doctors only after that, so an adapter built with real
 * doctors also has the speciality list. onUpdated and onDelete change the current models list in
 * place and refresh the adapter, while update reloads the whole list from the server.
 */
package com.jalteren.app.ui.doctors;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.ProgressBar;

import androidx.fragment.app.Fragment;

import com.jalteren.app.Adapters.DoctorsAdapter;
import com.jalteren.app.Api.Controller;
import com.jalteren.app.Callbacks.OnDoctorUpdated;
import com.jalteren.app.Models.DoctorModel;
import com.jalteren.app.Models.Speciality;
import com.jalteren.app.Models.UserModel;
import com.jalteren.app.R;
import com.jalteren.app.Utils.Logger;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class DoctorsFragment extends Fragment implements OnDoctorUpdated {

    private View rootView;
    private Activity activity;
    private ProgressBar progressBar;
    private ListView listView;
    /**
     * Replaced by each successful doctors response; edits coming back from the dialogs act on
     * whichever list is current.
     */
    private List<DoctorModel.Result> models;
    private List<Speciality.Result> specialities;
    private DoctorsAdapter adapter;
    private OnDoctorUpdated callback;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.doctors_fragment, container, false);
        activity = getActivity();
        progressBar = rootView.findViewById(R.id.loader);


        return rootView;
    }

    private void showLoader(boolean visible) {
        if(visible) {
            progressBar.setVisibility(View.VISIBLE);
        }else {
            progressBar.setVisibility(View.GONE);
        }
    }

    private void init() {
        models = new ArrayList<>();
        listView = rootView.findViewById(R.id.doctorList);
        // Specialities are still null here, so this adapter only shows an empty list until the
        // requests finish.
        adapter = new DoctorsAdapter(activity, models, specialities, this, this);
        listView.setAdapter(adapter);
    }
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        init();
        fetchData();
    }

    public void update() {
        getDoctorsList();
    }

    private void fetchData() {
        showLoader(true);
        Controller.getApi().getSpecialities(UserModel.getBearer()).enqueue(new Callback<Speciality>() {
            @Override
            public void onResponse(Call<Speciality> call, Response<Speciality> response) {
                // The loader is hidden and then shown again around the chained doctors request, so
                // on success it stays up through both calls.
                showLoader(false);
                if (response.code() == 200) {
                    specialities = response.body().getResults();
                    showLoader(true);
                    Logger.e("call doctors");
                    getDoctorsList();


                }
                // Any other status leaves the doctors unloaded and the loader hidden.
                Logger.e("response : " + response.code());
            }

            @Override
            public void onFailure(Call<Speciality> call, Throwable t) {
                showLoader(false);

            }
        });
    }

    /**
     * Passes the stored specialities, which are still null if fetchData has not yet succeeded.
     */
    private void getDoctorsList() {

        Controller.getApi().getDoctors(UserModel.getBearer()).enqueue(new Callback<DoctorModel>() {
            @Override
            public void onResponse(Call<DoctorModel> call, Response<DoctorModel> response) {
                showLoader(false);
                if(response.code() == 200) {
                    models = response.body().getResults();

                    Logger.e("adapter update");
                    // Builds a fresh adapter instead of notifying the old one, because models now
                    // points to a new list.
                    adapter = new DoctorsAdapter(activity, models, specialities, DoctorsFragment.this, DoctorsFragment.this);
                    listView.setAdapter(adapter);
                }
            }

            @Override
            public void onFailure(Call<DoctorModel> call, Throwable t) {
                showLoader(false);
            }
        });
    }

    @Override
    public void onUpdated(DoctorModel.Result model, int position ) {
        // Position -1 comes from the add dialog, which has no row to replace; a new doctor appears
        // only after a reload through update.
        if(position != -1) {
           this.models.set(position, model);
           adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onDelete(int position) {
        // Removes by index, so the position must match the current models list.
        if(position != -1) {
            this.models.remove(position);
            adapter.notifyDataSetChanged();
        }
    }
}
