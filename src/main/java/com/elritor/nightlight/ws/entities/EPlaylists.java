/*
 * A named list of playlists, used as the type of the userDefinedPlaylists field in ESounds.
 */
package com.elritor.nightlight.ws.entities;

import java.util.ArrayList;

public class EPlaylists extends ArrayList<EPlaylist> {

}
