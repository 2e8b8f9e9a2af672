package com.google.firebase.remoteconfig;

/**
 * Stand-in for the Firebase Remote Config settings (the service can't be had here).
 */
public class FirebaseRemoteConfigSettings {

    private final long mMinimumFetchInterval;
    private final long mFetchTimeout;

    private FirebaseRemoteConfigSettings(Builder builder) {
        mMinimumFetchInterval = builder.mMinimumFetchInterval;
        mFetchTimeout = builder.mFetchTimeout;
    }

    public static class Builder {
        private long mMinimumFetchInterval = 43200L;
        private long mFetchTimeout = 60L;

        public Builder setMinimumFetchIntervalInSeconds(long seconds) {
            mMinimumFetchInterval = seconds;
            return this;
        }

        public Builder setFetchTimeoutInSeconds(long seconds) {
            mFetchTimeout = seconds;
            return this;
        }

        public FirebaseRemoteConfigSettings build() {
            return new FirebaseRemoteConfigSettings(this);
        }
    }
}
