/*
 * Static helpers over one private SharedPreferences file named after App.APP_PACKAGE_NAME, with
 * typed getters that fall back to fixed defaults ("fr", null, false, 0) and setters that write
 * through one shared editor. init must run before any other method, since editor and sp stay null
 * until then.
 */
package com.jalteren.app.Utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.jalteren.app.App;

public class LocalStorage {
    private static SharedPreferences.Editor editor;
    private static SharedPreferences sp;
    private static final String package_string= App.APP_PACKAGE_NAME;

    public static void init(){
        Context context = App.getContext();
        // Editor and reader open the same file, so a value put with apply() is visible to the
        // getters at once while the disk write finishes in the background.
        editor = context.getSharedPreferences(package_string, Context.MODE_PRIVATE).edit();
        sp = App.getContext().getSharedPreferences(package_string,Context.MODE_PRIVATE);
    }

    public static void saveLocale(String locale) {

        String localeKey = "current_locale";
        editor.putString(localeKey,locale).apply();
    }

    public static String getLocale() {
        String localeKey = "current_locale";

        return sp.getString(localeKey,"fr");
    }

    public static String getStringByKey(String key){
        return sp.getString(key,null);
    }

    public static void setStringByKey(String key, String value){
         editor.putString(key,value).apply();
    }

    public static void setBooleanByKey(String key, boolean value){
        editor.putBoolean(key,value).apply();
    }

    public static boolean getBooleanByKey(String key){
        return sp.getBoolean(key,false);
    }

    public static int getIntByKey(String key){
        return sp.getInt(key,0);
    }
    public static void setIntByKey(String key,int value){
        editor.putInt(key,value).apply();
    }

}
