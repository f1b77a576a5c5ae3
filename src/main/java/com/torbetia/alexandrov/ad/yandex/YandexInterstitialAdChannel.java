/*
 * Loads and shows Yandex interstitial ads for the AdChannel framework. requestAd builds a fresh
 * InterstitialAdLoader whose load listener stores the delivered ad in m_ad, attaches a show-event
 * listener to it and notifies the base class. isAdReady and showAd both require an activity and a
 * non-null m_ad. Showing runs on the UI thread, clears m_ad and schedules the next request one
 * second later. When the source is inaccessible or setup throws, the request is retried after five
 * minutes.
 */
package com.torbetia.alexandrov.ad.yandex;

import android.app.Activity;
import android.app.Application;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.torbetia.alexandrov.ad.AdChannel;
import com.torbetia.alexandrov.ad.AdChannelGroupParam;
import com.yandex.mobile.ads.common.AdError;
import com.yandex.mobile.ads.common.AdRequestConfiguration;
import com.yandex.mobile.ads.common.AdRequestError;
import com.yandex.mobile.ads.common.ImpressionData;
import com.yandex.mobile.ads.interstitial.InterstitialAd;
import com.yandex.mobile.ads.interstitial.InterstitialAdEventListener;
import com.yandex.mobile.ads.interstitial.InterstitialAdLoadListener;
import com.yandex.mobile.ads.interstitial.InterstitialAdLoader;

import java.util.List;
import java.util.concurrent.TimeUnit;

public class YandexInterstitialAdChannel extends AdChannel {
    /**
     * Loaded ad waiting to be shown; non-null means ready, and it is cleared once shown.
     */
    private InterstitialAd m_ad = null;

    /**
     * Replaced on every requestAd call, so each request registers its load listener on a new
     * loader.
     */
    private InterstitialAdLoader mInterstitialAdLoader = null;

    public YandexInterstitialAdChannel(int id, String adId, List<AdChannelGroupParam> params) {
        super(id, adId, params);
    }

    @Override
    protected void requestAd() {
        final Application application = m_manager.getApplication();

        try {
            // Loading is attempted only when the manager reports the source accessible; otherwise
            // a retry is scheduled.
            if (m_manager.isSourceAccessible()) {
                Log.i(m_adId, "Start load AD");

                // The event listener is attached to each ad delivered by the load started below.
                final InterstitialAdEventListener adEventListener = new InterstitialAdEventListener() {
                        @Override
                        public void onAdShown() {
                            onAdOpened();
                        }

                        @Override
                        public void onAdDismissed() {
                            // Dismissal reports finished and then closed with true, so every
                            // dismissed interstitial counts as completed.
                            onAdFinished();
                            onAdClosed(true);
                        }

                        @Override
                        public void onAdClicked() {}

                        @Override
                        public void onAdFailedToShow(@NonNull AdError adError) {}

                        @Override
                        public void onAdImpression(@Nullable ImpressionData impressionData) {}
                    };

                // Создание экземпляра рекламного запроса
                mInterstitialAdLoader = new InterstitialAdLoader(application);

                // Регистрация слушателя для обработки результатов загрузки объявления
                mInterstitialAdLoader.setAdLoadListener(new InterstitialAdLoadListener() {
                    @Override
                    public void onAdLoaded(@NonNull InterstitialAd interstitialAd) {
                        // Stored before notifying the base class so isAdReady already returns true
                        // when it reacts.
                        m_ad = interstitialAd;
                        interstitialAd.setAdEventListener(adEventListener);
                        YandexInterstitialAdChannel.this.onAdLoaded();
                    }

                    @Override
                    public void onAdFailedToLoad(@NonNull AdRequestError error) {
                        YandexInterstitialAdChannel.this.onAdFailedToLoad();
                    }
                });

                // The loader was assigned just above, so the null guard inside always passes here.
                loadIntersticialAd();

            } else {
                Log.i(m_adId, "Source is inaccessible");
                // Five minutes is 300000 ms before the next attempt.
                scheduleRequestAd(TimeUnit.MINUTES.toMillis(5));
            }
        } catch (Exception e) {
            e.printStackTrace();
            scheduleRequestAd(TimeUnit.MINUTES.toMillis(5));
        }
    }

    private void loadIntersticialAd() {
        if (mInterstitialAdLoader != null){
            final AdRequestConfiguration adRequestConfiguration =
                    new AdRequestConfiguration.Builder(m_adId).build();

            // Создание запроса на загрузку рекламного объявления
            mInterstitialAdLoader.loadAd(adRequestConfiguration);
        }
    }

    @Override
    protected boolean isAdReady() {
        return getActivity() != null && m_ad != null;
    }

    @Override
    protected synchronized boolean showAd() {
        final Activity activity = getActivity();
        // Checked on the calling thread; the runnable reads m_ad again when it runs on the UI
        // thread.
        if (activity != null && m_ad != null) {
            Log.i(m_adId, "Show AD");
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    m_ad.show(activity);
                    // Cleared after show so isAdReady is false until the next load delivers an ad.
                    m_ad = null;

                    // Requests the next ad one second (1000 ms) after showing.
                    scheduleRequestAd(TimeUnit.SECONDS.toMillis(1));
                }
            });

            return true;
        } else {
            return false;
        }
    }
}
