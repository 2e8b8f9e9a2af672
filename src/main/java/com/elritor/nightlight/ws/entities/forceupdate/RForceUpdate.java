package com.elritor.nightlight.ws.entities.forceupdate;

import com.elritor.nightlight.ws.entities.RBase;
import com.google.gson.annotations.SerializedName;

public class RForceUpdate extends RBase {

  @SerializedName("android")
  private Data android;

  /**
   * This returns 0 when the "android" or "force" block, or its version code, is absent.
   */
  public int getForcedVersion() {
    int result = 0;
    if (android != null && android.force != null && android.force.versionCode != null) {
      result = android.force.versionCode;
    }
    return result;
  }

  /**
   * This returns 0 when the "android" or "info" block, or its version code, is absent.
   */
  public int getInfoVersion() {
    int result = 0;
    if (android != null && android.info != null && android.info.versionCode != null) {
      result = android.info.versionCode;
    }
    return result;
  }

  /**
   * This mirrors the JSON object under "android", which holds optional "force" and "info" entries.
   */
  private static class Data {

    @SerializedName("force")
    Info force;

    @SerializedName("info")
    Info info;

  }

  private static class Info {

    @SerializedName("versionCode")
    Integer versionCode;

    public Info(Integer versionCode) {
      this.versionCode = versionCode;
    }

  }

}
