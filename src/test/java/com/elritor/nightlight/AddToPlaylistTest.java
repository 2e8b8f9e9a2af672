/*
 * Checks the add-to-playlist dialog on the player screen. The dialog adds the playing sound to a
 * chosen server playlist once, refuses a second add with a message, and returns when the activity
 * is recreated. The playlist is made on the server first and read back through HUser, so the
 * dialog lists what the app fetched.
 */
package com.elritor.nightlight;

import android.content.Intent;

import androidx.recyclerview.widget.RecyclerView;

import com.elritor.nightlight.dialogs.AddToPlaylistDialog;
import com.elritor.nightlight.helpers.HSounds;
import com.elritor.nightlight.ui.activities.APlayer_;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/** J10: adding the playing sound to one of the user's playlists. */
public class AddToPlaylistTest extends AppTest {

    @Test
    public void addsTheSoundOnceAndSaysWhenItIsAlreadyThere() {
        String email = signIn();
        ws("create_playlist", "email", email, "password", "secret1", "playlist_name", "Naps");
        app = Device.boot(); // the stored session brings the playlist along on the next start
        // Reloads the catalogue into the rebooted app so that sound 3 can be found.
        HSounds.instance().initializeAsync(app, null);
        // Fetches the server's playlists with no listener; the next line waits until HSounds holds
        // the one playlist.
        com.elritor.nightlight.helpers.HUser.instance().getPlaylists(app, null, email, "secret1");
        assertTrue(until(() -> HSounds.instance().getUserDefinedPlaylists().size() == 1));

        APlayer_ player = Robolectric.buildActivity(APlayer_.class,
                new Intent(app, APlayer_.class).putExtra("sound", HSounds.instance().getSoundById(3))).setup().get();
        click(player, R.id.btnAddPlaylist);
        assertTrue(until(() -> player.getSupportFragmentManager().findFragmentByTag(AddToPlaylistDialog.class.getSimpleName()) != null));
        AddToPlaylistDialog dialog = (AddToPlaylistDialog) player.getSupportFragmentManager()
                .findFragmentByTag(AddToPlaylistDialog.class.getSimpleName());
        // Gives the dialog time to lay out its views before they are read.
        Device.pump(200);
        assertEquals(string(R.string.sound_heartbeat), ((android.widget.TextView) dialog.getView().findViewById(R.id.tvSoundName)).getText().toString());
        RecyclerView list = dialog.getView().findViewById(R.id.rvList);
        assertEquals(2, list.getAdapter().getItemCount()); // "create new", then Naps

        // Row 1 is Naps; the add is confirmed by polling the server until the playlist holds [3].
        row(list, 1).performClick();
        assertTrue(until(() -> ws("playlists", "email", email, "password", "secret1").contains("[3]")));
        assertTrue(HSounds.instance().getUserDefinedPlaylists().get(0).getItems().contains(3));

        // Clicking the same playlist again shows the already-exists message, leaves the playlist
        // at one item and keeps the dialog open.
        row(list, 1).performClick();
        assertEquals(string(R.string.a_add_playlist_dialog_already_exists_popup), dialogText());
        assertEquals(1, HSounds.instance().getUserDefinedPlaylists().get(0).getItems().size());
        assertNotNull(dialog.getView());
    }

    @Test
    public void dialogComesBackWithItsSoundWhenTheScreenIsRecreated() {
        signIn();
        ActivityController<APlayer_> controller = Robolectric.buildActivity(APlayer_.class,
                new Intent(app, APlayer_.class).putExtra("sound", HSounds.instance().getSoundById(3))).setup();
        AddToPlaylistDialog.showDialog(controller.get(), HSounds.instance().getSoundById(3));
        Device.pump(200);
        // Recreation destroys the activity; the fragment manager restores the dialog, which must
        // still show the heartbeat sound's name.
        controller.recreate();
        Device.pump(200);
        AddToPlaylistDialog dialog = (AddToPlaylistDialog) controller.get().getSupportFragmentManager()
                .findFragmentByTag(AddToPlaylistDialog.class.getSimpleName());
        assertEquals(string(R.string.sound_heartbeat), ((android.widget.TextView) dialog.getView().findViewById(R.id.tvSoundName)).getText().toString());
    }
}
