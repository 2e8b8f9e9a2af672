/*
 * Turns each incoming push message into a system notification that opens the splash screen when
 * tapped. onMessageReceived logs the data field "message", builds a one-shot tap intent, fills the
 * title and text from the notification payload, makes sure the "Default" channel exists on Android
 * 8.0 and later, and then posts the notification.
 */
package com.elritor.nightlight.push;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import com.elritor.nightlight.R;
import com.elritor.nightlight.ui.activities.ASplashscreen_;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

public class MyFirebaseMessagingService extends FirebaseMessagingService {

    public MyFirebaseMessagingService() {
    }

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        super.onMessageReceived(remoteMessage);
        // This value only goes to the log; the notification shows the title and body of the
        // notification payload, not this field.
        String msg = remoteMessage.getData().get("message");

        Log.d("msg", "onMessageReceived: " + msg);

        Intent intent = new Intent(this, ASplashscreen_.class);
        // NEW_TASK is required to start an activity from a service context, and CLEAR_TASK drops
        // any existing task so the app starts fresh from the splash screen.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0 /* Request code */, intent,
                PendingIntent.FLAG_ONE_SHOT);

        NotificationCompat.Builder notificationBuilder =
                new NotificationCompat.Builder(this, "Default")
                        .setSmallIcon(R.drawable.ic_notification)
                        .setContentTitle(remoteMessage.getNotification() == null ? "" : remoteMessage.getNotification().getTitle())
                        .setContentText(remoteMessage.getNotification() == null ? "" : remoteMessage.getNotification().getBody())
                        .setAutoCancel(true)
                        .setContentIntent(pendingIntent);

        NotificationManager notificationManager =
                (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

        if (notificationManager != null) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                // On 8.0 and later, a notification posted to a channel that does not exist is not
                // shown; creating a channel whose id already exists leaves that channel as it is.
                NotificationChannel channel = new NotificationChannel("Default",
                        "Default channel",
                        NotificationManager.IMPORTANCE_DEFAULT);
                notificationManager.createNotificationChannel(channel);
            }

            // The id is always 0, so each new message replaces the previous notification instead
            // of adding another.
            notificationManager.notify(0, notificationBuilder.build());
        }
    }
}
