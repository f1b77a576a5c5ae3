/*
 * Loads a Facebook ads SDK interstitial and reports its lifecycle to the AdChannel base class.
 * requestAd builds an InterstitialAd with a listener, but the instance is stored in m_ad only once
 * onAdLoaded fires; isAdReady and showAd read that field. showAd shows the ad, clears m_ad and
 * asks for the next request one second later. When the source is inaccessible or building the
 * request throws, the request is rescheduled after five minutes.
 */
package com.torbetia.alexandrov.ad.facebook;

import android.app.Application;
import android.util.Log;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdSettings;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;
import com.torbetia.alexandrov.ad.AdChannel;
import com.torbetia.alexandrov.ad.AdChannelGroupParam;

import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * <h1>FacebookInterstitialAdChannel</h1>
 * Interstitial AD Channel for Facebook ads.
 * <p>
 * Can show Facebook full-screen AD.
 * </p>
 */
public class FacebookInterstitialAdChannel extends AdChannel {
    /**
     * Holds the loaded interstitial only between onAdLoaded and showAd; null means nothing is
     * ready to show.
     */
    private com.facebook.ads.InterstitialAd m_ad = null;

    public FacebookInterstitialAdChannel(int id, String adId, List<AdChannelGroupParam> groups) {
        super(id, adId, groups);
    }

    @Override
    protected void requestAd() {
        final Application application = m_manager.getApplication();
        try {
            if (m_manager.isSourceAccessible()) {
                // The ad object is created here, but it is assigned to m_ad only from onAdLoaded,
                // so a failed or pending load leaves isAdReady false.
                final com.facebook.ads.InterstitialAd interstitialAd = new com.facebook.ads.InterstitialAd(application, m_adId);
                String testDevice = getTestDevice();
                if (testDevice != null) {
                    // getTestDevice returns null in this class, so no test device is registered
                    // unless a subclass overrides it.
                    AdSettings.addTestDevice(testDevice);
                }
                InterstitialAdListener listener = new InterstitialAdListener() {
                    @Override
                    public void onInterstitialDisplayed(Ad ad) {
                        FacebookInterstitialAdChannel.this.onAdOpened();
                    }

                    @Override
                    public void onInterstitialDismissed(Ad ad) {
                        // Dismissal is reported as finished and then closed with true; this
                        // listener has no separate failure-to-show path.
                        FacebookInterstitialAdChannel.this.onAdFinished();
                        FacebookInterstitialAdChannel.this.onAdClosed(true);
                    }

                    @Override
                    public void onError(Ad ad, AdError adError) {
                        // Load errors go to onAdFailedToLoad only; the listener itself schedules
                        // no retry.
                        FacebookInterstitialAdChannel.this.onAdFailedToLoad();
                        Log.d(m_adId, adError.getErrorMessage());
                    }

                    @Override
                    public void onAdLoaded(Ad ad) {
                        FacebookInterstitialAdChannel.this.m_ad = interstitialAd;
                        FacebookInterstitialAdChannel.this.onAdLoaded();
                    }

                    @Override
                    public void onAdClicked(Ad ad) {
                    }

                    @Override
                    public void onLoggingImpression(Ad ad) {
                    }
                };

                final InterstitialAd.InterstitialLoadAdConfig loadConfig =
                        interstitialAd.buildLoadAdConfig().withAdListener(listener).build();
                Log.i(m_adId, "Start load AD");
                interstitialAd.loadAd(loadConfig);
            } else {
                Log.i(m_adId, "Source is inaccessible");
                // TimeUnit.MINUTES.toMillis(5) is 300000 ms.
                scheduleRequestAd(TimeUnit.MINUTES.toMillis(5));
            }
        } catch (Exception e) {
            // Any exception from building or starting the load is treated like an inaccessible
            // source: the stack trace is printed and the request is rescheduled after 300000 ms.
            e.printStackTrace();
            scheduleRequestAd(TimeUnit.MINUTES.toMillis(5));
        }
    }

    @Override
    protected boolean isAdReady() {
        return m_ad != null;
    }

    @Override
    protected synchronized boolean showAd() {
        if (m_ad != null) {
            Log.i(m_adId, "Show AD");
            m_ad.show();
            // Clearing m_ad right after show makes a second showAd call return false until a new
            // load completes; the next request is scheduled 1000 ms later.
            m_ad = null;
            scheduleRequestAd(TimeUnit.SECONDS.toMillis(1));
            return true;
        }
        return false;
    }

    /**
     * Hook for subclasses: a non-null value is passed to AdSettings.addTestDevice before each
     * load.
     */
    protected String getTestDevice() {
        return null;
    }
}
