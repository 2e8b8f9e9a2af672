/*
 * Response type with no fields of its own beyond those RBase declares.
 */
package com.elritor.nightlight.ws.entities.noisedetected;

import com.elritor.nightlight.ws.entities.RBase;

public class RNoiseDetected extends RBase {
}
