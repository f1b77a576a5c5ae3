// Stand-in for the Appodeal SDK, which no registry serves: initialisation completes through the given callback, every load (the caching that initialize and cache start) reports no fill to the registered callbacks on the main thread, and nothing is ever loaded or shown.
package com.appodeal.ads;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;

import com.appodeal.ads.initializing.ApdInitializationCallback;
import com.appodeal.ads.initializing.ApdInitializationError;

import java.util.ArrayList;
import java.util.List;

public class Appodeal {
    // Ad types are bit flags, so several can be passed in one mask.
    public static final int INTERSTITIAL = 1;
    public static final int BANNER = 2;
    public static final int BANNER_VIEW = 4;
    public static final int REWARDED_VIDEO = 8;
    public static final int NATIVE = 16;

    private static int m_initializedTypes = 0;
    private static InterstitialCallbacks m_interstitialCallbacks = null;
    private static RewardedVideoCallbacks m_rewardedVideoCallbacks = null;
    private static NativeCallbacks m_nativeCallbacks = null;

    private Appodeal() {
    }

    public static void initialize(Context context, String appKey, final int adTypes,
            final ApdInitializationCallback callback) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                m_initializedTypes |= adTypes;
                if (callback != null)
                    callback.onInitializationFinished(new ArrayList<ApdInitializationError>());
            }
        });
        // Initialisation starts caching the given types.
        reportNoFill(adTypes);
    }

    public static boolean isInitialized(int adType) {
        return (m_initializedTypes & adType) == adType;
    }

    public static void cache(Activity activity, int adTypes, int count) {
        reportNoFill(adTypes);
    }

    public static boolean isLoaded(int adType) {
        // Always false here; the SDK answers true once an ad of that type has cached.
        return false;
    }

    public static boolean show(Activity activity, int adType) {
        return false;
    }

    // The banner never loads, so its view stays empty.
    public static View getBannerView(Context context) {
        return new FrameLayout(context);
    }

    public static List<NativeAd> getNativeAds(int count) {
        return new ArrayList<>();
    }

    /**
     * Ignored here; the SDK switches to test ads.
     */
    public static void setTesting(boolean testing) {
    }

    public static void setInterstitialCallbacks(InterstitialCallbacks callbacks) {
        m_interstitialCallbacks = callbacks;
    }

    public static void setRewardedVideoCallbacks(RewardedVideoCallbacks callbacks) {
        m_rewardedVideoCallbacks = callbacks;
    }

    public static void setNativeCallbacks(NativeCallbacks callbacks) {
        m_nativeCallbacks = callbacks;
    }

    // Banners have no callbacks here, so their no fill reaches nobody.
    private static void reportNoFill(final int adTypes) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if ((adTypes & INTERSTITIAL) != 0 && m_interstitialCallbacks != null)
                    m_interstitialCallbacks.onInterstitialFailedToLoad();
                if ((adTypes & REWARDED_VIDEO) != 0 && m_rewardedVideoCallbacks != null)
                    m_rewardedVideoCallbacks.onRewardedVideoFailedToLoad();
                if ((adTypes & NATIVE) != 0 && m_nativeCallbacks != null)
                    m_nativeCallbacks.onNativeFailedToLoad();
            }
        });
    }
}
