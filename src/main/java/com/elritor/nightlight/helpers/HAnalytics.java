/*
 * Wraps Firebase Analytics behind a lazily created shared instance: initialize must run first to
 * obtain the Firebase handle, after which the other methods set the user id or a playlist-count
 * user property, or log events that each carry a single string parameter.
 */
package com.elritor.nightlight.helpers;

import android.content.Context;
import android.os.Bundle;

import com.google.firebase.analytics.FirebaseAnalytics;

/**
 * Helper to manage firebase analytics events.
 */
public class HAnalytics {

    private static HAnalytics mInstance;
    private FirebaseAnalytics mFirebaseAnalytics;

    private HAnalytics() {
        // singleton constructor
    }

    /**
     * Creates the instance on the first call and returns that same object on every later call.
     */
    public static HAnalytics instance() {
        if (mInstance == null) {
            mInstance = new HAnalytics();
        }
        return mInstance;
    }

    public enum SubscriptionSource {
        APP_LAUNCH, LIST_ITEM_NOT_OWNED, MAIN_ITEM_NOT_OWNED, MAIN_EXPLICIT_BTN
    }

    public void initialize(Context context) {
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(context);
    }

    /**
     * Reads the id from HUser at call time; clearUserId sends null to drop it again.
     */
    public void setUserId() {
        mFirebaseAnalytics.setUserId(HUser.instance().getUserId());
    }

    public void clearUserId() {
        mFirebaseAnalytics.setUserId(null);
    }

    /**
     * User properties are strings, so the size is concatenated onto an empty string; for example,
     * three playlists become "3".
     */
    public void setPropertyPlaylistsCount() {
        mFirebaseAnalytics.setUserProperty("playlists_count",
            "" + HSounds.instance().getUserDefinedPlaylists().size());
    }

    public void trackSoundPlayed(int soundId) {
        Bundle bundle = new Bundle();
        bundle.putString(FirebaseAnalytics.Param.ITEM_ID, "" + soundId);
        mFirebaseAnalytics.logEvent("sound_played", bundle);
    }

    public void trackRecommendedPlaylistPlayed(int playlistId) {
        Bundle bundle = new Bundle();
        bundle.putString(FirebaseAnalytics.Param.ITEM_ID, "" + playlistId);
        mFirebaseAnalytics.logEvent("recom_playlist_played", bundle);
    }

    public void trackSubscriptionScreenSource(SubscriptionSource source) {
        Bundle bundle = new Bundle();
        // Logs the constant's name, such as MAIN_EXPLICIT_BTN, as the source value.
        bundle.putString("source", source.name());
        mFirebaseAnalytics.logEvent("subs_screen_source", bundle);
    }

}
