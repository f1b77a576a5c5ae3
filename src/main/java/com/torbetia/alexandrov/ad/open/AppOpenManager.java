/*
 * Keeps one app-open ad ready and shows it whenever the app process comes to the foreground.
 * Registration with the process lifecycle makes onStart run on each such start; onStart shows a
 * cached, unexpired ad or loads a new one. Loading needs an activity, supplied through
 * setActivity. A failed load is retried after a delay that doubles each time. Once an ad is
 * dismissed or fails to show, it is dropped and the next one is requested. In debuggable builds
 * the given ad id is replaced by OPEN_AD_TEST_ID, and the device's advertising id is registered as
 * a test device in the background.
 */
package com.torbetia.alexandrov.ad.open;

import android.app.Activity;
import android.app.Application;
import android.content.pm.ApplicationInfo;
import android.os.AsyncTask;
import android.os.Handler;
import android.text.TextUtils;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.OnLifecycleEvent;
import androidx.lifecycle.ProcessLifecycleOwner;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.RequestConfiguration;
import com.google.android.gms.ads.appopen.AppOpenAd;
import com.google.android.gms.ads.identifier.AdvertisingIdClient;

import java.util.Arrays;
import java.util.Date;
import java.util.concurrent.TimeUnit;

public class AppOpenManager implements LifecycleObserver {
    protected String m_adId;
    public static final String OPEN_AD_TEST_ID = "ca-app-pub-3940256099942544/3419835294";
    /**
     * A loaded ad older than four hours is not shown; onStart requests a fresh one instead.
     */
    public static final long AD_EXPIRATION_PERIOD = TimeUnit.HOURS.toMillis(4L);
    public static final long AD_LOAD_RETRY_PERIOD = TimeUnit.SECONDS.toMillis(3L);
    /**
     * Backoff trace: the first failure waits 3000 ms, then the delay doubles to 6000 ms before
     * retrying, so the next failure waits 6000 ms, then 12000 ms, and so on.
     */
    public static final int AD_LOAD_RETRY_MULTIPLIER = 2;

    private final Application m_application;
    private boolean m_adShowing = false;
    private boolean m_adLoading = false;
    private Activity m_activity = null;
    private AppOpenAd m_ad = null;
    private Date m_adExpiration = null;
    /**
     * Current retry delay; a successful load resets it to AD_LOAD_RETRY_PERIOD.
     */
    private long m_adLoadRetry = AD_LOAD_RETRY_PERIOD;

    public AppOpenManager(Application application, String adId) {
        m_application = application;

        if (isDebug()) {
            m_adId = OPEN_AD_TEST_ID;
            setTestDevice();
        } else
            m_adId = adId;

        // Observing the process lifecycle rather than an activity's means onStart fires once per
        // app foregrounding, not per activity switch.
        ProcessLifecycleOwner.get().getLifecycle().addObserver(this);
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_START)
    public void onStart() {
        // m_adExpiration is set only together with m_ad in onAdLoaded, so it is non-null here.
        // While an ad is showing, nothing happens.
        if (m_ad != null) {
            if (!m_adShowing)
                if (m_adExpiration.compareTo(new Date()) > 0)
                    showAd();
                else
                    requestAd();
        } else
            requestAd();
    }

    public void setActivity(Activity activity) {
        // Ignored while an ad is on screen, so the activity presenting it is not replaced
        // mid-show.
        if (m_adShowing)
            return;

        m_activity = activity;

        if (m_ad == null)
            requestAd();
    }

    public synchronized void requestAd() {
        // Without an activity there is no context to load into, and the loading flag stops
        // overlapping loads; this is why the retry runnable clears m_adLoading before calling back
        // in.
        if (m_activity == null || m_adLoading)
            return;

        // Dropping the old ad first makes onStart and setActivity see no ad until the load
        // callback runs.
        m_ad = null;
        m_adLoading = true;

        AppOpenAd.AppOpenAdLoadCallback loadCallback =
                new AppOpenAd.AppOpenAdLoadCallback() {
                    @Override
                    public void onAdLoaded(AppOpenAd ad) {
                        m_ad = ad;
                        m_adLoading = false;
                        m_adExpiration = new Date();
                        m_adExpiration.setTime(m_adExpiration.getTime() + AD_EXPIRATION_PERIOD);
                        m_adLoadRetry = AD_LOAD_RETRY_PERIOD;
                    }

                    @Override
                    public void onAdFailedToLoad(LoadAdError loadAdError) {
                        // m_adLoading stays true during the delay, so any requestAd call made
                        // while waiting returns early and only this retry proceeds.
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                m_adLoading = false;
                                m_adLoadRetry *= AD_LOAD_RETRY_MULTIPLIER;
                                requestAd();
                            }
                        }, m_adLoadRetry);
                    }
                };

        AdRequest request = new AdRequest.Builder().build();
        AppOpenAd.load(m_activity, m_adId, request, AppOpenAd.APP_OPEN_AD_ORIENTATION_PORTRAIT, loadCallback);
    }

    /**
     * Callers must ensure m_ad is non-null; onStart calls this only in that case.
     */
    private void showAd() {
        if (m_activity == null || m_adShowing)
            return;

        // Both dismissal and show failure discard the ad and start a new load, so each loaded ad
        // is shown at most once.
        m_ad.setFullScreenContentCallback(new FullScreenContentCallback() {
            @Override
            public void onAdDismissedFullScreenContent() {
                m_ad = null;
                m_adShowing = false;
                requestAd();
            }

            @Override
            public void onAdFailedToShowFullScreenContent(AdError adError) {
                m_ad = null;
                m_adShowing = false;
                requestAd();
            }

            @Override
            public void onAdShowedFullScreenContent() {
            }
        });

        // Set before show() so onStart and setActivity calls during the show leave the state
        // alone.
        m_adShowing = true;
        m_ad.show(m_activity);
    }

    private void setTestDevice() {
        new GetDeviceIdAsyncTask(m_application).execute();
    }

    private boolean isDebug() {
        // Non-zero only when the app is flagged debuggable.
        return 0 != (m_application.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE);
    }

    /**
     * Reads the advertising id off the main thread, then applies it as the sole test device id in
     * onPostExecute.
     */
    static class GetDeviceIdAsyncTask extends AsyncTask<Void, Void, String> {
        GetDeviceIdAsyncTask(Application application) {
            m_application = application;
        }

        Application m_application;

        @Override
        protected String doInBackground(Void... voids) {
            String deviceId = null;
            try {
                deviceId = AdvertisingIdClient.getAdvertisingIdInfo(m_application).getId();
            } catch (Exception exc) {
                // Any failure, such as the advertising service being unavailable, yields null,
                // which skips test-device registration.
                deviceId = null;
            }
            return deviceId;
        }

        @Override
        protected void onPostExecute(String deviceId) {
            super.onPostExecute(deviceId);
            // A null or empty id leaves the ads request configuration unchanged.
            if (!TextUtils.isEmpty(deviceId)) {
                RequestConfiguration.Builder builder = new RequestConfiguration.Builder();
                builder.setTestDeviceIds(Arrays.asList(deviceId));
                RequestConfiguration testDeviceConfiguration = builder.build();
                MobileAds.setRequestConfiguration(testDeviceConfiguration);
            }
        }
    }
}
