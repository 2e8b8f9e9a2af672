/*
 * Checks two notifications: the ongoing one shown while a sound plays with its screen gone, and
 * the one built from a push message. The player is moved through its lifecycle by an
 * ActivityController. After stop, one second of fake time is pumped so work posted to the main
 * looper runs before the notification manager's shadow is read. Both notifications open the splash
 * when tapped.
 */
package com.elritor.nightlight;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.elritor.nightlight.globals.App;
import com.elritor.nightlight.helpers.HSounds;
import com.elritor.nightlight.push.MyFirebaseMessagingService_;
import com.elritor.nightlight.ui.activities.APlayer_;
import com.elritor.nightlight.ui.activities.ASplashscreen_;
import com.google.firebase.messaging.RemoteMessage;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J15 the background notification, J16 push messages. */
public class NotificationTest extends AppTest {

    private NotificationManager notifications() {
        return (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    @Test
    public void leavingWhileASoundPlaysShowsItAndComingBackRemovesIt() {
        ActivityController<APlayer_> player = Robolectric.buildActivity(APlayer_.class,
                new Intent(app, APlayer_.class).putExtra("sound", HSounds.instance().getSoundById(5))).setup();
        // Starts playback so a sound is playing when the screen is left.
        click(player.get(), R.id.btnPlayPause);

        player.pause().stop();
        Device.pump(1000);
        Notification shown = shadowOf(notifications()).getNotification(App.NOTIFICATION_ID);
        assertNotNull(shown);
        // The content text is the playing sound's title in double quotes.
        assertEquals("\"" + string(R.string.sound_twinkle) + "\"", shadowOf(shown).getContentText().toString());
        // The ongoing flag keeps the user from swiping the notification away while sound plays.
        assertTrue((shown.flags & Notification.FLAG_ONGOING_EVENT) != 0);
        assertEquals(ASplashscreen_.class.getName(), shadowOf(shown.contentIntent).getSavedIntent().getComponent().getClassName());

        // Bringing the player back to the front must remove the notification under the same id.
        player.start().resume();
        Device.pump(100);
        assertNull(shadowOf(notifications()).getNotification(App.NOTIFICATION_ID));
    }

    @Test
    public void leavingWithNothingPlayingShowsNothing() {
        ActivityController<APlayer_> player = Robolectric.buildActivity(APlayer_.class,
                new Intent(app, APlayer_.class).putExtra("sound", HSounds.instance().getSoundById(5))).setup();
        // Nothing was tapped, so nothing plays and no notification may appear.
        player.pause().stop();
        Device.pump(1000);
        assertNull(shadowOf(notifications()).getNotification(App.NOTIFICATION_ID));
    }

    @Test
    public void pushMessageBecomesANotificationThatOpensTheSplash() {
        MyFirebaseMessagingService_ service = Robolectric.setupService(MyFirebaseMessagingService_.class);
        service.onMessageReceived(new RemoteMessage(Map.of("message", "hello"),
                new RemoteMessage.Notification("New lullabies", "Three new lullabies tonight")));
        // The push notification is looked up under id 0, not App.NOTIFICATION_ID; its title and
        // text come from the RemoteMessage's notification part.
        Notification posted = shadowOf(notifications()).getNotification(0);
        assertEquals("New lullabies", shadowOf(posted).getContentTitle().toString());
        assertEquals("Three new lullabies tonight", shadowOf(posted).getContentText().toString());
        Intent opens = shadowOf(posted.contentIntent).getSavedIntent();
        assertEquals(ASplashscreen_.class.getName(), opens.getComponent().getClassName());
    }
}
