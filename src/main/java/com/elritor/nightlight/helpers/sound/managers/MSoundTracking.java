/*
 * Polls the shared playback manager once a second for position and duration and passes them to a
 * callback, and formats milliseconds as minutes and seconds.
 */
package com.elritor.nightlight.helpers.sound.managers;

import android.os.Handler;

import androidx.core.util.Pair;

import java.util.concurrent.TimeUnit;

public class MSoundTracking {

    private static String DOUBLE_DIGIT_FORMAT = "%1$02d";
    public static String convertToTime(int milliseconds) {

        // Seconds are the remainder after whole minutes: 125000 ms gives 2 minutes and 125 - 120 =
        // 5 seconds, so "02:05", and minutes keep more digits past 99.
        return String.format(DOUBLE_DIGIT_FORMAT, TimeUnit.MILLISECONDS.toMinutes(milliseconds)) + ":" +
                String.format(DOUBLE_DIGIT_FORMAT, TimeUnit.MILLISECONDS.toSeconds(milliseconds)
                        - TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(milliseconds)));
    }

    public interface ISoundTracking {
        void onDuration(int curPosition, int duration);
    }

    private ISoundTracking mCallback;
    public MSoundTracking(ISoundTracking callback) {
        this.mCallback = callback;
    }

    public void onResume() {
        start();
    }

    public void onPause() {
        stop();
    }

    public void onDestroy() {
        stop();
        this.mCallback = null;
        this.mHandler = null;
        this.mRunnable = null;
    }

    private static final int TRIGGER_MILLIS = 1000; // every second call and display duration message
    /**
     * The no-argument Handler binds to the constructing thread's Looper, so this object must be
     * created on a thread that has one.
     */
    private Handler mHandler = new Handler();
    private Runnable mRunnable = new Runnable() {
        @Override
        public void run() {
            triggerGetData();
            start();
        }
    };
    public void start() {
        // Removing pending posts first keeps a single scheduled run, and data is delivered at once
        // before the first one-second wait.
        stop();
        triggerGetData();

        if(mHandler!=null) {
            mHandler.postDelayed(mRunnable, TRIGGER_MILLIS);
        }
    }

    public void stop() {
        if(this.mHandler!=null) this.mHandler.removeCallbacks(mRunnable);
    }

    Pair<Integer,Integer> pair;

    public void triggerGetData() {
        if(mCallback != null) {
            pair = MSoundPlayback.instance().getCurrent(); // get playback progress
            // Position and duration, both in milliseconds.
            mCallback.onDuration(pair.first, pair.second);
        }
    }
}
