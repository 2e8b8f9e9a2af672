/*
 * Response type for the subscription call, adding nothing beyond RBase.
 */
package com.elritor.nightlight.ws.entities.subscription;

import com.elritor.nightlight.ws.entities.RBase;

public class RSubscription extends RBase {
}
