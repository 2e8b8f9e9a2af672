/*
 * Wraps the "devices" array of a JSON response; getDevices returns a new, unstored empty list when
 * the array is absent.
 */
package com.elritor.nightlight.ws.entities.devices;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class EDevices {

  @SerializedName("devices")
  private ArrayList<EDevice> devices;

  public ArrayList<EDevice> getDevices() {
    return devices == null ? new ArrayList<>() : devices;
  }

  @Override
  public String toString() {
    return "EDevices{" +
        "devices=" + devices +
        '}';
  }

}
