/*
 * Response whose data key holds a JSON array of playlists, exposed as a list that is never null.
 */
package com.elritor.nightlight.ws.entities.playlists;

import com.elritor.nightlight.ws.entities.RBase;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class RAllPlaylists extends RBase {

  /**
   * Extending ArrayList with a fixed type argument lets Gson learn the element type EWSPlaylist
   * from this class's generic superclass.
   */
  private static class Data extends ArrayList<EWSPlaylist> {
  }

  @SerializedName("data") private Data data;

  public ArrayList<EWSPlaylist> getItems() {
    return data == null ? new ArrayList<>() : data;
  }
}
