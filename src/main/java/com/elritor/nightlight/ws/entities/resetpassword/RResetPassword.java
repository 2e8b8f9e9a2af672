/*
 * Response type for password reset, adding nothing beyond RBase.
 */
package com.elritor.nightlight.ws.entities.resetpassword;

import com.elritor.nightlight.ws.entities.RBase;

public class RResetPassword extends RBase {
}
