/*
 * Response type for the forgot-password call, adding nothing beyond RBase.
 */
package com.elritor.nightlight.ws.entities.forgotpass;

import com.elritor.nightlight.ws.entities.RBase;

public class RForgotPassword extends RBase {
}
