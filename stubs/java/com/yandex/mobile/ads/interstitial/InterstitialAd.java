// Stand-in for the Yandex Mobile Ads SDK, which no registry serves: a loaded interstitial ad; no load ever fills, so none is ever made.
package com.yandex.mobile.ads.interstitial;

import android.app.Activity;

public interface InterstitialAd {
    void setAdEventListener(InterstitialAdEventListener listener);

    void show(Activity activity);
}
