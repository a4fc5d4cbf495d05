/*
 * Receives Firebase Cloud Messaging callbacks: an incoming message with a notification payload is
 * shown as a system notification, and a rotated token is posted to the backend. Showing a
 * notification also raises a persisted unread counter, applies it to the launcher badge and sends
 * a local broadcast on Constants.RECEIVER_FOR_NOTIFICATIONS so a registered in-app receiver can
 * react. Token upload uses the bearer string from UserModel, so it carries whatever session token
 * is set when the callback runs.
 */
package com.jalteren.app.FirebaseMessages;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.util.Log;

import androidx.core.app.NotificationCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.jalteren.app.Api.Controller;
import com.jalteren.app.App;
import com.jalteren.app.Models.UserModel;
import com.jalteren.app.R;
import com.jalteren.app.Utils.Constants;
import com.jalteren.app.Utils.LocalStorage;
import com.jalteren.app.Utils.Logger;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import me.leolin.shortcutbadger.ShortcutBadger;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class FCMService extends FirebaseMessagingService {
    private static final String TAG = "MyFirebaseMsgService";

    /**
     * Called when message is received.
     *
     * @param remoteMessage Object representing the message received from Firebase Cloud Messaging.
     */
    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {

        Logger.e("#######################-FCM-#############################");

        Log.d(TAG, "From: " + remoteMessage.getFrom());

        try {
            // The data payload is only logged; the try keeps a failure while logging from stopping
            // the notification path below.
            Logger.e("-->Data : " + remoteMessage.getData().toString());

        } catch (Exception e) {
            e.printStackTrace();
        }

        // Messages without a notification part end here, with no visible notification, counter
        // change or broadcast.
        if (remoteMessage.getNotification() == null)
            return;
        else {
            Logger.e(remoteMessage.getNotification().getBody());
            sendNotification(remoteMessage.getNotification().getBody());

        }


    }

    @Override
    public void onNewToken(String token) {
        Log.d(TAG, "Refreshed token: " + token);

        // Token rotation passes through here; the initial registration with the backend is done by
        // FirebaseWorker, and this one registers the new token the same way.
        sendRegistrationToServer(token);
    }

    /**
     * Sends the token with the default type "FCM"; both callbacks are empty, so a failed or
     * rejected upload is dropped silently and not retried.
     */
    private void sendRegistrationToServer(String token) {
        FCMRegistrationModel model = new FCMRegistrationModel();
        model.setRegistration_id(token);
        Controller.getApi().fcmRegistration(UserModel.getBearer(), model).enqueue(new Callback<FCMRegistrationModel>() {
            @Override
            public void onResponse(Call<FCMRegistrationModel> call, Response<FCMRegistrationModel> response) {

            }

            @Override
            public void onFailure(Call<FCMRegistrationModel> call, Throwable t) {

            }
        });
    }


    private void sendNotification(String messageBody) {

        // A tap opens the app as its launcher icon does.
        Intent intent = getPackageManager().getLaunchIntentForPackage(getPackageName());
        // Request code 0 is shared by every notification, and FLAG_ONE_SHOT lets this intent fire
        // only once.
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0 /* Request code */, intent,
                PendingIntent.FLAG_ONE_SHOT);

        String chanelId = getString(R.string.default_notification_channel);
        Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);

        NotificationCompat.Builder notificationBuilder =
                new NotificationCompat.Builder(this, chanelId)
                        .setSmallIcon(R.drawable.notifications_icon)
                        .setContentTitle(getString(R.string.new_message_title))
                        .setContentText(messageBody)
                        .setAutoCancel(true)
                        .setSound(defaultSoundUri)
                        .setContentIntent(pendingIntent);

        NotificationManager notificationManager =
                (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

        // Since android Oreo notification channel is needed.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Creating a channel whose ID already exists keeps the existing channel and its user
            // settings, so repeating this for every message does not reset them.
            NotificationChannel channel = new NotificationChannel(chanelId,
                    "Channel human readable title",
                    NotificationManager.IMPORTANCE_DEFAULT);
            notificationManager.createNotificationChannel(channel);
        }

        // A missing key reads as 0, so the first notification stores 1; for example a stored 4
        // becomes 5, is saved, and the badge shows 5.
        Integer counter = LocalStorage.getIntByKey(Constants.NOTIFICATIONS_COUNTER);
        Logger.e("COUNTER BEFORE " + counter);
        counter++;
        Logger.e("COUNTER AFTER " + counter);
        LocalStorage.setIntByKey(Constants.NOTIFICATIONS_COUNTER, counter);
        ShortcutBadger.applyCount(App.getContext(), counter);



        // Sent before notify, and the intent carries only the action with no extras.
        Intent finish = new Intent(Constants.RECEIVER_FOR_NOTIFICATIONS);
        LocalBroadcastManager broadcastManager = LocalBroadcastManager.getInstance(this);
        broadcastManager.sendBroadcast(finish);

        // With the fixed ID 0, each new notification replaces the previous one in the shade while
        // the badge counter keeps counting up.
        notificationManager.notify(0 /* ID of notification */, notificationBuilder.build());
    }
}
