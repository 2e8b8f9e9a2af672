/*
 * Checks the home screen, which each test builds fresh on the same app. The checks cover the
 * featured, discover and favourites rows, the lock on sounds not owned, the screen each tap or
 * button starts, and the paywall the home opens by itself. started reads the next activity the
 * home recorded as started and gives its class name, so each call consumes one start and must
 * follow the action it checks.
 */
package com.elritor.nightlight;

import android.content.Intent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.elritor.nightlight.helpers.HSounds;
import com.elritor.nightlight.types.TSoundGroup;
import com.elritor.nightlight.ui.activities.AList_;
import com.elritor.nightlight.ui.activities.AMain_;
import com.elritor.nightlight.ui.activities.APlayer_;
import com.elritor.nightlight.ui.activities.APlaylists_;
import com.elritor.nightlight.ui.activities.ASettings_;
import com.elritor.nightlight.ui.activities.ASubscription_;
import com.elritor.nightlight.ws.entities.ESound;

import org.junit.Test;
import org.robolectric.Robolectric;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/** J4: the home screen. */
public class HomeTest extends AppTest {

    private AMain_ home() {
        return Robolectric.buildActivity(AMain_.class).setup().get();
    }

    /**
     * Returns null when nothing was started, otherwise the started intent's component class name.
     */
    private static String started(AMain_ home) {
        Intent next = shadowOf(home).getNextStartedActivity();
        return next == null ? null : next.getComponent().getClassName();
    }

    @Test
    public void showsFeaturedForTheLocaleAndDiscoverWithLocksOnUnownedSounds() {
        AMain_ home = home();
        RecyclerView featured = home.findViewById(R.id.rvFeatured);
        // featured for "en": heartbeat, rain, Brahms, moon
        assertEquals(4, featured.getAdapter().getItemCount());
        assertEquals(string(R.string.sound_heartbeat), ((android.widget.TextView) row(featured, 0).findViewById(R.id.tvTitle)).getText().toString());
        // The first featured row, heartbeat, is owned and shows no lock; the third, Brahms, is
        // locked.
        assertEquals(View.GONE, row(featured, 0).findViewById(R.id.ivLock).getVisibility());
        assertEquals(View.VISIBLE, row(featured, 2).findViewById(R.id.ivLock).getVisibility());
        // The discover row must hold eight sounds.
        assertEquals(8, ((RecyclerView) home.findViewById(R.id.rvDiscover)).getAdapter().getItemCount());
        // no favourites yet: the row and its label are hidden
        assertEquals(View.GONE, home.findViewById(R.id.rvFavorites).getVisibility());
        assertEquals(View.GONE, home.findViewById(R.id.tvFavorites).getVisibility());
    }

    @Test
    public void favouritesRowAppearsOnResume() {
        // The favourite is stored before the screen exists, so the row must already be visible
        // after setup has run create, start and resume.
        HSounds.instance().favorite(5);
        RecyclerView favorites = home().findViewById(R.id.rvFavorites);
        assertEquals(View.VISIBLE, favorites.getVisibility());
        assertEquals(1, favorites.getAdapter().getItemCount());
    }

    @Test
    public void ownedSoundOpensThePlayerAndUnownedOneThePaywall() {
        AMain_ home = home();
        RecyclerView featured = home.findViewById(R.id.rvFeatured);
        row(featured, 0).performClick();
        Intent player = shadowOf(home).getNextStartedActivity();
        assertEquals(APlayer_.class.getName(), player.getComponent().getClassName());
        // Row 0 opens the player with sound id 3 as its "sound" extra; row 2 is locked and starts
        // the subscription screen instead.
        assertEquals(3, ((ESound) player.getSerializableExtra("sound")).id);

        row(featured, 2).performClick();
        assertEquals(ASubscription_.class.getName(), started(home));
    }

    @Test
    public void buttonsOpenTheirScreens() {
        AMain_ home = home();
        // ids and types are parallel arrays: each list button must start the list screen with its
        // matching group as the "type" extra.
        int[] ids = {R.id.btnSounds, R.id.btnLullabies, R.id.btnStories};
        TSoundGroup[] types = {TSoundGroup.SOUNDS, TSoundGroup.LULLABIES, TSoundGroup.STORIES};
        for (int i = 0; i < ids.length; i++) {
            click(home, ids[i]);
            Intent list = shadowOf(home).getNextStartedActivity();
            assertEquals(AList_.class.getName(), list.getComponent().getClassName());
            assertEquals(types[i], list.getSerializableExtra("type"));
        }
        click(home, R.id.btnPlaylists);
        assertEquals(APlaylists_.class.getName(), started(home));
        click(home, R.id.btnSubscription);
        assertEquals(ASubscription_.class.getName(), started(home));
        click(home, R.id.btnSettings);
        assertEquals(ASettings_.class.getName(), started(home));
    }

    @Test
    public void paywallOpensByItselfFromTheSecondLaunch() {
        // Both calls build a new activity on the same app: the first launch starts nothing and the
        // second starts the paywall, so a launch count has to outlive the activity.
        assertNull(started(home()));
        assertEquals(ASubscription_.class.getName(), started(home()));
    }
}
