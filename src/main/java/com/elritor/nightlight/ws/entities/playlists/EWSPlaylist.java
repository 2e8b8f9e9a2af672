/*
 * One playlist as Gson reads it from JSON: id, name and sound ids, with getters that replace
 * absent values by defaults.
 */
package com.elritor.nightlight.ws.entities.playlists;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class EWSPlaylist {
  @SerializedName("playlist_id") Integer id;
  @SerializedName("playlist_name") String name;
  @SerializedName("sounds_array") ArrayList<Integer> soundsArray;

  public Integer getId() {
    return id == null ? 0 : id;
  }

  public String getName() {
    return name == null ? "" : name;
  }

  /**
   * A missing sounds_array gives a new empty list on each call, so items added to it are not kept;
   * a present list is returned as is.
   */
  public ArrayList<Integer> getSoundsArray() {
    return soundsArray == null ? new ArrayList<>() : soundsArray;
  }
}
