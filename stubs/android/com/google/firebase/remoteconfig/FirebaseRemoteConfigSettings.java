package com.google.firebase.remoteconfig;

/**
 * Stand-in for the Firebase Remote Config settings (the service can't be had here): the fetch
 * interval and time-out are taken and have nothing to throttle.
 */
public class FirebaseRemoteConfigSettings {

    public static class Builder {

        public Builder setMinimumFetchIntervalInSeconds(long seconds) {
            return this;
        }

        public Builder setFetchTimeoutInSeconds(long seconds) {
            return this;
        }

        public FirebaseRemoteConfigSettings build() {
            return new FirebaseRemoteConfigSettings();
        }
    }
}
