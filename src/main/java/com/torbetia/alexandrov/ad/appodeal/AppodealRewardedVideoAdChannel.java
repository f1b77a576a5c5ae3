/*
 * Rewarded video channel on Appodeal. It tracks whether the current showing earned its reward, so
 * that the close event can report it. m_rewarded is reset after each successful show, set by the
 * SDK's finished callback, and passed to onAdClosed on close. A video closed without finishing
 * therefore reports no reward.
 */
package com.torbetia.alexandrov.ad.appodeal;

import com.appodeal.ads.Appodeal;
import com.appodeal.ads.RewardedVideoCallbacks;
import com.torbetia.alexandrov.ad.AdChannelGroupParam;

import java.util.List;

public class AppodealRewardedVideoAdChannel extends AppodealAdChannel {
    /**
     * Holds whether the latest shown video finished; read only when the video is closed.
     */
    private boolean m_rewarded = false;

    public AppodealRewardedVideoAdChannel(int id, String adId, List<AdChannelGroupParam> groupParams) {
        super(id, adId, groupParams);
        Appodeal.setRewardedVideoCallbacks(new RewardedVideoCallbacks() {
            @Override
            public void onRewardedVideoLoaded(boolean isPrecache) {
                onAdLoaded();
            }

            @Override
            public void onRewardedVideoFailedToLoad() {
                onAdFailedToLoad();
            }

            @Override
            public void onRewardedVideoShown() {
                onAdOpened();
            }

            @Override
            public void onRewardedVideoShowFailed() {
                onAdExpired();
            }

            @Override
            public void onRewardedVideoFinished(double amount, String name) {
                // Set before onAdFinished so the close that follows reports the reward.
                m_rewarded = true;
                onAdFinished();
            }

            @Override
            public void onRewardedVideoClosed(boolean finished) {
                onAdClosed(m_rewarded);
            }

            @Override
            public void onRewardedVideoExpired() {
                onAdExpired();
            }

            @Override
            public void onRewardedVideoClicked() {

            }
        });
    }

    @Override
    protected synchronized boolean showAd() {
        boolean shown = super.showAd();
        // Reset only when a show succeeds, so a reward from the previous video is not reported for
        // the new one.
        if (shown)
            m_rewarded = false;
        return shown;
    }

    @Override
    protected int getAdType() {
        return Appodeal.REWARDED_VIDEO;
    }
}
