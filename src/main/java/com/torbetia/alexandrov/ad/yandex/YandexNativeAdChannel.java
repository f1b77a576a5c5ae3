/*
 * Loads Yandex native ads and hands them to the current activity when it implements
 * NativeAdListener, which renders them. requestAd allows one load at a time through m_adLoading;
 * success stores the ad in m_ad and resets the backoff, failure doubles the retry delay. showAd
 * moves m_ad into m_showAds, keyed by ad with its activity, and posts it to the listener on the UI
 * thread. onActivityChanged removes the entries recorded for the activity passed in and reports
 * each as destroyed to it. checkAdReadiness re-announces a stored ad, or schedules a request when
 * the listener expects one.
 */
package com.torbetia.alexandrov.ad.yandex;

import android.app.Activity;
import android.app.Application;
import android.util.Log;

import androidx.annotation.NonNull;

import com.torbetia.alexandrov.ad.AdChannel;
import com.torbetia.alexandrov.ad.AdChannelGroupParam;
import com.torbetia.alexandrov.ad.NativeAdListener;
import com.yandex.mobile.ads.common.AdRequestError;
import com.yandex.mobile.ads.nativeads.NativeAd;
import com.yandex.mobile.ads.nativeads.NativeAdLoadListener;
import com.yandex.mobile.ads.nativeads.NativeAdLoader;
import com.yandex.mobile.ads.nativeads.NativeAdRequestConfiguration;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

public class YandexNativeAdChannel extends AdChannel {
    /**
     * Base retry delay of 3000 ms, also the value restored after each successful load.
     */
    public static final long AD_LOAD_RETRY_PERIOD = TimeUnit.SECONDS.toMillis(3);
    /**
     * Each failure doubles the delay before scheduling, so retries come after 6 s, 12 s, 24 s and
     * so on.
     */
    public static final int AD_LOAD_RETRY_MULTIPLIER = 2;

    /**
     * Ads handed to an activity for display, mapped to that activity so they can be reported
     * destroyed later.
     */
    private final Map<NativeAd, Activity> m_showAds = new HashMap<>();

    /**
     * Blocks overlapping loads; reset on success, on failure and when setup throws.
     */
    private boolean m_adLoading = false;

    private long m_adLoadRetry = AD_LOAD_RETRY_PERIOD;

    private NativeAd m_ad = null;

    public YandexNativeAdChannel(int id, String adId, List<AdChannelGroupParam> params) {
        super(id, adId, params);
    }

    @Override
    protected synchronized void onActivityChanged(Activity activity) {
        // The explicit iterator allows removing entries while walking the map.
        for (Iterator<Map.Entry<NativeAd, Activity>> iterator = m_showAds.entrySet().iterator(); iterator.hasNext(); ) {
            Map.Entry<NativeAd, Activity> entry = iterator.next();
            if (entry.getValue() == activity) {
                NativeAd ad = entry.getKey();
                // Removed from the map before the destroyed callback runs.
                iterator.remove();
                ((NativeAdListener) activity).onNativeAdDestroyed(ad);
            }
        }
        // After cleanup, re-announces a stored ad or requests one if the activity expects it.
        checkAdReadiness();
    }

    @Override
    protected void onGroupActivate(boolean initial) {
        // Activating the group runs the same readiness check as an activity change.
        checkAdReadiness();
    }

    @Override
    protected void onGroupDeactivate(boolean last) {

    }

    @Override
    protected void requestAd() {
        // Calls made while a load is in flight are ignored, not queued.
        if (!m_adLoading) {
            m_adLoading = true;

            final Application application = m_manager.getApplication();

            try {
                final NativeAdLoader loader = new NativeAdLoader(application);

                loader.setNativeAdLoadListener(new NativeAdLoadListener() {
                    @Override
                    public void onAdLoaded(@NonNull NativeAd nativeAd) {
                        NativeAd oldAd = null;
                        // Swapped under the channel's lock, the same lock that synchronized showAd
                        // and onActivityChanged hold.
                        synchronized (YandexNativeAdChannel.this) {
                            oldAd = m_ad;
                            m_ad = nativeAd;
                        }
                        m_adLoading = false;
                        // A success resets the backoff so the next failure starts again from 6 s.
                        m_adLoadRetry = AD_LOAD_RETRY_PERIOD;
                        Activity activity = getActivity();
                        // Only an activity implementing NativeAdListener is told; otherwise the ad
                        // waits in m_ad.
                        if (activity instanceof NativeAdListener){
                            ((NativeAdListener) activity).onNativeAdLoaded(m_id);
                        }
                    }

                    @Override
                    public void onAdFailedToLoad(@NonNull AdRequestError e) {
                        m_adLoading = false;
                        // Doubled first, so the first failure waits 3000 × 2 = 6000 ms.
                        m_adLoadRetry *= AD_LOAD_RETRY_MULTIPLIER;
                        scheduleRequestAd(m_adLoadRetry);
                    }
                });

                loader.loadAd(new NativeAdRequestConfiguration.Builder(m_adId).build());

            } catch (Exception e) {
                e.printStackTrace();
                m_adLoading = false;
                // Setup exceptions retry after a flat five minutes, outside the backoff.
                scheduleRequestAd(TimeUnit.MINUTES.toMillis(5));
            }
        }
    }

    @Override
    protected boolean isAdReady() {
        // Ready requires both a listening activity and a stored ad.
        return (getActivity() instanceof NativeAdListener) && m_ad != null;
    }

    @Override
    protected synchronized boolean showAd() {
        final Activity activity = getActivity();
        if (activity instanceof NativeAdListener && m_ad != null) {
            final NativeAdListener listener = (NativeAdListener) activity;

            // If the listener does not expect an ad for this id, m_ad is kept and false is
            // returned.
            if (listener.isNativeAdExpected(m_adId)) {
                Log.i(m_adId, "Show AD");
                // Recorded before handing over so an activity change can report it destroyed.
                m_showAds.put(m_ad, activity);
                // Local copy because m_ad is cleared before the UI-thread runnable runs.
                final NativeAd ad = m_ad;
                m_ad = null;
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        listener.showNativeAd(ad);
                        // Requests a replacement one second after handing the ad over.
                        scheduleRequestAd(TimeUnit.SECONDS.toMillis(1));
                    }
                });

                return true;
            }
        }

        return false;
    }

    private void checkAdReadiness(){
        Activity activity = getActivity();
        if (activity instanceof NativeAdListener) {
            // A stored ad is announced again; with none, a request is scheduled in 1 s only if the
            // listener expects one.
            if (m_ad != null) {
                ((NativeAdListener) activity).onNativeAdLoaded(m_id);
            } else if (((NativeAdListener) activity).isNativeAdExpected(m_adId)) {
                scheduleRequestAd(TimeUnit.SECONDS.toMillis(1));
            }
        }
    }
}
