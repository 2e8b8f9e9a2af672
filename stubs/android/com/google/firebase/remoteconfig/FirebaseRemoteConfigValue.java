package com.google.firebase.remoteconfig;

/**
 * Stand-in for a Firebase Remote Config value (the service can't be had here).
 */
public interface FirebaseRemoteConfigValue {
    String asString();
}
