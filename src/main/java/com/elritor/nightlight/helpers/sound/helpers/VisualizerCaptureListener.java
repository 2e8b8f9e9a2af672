package com.elritor.nightlight.helpers.sound.helpers;

import android.media.audiofx.Visualizer;

/**
 * Passes each Visualizer capture on to the detector, with waveform bytes going to onNewWaveform
 * and FFT bytes to onNewFFT; the visualizer and the sampling rate are ignored.
 */
class VisualizerCaptureListener implements Visualizer.OnDataCaptureListener {

    final HMediaPlayerDecibelDetector detector;

    VisualizerCaptureListener(HMediaPlayerDecibelDetector detector) {
        this.detector = detector;
    }

    @Override
    public void onWaveFormDataCapture(Visualizer visualizer, byte[] bytes, int samplingRate) {
        detector.onNewWaveform(bytes);
    }

    @Override
    public void onFftDataCapture(Visualizer visualizer, byte[] bytes, int samplingRate) {
        detector.onNewFFT(bytes);
    }
}
