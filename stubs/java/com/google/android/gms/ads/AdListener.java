// Stand-in for the Google Mobile Ads SDK, which no registry serves: the listener of an AdLoader, told of failed loads.
package com.google.android.gms.ads;

public abstract class AdListener {
    public void onAdFailedToLoad(LoadAdError error) {
    }
}
