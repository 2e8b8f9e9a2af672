/*
 * Login response that Gson fills from the user_id and is_subscription JSON keys, beside whatever
 * RBase carries.
 */
package com.elritor.nightlight.ws.entities.login;

import com.elritor.nightlight.ws.entities.RBase;
import com.google.gson.annotations.SerializedName;

public class RLogin extends RBase {

  @SerializedName("user_id")
  private String userId;

  /**
   * Kept as the raw string the server sends; nothing here turns it into a boolean.
   */
  @SerializedName("is_subscription")
  private String subscription;

  public String getUserId() {
    return userId;
  }

  public String getSubscription() {
    return subscription;
  }
}
