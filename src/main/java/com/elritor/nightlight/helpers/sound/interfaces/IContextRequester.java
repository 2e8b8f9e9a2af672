/*
 * Callback through which a component hands back a Context when asked.
 */
package com.elritor.nightlight.helpers.sound.interfaces;

import android.content.Context;

public interface IContextRequester {
    Context requestContext();
}
