// Stand-in for Firebase Remote Config (com.google.firebase:firebase-config): the settings the app hands to FirebaseRemoteConfig.
package com.google.firebase.remoteconfig;

public class FirebaseRemoteConfigSettings {
    /**
     * Never read in these stubs; the real client spaces its fetches by it.
     */
    private final long m_minimumFetchIntervalInSeconds;

    private FirebaseRemoteConfigSettings(Builder builder) {
        m_minimumFetchIntervalInSeconds = builder.m_minimumFetchIntervalInSeconds;
    }

    public static class Builder {
        private long m_minimumFetchIntervalInSeconds;

        public Builder setMinimumFetchIntervalInSeconds(long seconds) {
            m_minimumFetchIntervalInSeconds = seconds;
            return this;
        }

        public FirebaseRemoteConfigSettings build() {
            return new FirebaseRemoteConfigSettings(this);
        }
    }
}
