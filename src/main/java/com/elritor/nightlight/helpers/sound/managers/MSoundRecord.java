/*
 * Turns amplitude readings from a check-only recording into decibel levels and forwards the
 * positive ones to one registered listener.
 */
package com.elritor.nightlight.helpers.sound.managers;

import com.elritor.nightlight.helpers.sound.interfaces.ISoundRecordDbListener;
import com.elritor.nightlight.utils.USoundRecord;

/**
 * Reads decibel levels through a fake recording.
 */
public class MSoundRecord implements USoundRecord.RecordListener{

    private static MSoundRecord mInstance;
    public static MSoundRecord instance() {
        if(null == mInstance) mInstance = new MSoundRecord();
        return mInstance;
    }

    private ISoundRecordDbListener mDbListener;
    private MSoundRecord() {}

    @Override
    public void updateRecording(long durationMillis, double amplitude) {
        // Amplitude becomes 100 minus its magnitude, truncated to a whole number. For example,
        // -45.7 gives 54 and then 34 after the shift, while -85 gives 15 and then -5, which is
        // dropped.
        double db = (int) (100 - Math.abs(amplitude));
        db = db - 20; // shift the level down; only positive values are reported
        if(db > 0 && null != mDbListener) mDbListener.onNewDecibelsValue(db);
    }

    public MSoundRecord listenDb(ISoundRecordDbListener listener) {
        this.mDbListener = listener;
        return this;
    }

    public void startFakeRecordingToCheckDb() {
        // Starts only when no recording is running, so repeated calls do not restart it.
        if(!USoundRecord.instance().isRecording()) USoundRecord.instance().startRecordingFakeToCheckDb(this);
    }

    public void stopFakeRecordingToCheckDb() {
        if(USoundRecord.instance().isRecording()) USoundRecord.instance().stopRecordingFakeToCheckDb();
        this.mDbListener = null; // release db listener
    }

    @Override
    public void onStopRecording() {

    }
}
