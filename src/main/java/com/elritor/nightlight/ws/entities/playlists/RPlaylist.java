/*
 * Response carrying one playlist under data, of which only the id is exposed.
 */
package com.elritor.nightlight.ws.entities.playlists;

import com.elritor.nightlight.ws.entities.RBase;
import com.google.gson.annotations.SerializedName;

public class RPlaylist extends RBase {

  private static class Data extends EWSPlaylist {
  }

  @SerializedName("data") private Data data;

  /**
   * Gives 0 both when data is absent and when its id is absent, since EWSPlaylist.getId also maps
   * null to 0.
   */
  public Integer getId() {
    return data == null ? 0 : data.getId();
  }
}
