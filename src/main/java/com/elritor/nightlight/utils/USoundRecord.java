/*
 * A process-wide singleton holds one running flag and one listener. startRecordingFakeToCheckDb
 * sets the flag and spawns a worker that opens the microphone at 8 kHz, mono, 16-bit. It reads
 * 800-sample blocks, about 0.1 s each, and passes elapsed time and HMediaPlayerDecibelDetector's
 * level to the listener on that worker thread. stopRecordingFakeToCheckDb clears the flag, which
 * ends the loop after the current read, and calls onStopRecording on the caller's thread.
 */
package com.elritor.nightlight.utils;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.os.SystemClock;

import com.elritor.nightlight.helpers.sound.helpers.HMediaPlayerDecibelDetector;

/**
 * Microphone level meter: "records" from the microphone on a worker thread and reports the level
 * of each buffer, in decibels, without saving anything.
 */
public class USoundRecord {

    /**
     * At 8000 Hz, SAMPLE_RATE / 10 = 800 samples, so each update covers about 100 ms.
     */
    private static final int SAMPLE_RATE = 8000;

    public interface RecordListener {
        void updateRecording(long durationMillis, double amplitude);
        void onStopRecording();
    }

    private static USoundRecord mInstance;
    /**
     * Volatile, so the worker thread sees a stop made from another thread.
     */
    private volatile boolean mIsRecording = false;
    private RecordListener mListener;

    private USoundRecord() {
    }

    /**
     * Created on first call and then reused for the rest of the process.
     */
    public static USoundRecord instance() {
        if (mInstance == null) mInstance = new USoundRecord();
        return mInstance;
    }

    public boolean isRecording() {
        return mIsRecording;
    }

    public void startRecordingFakeToCheckDb(final RecordListener listener) {
        mListener = listener;
        // Set before the thread starts, so isRecording() is true at once.
        mIsRecording = true;
        new Thread(new Runnable() {
            @Override
            public void run() {
                int size = AudioRecord.getMinBufferSize(SAMPLE_RATE, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT);
                AudioRecord record = null;
                try {
                    record = new AudioRecord(MediaRecorder.AudioSource.MIC, SAMPLE_RATE,
                            AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT, Math.max(size, SAMPLE_RATE / 10));
                    short[] buffer = new short[SAMPLE_RATE / 10];
                    long start = SystemClock.elapsedRealtime();
                    record.startRecording();
                    while (mIsRecording) {
                        int read = record.read(buffer, 0, buffer.length);
                        // Uses the listener captured at start rather than mListener, so it can
                        // still get one update after stop; reads returning 0 or an error code are
                        // skipped.
                        if (read > 0 && listener != null) {
                            listener.updateRecording(SystemClock.elapsedRealtime() - start,
                                    HMediaPlayerDecibelDetector.calculateDecibels(buffer, read));
                        }
                    }
                    // Reached only on normal loop exit; release in finally runs on every path.
                    record.stop();
                } catch (Exception e) {
                    // no microphone or no permission: nothing to measure
                    mIsRecording = false;
                } finally {
                    if (record != null) record.release();
                }
            }
        }).start();
    }

    public void stopRecordingFakeToCheckDb() {
        // The worker notices the cleared flag only after its current read returns.
        mIsRecording = false;
        if (mListener != null) mListener.onStopRecording();
        mListener = null;
    }
}
