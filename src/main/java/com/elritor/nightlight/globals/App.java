/*
 * Application class that sets up storage, analytics, the user and the saved sounds at process
 * start, then observes the lifecycle of the whole process. When the app leaves the foreground, it
 * posts an ongoing notification that names the sound currently playing. When the app comes back,
 * it cancels that notification. Both calls use NOTIFICATION_ID, so the cancel matches the post.
 * Tapping the notification opens the splash screen in a fresh task.
 */
package com.elritor.nightlight.globals;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import androidx.core.app.NotificationCompat;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.OnLifecycleEvent;
import androidx.lifecycle.ProcessLifecycleOwner;
import androidx.multidex.MultiDexApplication;

import com.elritor.nightlight.R;
import com.elritor.nightlight.helpers.HAnalytics;
import com.elritor.nightlight.helpers.HSounds;
import com.elritor.nightlight.helpers.HUser;
import com.elritor.nightlight.helpers.sound.managers.MSoundPlayback;
import com.elritor.nightlight.ui.activities.ASplashscreen_;
import com.elritor.nightlight.utils.UMisc;
import com.elritor.nightlight.utils.persist.UPersistent;
import com.elritor.nightlight.ws.entities.ESound;

public class App extends MultiDexApplication implements LifecycleObserver
{
    /**
     * Fixed id that ties notify() in showNotification to cancel() in removeNotification.
     */
    public static final int NOTIFICATION_ID = 123123;

    @Override
    public void onCreate()
    {
        super.onCreate();

        // Initialize storage
        UPersistent.initialize(this);

        // Initialize Analytics
        HAnalytics.instance().initialize(this);

        // Initialize User Data
        try {HUser.instance().initialize();} catch (Exception e) {}

        // Initialize sounds from shared preferences
        HSounds.instance().initializeFromSharedPref(this);


        // Initialize lifecycle
        ProcessLifecycleOwner.get().getLifecycle().addObserver(this);
    }

    //---------------------------------------------------------------------------------------------
    // XXX - Lifecycle
    //---------------------------------------------------------------------------------------------
    @OnLifecycleEvent(Lifecycle.Event.ON_START)
    public void onMoveToForeground()
    {
        // App in foreground
        removeNotification();
    }
    /**
     * The process owner fires ON_STOP only once no activity remains started, so switching between
     * the app's own activities does not post the notification.
     */
    @OnLifecycleEvent(Lifecycle.Event.ON_STOP)
    public void onMoveToBackground()
    {
        // App in background
        showNotification();
    }

    //---------------------------------------------------------------------------------------------
    // XXX - Notification
    //---------------------------------------------------------------------------------------------
    private void showNotification()
    {
        // Any exception while building or posting is caught and printed, so a failure here does
        // not escape the lifecycle callback.
        try
        {
            // Get the sound
            final ESound sound = HSounds.instance().getSoundById(MSoundPlayback.instance().getCurPlayingSoundId());
            // No notification when the current playing id maps to no known sound.
            if (sound == null) return;

            // Nothing is playing - don't show
            if (MSoundPlayback.instance().isPaused()) return;

            // The channel is created before the builder refers to it by default_notification_id,
            // since newer Android releases need the channel to exist.
            UMisc.createNotificationChannel(this);

            // Ongoing and not auto-cancelled, so the user cannot swipe it away and tapping it
            // leaves it in place; removeNotification takes it down.
            final NotificationCompat.Builder notification = new NotificationCompat.Builder(this, getString(R.string.default_notification_id))
                    .setTicker(getString(R.string.app_name))
                    .setSmallIcon(R.drawable.ic_notification)
                    .setAutoCancel(false)
                    .setContentTitle(getString(R.string.app_name))
                    .setContentText("\"" + sound.description + "\"")
                    .setContentIntent(getClickPendingIntent())
                    .setOngoing(true);

            NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            // getSystemService may return null, and posting is then skipped.
            if (notificationManager != null)
            {
                notificationManager.notify(NOTIFICATION_ID, notification.build());
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();

            System.out.println("Failed to start notification: " + e.getMessage());
        }
    }
    private void removeNotification()
    {
        NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        if (notificationManager != null)
        {
            // Cancelling an id that has no notification posted does nothing, so each return to the
            // foreground can call this.
            notificationManager.cancel(NOTIFICATION_ID);
        }
    }
    private PendingIntent getClickPendingIntent()
    {
        final Intent intent = new Intent(this, ASplashscreen_.class);
        // NEW_TASK together with CLEAR_TASK starts the splash screen in a fresh task and clears
        // what the task held before.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);

        // Request code 0 and the same intent are used on every call.
        return PendingIntent.getActivity(this, 0, intent, 0);
    }

}
