// Stand-in for the Facebook Audience Network SDK, which no registry serves: an interstitial whose every load reports no fill through onError on the main thread; it never loads, so it never shows.
package com.facebook.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class InterstitialAd implements Ad {
    public InterstitialAd(Context context, String placementId) {
    }

    public InterstitialAdLoadConfigBuilder buildLoadAdConfig() {
        return new InterstitialAdLoadConfigBuilder();
    }

    public void loadAd(final InterstitialLoadAdConfig config) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (config.m_listener != null)
                    config.m_listener.onError(InterstitialAd.this, AdError.NO_FILL);
            }
        });
    }

    // Nothing is ever loaded, so there is nothing to show.
    public void show() {
    }

    public static class InterstitialLoadAdConfig {
        private final InterstitialAdListener m_listener;

        private InterstitialLoadAdConfig(InterstitialAdListener listener) {
            m_listener = listener;
        }
    }

    public static class InterstitialAdLoadConfigBuilder {
        private InterstitialAdListener m_listener = null;

        private InterstitialAdLoadConfigBuilder() {
        }

        public InterstitialAdLoadConfigBuilder withAdListener(InterstitialAdListener listener) {
            m_listener = listener;
            return this;
        }

        public InterstitialLoadAdConfig build() {
            return new InterstitialLoadAdConfig(m_listener);
        }
    }
}
