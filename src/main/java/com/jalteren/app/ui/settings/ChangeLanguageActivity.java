/*
 * The activity is also its own language listener: the list's click hands the row position to
 * onChanged, which maps it to a code through CODES. The local steps (store, then switch locale)
 * run at once, before the asynchronous server call. So the app language has already changed
 * whatever the request's outcome.
 */
package com.jalteren.app.ui.settings;

import android.content.Intent;
import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.jalteren.app.Api.Controller;
import com.jalteren.app.App;
import com.jalteren.app.Callbacks.OnLanguageChangeListener;
import com.jalteren.app.Models.ServerLang;
import com.jalteren.app.Models.UserModel;
import com.jalteren.app.R;
import com.jalteren.app.Utils.LocalStorage;
import com.jalteren.app.Utils.LocaleManager;
import com.jalteren.app.ui.BaseActivity;
import com.jalteren.app.ui.dashboard.DashboardActivity;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Lists the languages (R.array.languages, in the order of CODES); a pick is saved, applied and
 * sent to the server. Once the server has answered, the dashboard opens afresh in that language;
 * on a failure the screen only closes.
 */
public class ChangeLanguageActivity extends BaseActivity implements OnLanguageChangeListener {
    /**
     * Index i must match row i of R.array.languages. A row with no entry here, for example a third
     * language added only to the resource, makes onChanged throw ArrayIndexOutOfBoundsException.
     */
    private static final String[] CODES = {"fr", "en"};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.change_language_layout);
        ListView list = findViewById(R.id.languageList);
        list.setAdapter(ArrayAdapter.createFromResource(this, R.array.languages, android.R.layout.simple_list_item_1));
        // Only the row position is used; the row view and id are ignored.
        list.setOnItemClickListener((parent, row, position, id) -> onChanged(position));
    }

    @Override
    public void onChanged(int position) {
        String code = CODES[position];
        // Stored before being applied, and both before the request, so a failed request still
        // leaves the new language in use and remembered.
        LocalStorage.saveLocale(code);
        LocaleManager.changeCurrentLocale(App.getContext(), code);
        ServerLang lang = new ServerLang();
        lang.setLanguage(code);
        Controller.getApi().setLanguage(UserModel.getBearer(), lang).enqueue(new Callback<ServerLang>() {
            @Override
            public void onResponse(Call<ServerLang> call, Response<ServerLang> response) {
                // finishAffinity closes this task's activities, the running dashboard included, so
                // the dashboard started next is built afresh in the new locale. Any HTTP answer
                // lands here, error codes too; only transport failures reach onFailure.
                finishAffinity();
                startActivity(new Intent(ChangeLanguageActivity.this, DashboardActivity.class));
            }

            @Override
            public void onFailure(Call<ServerLang> call, Throwable t) {
                finish();
            }
        });
    }
}
