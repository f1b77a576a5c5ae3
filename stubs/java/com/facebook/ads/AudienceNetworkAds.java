// Stand-in for the Facebook Audience Network SDK, which no registry serves: SDK start-up, called without a listener, so there is nothing to complete.
package com.facebook.ads;

import android.content.Context;

public class AudienceNetworkAds {
    private AudienceNetworkAds() {
    }

    public static void initialize(Context context) {
    }
}
