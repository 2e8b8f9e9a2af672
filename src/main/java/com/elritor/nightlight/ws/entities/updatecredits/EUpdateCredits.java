/*
 * Credit and plan state that the server sends as strings, with getters that turn the numeric and
 * flag strings into int and boolean values.
 */
package com.elritor.nightlight.ws.entities.updatecredits;

import com.elritor.nightlight.utils.UString;
import com.google.gson.annotations.SerializedName;

@SuppressWarnings("StringBufferMayBeStringBuilder")
public class EUpdateCredits {

  /**
   * id and email have no getters and show up only in toString.
   */
  @SerializedName("id") private int id;
  @SerializedName("email") private String email;
  @SerializedName("free_tries") private String freeTries;
  @SerializedName("limit_date") private String limitDate;
  @SerializedName("proversion") private String proVersion;
  @SerializedName("promo") private String promo;

  /**
   * Parses free_tries as a decimal int, so "5" gives 5, while null, "" or "3a" throw
   * NumberFormatException and give 0.
   */
  public int getFreeTries() {

    try {
      return Integer.parseInt(freeTries);
    } catch (NumberFormatException e) {
      return 0;
    }
  }

  public String getLimitDate() {
    return limitDate;
  }

  /**
   * True only when promo passes UString.stringExists, which runs first, and equals exactly "1";
   * "true" or "01" give false.
   */
  public boolean hasPromo() {

    return UString.stringExists(promo) && promo.contentEquals("1");
  }

  /**
   * Same rule as hasPromo, applied to the proversion string.
   */
  public boolean hasProVersion() {
    return UString.stringExists(proVersion) && proVersion.contentEquals("1");
  }

  @Override
  public String toString() {
    return "EUpdateCredits{"
        + "id="
        + id
        + ", email='"
        + email
        + '\''
        + ", freeTries='"
        + freeTries
        + '\''
        + ", limitDate='"
        + limitDate
        + '\''
        + ", proVersion='"
        + proVersion
        + '\''
        + ", promo='"
        + promo
        + '\''
        + '}';
  }
}
