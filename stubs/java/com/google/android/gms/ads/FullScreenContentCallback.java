// Stand-in for the Google Mobile Ads SDK, which no registry serves: the events of a full-screen ad; the stand-in never shows one, so none are sent.
package com.google.android.gms.ads;

public abstract class FullScreenContentCallback {
    public void onAdShowedFullScreenContent() {
    }

    public void onAdFailedToShowFullScreenContent(AdError adError) {
    }

    public void onAdDismissedFullScreenContent() {
    }
}
