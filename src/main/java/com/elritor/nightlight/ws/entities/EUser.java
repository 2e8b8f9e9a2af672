package com.elritor.nightlight.ws.entities;

import com.google.gson.annotations.SerializedName;

/**
 * The signed-in user as HUser stores it; the subscription flag is kept as the server sends it
 * ("1" when subscribed).
 */
public class EUser {

    @SerializedName("user_id")
    private String userId;

    @SerializedName("is_subscription")
    private String subscription;

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public void setSubscription(String subscription) {
        this.subscription = subscription;
    }

    public boolean hasSubscription() {
        return "1".equals(subscription);
    }
}
