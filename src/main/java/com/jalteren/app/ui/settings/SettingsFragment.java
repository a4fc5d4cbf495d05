/*
 * Builds a two-row settings list whose click listener branches on the row position. The journal
 * path swaps the same ListView's adapter for the log entries once the server answers 200. The list
 * and loader fields are set in onViewCreated and read later inside the network callbacks, so
 * loadJournal depends on the view having been created first.
 */
package com.jalteren.app.ui.settings;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

import com.jalteren.app.Adapters.LogJournalAdapter;
import com.jalteren.app.Adapters.SettingsAdapter;
import com.jalteren.app.Api.Controller;
import com.jalteren.app.Models.LogModel;
import com.jalteren.app.Models.SettingsModel;
import com.jalteren.app.Models.UserModel;
import com.jalteren.app.R;

import java.util.ArrayList;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Settings rows: 0 opens the language screen, 1 shows the activity journal in the same list.
 */
public class SettingsFragment extends Fragment {
    private ListView list;
    private View loader;

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_settings, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        list = view.findViewById(R.id.settingsList);
        loader = view.findViewById(R.id.loader);
        ArrayList<SettingsModel> models = new ArrayList<>();
        models.add(new SettingsModel(getString(R.string.settings_language)));
        models.add(new SettingsModel(getString(R.string.settings_journal)));
        list.setAdapter(new SettingsAdapter(getActivity(), models));
        // Any position other than 0 loads the journal; with two rows that is only row 1.
        list.setOnItemClickListener((parent, row, position, id) -> {
            if (position == 0)
                startActivity(new Intent(getActivity(), ChangeLanguageActivity.class));
            else
                loadJournal();
        });
    }

    private void loadJournal() {
        // The loader stays visible until one of the two callbacks hides it, on success, error code
        // or failure alike.
        loader.setVisibility(View.VISIBLE);
        Controller.getApi().getLogs(UserModel.getBearer()).enqueue(new Callback<LogModel>() {
            @Override
            public void onResponse(Call<LogModel> call, Response<LogModel> response) {
                loader.setVisibility(View.GONE);
                // Any other code hides the loader and leaves the settings rows in place, with no
                // message.
                if (response.code() == 200) {
                    // Cleared before the new adapter goes in: otherwise a tap on log row 0 would
                    // still open the language screen, and any other log row would reload the
                    // journal.
                    list.setOnItemClickListener(null);
                    list.setAdapter(new LogJournalAdapter(getActivity(), response.body().getResults()));
                }
            }

            @Override
            public void onFailure(Call<LogModel> call, Throwable t) {
                loader.setVisibility(View.GONE);
            }
        });
    }
}
