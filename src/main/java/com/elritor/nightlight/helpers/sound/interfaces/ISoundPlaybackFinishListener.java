/*
 * Callback contract whose single method returns a Context when invoked.
 */
package com.elritor.nightlight.helpers.sound.interfaces;

import android.content.Context;

public interface ISoundPlaybackFinishListener {
    Context restartPlayback();
}
