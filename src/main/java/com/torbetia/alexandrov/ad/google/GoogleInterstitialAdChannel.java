/*
 * Loads an AdMob interstitial and shows it on the current activity, reporting load, open, finish
 * and close events to the AdChannel base class. requestAd issues InterstitialAd.load with a
 * network extras bundle, and the load callback stores the result in m_ad. showAd attaches a
 * full-screen callback, then on the UI thread shows the ad, clears m_ad and schedules the next
 * request one second later. An inaccessible source or an exception during the request reschedules
 * it after five minutes.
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
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;
import com.torbetia.alexandrov.ad.AdChannel;
import com.torbetia.alexandrov.ad.AdChannelGroupParam;

import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * <h1>GoogleInterstitialAdChannel</h1>
 * Interstitial AD Channel for Ad-Mob.
 * <p>
 * Can show Ad-Mob full-screen AD.
 * </p>
 */
public class GoogleInterstitialAdChannel extends AdChannel {
    /**
     * Set by the load callback and cleared on the UI thread right after show; null means no ad is
     * ready.
     */
    private InterstitialAd m_ad = null;

    public GoogleInterstitialAdChannel(int id, String adId, List<AdChannelGroupParam> groups) {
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
                // A new extras bundle is built on every call, so each load carries the same
                // "max_ad_content_rating" entry for the AdMob adapter.
                extras.putString("max_ad_content_rating", "MA");
                builder.addNetworkExtrasBundle(AdMobAdapter.class, extras);

                AdRequest adRequest = builder.build();
                InterstitialAdLoadCallback callback = new InterstitialAdLoadCallback() {
                    @Override
                    public void onAdLoaded(InterstitialAd ad) {
                        // The ad is stored before the base class is notified, so isAdReady already
                        // returns true inside onAdLoaded.
                        super.onAdLoaded(ad);
                        GoogleInterstitialAdChannel.this.m_ad = ad;
                        GoogleInterstitialAdChannel.this.onAdLoaded();
                    }

                    @Override
                    public void onAdFailedToLoad(LoadAdError loadAdError) {
                        super.onAdFailedToLoad(loadAdError);
                        // Only the base-class hook is called; this callback schedules no retry on
                        // load failure.
                        GoogleInterstitialAdChannel.this.onAdFailedToLoad();
                    }

                };
                InterstitialAd.load(application, m_adId, adRequest, callback);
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
        // Both an activity and a loaded ad are required, because show needs the activity to
        // display on.
        return getActivity() != null && m_ad != null;
    }

    @Override
    protected synchronized boolean showAd() {
        final Activity activity = getActivity();
        if ((activity != null) && (m_ad != null)) {
            Log.i(m_adId, "Show AD");
            // The callback is set before show so that events are routed back: a failed show calls
            // onAdFinished and then closes with false, while a dismissal calls onAdFinished and
            // then closes with true.
            m_ad.setFullScreenContentCallback(new FullScreenContentCallback() {
                @Override
                public void onAdShowedFullScreenContent() {
                    GoogleInterstitialAdChannel.this.onAdOpened();
                }

                @Override
                public void onAdFailedToShowFullScreenContent(AdError adError) {
                    GoogleInterstitialAdChannel.this.onAdFinished();
                    GoogleInterstitialAdChannel.this.onAdClosed(false);
                }

                @Override
                public void onAdDismissedFullScreenContent() {
                    GoogleInterstitialAdChannel.this.onAdFinished();
                    GoogleInterstitialAdChannel.this.onAdClosed(true);
                }
            });
            // show runs on the UI thread. showAd returns true as soon as the runnable is posted,
            // before the ad is actually displayed, and m_ad is cleared only inside the runnable.
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    m_ad.show(activity);
                    m_ad = null;
                    // A new load is requested 1000 ms after showing.
                    scheduleRequestAd(TimeUnit.SECONDS.toMillis(1));
                }
            });
            return true;
        }
        return false;
    }
}
