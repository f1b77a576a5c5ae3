// Stand-in for the Google Mobile Ads SDK, which no registry serves: native-ad load options; the code sets none.
package com.google.android.gms.ads.nativead;

public class NativeAdOptions {
    private NativeAdOptions() {
    }

    public static class Builder {
        public NativeAdOptions build() {
            return new NativeAdOptions();
        }
    }
}
