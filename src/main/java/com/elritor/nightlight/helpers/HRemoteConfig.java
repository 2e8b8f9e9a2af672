/*
 * Reads app settings from Firebase Remote Config: initialize sets fetch limits, updateFromCloud
 * fetches and activates values and reports the outcome to a listener, and the getters read the
 * active values, treating an empty string as absent. The subscription screen and featured keys
 * hold JSON that UGson turns into the nested classes. The screen getters fall back to string
 * resources field by field, and a present featured value replaces the locally bundled featured
 * list in HSounds.
 */
package com.elritor.nightlight.helpers;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;

import com.elritor.nightlight.R;
import com.elritor.nightlight.utils.UGson;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings;
import com.google.firebase.remoteconfig.FirebaseRemoteConfigValue;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Map;

public class HRemoteConfig {

    private static final String KEY_SKU = "sku";
    private static final String KEY_SUBSCRIPTION_SCREEN = "subscription_screen";
    private static final String KEY_FEATURED = "featured";

    private static HRemoteConfig mInstance;

    private HRemoteConfig() {
        // singleton constructor
    }

    public static HRemoteConfig instance() {
        if (mInstance == null) {
            mInstance = new HRemoteConfig();
        }
        return mInstance;
    }

    public interface IRemoteConfig {
        void onFinished(boolean updated);
    }

    /**
     * Refetches at most every 18000 seconds (five hours), and a fetch gives up after 30 seconds.
     */
    public void initialize(Context context) {
        FirebaseRemoteConfigSettings configSettings = new FirebaseRemoteConfigSettings.Builder()
            .setMinimumFetchIntervalInSeconds(18000L)
            .setFetchTimeoutInSeconds(30L).build();
        getConfig().setConfigSettingsAsync(configSettings);
    }

    public void updateFromCloud(Activity activity, final IRemoteConfig listener) {

        // Binding the listener to the activity means it is dropped once the activity stops;
        // success reports true whether or not new values were activated, since the task's Boolean
        // result is not read.
        getConfig().fetchAndActivate().addOnCompleteListener(activity, new OnCompleteListener<Boolean>() {
            @Override
            public void onComplete(Task<Boolean> task) {
                if (task.isSuccessful()) {
                    printAll();
                    if (listener != null) {
                        listener.onFinished(true);
                    }
                } else {
                    if (listener != null) {
                        listener.onFinished(false);
                    }
                }
            }
        });
    }

    /**
     * Writes every active key and its string value to standard output between start and end
     * markers.
     */
    public void printAll() {
        Map<String, FirebaseRemoteConfigValue> c = getConfig().getAll();
        System.out.println("REMOTE CONFIG :: === START ===");
        for (Map.Entry<String, FirebaseRemoteConfigValue> entry : c.entrySet()) {
            System.out.println("REMOTE CONFIG :: " + entry.getKey() + " | " + entry.getValue().asString());
        }
        System.out.println("REMOTE CONFIG :: === END ===");
    }

    public String getSku() {
        return hasValue(KEY_SKU) ? getConfig().getString(KEY_SKU) : null;
    }

    /**
     * Never returns null on the missing-key path: an empty ESubscriptionScreen makes every getter
     * use its resource default.
     */
    public ESubscriptionScreen getSubscriptionScreen() {
        return hasValue(KEY_SUBSCRIPTION_SCREEN) ?
            UGson.fromJson(getConfig().getString(KEY_SUBSCRIPTION_SCREEN), ESubscriptionScreen.class) :
            new ESubscriptionScreen();
    }

    /**
     * Returns null when the key is absent so that callers can fall back to local data.
     */
    public EFeaturedSection getFeatured() {
        return hasValue(KEY_FEATURED) ?
            UGson.fromJson(getConfig().getString(KEY_FEATURED), EFeaturedSection.class) :
            null;
    }

    private FirebaseRemoteConfig getConfig() {
        return FirebaseRemoteConfig.getInstance();
    }

    /**
     * A key with no value reads as an empty string, so a deliberately empty remote value also
     * counts as missing.
     */
    private boolean hasValue(String key) {
        return !getConfig().getString(key).equals("");
    }

    public static class ESubscriptionScreen {

        @SerializedName("title")
        private String title = null;

        @SerializedName("subtitle")
        private String subtitle = null;

        @SerializedName("bullet_title")
        private String bulletTitle = null;

        @SerializedName("bullet_points")
        private ArrayList<String> bulletPoints = null;

        @SerializedName("cta")
        private String cta = null;

        /**
         * Each field left out of the remote JSON stays null and yields its resource string, so a
         * partial config mixes remote and local text.
         */
        public String getTitle(Resources res) {
            return title == null ? res.getString(R.string.a_subscription_title) : title;
        }

        public String getSubtitle(Resources res) {
            return subtitle == null ? res.getString(R.string.a_subscription_subtitle) : subtitle;
        }

        public String getBulletTitle(Resources res) {
            return bulletTitle == null ? res.getString(R.string.a_subscription_bulletpints_title) : bulletTitle;
        }

        public ArrayList<String> getBulletPoints(Resources res) {
            return bulletPoints == null ?
                new ArrayList<>(Arrays.asList(res.getStringArray(R.array.a_subscription_bulletpoints))) :
                bulletPoints;
        }

        public String getCta(Resources res) {
            return cta == null ? res.getString(R.string.a_subscription_cta) : cta;
        }
    }

    public static class EFeaturedSection {
        @SerializedName("items")
        private ArrayList<Integer> items;

        /**
         * Returns a new empty list when the JSON had no items, so callers can iterate without a
         * null check.
         */
        public ArrayList<Integer> getItems() {
            return items == null ? new ArrayList<>() : items;
        }
    }

}
