package com.jalteren.app.Utils;

import android.content.Context;
import android.content.res.Configuration;

import java.util.Locale;

/**
 * Applies a language code ("fr", "en") to a context's resources.
 */
public class LocaleManager {

    /**
     * Updates the given context's resources and returns a context made for the locale, for
     * attachBaseContext.
     */
    public static Context changeLocale(Context context, String language) {
        Locale locale = new Locale(language);
        Locale.setDefault(locale);
        Configuration config = new Configuration(context.getResources().getConfiguration());
        config.setLocale(locale);
        context.getResources().updateConfiguration(config, context.getResources().getDisplayMetrics());
        return context.createConfigurationContext(config);
    }

    public static void changeCurrentLocale(Context context, String language) {
        changeLocale(context, language);
    }
}
