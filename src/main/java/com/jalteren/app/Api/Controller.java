/*
 * Keeps one cached ApiInterface in a static field and rebuilds it only when BASE_URL differs from
 * the address it was last built with. Code that reassigns BASE_URL therefore gets a client for the
 * new address on its next getApi call.
 */
package com.jalteren.app.Api;

import android.os.Handler;
import android.os.Looper;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Builds the REST client. BASE_URL is the backend's address; callbacks run on the main thread.
 */
public class Controller {
    public static String BASE_URL = "http://127.0.0.1:8080/";
    private static ApiInterface api;
    private static String apiUrl;

    public static ApiInterface getApi() {
        // apiUrl records the address the cached client was built for, so this comparison detects a
        // changed BASE_URL.
        if (api == null || !BASE_URL.equals(apiUrl)) {
            Handler mainHandler = new Handler(Looper.getMainLooper());
            api = new Retrofit.Builder()
                    .baseUrl(BASE_URL)
                    .addConverterFactory(GsonConverterFactory.create())
                    .callbackExecutor(mainHandler::post)
                    .build()
                    .create(ApiInterface.class);
            apiUrl = BASE_URL;
        }
        return api;
    }
}
