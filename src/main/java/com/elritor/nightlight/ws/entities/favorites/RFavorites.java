/*
 * Response that holds integer ids under data.sounds_array; getFavorites returns an empty list when
 * either data or the array is missing, and error fields come from RBase.
 */
package com.elritor.nightlight.ws.entities.favorites;

import com.elritor.nightlight.ws.entities.RBase;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class RFavorites extends RBase {

  @SerializedName("data")
  private Data data;

  public ArrayList<Integer> getFavorites() {
    return data == null ? new ArrayList<>() : data.getSoundsArray();
  }

  private static class Data {

    @SerializedName("sounds_array")
    ArrayList<Integer> soundsArray;

    public ArrayList<Integer> getSoundsArray() {
      return soundsArray == null ? new ArrayList<>() : soundsArray;
    }

  }

}
