/*
 * Device record read from JSON through Gson and passed between Android components as a Parcelable.
 * writeToParcel and the Parcel constructor must handle the four strings in the same order (id,
 * uuid, devicename, features), because a Parcel is read back by position. Adding a field means
 * changing both. CREATOR is the static factory that Android uses to rebuild instances.
 */
package com.elritor.nightlight.ws.entities.devices;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class EDevice implements Parcelable {

  @SerializedName("id")
  private String id;

  @SerializedName("uuid")
  private String uuid;

  @SerializedName("devicename")
  private String devicename;

  /**
   * The JSON key "type" is stored here, so getFeatures returns the device type value.
   */
  @SerializedName("type")
  private String features;

  public String getId() {
    return id;
  }

  public String getUuid() {
    return uuid;
  }

  public String getDevicename() {
    return devicename;
  }

  public String getFeatures() {
    return features;
  }

  @Override
  public String toString() {
    return "EDevice{" +
        "id=[" + id + "]," +
        "uuid[" + uuid + "]," +
        "devicename[" + devicename + "]," +
        "features[" + features + "]" +
        '}';
  }

  public static final Creator<EDevice> CREATOR = new Creator<EDevice>() {

    @Override
    public EDevice createFromParcel(Parcel source) {
      return new EDevice(source);
    }

    @Override
    public EDevice[] newArray(int size) {
      return new EDevice[size];
    }

  };

  /**
   * 0 means the parcel contains no file descriptors or other special objects.
   */
  @Override
  public int describeContents() {
    return 0;
  }

  @Override
  public void writeToParcel(Parcel dest, int flags) {
    dest.writeString(id);
    dest.writeString(uuid);
    dest.writeString(devicename);
    dest.writeString(features);
  }

  EDevice(Parcel source) {
    id = source.readString();
    uuid = source.readString();
    devicename = source.readString();
    features = source.readString();
  }

}
