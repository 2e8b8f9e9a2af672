/*
 * Register response that holds the user record as an EData under the data key, next to the RBase
 * fields.
 */
package com.elritor.nightlight.ws.entities.register;

import com.elritor.nightlight.ws.entities.EData;
import com.elritor.nightlight.ws.entities.RBase;
import com.google.gson.annotations.SerializedName;

public class RRegister extends RBase {

  @SerializedName("data") private EData data;

  public EData getData() {
    return data;
  }

  @SuppressWarnings("StringBufferMayBeStringBuilder")
  @Override
  public String toString() {
    // The nested part comes from EData's own toString, or prints "null" when data was absent from
    // the JSON.
    return "RRegister{" + "data=" + data + '}';
  }
}
