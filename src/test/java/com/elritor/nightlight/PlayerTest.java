/*
 * Drives the player screen through single sounds and playlists. Robolectric fakes MediaPlayer so
 * every track lasts Device.TRACK_MS, and playback time moves only when the main looper is pumped.
 * open builds the activity from a "sound" or "playlist" extra and keeps it in the player field for
 * the clicks and checks. State and position are read from the MSoundPlayback singleton, and
 * HStorage paths show which sound files are on disk. The tests cover play, pause and skips,
 * downloads and download failure, favourites with and without login or a server refusal, swiping
 * between lights, the HUD toggle, and restarting after a sensor stop.
 */
package com.elritor.nightlight;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.elritor.nightlight.helpers.HSounds;
import com.elritor.nightlight.helpers.HStorage;
import com.elritor.nightlight.helpers.HUser;
import com.elritor.nightlight.helpers.sound.managers.MSoundPlayback;
import com.elritor.nightlight.helpers.sound.managers.MSoundTracking;
import com.elritor.nightlight.ui.activities.ALogin_;
import com.elritor.nightlight.ui.activities.APlayer_;
import com.elritor.nightlight.ui.customviews.MinimalistProgressBar;
import com.elritor.nightlight.ws.entities.EPlaylist;
import com.viewpagerindicator.CirclePageIndicator;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.io.Serializable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J8 the player, J9 the player with a playlist. */
public class PlayerTest extends AppTest {

    /**
     * Holds the activity from the latest open call; opening again replaces it.
     */
    private APlayer_ player;

    /**
     * extra is the key the player reads, "sound" or "playlist"; setup runs the activity up to
     * resumed.
     */
    private ActivityController<APlayer_> open(String extra, Serializable value) {
        ActivityController<APlayer_> controller = Robolectric.buildActivity(APlayer_.class,
                new Intent(app, APlayer_.class).putExtra(extra, value)).setup();
        player = controller.get();
        return controller;
    }

    private static MSoundPlayback playback() {
        return MSoundPlayback.instance();
    }

    @Test
    public void bundledSoundPlaysPausesSkipsAndShowsTheTimeLeft() {
        open("sound", HSounds.instance().getSoundById(1));
        assertEquals(string(R.string.sound_rain), text(player, R.id.tvTitle));
        click(player, R.id.btnPlayPause);
        assertTrue(playback().isPlaying());
        assertEquals(1, playback().getCurPlayingSoundId());
        assertTrue(player.findViewById(R.id.btnPlayPause).isActivated());

        Device.pump(20000);
        int before = playback().getCurrent().first;
        click(player, R.id.btnSkipFwd); // 50 ms pass after the click
        // Worked: a 15000 ms skip plus the 50 ms of playback gives before + 15050.
        assertEquals(before + 15050, (int) playback().getCurrent().first);
        Device.pump(1000);
        // The position is about 36050 ms, so about 23950 ms remain; only the first four characters
        // are compared, since the label and the position can be a tick apart.
        String left = MSoundTracking.convertToTime(Device.TRACK_MS - playback().getCurrent().first);
        assertEquals(left.substring(0, 4), text(player, R.id.tvTime).substring(0, 4)); // 00:2x left
        click(player, R.id.btnSkipBack);
        click(player, R.id.btnSkipBack);
        click(player, R.id.btnSkipBack);
        // Three 15 s skips back from about 36 s would land near -9 s, so the position must stop at
        // zero.
        assertTrue(playback().getCurrent().first < 100); // back to the start, not before it

        click(player, R.id.btnPlayPause);
        assertTrue(playback().isPaused());
        assertFalse(playback().isPlaying());
        click(player, R.id.btnPlayPause);
        assertTrue(playback().isPlaying());

        // Leaving the screen stops playback and sets the current sound id to -1.
        player.onBackPressed();
        assertFalse(playback().isPlaying());
        assertEquals(-1, playback().getCurPlayingSoundId());
    }

    @Test
    public void soundNotOnDiskDownloadsThenPlaysAndNextTimePlaysFromDisk() {
        open("sound", HSounds.instance().getSoundById(2));
        // The file is absent before the first play, so playing it must download it first.
        assertFalse(HStorage.getSoundFileAbsolutePath(app, "ocean_waves.wav").exists());
        click(player, R.id.btnPlayPause);
        assertTrue(until(() -> playback().isPlaying()));
        assertEquals(View.INVISIBLE, player.findViewById(R.id.vDownload).getVisibility());
        // The downloaded file must be exactly 8044 bytes long.
        assertEquals(8044, HStorage.getSoundFileAbsolutePath(app, "ocean_waves.wav").length());
        player.onBackPressed();

        // The second time the file is on disk, so playback must start at once, without until.
        open("sound", HSounds.instance().getSoundById(2));
        click(player, R.id.btnPlayPause);
        assertTrue(playback().isPlaying());
        assertEquals(View.INVISIBLE, player.findViewById(R.id.vDownload).getVisibility());
    }

    @Test
    public void failedDownloadShowsTheDownloadError() {
        // Pointing the HTTP proxy at port 1 makes the download fail; finally restores the CDN
        // port, which later tests depend on.
        System.setProperty("http.proxyPort", "1"); // the CDN can't be reached
        try {
            open("sound", HSounds.instance().getSoundById(4));
            click(player, R.id.btnPlayPause);
            assertTrue(until(() -> string(R.string.ws_error_download_sound).equals(dialogText())));
            assertFalse(playback().isPlaying());
            assertEquals(View.INVISIBLE, player.findViewById(R.id.vDownload).getVisibility());
        } finally {
            System.setProperty("http.proxyPort", String.valueOf(Device.CDN_PORT));
        }
    }

    @Test
    public void favouriteAsksToLogInFirst() {
        open("sound", HSounds.instance().getSoundById(1));
        click(player, R.id.btnFavorites);
        assertEquals(ALogin_.class.getName(), shadowOf(player).getNextStartedActivity().getComponent().getClassName());
        assertFalse(player.findViewById(R.id.btnFavorites).isSelected());
    }

    @Test
    public void favouriteIsSavedAndReportedToTheCaller() {
        String email = signIn();
        open("sound", HSounds.instance().getSoundById(1));
        click(player, R.id.btnFavorites);
        assertTrue(player.findViewById(R.id.btnFavorites).isSelected());
        assertTrue(until(() -> shadowOf(player).getResultIntent() != null));
        // favoritesChanged reads the result intent by sound id; id 1 must read TRUE, meaning it
        // became a favourite.
        assertEquals(Boolean.TRUE, APlayer_.favoritesChanged(shadowOf(player).getResultIntent()).get(1));
        assertTrue(ws("favorites", "email", email, "password", "secret1").contains("[1]"));
    }

    @Test
    public void favouriteIsRestoredWhenTheServerRefuses() {
        signIn();
        HSounds.instance().favorite(1);
        // The favourite is stored locally first, so the heart starts selected and the tap tries to
        // remove it; after the refusal it must stay selected.
        HUser.instance().updatedProfileSettings("wrong-password"); // the server no longer accepts it
        open("sound", HSounds.instance().getSoundById(1));
        assertTrue(player.findViewById(R.id.btnFavorites).isSelected());
        click(player, R.id.btnFavorites);
        assertTrue(until(() -> string(R.string.ws_error_136).equals(dialogText())));
        assertTrue(player.findViewById(R.id.btnFavorites).isSelected());
        assertTrue(HSounds.instance().isFavorite(1));
    }

    /**
     * Down, move to the midpoint, then up, 50 ms apart at y = 100; with 0.8 to 0.1 of the width
     * the move passes 0.45. One second is then pumped so the light settles before the checks.
     */
    private void swipe(View view, float from, float to) {
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, from, 100, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_MOVE, (from + to) / 2, 100, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 100, MotionEvent.ACTION_UP, to, 100, 0));
        Device.pump(1000);
    }

    @Test
    public void swipingChangesTheLightWithinTheList() {
        open("sound", HSounds.instance().getSoundById(1));
        View lights = player.findViewById(R.id.vSwipeableContainer);
        CirclePageIndicator circles = player.findViewById(R.id.vCircleIndicator);
        assertEquals(3, circles.getCount());
        // The width comes from setup's layout, and each swipe is given as fractions of it.
        int width = lights.getWidth();

        swipe(lights, width * 0.8f, width * 0.1f); // to the left: next light
        assertEquals(1, circles.getCurrentPage());
        // Once the swipe settles, the container must be back at zero translation.
        assertEquals(0f, lights.getTranslationX(), 0);
        // A move of a tenth of the width is too short and must leave the current light.
        swipe(lights, width * 0.5f, width * 0.4f); // too short: stays
        assertEquals(1, circles.getCurrentPage());
        swipe(lights, width * 0.1f, width * 0.8f); // to the right: previous
        swipe(lights, width * 0.1f, width * 0.8f); // none before the first
        assertEquals(0, circles.getCurrentPage());
        assertEquals(View.VISIBLE, player.findViewById(R.id.ivBckgnd).getVisibility());
    }

    @Test
    public void hudHidesAndShows() {
        open("sound", HSounds.instance().getSoundById(1));
        click(player, R.id.btnToggleHud);
        Device.pump(1000);
        assertTrue(player.findViewById(R.id.btnToggleHud).isSelected());
        assertNotNull(player.findViewById(R.id.vBottomHud).getAnimation());
        click(player, R.id.btnToggleHud);
        Device.pump(1000);
        assertFalse(player.findViewById(R.id.btnToggleHud).isSelected());
    }

    @Test
    public void playlistDownloadsItsTracksStepsThroughThemAndAdvancesAtTheEnd() {
        EPlaylist stories = HSounds.instance().getRecommendedPlaylists().get(1); // moon (8), Brahms (6)
        open("playlist", stories);
        assertEquals(string(R.string.playlist_stories), text(player, R.id.tvTitle));
        assertEquals("1 / 2", text(player, R.id.tvCurTrack));
        assertEquals(string(R.string.sound_moon), text(player, R.id.tvSubTitle));

        click(player, R.id.btnPlayPause);
        assertTrue(until(() -> playback().isPlaying()));
        assertEquals(8, playback().getCurPlayingSoundId());
        // Starting the first track also puts the second track's file (Brahms, id 6) on disk.
        assertTrue(HStorage.getSoundFileAbsolutePath(app, "lullaby_brahms.wav").exists());

        click(player, R.id.btnNextTrack);
        assertEquals(6, playback().getCurPlayingSoundId());
        assertEquals("2 / 2", text(player, R.id.tvCurTrack));

        // A track's length plus a second ends track 2, and playback wraps round to track 1 (id 8).
        Device.pump(Device.TRACK_MS + 1000); // the track ends: the first one follows
        assertEquals(8, playback().getCurPlayingSoundId());
        assertEquals("1 / 2", text(player, R.id.tvCurTrack));
        assertTrue(playback().isPlaying());

        // Going back from the first track wraps to the last one, id 6.
        click(player, R.id.btnPrevTrack);
        assertEquals(6, playback().getCurPlayingSoundId());
    }

    @Test
    public void playlistOfBundledSoundsStepsThroughThem() {
        open("playlist", HSounds.instance().getRecommendedPlaylists().get(0)); // rain (1), heartbeat (3), twinkle (5)
        click(player, R.id.btnPlayPause);
        assertEquals(1, playback().getCurPlayingSoundId());
        click(player, R.id.btnNextTrack);
        assertEquals(3, playback().getCurPlayingSoundId());
        assertTrue(playback().isPlaying());
        assertEquals("2 / 3", text(player, R.id.tvCurTrack));
        // From track 2 (id 3), two steps back pass the first track and wrap to the last, id 5.
        click(player, R.id.btnPrevTrack);
        click(player, R.id.btnPrevTrack);
        assertEquals(5, playback().getCurPlayingSoundId());
    }

    @Test
    public void soundPlayingBeforeASensorStopStartsAgain() {
        open("sound", HSounds.instance().getSoundById(1));
        click(player, R.id.btnPlayPause);
        // Called in a sensor stop's order: mark the stop as caused by the sensor, stop, then
        // restart from the persisted sound.
        playback().willStopPlayingSoundBecauseOfSensor(player);
        playback().stopPlaying();
        playback().startPlayingSoundByIdFromPersistBecauseOfSensor(player, true);
        assertTrue(playback().isPlaying());
        assertEquals(1, playback().getCurPlayingSoundId());
    }

    @Test
    public void downloadBarMadeInCodeShowsItsDefaultColours() {
        MinimalistProgressBar bar = new MinimalistProgressBar(app);
        // A bar built from only a context has a white ColorDrawable as its background.
        assertEquals(Color.WHITE, ((ColorDrawable) bar.getBackground()).getColor());
    }
}
