// Stand-in for the Yandex Mobile Ads SDK, which no registry serves: the request of a native-ad load; the stand-in sends none, so it carries nothing.
package com.yandex.mobile.ads.nativeads;

public class NativeAdRequestConfiguration {
    private NativeAdRequestConfiguration() {
    }

    public static class Builder {
        public Builder(String adUnitId) {
        }

        public NativeAdRequestConfiguration build() {
            return new NativeAdRequestConfiguration();
        }
    }
}
