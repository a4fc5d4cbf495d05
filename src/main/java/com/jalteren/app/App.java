/*
 * Application subclass that runs first at process start. It publishes itself as a static context,
 * sets up analytics and LocalStorage, applies the stored locale, and shows or clears the launcher
 * badge from the stored notification count.
 */
package com.jalteren.app;

import android.app.Application;
import android.content.Context;

import com.jalteren.app.Utils.Constants;
import com.jalteren.app.Utils.LocalStorage;
import com.jalteren.app.Utils.LocaleManager;
import com.jalteren.app.Utils.Logger;
import com.google.firebase.analytics.FirebaseAnalytics;

import me.leolin.shortcutbadger.ShortcutBadger;

public class App extends Application {

    /**
     * Null until onCreate runs; adapters built with getContext depend on that order.
     */
    private static Context context;

    public static String APP_PACKAGE_NAME = "com.dmpp.app";
    public static boolean EMULATOR_MODE = false;
    private FirebaseAnalytics mFirebaseAnalytics;
    public App() {

    }

    public static Context getContext() {
        return context;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        App.context = this;

        mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);
        // LocalStorage is initialised before any read, since both the locale and the badge counter
        // come from it.
        LocalStorage.init();

        LocaleManager.changeLocale(getApplicationContext(), LocalStorage.getLocale());
        Logger.e("Load current locale : " + LocalStorage.getLocale());

        // Show or clear the launcher icon badge from the stored notification counter
        if (LocalStorage.getIntByKey(Constants.NOTIFICATIONS_COUNTER) == 0) {
            ShortcutBadger.removeCount(getContext());
        } else {
            int counter = LocalStorage.getIntByKey(Constants.NOTIFICATIONS_COUNTER);
            ShortcutBadger.applyCount(getContext(), counter);
        }

    }
}
