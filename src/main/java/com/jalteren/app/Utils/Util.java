/*
 * Static helpers used across screens. The tag and third-party type lists are fetched through
 * Controller.getApi with the user's bearer token, and they stay in static fields shared by all
 * callers until the next successful load; getTags returns null until loadTags gets a 200 reply.
 * The other helpers format server dates, check emails, show a toast, size a ListView to its rows
 * and read a file into Base64 for uploads.
 */
package com.jalteren.app.Utils;

import android.util.Base64;
import android.util.Patterns;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.Toast;

import com.jalteren.app.Api.Controller;
import com.jalteren.app.App;
import com.jalteren.app.Callbacks.OnDone;
import com.jalteren.app.Models.TagsModel;
import com.jalteren.app.Models.ThirdModel;
import com.jalteren.app.Models.UserModel;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Shared helpers and the lists loaded once for the session (tags, third-party payment types).
 */
public class Util {
    private static List<TagsModel.Result> tags;
    private static List<ThirdModel> thirdTypes;

    public static List<TagsModel.Result> getTags() {
        return tags;
    }

    /**
     * Loads the tags, then runs onDone once the server has answered; a failed request leaves the
     * last loaded tags and doesn't run it.
     */
    public static void loadTags(OnDone onDone) {
        Controller.getApi().getTags(UserModel.getBearer()).enqueue(new Callback<TagsModel>() {
            @Override
            public void onResponse(Call<TagsModel> call, Response<TagsModel> response) {
                // Only a 200 reply replaces the list. With any other code the previous tags stay
                // in place, yet onDone still runs after it, so the caller carries on with whatever
                // tags were there before.
                if (response.code() == 200)
                    tags = response.body().getResults();
                onDone.onDone();
            }

            @Override
            public void onFailure(Call<TagsModel> call, Throwable t) {
                Logger.e("tags: " + t.getMessage());
            }
        });
    }

    /**
     * Same as loadTags, for the third-party payment types.
     */
    public static void loadThirdType(OnDone onDone) {
        Controller.getApi().getThirdPayments(UserModel.getBearer()).enqueue(new Callback<List<ThirdModel>>() {
            @Override
            public void onResponse(Call<List<ThirdModel>> call, Response<List<ThirdModel>> response) {
                // As in loadTags, a non-200 reply keeps the previous thirdTypes and still calls
                // onDone.
                if (response.code() == 200)
                    thirdTypes = response.body();
                onDone.onDone();
            }

            @Override
            public void onFailure(Call<List<ThirdModel>> call, Throwable t) {
                Logger.e("third-party types: " + t.getMessage());
            }
        });
    }

    /**
     * "2026-12-01T10:20:30Z" gives "01/12/2026 10:20"; text it can't read comes back unchanged.
     */
    public static String convertToHummanDate(String date) {
        try {
            // parse reads only up to the seconds, so a fractional part or a trailing zone letter
            // does not make it fail. The Z check below is what gives that letter its meaning.
            SimpleDateFormat server = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.US);
            // A time ending in Z is in UTC; it is shown in the phone's zone.
            if (date.endsWith("Z"))
                server.setTimeZone(TimeZone.getTimeZone("UTC"));
            // The output pattern drops the seconds. The formatter uses the default time zone,
            // which is the phone's.
            return new SimpleDateFormat("dd/MM/yyyy HH:mm", Locale.US).format(server.parse(date));
        } catch (Exception e) {
            // A null date throws in endsWith and is caught here, so null comes back as null.
            return date;
        }
    }

    public static boolean isEmailValid(String email) {
        // The pattern must match the whole string, so leading or trailing spaces give false, and a
        // null email throws.
        return Patterns.EMAIL_ADDRESS.matcher(email).matches();
    }

    public static void showErrorMsg(String message) {
        Toast.makeText(App.getContext(), message, Toast.LENGTH_SHORT).show();
    }

    /**
     * Gives a list inside a scrolling page the height of all its rows.
     */
    public static void setListViewHeightBasedOnChildren(ListView listView) {
        ListAdapter adapter = listView.getAdapter();
        if (adapter == null) return;
        int height = 0;
        for (int i = 0; i < adapter.getCount(); i++) {
            // Each row is built anew through the adapter with no view to reuse, then measured with
            // an unspecified height, so its measured height is what its content asks for.
            View item = adapter.getView(i, null, listView);
            item.measure(View.MeasureSpec.makeMeasureSpec(listView.getWidth(), View.MeasureSpec.UNSPECIFIED),
                    View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
            height += item.getMeasuredHeight();
        }
        ViewGroup.LayoutParams params = listView.getLayoutParams();
        // Dividers sit only between rows. Three rows of 100 px with 2 px dividers give 300 + 2 × 2
        // = 304, and an empty adapter gives 0.
        params.height = height + listView.getDividerHeight() * Math.max(0, adapter.getCount() - 1);
        // Setting the params again is what requests a new layout with the fixed height.
        listView.setLayoutParams(params);
    }

    public static String getFileBase64(File file) {
        try (InputStream in = new FileInputStream(file)) {
            // The array is sized from file.length() cast to int, so the whole file must fit in one
            // array. A missing file makes the FileInputStream throw first, and null is returned.
            byte[] bytes = new byte[(int) file.length()];
            int offset = 0;
            while (offset < bytes.length) {
                // read may return fewer bytes than asked for, so the loop keeps filling from
                // offset until the array is full or the stream ends.
                int read = in.read(bytes, offset, bytes.length - offset);
                if (read < 0) break;
                offset += read;
            }
            // NO_WRAP keeps the whole encoding on one line, so the data string contains no line
            // breaks.
            return Base64.encodeToString(bytes, Base64.NO_WRAP);
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * A photo as the upload's data string.
     */
    public static String convertToBase64(File file) {
        return "data:image/jpeg;base64," + getFileBase64(file);
    }
}
