/*
 * Checks the category list, which is built from an intent whose "type" extra picks the group. For
 * SOUNDS the screen shows two tabs and a grid whose rows follow the selected tab, while LULLABIES
 * shows no tab bar. The heart tests cover three cases: a guest sent to login, a signed-in user
 * whose favourite reaches the server, and a refused save that is undone on screen and in HSounds.
 */
package com.elritor.nightlight;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.elritor.nightlight.helpers.HSounds;
import com.elritor.nightlight.types.TSoundGroup;
import com.elritor.nightlight.ui.activities.AList_;
import com.elritor.nightlight.ui.activities.ALogin_;
import com.elritor.nightlight.ui.activities.ASubscription_;
import com.elritor.nightlight.utils.persist.UPersistent;
import com.google.android.material.tabs.TabLayout;

import org.junit.Test;
import org.robolectric.Robolectric;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J5: a category's list. */
public class ListTest extends AppTest {

    private AList_ list(TSoundGroup type) {
        Intent intent = new Intent(app, AList_.class).putExtra("type", type);
        return Robolectric.buildActivity(AList_.class, intent).setup().get();
    }

    private static String title(RecyclerView grid, int position) {
        return ((TextView) row(grid, position).findViewById(R.id.tvTitle)).getText().toString();
    }

    @Test
    public void oneTabPerGroupEachShowingItsSounds() {
        AList_ list = list(TSoundGroup.SOUNDS);
        TabLayout tabs = list.findViewById(R.id.vTabLayout);
        RecyclerView grid = list.findViewById(R.id.rvList);
        assertEquals(string(R.string.a_main_sounds), text(list, R.id.tvTitle));
        assertEquals(2, tabs.getTabCount());
        assertEquals(string(R.string.sound_rain), title(grid, 0));
        // Row 1 under the first tab is locked, which is why a later test's tap on it opens the
        // paywall.
        assertEquals(View.VISIBLE, row(grid, 1).findViewById(R.id.ivLock).getVisibility());

        tabs.getTabAt(1).select();
        // The grid refills through the main looper after the tab switch, so 100 ms of fake time
        // are pumped before the titles are read.
        Device.pump(100);
        assertEquals(string(R.string.sound_heartbeat), title(grid, 0));
        assertEquals(string(R.string.sound_vacuum), title(grid, 1));
    }

    @Test
    public void aSingleGroupShowsNoTabs() {
        AList_ list = list(TSoundGroup.LULLABIES);
        assertEquals(View.GONE, list.findViewById(R.id.vTabLayout).getVisibility());
        assertEquals(2, ((RecyclerView) list.findViewById(R.id.rvList)).getAdapter().getItemCount());
    }

    @Test
    public void heartAsksToLogInFirstAndLockOpensThePaywall() {
        AList_ list = list(TSoundGroup.SOUNDS);
        RecyclerView grid = list.findViewById(R.id.rvList);
        // A guest tapping the heart is sent to login, and the favourite must not be stored.
        row(grid, 0).findViewById(R.id.ivFav).performClick();
        assertEquals(ALogin_.class.getName(), shadowOf(list).getNextStartedActivity().getComponent().getClassName());
        assertFalse(HSounds.instance().isFavorite(1));

        row(grid, 1).performClick();
        assertEquals(ASubscription_.class.getName(), shadowOf(list).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void heartSavesTheFavouriteOnTheServer() {
        String email = signIn();
        AList_ list = list(TSoundGroup.SOUNDS);
        View heart = row(list.findViewById(R.id.rvList), 0).findViewById(R.id.ivFav);
        heart.performClick();
        // The heart is selected at once, but the server copy is polled with until because the save
        // finishes later.
        assertTrue(heart.isSelected());
        assertTrue(until(() -> ws("favorites", "email", email, "password", "secret1").contains("[1]")));
        assertTrue(HSounds.instance().isFavorite(1));
    }

    @Test
    public void heartIsUndoneWhenTheServerRefuses() {
        signIn();
        // A stored password the server rejects, then a reboot so the new process uses it;
        // Device.boot cleared the HSounds singleton, so its data is loaded again before the list
        // is built.
        UPersistent.getUser().setString("user_pass", "wrong-password");
        app = Device.boot(); // the stored password no longer matches the account
        HSounds.instance().initializeAsync(app, null);
        AList_ list = list(TSoundGroup.SOUNDS);
        RecyclerView grid = list.findViewById(R.id.rvList);
        row(grid, 0).findViewById(R.id.ivFav).performClick();

        assertTrue(until(() -> string(R.string.ws_error_136).equals(dialogText())));
        assertFalse(HSounds.instance().isFavorite(1));
        // The dialog can appear before the heart is redrawn, so the looper is pumped before the
        // last check.
        Device.pump(100);
        assertFalse(row(grid, 0).findViewById(R.id.ivFav).isSelected());
    }
}
