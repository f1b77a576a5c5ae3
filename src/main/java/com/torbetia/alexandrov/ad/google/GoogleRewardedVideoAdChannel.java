/*
 * Loads an AdMob rewarded ad, shows it on the current activity and tracks whether the user earned
 * the reward. requestAd issues RewardedAd.load with a network extras bundle, and the load callback
 * stores the result in m_ad. showAd attaches a full-screen callback, then on the UI thread resets
 * m_rewarded, shows the ad with a reward listener, clears m_ad and schedules the next load one
 * second later. The reward listener sets m_rewarded and calls onAdFinished, and dismissal closes
 * with m_rewarded.
 */
package com.torbetia.alexandrov.ad.google;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.util.Log;

import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.OnUserEarnedRewardListener;
import com.google.android.gms.ads.rewarded.RewardItem;
import com.google.android.gms.ads.rewarded.RewardedAd;
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback;
import com.torbetia.alexandrov.ad.AdChannel;
import com.torbetia.alexandrov.ad.AdChannelGroupParam;

import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * <h1>GoogleRewardedVideoAdChannel</h1>
 * Rewarded video AD Channel for Ad-Mob.
 * <p>
 * Can hold and show Ad-Mob Rewarded video AD.
 * </p>
 */
public class GoogleRewardedVideoAdChannel extends AdChannel {
    private RewardedAd m_ad = null;
    /**
     * Set false before each show and true when the reward callback fires; it is read at dismissal
     * to report whether a reward was earned.
     */
    private boolean m_rewarded = false;

    public GoogleRewardedVideoAdChannel(int id, String adId, List<AdChannelGroupParam> groups) {
        super(id, adId, groups);
    }

    @Override
    protected void requestAd() {
        final Application application = m_manager.getApplication();
        try {
            if (m_manager.isSourceAccessible()) {
                Log.i(m_adId, "Start load AD");
                AdRequest.Builder builder = new AdRequest.Builder();
                Bundle extras = new Bundle();
                extras.putString("max_ad_content_rating", "MA");
                builder.addNetworkExtrasBundle(AdMobAdapter.class, extras);

                AdRequest adRequest = builder.build();
                RewardedAdLoadCallback callback = new RewardedAdLoadCallback() {
                    @Override
                    public void onAdLoaded(RewardedAd ad) {
                        super.onAdLoaded(ad);
                        // The ad is stored before the base class is notified, so isAdReady is
                        // already true inside onAdLoaded.
                        GoogleRewardedVideoAdChannel.this.m_ad = ad;
                        GoogleRewardedVideoAdChannel.this.onAdLoaded();
                    }

                    @Override
                    public void onAdFailedToLoad(LoadAdError loadAdError) {
                        super.onAdFailedToLoad(loadAdError);
                        // Only the base-class hook is called; no retry is scheduled here.
                        GoogleRewardedVideoAdChannel.this.onAdFailedToLoad();
                    }

                };
                RewardedAd.load(application, m_adId, adRequest, callback);
            } else {
                Log.i(m_adId, "Source is inaccessible");
                // TimeUnit.MINUTES.toMillis(5) is 300000 ms.
                scheduleRequestAd(TimeUnit.MINUTES.toMillis(5));
            }
        } catch (Exception e) {
            e.printStackTrace();
            scheduleRequestAd(TimeUnit.MINUTES.toMillis(5));
        }
    }

    @Override
    protected boolean isAdReady() {
        // An activity is required in addition to the ad, because show needs the activity to
        // display on.
        return getActivity() != null && m_ad != null;
    }

    @Override
    protected synchronized boolean showAd() {

        final Activity activity = getActivity();
        if ((activity != null) && (m_ad != null)) {
            Log.i(m_adId, "Show AD");
            m_ad.setFullScreenContentCallback(new FullScreenContentCallback() {
                @Override
                public void onAdShowedFullScreenContent() {
                    GoogleRewardedVideoAdChannel.this.onAdOpened();
                }

                @Override
                public void onAdFailedToShowFullScreenContent(AdError adError) {
                    GoogleRewardedVideoAdChannel.this.onAdFinished();
                    // A failure to show reports finished and then closed with false, whatever
                    // m_rewarded holds.
                    GoogleRewardedVideoAdChannel.this.onAdClosed(false);
                }

                @Override
                public void onAdDismissedFullScreenContent() {
                    // Closes with m_rewarded: watching until the reward and then dismissing gives
                    // true, while dismissing early gives false. onAdFinished comes only from the
                    // reward listener.
                    GoogleRewardedVideoAdChannel.this.onAdClosed(m_rewarded);
                }
            });
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Reset before show, so a reward from an earlier ad cannot carry over into
                    // this dismissal.
                    m_rewarded = false;
                    m_ad.show(activity, new OnUserEarnedRewardListener() {
                        @Override
                        public void onUserEarnedReward(RewardItem rewardItem) {
                            rewardItem.getAmount();
                            rewardItem.getType();
                            // Set before onAdFinished, so the flag is already true when the base
                            // class is notified.
                            m_rewarded = true;
                            GoogleRewardedVideoAdChannel.this.onAdFinished();
                        }
                    });
                    // m_ad is cleared right after show is called, so isAdReady stays false until
                    // the next load; that load is requested 1000 ms later.
                    m_ad = null;
                    scheduleRequestAd(TimeUnit.SECONDS.toMillis(1));
                }
            });
            // Returns true once the runnable is posted, before the ad is actually displayed.
            return true;
        }
        return false;
    }
}
