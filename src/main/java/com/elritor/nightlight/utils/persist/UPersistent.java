/*
 * Keeps key-value data in two private SharedPreferences files, "app" and "user", each wrapped in a
 * Store. initialize must run before getApp or getUser, which return null until then. Every setter,
 * remove and clear goes through its own edit and apply, so later reads see the change at once
 * while the disk write happens in the background.
 */
package com.elritor.nightlight.utils.persist;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Two key-value stores on SharedPreferences: one for the app (catalogue cache, reset requests)
 * and one for the signed-in user, which logout clears. Values survive a restart of the app.
 */
public class UPersistent {

    /**
     * Both stay null until initialize runs; calling initialize again replaces them with new
     * wrappers over the same files.
     */
    private static Store mApp;
    private static Store mUser;

    public static void initialize(Context context) {
        mApp = new Store(context.getSharedPreferences("app", Context.MODE_PRIVATE));
        mUser = new Store(context.getSharedPreferences("user", Context.MODE_PRIVATE));
    }

    public static Store getApp() {
        return mApp;
    }

    public static Store getUser() {
        return mUser;
    }

    public static class Store {

        private final SharedPreferences mPrefs;

        /**
         * Private, so Stores are only made by initialize.
         */
        private Store(SharedPreferences prefs) {
            mPrefs = prefs;
        }

        public boolean contains(String key) {
            return mPrefs.contains(key);
        }

        public String getString(String key) {
            return getString(key, null);
        }

        public String getString(String key, String defaultValue) {
            return mPrefs.getString(key, defaultValue);
        }

        public void setString(String key, String value) {
            mPrefs.edit().putString(key, value).apply();
        }

        public int getInt(String key, int defaultValue) {
            return mPrefs.getInt(key, defaultValue);
        }

        public void setInt(String key, int value) {
            mPrefs.edit().putInt(key, value).apply();
        }

        public long getLong(String key, long defaultValue) {
            return mPrefs.getLong(key, defaultValue);
        }

        public void setLong(String key, long value) {
            mPrefs.edit().putLong(key, value).apply();
        }

        /**
         * A key that was never set reads as false.
         */
        public boolean getBoolean(String key) {
            return mPrefs.getBoolean(key, false);
        }

        public void setBoolean(String key, boolean value) {
            mPrefs.edit().putBoolean(key, value).apply();
        }

        public void removeKeyValuePair(String key) {
            mPrefs.edit().remove(key).apply();
        }

        /**
         * Removes every key of this one file only; the other store keeps its values.
         */
        public void clearAll() {
            mPrefs.edit().clear().apply();
        }
    }
}
