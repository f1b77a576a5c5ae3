/*
 * Interstitial channel on Appodeal. Its constructor registers Appodeal interstitial callbacks that
 * translate each SDK event into the base channel's notifications. A failed show is reported the
 * same way as an expired ad, and clicks are ignored.
 */
package com.torbetia.alexandrov.ad.appodeal;

import com.appodeal.ads.Appodeal;
import com.appodeal.ads.InterstitialCallbacks;
import com.torbetia.alexandrov.ad.AdChannelGroupParam;

import java.util.List;

public class AppodealInterstitialAdChannel extends AppodealAdChannel {
    public AppodealInterstitialAdChannel(int id, String adId, List<AdChannelGroupParam> groupParams) {
        super(id, adId, groupParams);
        Appodeal.setInterstitialCallbacks(new InterstitialCallbacks() {
            @Override
            public void onInterstitialLoaded(boolean isPrecache) {
                System.out.println("AD LOADED");
                onAdLoaded();
            }

            @Override
            public void onInterstitialFailedToLoad() {
                onAdFailedToLoad();
            }

            @Override
            public void onInterstitialShown() {
                onAdOpened();
            }

            @Override
            public void onInterstitialShowFailed() {
                onAdExpired();
            }

            @Override
            public void onInterstitialClicked() { }

            @Override
            public void onInterstitialClosed() {
                // Finished is reported before closed, and an interstitial close always counts as
                // rewarded.
                onAdFinished();
                onAdClosed(true);
            }

            @Override
            public void onInterstitialExpired() {
                onAdExpired();
            }
        });
    }

    @Override
    protected int getAdType() {
        return Appodeal.INTERSTITIAL;
    }
}
