/*
 * Drives the playlists screen and a single playlist's list screen under Robolectric. Each test
 * builds the activity, clicks rows, tabs or dialog buttons, then checks the result in two places:
 * on the server, through ws calls with the signed-in email and the password secret1, and in the
 * RecyclerView rows. In the user's tab, row 0 is the create row, so playlists start at row 1,
 * newest first. serverPlaylist seeds playlists as another device would, so it and every check that
 * uses email must come after signIn in the same test.
 */
package com.elritor.nightlight;

import android.content.Intent;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.afollestad.materialdialogs.DialogAction;
import com.elritor.nightlight.helpers.HSounds;
import com.elritor.nightlight.helpers.HUser;
import com.elritor.nightlight.types.TSoundGroup;
import com.elritor.nightlight.ui.activities.AList_;
import com.elritor.nightlight.ui.activities.ALogin_;
import com.elritor.nightlight.ui.activities.APlayer_;
import com.elritor.nightlight.ui.activities.APlaylists_;
import com.elritor.nightlight.ws.entities.EPlaylist;
import com.elritor.nightlight.ws.entities.playlists.RAllPlaylists;
import com.elritor.nightlight.ws.errorhandling.WsErrorDetails;
import com.elritor.nightlight.ws.interfaces.ResponseListenerString;
import com.google.android.material.tabs.TabLayout;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J6 playlists and J7 a playlist's list. */
public class PlaylistsTest extends AppTest {

    /**
     * Set by signIn at the start of a test and read by serverPlaylist and the ws checks; it stays
     * null in tests that never sign in.
     */
    private String email;

    /**
     * Builds a new activity through its full set-up on each call, so a second call shows the
     * screen as it loads afresh.
     */
    private APlaylists_ playlists() {
        return Robolectric.buildActivity(APlaylists_.class).setup().get();
    }

    /**
     * Reads the tvLabel text of the row at position, which is the name shown for a playlist or for
     * the create row.
     */
    private static String label(RecyclerView list, int position) {
        return ((TextView) row(list, position).findViewById(R.id.tvLabel)).getText().toString();
    }

    /** Makes a playlist on the server as another device would, then refreshes the app's copy. */
    private void serverPlaylist(String name, String sounds) {
        // Uses the signed-in account's password, secret1, as every ws call in these tests does.
        String reply = ws("create_playlist", "email", email, "password", "secret1", "playlist_name", name);
        // Keeps only the digits after "playlist_id": in the reply, so a reply holding
        // "playlist_id": 42 gives "42"; a reply with no match comes back whole.
        String id = reply.replaceAll(".*\"playlist_id\": (\\d+).*", "$1");
        // sounds is a JSON array of sound ids as text, such as "[1, 3]", or "[]" for an empty
        // playlist.
        ws("update_playlist", "email", email, "password", "secret1", "playlist_id", id, "sounds_array", sounds);
        // A one-element array lets the anonymous listener set a flag that the lambda below reads,
        // since captured locals must be effectively final.
        boolean[] done = new boolean[1];
        HUser.instance().getPlaylists(app, new ResponseListenerString<RAllPlaylists>() {
            @Override public void onSuccess(RAllPlaylists entity) { done[0] = true; }
            @Override public void onError(WsErrorDetails error) { }
        }, email, "secret1");
        // An error leaves done false, so the assertion fails rather than letting the test go on
        // with a stale app copy.
        assertTrue(until(() -> done[0]));
    }

    /** To the recommended tab and back to the user's own. */
    private static void switchTabs(APlaylists_ screen) {
        // Selecting tab 1 then tab 0 means the checks after a call see the user's list as it is
        // shown once its tab is chosen again, not only right after an edit.
        TabLayout tabs = screen.findViewById(R.id.vTabLayout);
        tabs.getTabAt(1).select();
        tabs.getTabAt(0).select();
        Device.pump(100);
    }

    @Test
    public void createRowAsksToLogInFirst() {
        APlaylists_ screen = playlists();
        // Without signIn, clicking the create row starts ALogin_ instead of opening the name
        // dialog.
        row(screen.findViewById(R.id.rvList), 0).performClick();
        assertEquals(ALogin_.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void createsAPlaylistFromTheNameDialog() {
        email = signIn();
        APlaylists_ screen = playlists();
        RecyclerView list = screen.findViewById(R.id.rvList);
        assertEquals(string(R.string.a_playlists_create_new), label(list, 0));
        row(list, 0).performClick();
        // The name has spaces on both sides, but the checks below expect exactly "Naps" on the
        // server and in the row.
        dialog().getInputEditText().setText("  Naps ");
        press(DialogAction.POSITIVE);

        assertTrue(until(() -> ws("playlists", "email", email, "password", "secret1").contains("\"Naps\"")));
        // Two rows: the create row and the new playlist.
        assertTrue(until(() -> list.getAdapter().getItemCount() == 2));
        assertEquals("Naps", label(list, 1));
        // After the playlist is created, a second dialog is open, titled to offer adding tracks to
        // it.
        assertEquals(string(R.string.a_add_tracks_to_playlist_dialog_title), dialog().getTitleView().getText().toString());
        // There are still two rows once the tab is chosen again, so the new playlist is kept.
        switchTabs(screen);
        assertEquals(2, list.getAdapter().getItemCount());
        assertEquals("Naps", label(list, 1));
    }

    @Test
    public void newestPlaylistComesFirstEachTime() {
        email = signIn();
        // Older is made first, so rows 1 and 2 must hold Newer then Older, both on the first visit
        // and on a second freshly built screen.
        serverPlaylist("Older", "[]");
        serverPlaylist("Newer", "[]");
        for (int visit = 0; visit < 2; visit++) {
            RecyclerView list = playlists().findViewById(R.id.rvList);
            assertEquals("Newer", label(list, 1));
            assertEquals("Older", label(list, 2));
        }
    }

    @Test
    public void emptyPlaylistIsDeletedAtOnceAndAFullOneAfterConfirming() {
        email = signIn();
        // Full gets sounds 1 and 3 and Empty gets none; Empty is made last, so it sits at row 1.
        serverPlaylist("Full", "[1, 3]");
        serverPlaylist("Empty", "[]");
        APlaylists_ screen = playlists();
        RecyclerView list = screen.findViewById(R.id.rvList);

        row(list, 1).findViewById(R.id.ivDelete).performClick(); // "Empty", the newest
        // No dialog comes first: the empty playlist leaves the server without a confirmation.
        assertTrue(until(() -> !ws("playlists", "email", email, "password", "secret1").contains("Empty")));
        assertTrue(until(() -> list.getAdapter().getItemCount() == 2));
        switchTabs(screen);
        assertEquals(2, list.getAdapter().getItemCount());
        assertEquals("Full", label(list, 1));

        row(list, 1).findViewById(R.id.ivDelete).performClick(); // "Full"
        // A playlist that holds sounds asks before deleting, with the delete-playlist text.
        assertEquals(string(R.string.a_delete_playlist_content), dialogText());
        press(DialogAction.POSITIVE);
        assertTrue(until(() -> !ws("playlists", "email", email, "password", "secret1").contains("Full")));
        // The app's own copy in HSounds must empty too, not only the server's.
        assertTrue(until(() -> HSounds.instance().getUserDefinedPlaylists().isEmpty()));
    }

    @Test
    public void recommendedTabListsTheCataloguePlaylistsAndOpensOne() {
        // No sign-in is needed to see the recommended tab.
        APlaylists_ screen = playlists();
        ((TabLayout) screen.findViewById(R.id.vTabLayout)).getTabAt(1).select();
        RecyclerView list = screen.findViewById(R.id.rvList);
        assertTrue(until(() -> list.getAdapter().getItemCount() == 2));
        assertEquals(string(R.string.playlist_calm), label(list, 0));

        row(list, 0).performClick();
        Intent opened = shadowOf(screen).getNextStartedActivity();
        assertEquals(AList_.class.getName(), opened.getComponent().getClassName());
        // The chosen playlist travels as a serializable extra under "playlist"; the first
        // recommended one has id 101.
        assertEquals(101, ((EPlaylist) opened.getSerializableExtra("playlist")).id);
    }

    private AList_ playlistList(EPlaylist playlist) {
        // Uses the same "playlist" key that the recommended tab is checked to send, plus the
        // PLAYLIST group type.
        Intent intent = new Intent(app, AList_.class).putExtra("type", TSoundGroup.PLAYLIST).putExtra("playlist", playlist);
        return Robolectric.buildActivity(AList_.class, intent).setup().get();
    }

    @Test
    public void playlistListRemovesASoundAndItsTitlePlaysThePlaylist() {
        email = signIn();
        // Naps holds sounds 1 and 3, so the grid shows two rows.
        serverPlaylist("Naps", "[1, 3]");
        EPlaylist naps = HSounds.instance().getUserDefinedPlaylists().get(0);
        AList_ list = playlistList(naps);
        RecyclerView grid = list.findViewById(R.id.rvList);
        assertEquals("Naps", text(list, R.id.tvTitle));
        assertEquals(2, grid.getAdapter().getItemCount());

        // Removing row 0, which is sound 1, must leave [3] on the server, one row in the grid, and
        // [3] in the HSounds copy.
        row(grid, 0).findViewById(R.id.ivDelete).performClick();
        assertTrue(until(() -> ws("playlists", "email", email, "password", "secret1").contains("[3]")));
        assertTrue(until(() -> grid.getAdapter().getItemCount() == 1));
        assertEquals(Arrays.asList(3), HSounds.instance().getPlaylistById(naps.id).getItems());

        // Tapping the title starts APlayer_ with the same playlist, matched by id.
        click(list, R.id.tvTitle);
        Intent player = shadowOf(list).getNextStartedActivity();
        assertEquals(APlayer_.class.getName(), player.getComponent().getClassName());
        assertEquals(naps.id, ((EPlaylist) player.getSerializableExtra("playlist")).id);
    }

    @Test
    public void recommendedPlaylistOffersNoRemoval() {
        AList_ list = playlistList(HSounds.instance().getRecommendedPlaylists().get(0));
        assertEquals(string(R.string.playlist_calm), text(list, R.id.tvTitle));
        // A catalogue playlist's rows hide the delete icon, and opening it raises no dialog and
        // doesn't close the screen.
        assertEquals(android.view.View.GONE, row(list.findViewById(R.id.rvList), 0).findViewById(R.id.ivDelete).getVisibility());
        assertNull(dialog());
        assertFalse(list.isFinishing());
    }
}
