/*
 * Turns Visualizer captures, delivered through VisualizerCaptureListener, into a loudness figure.
 * Each FFT capture is scanned for its loudest sampled bin, and that value in dB is reported to the
 * IMPDecibelListener given at construction, while waveform captures are only stored. A static
 * helper works out the dB level of 16-bit PCM samples on its own, and release() frees the audio
 * effects.
 */
package com.elritor.nightlight.helpers.sound.helpers;

import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.audiofx.Equalizer;
import android.media.audiofx.Visualizer;
import android.util.Log;

public class HMediaPlayerDecibelDetector {

    /**
     * The largest FFT magnitude from byte parts: sqrt(128² + 128²) = 128·√2 ≈ 181.02.
     */
    private static float FFT_PEAK_VALUE = (float) (128.0 * Math.sqrt(2.0));
    private AudioManager mAudioManager;
    private float mAmplitude = 0.0f;
    private byte[] mWaveformBytes;
    private IMPDecibelListener mCallback;
    private Visualizer mVisualizer;
    private int mDivisions = 32;
    private Equalizer mEqualizer;

    public HMediaPlayerDecibelDetector(IMPDecibelListener callback) {
        mCallback = callback;
    }

    final void onNewWaveform(byte[] bytes) {
        mWaveformBytes = bytes;
    }

    final void onNewFFT(byte[] bytes) {

        // per-bin level relative to the FFT peak; the result is not used further
        for (int k = 1; k < bytes.length / 2; k++) {
            float real = bytes[2 * k];
            float imagine = bytes[2 * k + 1];
            float magnitude = (float) Math.sqrt(real * real + imagine * imagine);
            Math.log10(magnitude / FFT_PEAK_VALUE);
        }
        // Starting at 0 means that bins under 0 dB, including log10(0) cast to int, never win, so
        // the reported value is never negative.
        int maxDB = 0;
        // This reads bytes at 32·i and 32·i+1, so a 1024-byte capture samples 32 pairs. The sum of
        // squares makes 10·log10 an amplitude dB: a pair (10, 0) gives 100, which is 20 dB, and
        // (128, 128) gives 32768, which is 45 dB.
        for (int i = 0; i < bytes.length / mDivisions; i++) {
            float rfk = bytes[mDivisions * i + 0];
            float ifk = bytes[mDivisions * i + 1];
            float magnitude = (rfk * rfk + ifk * ifk);
            int dbValue = (int) (10 * Math.log10(magnitude));
            if (dbValue > maxDB) maxDB = dbValue;
        }
        mCallback.onNewDecibelDetected(maxDB);
    }

	/**
	 * numSamples must not exceed data.length. The mean is subtracted, so a DC offset is ignored; a
	 * constant signal gives log10(0), which is -Infinity, and zero samples give NaN.
	 */
	public static final double calculateDecibels(final short[] data, final int numSamples) {
		// Sum of the samples and sum of their squares
		double sumSquares = 0, sum = 0;
		for (int i = 0; i < numSamples; i++) {
			long sample = data[i];
			sum = sum + sample;
			sumSquares = sumSquares + (sample * sample);
		}

		// Variance normalised to the 16-bit full scale (32768^2), expressed in dB
		return 10.0 * Math.log10((sumSquares - sum * sum / numSamples) / numSamples / 1073741824.0) + 0.6;
	}

    /**
     * Drops the audio manager and releases the visualizer and equalizer.
     */
    public void release() {
        mAudioManager = null;
        if (mVisualizer != null) {
            Log.d("", "Visualizer :: RELEASE");
            mVisualizer.release();
            // Setting the field to null makes a second release() skip this block.
            mVisualizer = null;
        }
        if (mEqualizer != null) {
            mEqualizer.release();
            mEqualizer = null;
        }
    }

    /**
     * Sums the absolute byte values, except the last, and divides by length × 128, so a full-scale
     * waveform comes out just under 1; a null array gives 0.
     */
    private float getAmplitude() {
        float temp = 0;
        if (mWaveformBytes != null) {
            for (int i = 0; i < mWaveformBytes.length - 1; i++) {
                temp += Math.abs(mWaveformBytes[i]);
            }

            return temp / (mWaveformBytes.length * 128.0f);
        } else
            return temp;
    }


    public void link(AudioManager manager, MediaPlayer player) {
    }

    public interface IMPDecibelListener {
        void onNewDecibelDetected(float dBValue);
    }

}
