/*
 * Update-user response that holds the user record as an EData under the data key, next to the
 * RBase fields.
 */
package com.elritor.nightlight.ws.entities.updateuser;

import com.elritor.nightlight.ws.entities.EData;
import com.elritor.nightlight.ws.entities.RBase;
import com.google.gson.annotations.SerializedName;

public class RUpdateUser extends RBase {

  @SerializedName("data") private EData data;

  public EData getData() {
    return data;
  }

  @SuppressWarnings("StringBufferMayBeStringBuilder")
  @Override
  public String toString() {
    // The nested part comes from EData's toString, or prints "null" when data is absent.
    return "RRegister{" + "data=" + data + '}';
  }
}
