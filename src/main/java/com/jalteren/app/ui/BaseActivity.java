/*
 * Every activity that extends this class has its base context replaced, before onCreate, by one
 * built from LocalStorage.getLocale(). Its resources therefore load in that language.
 */
package com.jalteren.app.ui;

import android.content.Context;

import androidx.appcompat.app.AppCompatActivity;

import com.jalteren.app.Utils.LocalStorage;
import com.jalteren.app.Utils.LocaleManager;

/**
 * An activity shown in the saved language.
 */
public class BaseActivity extends AppCompatActivity {

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(LocaleManager.changeLocale(base, LocalStorage.getLocale()));
    }
}
