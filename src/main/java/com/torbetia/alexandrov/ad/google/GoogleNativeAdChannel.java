/*
 * Keeps one preloaded AdMob native ad and hands it to the current activity, which must implement
 * NativeAdListener. requestAd uses m_adLoading to skip new loads while one is outstanding. A
 * loaded ad replaces and destroys any held one and is announced to the activity; failures retry
 * with a delay that doubles each time. showAd moves the held ad into m_showAds, keyed by its
 * activity, and onActivityChanged destroys the ads tied to the activity it is given.
 * checkAdReadiness runs on activity change and group activation and either announces the held ad
 * or schedules a load.
 */
package com.torbetia.alexandrov.ad.google;

import android.app.Activity;
import android.app.Application;
import android.util.Log;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.nativead.NativeAd;
import com.google.android.gms.ads.nativead.NativeAdOptions;
import com.torbetia.alexandrov.ad.AdChannel;
import com.torbetia.alexandrov.ad.AdChannelGroupParam;
import com.torbetia.alexandrov.ad.NativeAdListener;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

/**
 * <h1>GoogleNativeAdChannel</h1>
 * Native AD Channel for Ad-Mob.
 * <p>
 * Can hold and show Ad-Mob Native AD.
 * </p>
 * <p>
 * Target Activity should implement {@link NativeAdListener}.
 * </p>
 */
public class GoogleNativeAdChannel extends AdChannel {
    /**
     * The single ad waiting to be shown; ads already handed to an activity are kept in m_showAds
     * instead.
     */
    private NativeAd m_ad = null;
    /**
     * Maps each shown ad to the activity it was shown on, so the ad can be destroyed when that
     * activity is passed to onActivityChanged.
     */
    private final Map<NativeAd, Activity> m_showAds = new HashMap<>();
    /**
     * True while an AdLoader request is outstanding; requestAd does nothing while it is set.
     */
    private boolean m_adLoading = false;
    /**
     * Current failure delay in ms: it starts at 3000, doubles on each failed load and resets on
     * success.
     */
    private long m_adLoadRetry = AD_LOAD_RETRY_PERIOD;

    public static final int AD_LOAD_RETRY_MULTIPLIER = 2;
    /**
     * 3000 ms. With a multiplier of 2, the first failure waits 6000 ms, then 12000 and 24000; this
     * class sets no upper bound.
     */
    public static final long AD_LOAD_RETRY_PERIOD = TimeUnit.SECONDS.toMillis(3);

    public GoogleNativeAdChannel(int id, String adId, List<AdChannelGroupParam> groups) {
        super(id, adId, groups);
    }

    @Override
    protected synchronized void onActivityChanged(Activity activity) {
        // Ads shown on the given Activity are destroyed and released.
        for (Iterator<Map.Entry<NativeAd, Activity>> it = m_showAds.entrySet().iterator(); it.hasNext(); ) {
            Map.Entry<NativeAd, Activity> entry = it.next();
            if (entry.getValue() == activity) {
                NativeAd ad = entry.getKey();
                // The cast below holds because showAd only records activities that implement
                // NativeAdListener.
                ad.destroy();
                // Removal goes through the iterator, because removing from the map directly during
                // iteration would throw ConcurrentModificationException.
                it.remove();
                ((NativeAdListener) activity).onNativeAdDestroyed(ad);
            }
        }
        // After cleanup, the activity is told about the held ad, or a load is scheduled if it
        // expects one.
        checkAdReadiness();
    }

    @Override
    protected void onGroupActivate(boolean isFirstTime) {
        // The same readiness check runs on activation, so a group that becomes active has an
        // already-held ad announced.
        checkAdReadiness();
    }

    @Override
    protected void onGroupDeactivate(boolean isLastTime) {
    }

    @Override
    protected void requestAd() {
        // A call made while a load is pending returns without doing anything, so this method
        // starts at most one load at a time.
        if (!m_adLoading) {
            m_adLoading = true;
            final Application application = m_manager.getApplication();
            try {
                new AdLoader.Builder(application, m_adId).forNativeAd(
                        new NativeAd.OnNativeAdLoadedListener() {
                            @Override
                            public void onNativeAdLoaded(NativeAd ad) {
                                synchronized (GoogleNativeAdChannel.this) {
                                    // The previous unshown ad is destroyed before it is replaced,
                                    // so only the newest loaded ad is kept.
                                    if (m_ad != null) {
                                        m_ad.destroy();
                                    }
                                    m_ad = ad;
                                }
                                m_adLoading = false;
                                // Success resets the backoff to 3000 ms.
                                m_adLoadRetry = AD_LOAD_RETRY_PERIOD;
                                final Activity activity = getActivity();
                                // The activity is notified only if it implements NativeAdListener;
                                // otherwise the ad waits for checkAdReadiness.
                                if (activity instanceof NativeAdListener) {
                                    ((NativeAdListener) activity).onNativeAdLoaded(m_id);
                                }
                            }
                        }
                ).withAdListener(new AdListener() {
                    @Override
                    public void onAdFailedToLoad(LoadAdError error) {
                        m_adLoading = false;
                        // For example, 3000 becomes 6000 ms on the first failure and 12000 on the
                        // second.
                        m_adLoadRetry *= AD_LOAD_RETRY_MULTIPLIER;
                        scheduleRequestAd(m_adLoadRetry);
                    }
                }).withNativeAdOptions(new NativeAdOptions.Builder().build()).build().loadAd(new AdRequest.Builder().build());
            } catch (Exception e) {
                e.printStackTrace();
                m_adLoading = false;
                // Exceptions while building the request skip the backoff and use a fixed 300000 ms
                // delay; m_adLoading is cleared so that the rescheduled request can run.
                scheduleRequestAd(TimeUnit.MINUTES.toMillis(5));
            }
        }
    }

    @Override
    protected boolean isAdReady() {
        final Activity activity = getActivity();
        return activity instanceof NativeAdListener && m_ad != null;
    }

    @Override
    protected synchronized boolean showAd() {
        final Activity activity = getActivity();
        if (activity instanceof NativeAdListener && m_ad != null) {
            final NativeAdListener listener = (NativeAdListener) activity;
            // The activity decides whether it wants an ad for this id; if it does not, the ad
            // stays held and false is returned.
            if (listener.isNativeAdExpected(m_adId)) {
                Log.i(m_adId, "Show AD");
                // The ad is recorded before it is handed over, so onActivityChanged can destroy it
                // even before showNativeAd has run.
                m_showAds.put(m_ad, activity);
                final NativeAd ad = m_ad;
                // m_ad is cleared here, outside the UI thread, so the runnable uses the captured
                // local ad.
                m_ad = null;
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        listener.showNativeAd(ad);
                        // The next load is requested 1000 ms after the ad is handed over.
                        scheduleRequestAd(TimeUnit.SECONDS.toMillis(1));
                    }
                });
                return true;
            }
        }
        return false;
    }

    private void checkAdReadiness() {
        final Activity activity = getActivity();
        if (activity instanceof NativeAdListener) {
            if (m_ad != null) {
                ((NativeAdListener) activity).onNativeAdLoaded(m_id);
            } else if (((NativeAdListener) activity).isNativeAdExpected(m_adId)) {
                // A load is requested only when no ad is held and the activity expects one for
                // this id.
                scheduleRequestAd(TimeUnit.SECONDS.toMillis(1));
            }
        }
    }
}
