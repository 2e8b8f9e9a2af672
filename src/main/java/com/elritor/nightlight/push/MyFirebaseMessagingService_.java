/*
 * Subclass whose static intent() returns a builder preset to target this service class, so callers
 * can set extras and flags and then start it.
 */
package com.elritor.nightlight.push;

import android.content.Context;

import org.androidannotations.api.builder.ServiceIntentBuilder;

public final class MyFirebaseMessagingService_ extends MyFirebaseMessagingService {

    public static IntentBuilder_ intent(Context context) {
        return new IntentBuilder_(context);
    }

    public static class IntentBuilder_
            extends ServiceIntentBuilder<IntentBuilder_> {

        public IntentBuilder_(Context context) {
            super(context, MyFirebaseMessagingService_.class);
        }
    }
}
