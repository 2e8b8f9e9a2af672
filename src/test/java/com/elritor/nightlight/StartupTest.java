/*
 * Starts the app from its launcher intent through ASplashscreen_ and checks where the splash
 * leads: on to home with the store details loaded, with a session refreshed or ended, or to an
 * update panel. Tests that give the server other settings through Device.restartWs set
 * usedOtherServer first, and the @After method then restarts the server with no settings, so later
 * tests get the default one.
 */
package com.elritor.nightlight;

import android.content.Intent;
import android.view.View;

import com.elritor.nightlight.gpstore.CSkus;
import com.elritor.nightlight.helpers.HSounds;
import com.elritor.nightlight.helpers.HUser;
import com.elritor.nightlight.ui.activities.AMain_;
import com.elritor.nightlight.ui.activities.ASplashscreen_;
import com.elritor.nightlight.utils.persist.UPersistent;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.Arrays;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** J1 start-up and J2 update panels, from the launcher activity. */
public class StartupTest extends AppTest {

    /**
     * The splash that startFromLauncher built, kept so tests can read its views afterwards.
     */
    private ASplashscreen_ splash;

    @After
    public void defaultServer() {
        if (usedOtherServer) Device.restartWs(Map.of());
    }

    /**
     * Set before a test restarts the server with version settings, and read after the test.
     */
    private boolean usedOtherServer;

    private Intent startFromLauncher() {
        // The same intent the launcher would send, taken from the package manager.
        Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        splash = (ASplashscreen_) Robolectric.buildActivity(ASplashscreen_.class, launcher).setup().get();
        // Returns what Device.nextStarted gives; the version tests expect null here while the
        // splash holds its update panel.
        return Device.nextStarted(10000);
    }

    @Test
    public void startsThroughTheStoreAndOpensHomeAfterTheSplash() {
        Intent next = startFromLauncher();
        assertEquals(AMain_.class.getName(), next.getComponent().getClassName());
        // The splash finishes once home has been started.
        assertTrue(splash.isFinishing());
        // the store stand-in's product details reached the app on the way
        assertEquals("$29.99", CSkus.SUBSCRIPTION.getmPriceWithCurrency());
        assertEquals("P3D", CSkus.SUBSCRIPTION.getSubscriptionFreeTrialPeriod());
        assertFalse(HUser.instance().hasSubscription());
    }

    @Test
    public void storedSessionRefreshesFavouritesAndPlaylists() {
        String email = signIn();
        // Favourites and a playlist change on the server after signIn, so they can only reach the
        // app through the start-up below.
        ws("update_favorites", "email", email, "password", "secret1", "sounds_array", "[2, 7]");
        ws("create_playlist", "email", email, "password", "secret1", "playlist_name", "Naps");
        app = Device.boot(); // the app is started again with the session stored
        assertTrue(HUser.instance().isLoggedIn());

        assertEquals(AMain_.class.getName(), startFromLauncher().getComponent().getClassName());
        // Both server changes are in HSounds once start-up has run.
        assertEquals(Arrays.asList(2, 7), HSounds.instance().getRawFavorites());
        assertEquals("Naps", HSounds.instance().getUserDefinedPlaylists().get(0).userDefinedName);
    }

    @Test
    public void rejectedStoredPasswordEndsTheSession() {
        String email = signIn();
        // The password changes on the server, so the stored secret1 no longer matches at start-up.
        ws("update_user", "email", email, "password", "secret1", "new_password", "changed1");
        app = Device.boot();

        // Home still opens, but the user is logged out and the stored user no longer holds
        // user_email.
        assertEquals(AMain_.class.getName(), startFromLauncher().getComponent().getClassName());
        assertFalse(HUser.instance().isLoggedIn());
        assertFalse(UPersistent.getUser().contains("user_email"));
    }

    @Test
    public void newerForcedVersionBlocksStartUp() {
        usedOtherServer = true;
        // With these versions the panel shows the forced text with no cancel button, and nothing
        // is started.
        Device.restartWs(Map.of("FORCE_VERSION", "900", "INFO_VERSION", "900"));
        assertNull(startFromLauncher());
        assertEquals(View.VISIBLE, splash.findViewById(R.id.vForceUpdate).getVisibility());
        assertEquals(View.GONE, splash.findViewById(R.id.btnCancel).getVisibility());
        assertEquals(string(R.string.force_update_content_force), text(splash, R.id.tvContent));
    }

    @Test
    public void newerOptionalVersionCanBeDismissed() {
        usedOtherServer = true;
        // With these versions the splash shows the optional text, and its cancel button leads on
        // to home.
        Device.restartWs(Map.of("FORCE_VERSION", "891", "INFO_VERSION", "892"));
        assertNull(startFromLauncher());
        assertEquals(View.VISIBLE, splash.findViewById(R.id.vForceUpdate).getVisibility());
        assertEquals(string(R.string.force_update_content_optional), text(splash, R.id.tvContent));

        click(splash, R.id.btnCancel);
        assertEquals(AMain_.class.getName(), Device.nextStarted(5000).getComponent().getClassName());
    }
}
