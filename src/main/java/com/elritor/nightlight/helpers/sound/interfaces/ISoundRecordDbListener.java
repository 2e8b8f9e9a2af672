/*
 * Receives computed decibel readings, one value per call, while monitoring runs.
 */
package com.elritor.nightlight.helpers.sound.interfaces;

public interface ISoundRecordDbListener {
    void onNewDecibelsValue(double decibels);
}
