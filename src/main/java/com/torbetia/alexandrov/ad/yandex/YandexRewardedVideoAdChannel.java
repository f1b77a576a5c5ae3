/*
 * Loads and shows Yandex rewarded ads for the AdChannel framework. requestAd creates a new
 * RewardedAdLoader with a load listener, builds the show-event listener, and then loadRewardedAd
 * issues the request with the adId field. A loaded ad receives mAdEventListener. onRewarded sets
 * m_rewarded and reports finished, and dismissal reports closed with that flag. showAd resets the
 * flag on the UI thread, shows the ad, clears it and schedules a reload in one second.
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
import com.yandex.mobile.ads.rewarded.Reward;
import com.yandex.mobile.ads.rewarded.RewardedAd;
import com.yandex.mobile.ads.rewarded.RewardedAdEventListener;
import com.yandex.mobile.ads.rewarded.RewardedAdLoadListener;
import com.yandex.mobile.ads.rewarded.RewardedAdLoader;

import java.util.List;
import java.util.concurrent.TimeUnit;

public class YandexRewardedVideoAdChannel extends AdChannel {
    private RewardedAd m_ad = null;

    private RewardedAdLoader mRewardedAdLoader = null;

    /**
     * Assigned after the load listener is registered; the load listener reads this field when the
     * ad arrives, after loadRewardedAd has run.
     */
    private RewardedAdEventListener mAdEventListener = null;

    /**
     * Reset before each show, set by onRewarded and passed to onAdClosed on dismissal.
     */
    private boolean m_rewarded = false;

    /**
     * Copy of the constructor's adId, used for the load request.
     */
    private String adId;

    public YandexRewardedVideoAdChannel(int id, String adId, List<AdChannelGroupParam> params) {
        super(id, adId, params);
        this.adId = adId;
    }

    @Override
    protected void requestAd() {
        final Application application = m_manager.getApplication();

        try {
            // Loader and listeners are built only when the source is accessible; otherwise a retry
            // is scheduled.
            if (m_manager.isSourceAccessible()) {
                Log.i(m_adId, "Start load AD");

                // Создание экземпляра рекламного запроса
                mRewardedAdLoader = new RewardedAdLoader(application);

                // Регистрация слушателя для обработки результатов загрузки объявления
                mRewardedAdLoader.setAdLoadListener(new RewardedAdLoadListener() {
                    @Override public void onAdLoaded(@NonNull RewardedAd rewardedAd) {
                        // Reads mAdEventListener at callback time, which gets the listener built
                        // later in requestAd.
                        rewardedAd.setAdEventListener(mAdEventListener);
                        m_ad = rewardedAd;
                        YandexRewardedVideoAdChannel.this.onAdLoaded();
                    }
                    @Override public void onAdFailedToLoad(@NonNull AdRequestError error) {
                        YandexRewardedVideoAdChannel.this.onAdFailedToLoad();
                    }
                });

                // Listener for show events; attached to each ad once it has loaded.
                mAdEventListener = new RewardedAdEventListener() {
                    @Override public void onAdShown() {
                        onAdOpened();
                    }

                    @Override public void onAdDismissed() {
                        // Closed with true only if onRewarded fired during this show.
                        onAdClosed(m_rewarded);
                    }
                    @Override public void onAdClicked() {}

                    @Override public void onAdFailedToShow(@NonNull AdError adError) {}

                    @Override public void onRewarded(@NonNull Reward reward) {
                        m_rewarded = true;
                        onAdFinished();
                    }

                    @Override public void onAdImpression(@Nullable ImpressionData impressionData) {}
                };

            } else {
                Log.i(m_adId, "Source is inaccessible");
                // Retries after 300000 ms (five minutes).
                scheduleRequestAd(TimeUnit.MINUTES.toMillis(5));
            }
        } catch (Exception e) {
            e.printStackTrace();
            scheduleRequestAd(TimeUnit.MINUTES.toMillis(5));
        }

        // Runs after either branch and issues a request whenever mRewardedAdLoader has been
        // assigned by this or an earlier call.
        loadRewardedAd();
    }

    private void loadRewardedAd(){
        // On a first call that created no loader, this is null and nothing is requested.
        if (mRewardedAdLoader != null){
            final AdRequestConfiguration adRequestConfiguration =
                    new AdRequestConfiguration.Builder(adId).build();

            // Создание запроса на загрузку рекламного объявления
            mRewardedAdLoader.loadAd(adRequestConfiguration);
        }
    }

    @Override
    protected boolean isAdReady() {
        return getActivity() != null && m_ad != null;
    }

    @Override
    protected synchronized boolean showAd() {
        final Activity activity = getActivity();
        // The ad is shown only when an activity is set and an ad has been loaded.
        if (activity != null && m_ad != null) {
            Log.i(m_adId, "Show AD");
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Cleared before showing so a reward from an earlier show does not carry over.
                    m_rewarded = false;
                    m_ad.show(activity);
                    // Cleared after show so isAdReady is false until the next load.
                    m_ad = null;

                    // Requests the next ad one second after showing.
                    scheduleRequestAd(TimeUnit.SECONDS.toMillis(1));
                }
            });

            return true;
        } else {
            return false;
        }
    }
}
