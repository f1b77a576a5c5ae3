/*
 * Base for Appodeal channels whose subclass supplies only the SDK ad type constant. The SDK is
 * initialized for that type with the channel's adId when an activity becomes current, and again on
 * an ad request if that type is not yet initialized. Readiness and showing both require a current
 * activity and an ad of that type reported as loaded.
 */
package com.torbetia.alexandrov.ad.appodeal;

import android.app.Activity;

import com.appodeal.ads.Appodeal;
import com.appodeal.ads.initializing.ApdInitializationCallback;
import com.appodeal.ads.initializing.ApdInitializationError;
import com.torbetia.alexandrov.ad.AdChannel;
import com.torbetia.alexandrov.ad.AdChannelGroupParam;

import java.util.List;

abstract class AppodealAdChannel extends AdChannel {
    protected AppodealAdChannel(int id, String adId, List<AdChannelGroupParam> groupParams) {
        super(id, adId, groupParams);
    }

    @Override
    protected void onActivityChanged(Activity oldActivity) {
        if (getActivity() != null)
            initialize();
    }

    @Override
    protected void requestAd() {
        if (!Appodeal.isInitialized(getAdType()))
            initialize();
    }

    @Override
    protected boolean isAdReady() {
        return (getActivity() != null) && Appodeal.isLoaded(getAdType());
    }

    /**
     * Synchronized on the channel. It returns false without calling Appodeal.show when there is no
     * activity or nothing is loaded; otherwise it returns whatever show reports.
     */
    @Override
    protected synchronized boolean showAd() {
        System.out.println("SHOW APP)DEAL AD");
        Activity activity = getActivity();
        boolean shown = false;
        if ((activity != null) && Appodeal.isLoaded(getAdType())) {
            shown = Appodeal.show(activity, getAdType());
        }
        return shown;
    }

    /**
     * Without a current activity this does nothing, so requestAd retries initialization on its
     * next call.
     */
    private void initialize() {
        Activity activity = getActivity();
        if (activity != null) {
            Appodeal.initialize(activity, m_adId, getAdType(), new ApdInitializationCallback() {
                @Override
                public void onInitializationFinished(List<ApdInitializationError> errors) {

                }
            });
            if (isDebug())
                Appodeal.setTesting(true);
        }
    }

    protected abstract int getAdType();
}
