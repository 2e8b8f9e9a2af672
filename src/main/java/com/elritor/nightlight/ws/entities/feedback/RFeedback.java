package com.elritor.nightlight.ws.entities.feedback;

import com.elritor.nightlight.ws.entities.RBase;

/**
 * Response type from the user feedback service.
 */
public class RFeedback extends RBase {

}
