/*
 * Holds a user id and a security token read from JSON under the Gson keys "user_id" and
 * "security_token"; it has only getters, so its values come from deserialization.
 */
package com.elritor.nightlight.ws.entities;

import com.google.gson.annotations.SerializedName;

public class EData {

    @SerializedName("user_id")
    private int user_id;

    @SerializedName("security_token")
    private String security_token;

    public int getUser_id() {
        return user_id;
    }

    public String getSecurity_token() {
        return security_token;
    }

    @Override
    public String toString() {
        return "EData{" +
               "user_id='" + user_id + '\'' +
               ", security_token='" + security_token + '\'' +
               '}';
    }

}
