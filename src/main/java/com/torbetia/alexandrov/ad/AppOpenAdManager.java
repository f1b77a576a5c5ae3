/*
 * Loads one app open ad at a time and shows it whenever the app as a whole returns to the
 * foreground, going by the process lifecycle rather than by single activities. Loading starts once
 * a host activity is known and retries with a doubling delay after a failure. A loaded ad counts
 * as stale four hours after it loaded. When the ad is dismissed or fails to show, it is dropped
 * and a new load begins. In debuggable builds the device's advertising ID is registered as a test
 * device.
 */
package com.torbetia.alexandrov.ad;

import android.app.Activity;
import android.app.Application;
import android.content.pm.ApplicationInfo;
import android.os.AsyncTask;
import android.os.Handler;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.LifecycleOwner;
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

import java.util.Collections;
import java.util.Date;
import java.util.concurrent.TimeUnit;

/**
 * Class to show an {@link AppOpenAd} when the app moves to the foreground.
 *
 */
public class AppOpenAdManager extends AdManager implements LifecycleObserver {

    public static final long AD_EXPIRATION_PERIOD = TimeUnit.HOURS.toMillis(4);
    public static final long AD_LOAD_RETRY_PERIOD = TimeUnit.SECONDS.toMillis(3);
    public static final int AD_LOAD_RETRY_MULTIPLIER = 2;

    private boolean m_adLoading = false;
    /**
     * Starts as true, so the first foregrounding at launch shows nothing. skipAd sets it again to
     * suppress one later foregrounding.
     */
    private boolean m_skipAd = true;
    protected String m_adId;
    private AppOpenAd m_ad = null;
    private Date m_adExpiration = null;
    /**
     * Delay before the next load retry. It doubles after each failure and goes back to the base
     * value on success.
     */
    private long m_adLoadRetry = AD_LOAD_RETRY_PERIOD;

    public AppOpenAdManager(@NonNull Application application, @NonNull String adId) {
        super(application);

        this.m_adId = adId;

        if (isDebug()) {
            setTestDevice();
        }

        final LifecycleOwner owner = ProcessLifecycleOwner.get();
        owner.getLifecycle().addObserver(this);
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_START)
    public void onStart() {
        if (m_skipAd) {
            m_skipAd = false;
        }
        else if (m_ad != null) {
            // A stale ad is replaced by a new load instead of being shown. The new ad is not shown
            // when it finishes loading, only at the next start.
            if ((new Date()).after(m_adExpiration))
                requestAd();
            else if (!m_adOpened)
                showAd();
        }
        else
            requestAd();
    }

    @Override
    protected void setActivity(@NonNull Activity activity) {
        super.setActivity(activity);

        // Starts loading as soon as a host activity is recorded, because requestAd does nothing
        // without one.
        if (m_ad == null  &&  !m_adLoading)
            requestAd();
    }

    public void skipAd() {
        m_skipAd = true;
    }

    /**
     * Load a new app open ad unless one is already loading.
     */
    private synchronized void requestAd() {
        // While a load is running, including during a retry wait, further calls return here and do
        // nothing.
        if (m_activity == null  ||  m_adLoading)
            return;
        m_ad = null;
        m_adLoading = true;
        AppOpenAd.AppOpenAdLoadCallback loadCallback =
                new AppOpenAd.AppOpenAdLoadCallback() {
                    @Override
                    public void onAdLoaded(@NonNull AppOpenAd ad) {
                        m_ad = ad;
                        m_adLoading = false;
                        // Record the date when the loaded ad becomes outdated.
                        m_adExpiration = new Date();
                        m_adExpiration.setTime(m_adExpiration.getTime() + AD_EXPIRATION_PERIOD);
                        // Reset retry period to initial delay.
                        m_adLoadRetry = AD_LOAD_RETRY_PERIOD;
                    }

                    @Override
                    public void onAdFailedToLoad(LoadAdError loadAdError) {
                        // m_adLoading stays true until this delayed runnable runs, so no other
                        // request can start during the wait. With the 3 s base, successive waits
                        // are 3 s, 6 s, 12 s and so on, because the doubling happens after each
                        // wait. Handler() posts to the looper of the thread that runs this
                        // callback.
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                m_adLoading = false;
                                // Increase retry period before the next attempt.
                                m_adLoadRetry *= AD_LOAD_RETRY_MULTIPLIER;
                                requestAd();
                            }
                        }, m_adLoadRetry);
                    }
                };
        AdRequest request = new AdRequest.Builder().build();
        AppOpenAd.load(
                m_activity,
                m_adId,
                request,
                AppOpenAd.APP_OPEN_AD_ORIENTATION_PORTRAIT,
                loadCallback);
    }

    /**
     * Show the loaded ad.
     */
    private void showAd() {
        // Callers only reach this when m_ad is non-null. If no activity is known, the ad is kept
        // for a later start.
        if (m_activity != null) {
            m_ad.setFullScreenContentCallback(
                    new FullScreenContentCallback() {
                        @Override
                        public void onAdDismissedFullScreenContent() {
                            // Drop the used ad and load a new one.
                            m_ad = null;
                            m_adOpened = false;
                            requestAd();
                        }

                        @Override
                        public void onAdFailedToShowFullScreenContent(AdError adError) {
                            // Drop the failed ad and load a new one.
                            m_ad = null;
                            m_adOpened = false;
                            requestAd();
                        }

                        @Override
                        public void onAdShowedFullScreenContent() {}
                    });
            // Both the dismissal callback and the failure callback clear this flag again.
            m_adOpened = true;
            m_ad.show(m_activity);
        }
    }

    private void setTestDevice() {
        // Runs on a background thread, because fetching the advertising ID may block.
        new AppOpenAdManager.GetDeviceIdAsyncTask(m_application).execute();
    }

    private boolean isDebug() {
        // Reads the debuggable flag from the application info, so the result depends on how the
        // app was built.
        return (m_application.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
    }

    // Helper class to get the Advertising ID.
    static class GetDeviceIdAsyncTask extends AsyncTask<Void, Void, String> {

        Application m_application;

        GetDeviceIdAsyncTask(Application application) {
            this.m_application = application;
        }

        @Override
        protected String doInBackground(Void... args) {
            try {
                // Any exception gives null, and onPostExecute skips a null ID.
                return AdvertisingIdClient.getAdvertisingIdInfo(m_application).getId();
            } catch (Exception exception) {
                return null;
            }
        }

        @Override
        protected void onPostExecute(String deviceId) {
            super.onPostExecute(deviceId);
            // A null or empty ID leaves the request configuration unchanged.
            if (!TextUtils.isEmpty(deviceId)) {
                RequestConfiguration.Builder builder = new RequestConfiguration.Builder();
                builder.setTestDeviceIds(Collections.singletonList(deviceId));
                MobileAds.setRequestConfiguration(builder.build());
            }
        }
    }
}
