// Stand-in for the Yandex Mobile Ads SDK, which no registry serves: the request of a full-screen ad load; the stand-in sends none, so it carries nothing.
package com.yandex.mobile.ads.common;

public class AdRequestConfiguration {
    private AdRequestConfiguration() {
    }

    public static class Builder {
        public Builder(String adUnitId) {
        }

        public AdRequestConfiguration build() {
            return new AdRequestConfiguration();
        }
    }
}
