/*
 * Native ad channel on Appodeal that delivers ads to the current activity when it implements
 * NativeAdListener. The SDK's load event, readiness checks on activity change and group activation
 * all become onNativeAdLoaded with this channel's id. showAd takes one ad from the SDK, records
 * which activity received it, and hands it to the listener on the UI thread. When the activity
 * changes, the ads recorded for the old activity are destroyed and reported to it, and the SDK is
 * then cached and initialized for the new activity.
 */
package com.torbetia.alexandrov.ad.appodeal;

import android.app.Activity;

import com.appodeal.ads.Appodeal;
import com.appodeal.ads.NativeAd;
import com.appodeal.ads.NativeCallbacks;
import com.appodeal.ads.initializing.ApdInitializationCallback;
import com.appodeal.ads.initializing.ApdInitializationError;
import com.torbetia.alexandrov.ad.AdChannel;
import com.torbetia.alexandrov.ad.AdChannelGroupParam;
import com.torbetia.alexandrov.ad.NativeAdListener;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class AppodealNativeAdChannel extends AdChannel {
    /**
     * Maps each shown ad to the activity that received it, so an activity change destroys only the
     * old activity's ads.
     */
    private final Map<NativeAd, Activity> m_showAds = new HashMap<>();

    public AppodealNativeAdChannel(int id, String adId, List<AdChannelGroupParam> groupParams) {
        super(id, adId, groupParams);
        Appodeal.setNativeCallbacks(new NativeCallbacks() {
            @Override
            public void onNativeLoaded() {
                Activity activity = getActivity();
                // Nothing is sent if the current activity does not implement NativeAdListener.
                if (activity instanceof NativeAdListener)
                    ((NativeAdListener)activity).onNativeAdLoaded(m_id);
            }

            @Override
            public void onNativeFailedToLoad() {

            }

            @Override
            public void onNativeShown(NativeAd nativeAd) {

            }

            @Override
            public void onNativeClicked(NativeAd nativeAd) {

            }

            @Override
            public void onNativeExpired() {

            }

            @Override
            public void onNativeShowFailed(NativeAd nativeAd) {

            }
        });
    }

    @Override
    protected void onActivityChanged(Activity oldActivity) {
        {
            Iterator<Map.Entry<NativeAd, Activity>> it = m_showAds.entrySet().iterator();
            while (it.hasNext()) {
                Map.Entry<NativeAd, Activity> entry = it.next();
                if (entry.getValue() != oldActivity)
                    continue;
                // Removal goes through the iterator so the map can change during the loop. The ad
                // is destroyed and removed before the old activity is told.
                NativeAd nativeAd = entry.getKey();
                nativeAd.destroy();
                it.remove();
                ((NativeAdListener)oldActivity).onNativeAdDestroyed(nativeAd);
            }
        }

        Activity activity = getActivity();
        if (activity != null) {
            // Caches one native ad, matching the single ad that showAd takes with getNativeAds(1).
            Appodeal.cache(activity, Appodeal.NATIVE, 1);
            Appodeal.initialize(activity, m_adId, Appodeal.NATIVE, new ApdInitializationCallback() {
                @Override
                public void onInitializationFinished(List<ApdInitializationError> errors) {

                }
            });
            if (isDebug())
                Appodeal.setTesting(true);
        }
        // Rechecking here tells the new activity about an ad that was already loaded before it
        // became current.
        checkAdReadiness();
    }

    /**
     * Left empty: native loading is started by cache and initialize in onActivityChanged.
     */
    @Override
    protected void requestAd() { }

    @Override
    protected boolean isAdReady() {
        Activity activity = getActivity();
        return (activity instanceof NativeAdListener)
            && Appodeal.isLoaded(Appodeal.NATIVE);
    }

    @Override
    protected synchronized boolean showAd() {
        Activity activity = getActivity();
        final boolean shown;
        // Showing needs all of these: a listener activity, a loaded native ad, the listener
        // expecting an ad for m_adId, and at least one ad returned by the SDK.
        if (!(activity instanceof NativeAdListener) || !Appodeal.isLoaded(Appodeal.NATIVE))
            shown = false;
        else {
            final NativeAdListener listener = (NativeAdListener)activity;
            if (!listener.isNativeAdExpected(m_adId))
                shown = false;
            else {
                List<NativeAd> nativeAds = Appodeal.getNativeAds(1);
                if (nativeAds.size() > 0) {
                    final NativeAd ad = nativeAds.get(0);
                    // The ad is recorded before the UI post, so an activity change that comes
                    // before the listener runs still destroys it.
                    m_showAds.put(ad, activity);
                    // The listener is called on the UI thread, and shown is already true once the
                    // post is queued, before the listener runs.
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            listener.showNativeAd(ad);
                        }
                    });
                    shown = true;
                } else
                    shown = false;
            }
        }
        return shown;
    }

    @Override
    protected void onGroupActivate(boolean isFirst) {
        checkAdReadiness();
    }

    @Override
    protected void onGroupDeactivate(boolean isLast) { }

    /**
     * Reports an already-loaded ad to a listener activity, since the SDK's load callback may have
     * fired while a different activity was current.
     */
    private void checkAdReadiness() {
        Activity activity = getActivity();
        if ((activity instanceof NativeAdListener) && Appodeal.isLoaded(Appodeal.NATIVE))
            ((NativeAdListener)activity).onNativeAdLoaded(m_id);
    }
}
