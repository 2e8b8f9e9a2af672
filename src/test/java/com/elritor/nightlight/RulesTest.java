/*
 * Calls HSounds, UFile, UGson, UMisc and the web-service client directly, with no screens. It
 * checks the catalogue, the favourite and playlist rules, the file and number helpers, and the
 * messages that server errors map to. Only the error test waits on the server, through until.
 */
package com.elritor.nightlight;

import com.elritor.nightlight.helpers.HSounds;
import com.elritor.nightlight.ws.WsBuilder;
import com.elritor.nightlight.utils.UFile;
import com.elritor.nightlight.utils.UGson;
import com.elritor.nightlight.utils.UMisc;
import com.elritor.nightlight.ws.entities.EFavorites;
import com.elritor.nightlight.ws.entities.ESound;
import com.elritor.nightlight.ws.entities.login.RLogin;
import com.elritor.nightlight.ws.errorhandling.WsErrorDetails;
import com.elritor.nightlight.ws.errorhandling.helpers.HWsErrors;
import com.elritor.nightlight.ws.interfaces.ResponseListenerString;

import org.junit.Test;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The rules the jobs rest on: the catalogue, favourites and playlists, file and number helpers, server errors. */
public class RulesTest extends AppTest {

    /**
     * Maps sounds to their ids in order, so results can be compared with Arrays.asList.
     */
    private static List<Integer> ids(List<ESound> sounds) {
        List<Integer> ids = new ArrayList<>();
        for (ESound sound : sounds) ids.add(sound.id);
        return ids;
    }

    @Test
    public void catalogueResolvesItsNamesAndFallsBackToTheGeneralFeaturedList() {
        // Sound 1 takes its name from string resources and has non-zero raw sound and image
        // resource ids.
        ESound rain = HSounds.instance().getSoundById(1);
        assertEquals(string(R.string.sound_rain), rain.description);
        assertTrue(rain.soundRawId != 0 && rain.imageResId != 0);
        assertEquals(0, HSounds.instance().getSoundById(2).soundRawId); // not owned: downloaded
        // For "fr" the general featured list comes back, in the order 1, 5, 7, 2.
        assertEquals(Arrays.asList(1, 5, 7, 2), ids(HSounds.instance().getFeaturedForLocale("fr")));
        // The unknown id 99 is dropped, and the rest keep their order.
        assertEquals(Arrays.asList(1, 2), ids(HSounds.instance().convertIdsToSounds(Arrays.asList(1, 99, 2))));
        // Sorting before comparing checks that the shuffle holds each of the eight sounds once,
        // whatever its order.
        List<Integer> shuffled = ids(HSounds.instance().getShuffledSounds());
        shuffled.sort(null);
        assertEquals(Arrays.asList(1, 2, 3, 4, 5, 6, 7, 8), shuffled);
        assertEquals("http://api.sounds-cdn.example/s3proxy/index.php/babynightlight/sound/vacuum.wav?bucket=media-store",
                HSounds.instance().getAbsoluteDownloadUrl(HSounds.instance().getSoundById(4)));
    }

    @Test
    public void favouritesAndPlaylistItemsHoldEachSoundOnceAndAreRemovedByValue() {
        HSounds sounds = HSounds.instance();
        // Favouring sound 3 twice keeps a single entry.
        sounds.favorite(3);
        sounds.favorite(3);
        assertEquals(Arrays.asList(3), sounds.getRawFavorites());
        sounds.unfavorite(3);
        assertFalse(sounds.isFavorite(3));

        sounds.createPlaylist(7, "Naps");
        sounds.addToPlaylist(7, 5);
        sounds.addToPlaylist(7, 1);
        // This second add of 5 must be ignored; if it were kept, removing sound 1 would leave [5,
        // 5], not [5].
        sounds.addToPlaylist(7, 5);
        sounds.removeFromPlaylist(7, 1); // the sound 1, not the item at index 1
        assertEquals(Arrays.asList(5), sounds.getPlaylistById(7).getItems());
        sounds.deletePlaylist(7);
        assertTrue(sounds.getUserDefinedPlaylists().isEmpty());
    }

    @Test
    public void fileAndNumberHelpersTakePlainInput() throws Exception {
        // The folder name holds a dot and a space, yet a dotless file inside it gives an empty
        // extension below.
        File dir = new File(UFile.getStorage(app), "my.sounds folder");
        dir.mkdirs();
        File saved = new File(dir, "favorites.json");
        UFile.writeToFile(new FileOutputStream(saved), "[3, 5]");
        assertTrue(UFile.fileExists(saved.getAbsolutePath()));
        assertFalse(UFile.fileExists(new File(dir, "rain.wav").getAbsolutePath()));
        assertEquals("json", UFile.getExtensionFromPath(saved.getAbsolutePath()));
        assertEquals("", UFile.getExtensionFromPath(new File(dir, "rain").getAbsolutePath()));

        // Counts this process's open file descriptors through /proc/self/fd, which exists only on
        // Linux.
        int open = new File("/proc/self/fd").list().length;
        // A hundred reads of favorites.json, each giving [3, 5]; if each read left its stream
        // open, the count would rise by about 100, past the margin of 50.
        for (int i = 0; i < 100; i++) assertEquals(Arrays.asList(3, 5), UGson.jsonToObject(saved, EFavorites.class));
        assertTrue(new File("/proc/self/fd").list().length < open + 50); // each file is closed

        // 0.5 loses its leading zero and becomes ".5", but -0.5 keeps it as "-0.5".
        assertEquals(".5", UMisc.formatFloatWithDecimals(0.5f));
        assertEquals("-0.5", UMisc.formatFloatWithDecimals(-0.5f));
        UMisc.hideSoftKeyboard(app); // no activity, so no keyboard to hide
    }

    @Test
    public void serverErrorsMapToTheirMessages() {
        // got[0] takes the message resource id and got[1] whether the error counts as invalid
        // credentials; an array lets the anonymous listener write them.
        int[] got = new int[2];
        ResponseListenerString<RLogin> listener = new ResponseListenerString<RLogin>() {
            // A success stores -1, which ends the wait and then fails the resource check.
            @Override public void onSuccess(RLogin entity) { got[0] = -1; }
            @Override public void onError(WsErrorDetails error) {
                got[0] = error.getmErrorMsgResId();
                got[1] = HWsErrors.areLoginCredentialsInvalid(error) ? 1 : 0;
            }
        };
        // A fresh email from newEmail is expected to fail login with error 135, which counts as
        // invalid credentials.
        WsBuilder.build(app).login(listener, newEmail(), "secret1");
        assertTrue(until(() -> got[0] != 0));
        assertEquals(R.string.ws_error_135, got[0]);
        assertEquals(1, got[1]);

        // Reset so that the wait below sees only the second reply.
        got[0] = 0;
        WsBuilder.build(app).registerDevice(listener, "1", "token", "device", "android", "UTC"); // the server has no such call
        assertTrue(until(() -> got[0] != 0));
        // An unknown call maps to the 404 message and is not taken as a credentials error.
        assertEquals(R.string.ws_error_404, got[0]);
        assertEquals(0, got[1]);
    }
}
