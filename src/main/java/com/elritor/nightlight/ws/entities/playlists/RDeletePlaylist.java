/*
 * Response type for playlist deletion, adding nothing beyond RBase.
 */
package com.elritor.nightlight.ws.entities.playlists;

import com.elritor.nightlight.ws.entities.RBase;

public class RDeletePlaylist extends RBase {
}
