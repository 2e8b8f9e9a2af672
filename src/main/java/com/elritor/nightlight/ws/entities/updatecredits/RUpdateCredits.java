/*
 * Update-credits response that wraps one EUpdateCredits under data; the setter lets code put a
 * record in after parsing.
 */
package com.elritor.nightlight.ws.entities.updatecredits;

import com.elritor.nightlight.ws.entities.RBase;
import com.google.gson.annotations.SerializedName;

public class RUpdateCredits extends RBase {

  @SerializedName("data") private EUpdateCredits data;

  public EUpdateCredits getData() {
    return data;
  }

  public void setData(EUpdateCredits data) {
    this.data = data;
  }

  @SuppressWarnings("StringBufferMayBeStringBuilder")
  @Override
  public String toString() {
    // The nested part comes from EUpdateCredits.toString, which prints all six fields, or "null"
    // when data is absent.
    return "RUpdateCredits{" + "data=" + data + '}';
  }
}
