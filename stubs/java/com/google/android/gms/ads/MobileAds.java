// Stand-in for the Google Mobile Ads SDK, which no registry serves: SDK start-up and request settings, which the stand-in has no use for.
package com.google.android.gms.ads;

import android.content.Context;

public class MobileAds {
    private MobileAds() {
    }

    // Called without a completion listener, so there is nothing to report.
    public static void initialize(Context context) {
    }

    public static void setRequestConfiguration(RequestConfiguration configuration) {
    }
}
