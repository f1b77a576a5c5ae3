/*
 * Adapts the Unity Ads SDK to the AdChannel lifecycle. The SDK is initialized against the current
 * activity, and the initialization listener chains straight into a load of the placement. The load
 * listener sets m_loaded, which isAdReady and showAd both check. Show callbacks are translated
 * into the base class's opened, finished and closed notifications. showAd clears the flag before
 * showing, so each load can back at most one show.
 */
package com.torbetia.alexandrov.ad.unity;

import android.app.Activity;

import com.torbetia.alexandrov.ad.AdChannel;
import com.torbetia.alexandrov.ad.AdChannelGroupParam;
import com.unity3d.ads.IUnityAdsInitializationListener;
import com.unity3d.ads.IUnityAdsLoadListener;
import com.unity3d.ads.IUnityAdsShowListener;
import com.unity3d.ads.UnityAds;

import java.util.List;

public class UnityAdChannel extends AdChannel {
    /**
     * Placement used for both load and show; m_adId is the id passed to UnityAds.initialize.
     */
    private final String m_placementId;

    /**
     * Set only by the load-success callback and cleared by load() and showAd(), so true means a
     * loaded placement not yet shown.
     */
    private boolean m_loaded = false;

    private final IUnityAdsInitializationListener m_initListener;
    private final IUnityAdsLoadListener m_loadListener;
    private final IUnityAdsShowListener m_showListener;

    public UnityAdChannel(int id, String adId, List<AdChannelGroupParam> params, String placementId) {
        super(id, adId, params);
        m_placementId = placementId;
        m_initListener = new IUnityAdsInitializationListener() {
            @Override
            public void onInitializationComplete() {
                // A successful initialization immediately requests the placement, so one
                // initialize call also produces a load.
                load();
            }

            @Override
            public void onInitializationFailed(UnityAds.UnityAdsInitializationError unityAdsInitializationError, String s) {
                onAdFailedToLoad();
            }
        };
        m_loadListener = new IUnityAdsLoadListener() {
            @Override
            public void onUnityAdsAdLoaded(String s) {
                m_loaded = true;
                onAdLoaded();
            }

            @Override
            public void onUnityAdsFailedToLoad(String s, UnityAds.UnityAdsLoadError unityAdsLoadError, String s1) {
                onAdFailedToLoad();
            }
        };
        m_showListener = new IUnityAdsShowListener() {
            @Override
            public void onUnityAdsShowFailure(String s, UnityAds.UnityAdsShowError unityAdsShowError, String s1) {
                // A failed show is reported as a close with false.
                onAdClosed(false);
            }

            @Override
            public void onUnityAdsShowStart(String s) {
                onAdOpened();
            }

            @Override
            public void onUnityAdsShowClick(String s) {
            }

            @Override
            public void onUnityAdsShowComplete(String s, UnityAds.UnityAdsShowCompletionState unityAdsShowCompletionState) {
                // Only COMPLETED reports finished; skipped or other states fall through to the
                // close, which always passes true.
                switch(unityAdsShowCompletionState) {
                    case COMPLETED:
                        onAdFinished();
                        break;
                }
                onAdClosed(true);
            }
        };
    }

    @Override
    protected void onActivityChanged(Activity activity) {
        // Re-initializes against the new activity; initialize() does nothing while no activity is
        // set.
        initialize();
    }

    @Override
    protected void requestAd() {
        // Once the SDK is initialized, loads directly; otherwise the init listener loads after
        // initialization completes.
        if (UnityAds.isInitialized()) {
            load();
        } else {
            initialize();
        }
    }

    @Override
    protected boolean isAdReady() {
        return getActivity() != null && m_loaded;
    }

    @Override
    protected synchronized boolean showAd() {
        Activity activity = m_manager.getActivity();
        if (activity != null && m_loaded) {
            // Cleared before showing, so a second showAd before the next load returns false.
            m_loaded = false;
            UnityAds.show(activity, m_placementId, m_showListener);
            return true;
        }
        return false;
    }

    private void initialize() {
        final Activity activity = getActivity();
        // Without an activity nothing happens; a later onActivityChanged retries.
        if (activity != null) {
            UnityAds.initialize(activity, m_adId, isDebug(), m_initListener);
        }
    }

    private void load() {
        // Reset first so isAdReady stays false until this load's success callback fires.
        m_loaded = false;
        UnityAds.load(m_placementId, m_loadListener);
    }
}
