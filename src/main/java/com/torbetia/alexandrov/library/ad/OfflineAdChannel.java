/*
 * Ad channel that serves ads stored on the device. Construction registers on the event bus and
 * starts an ad download, and each DownloadAds event reads the stored list through AdArrayReadTask.
 * Requests rotate through that list and mark one ad as ready. Showing an ad opens
 * OfflineAdActivity and schedules the next request one second later. The activity reports back
 * through static hooks that reach the most recently constructed channel as its opened and closed
 * callbacks.
 */
package com.torbetia.alexandrov.library.ad;

import android.app.Activity;
import android.util.Log;

import com.torbetia.alexandrov.ad.AdChannel;
import com.torbetia.alexandrov.ad.AdChannelGroupParam;
import com.torbetia.alexandrov.library.activities.OfflineAdActivity;
import com.torbetia.alexandrov.library.data.DataEngine;
import com.torbetia.alexandrov.library.data.DataTaskData;
import com.torbetia.alexandrov.library.events.Event;
import com.torbetia.alexandrov.library.events.EventBus;
import com.torbetia.alexandrov.library.model.data.Ad;
import com.torbetia.alexandrov.library.tasks.read.AdArrayReadTask;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import rx.Subscriber;

public class OfflineAdChannel extends AdChannel implements AdArrayReadTask.IAdArrayReadListener {

    /**
     * The most recently constructed channel; the static activity hooks forward to it and do
     * nothing while it is null.
     */
    private static OfflineAdChannel m_instance = null;

    private ArrayList<Ad> m_ads = null;
    /**
     * Next list position to offer, while m_indexShow holds the ad ready to show, or -1 when none
     * is ready.
     */
    private int m_index = 0;
    private int m_indexShow = -1;

    private AdArrayReadTask m_adArrayReadTask = null;

    public OfflineAdChannel(int adId, List<AdChannelGroupParam> adChannelGroupParamList) {
        super(adId, "offline", adChannelGroupParamList);

        m_instance = this;

        EventBus.observeOn(subscriber);

        DataEngine.startDataTask(new DataTaskData(DataTaskData.TaskType.DownloadAds));
    }

    protected Subscriber<Event> subscriber = new Subscriber<Event>() {
        @Override
        public void onCompleted() {

        }

        @Override
        public void onError(Throwable e) {

        }

        @Override
        public void onNext( Event event ) {
            // Other task types are ignored, and each DownloadAds event replaces the reference to
            // the running read task.
            switch (event.getTaskType()) {
                case DownloadAds:
                    m_adArrayReadTask = new AdArrayReadTask(OfflineAdChannel.this);
                    m_adArrayReadTask.execute();

                    break;
            }
        }
    };

    @Override
    protected void requestAd() {
        if (m_ads == null || m_ads.size() <= 0) {
            onAdFailedToLoad();
        } else {
            m_indexShow = m_index;
            // Advances in a cycle: with three ads, successive requests mark indexes 0, 1, 2, 0.
            m_index = (m_index + 1) % m_ads.size();
            onAdLoaded();
        }

    }
    @Override
    protected boolean isAdReady() {
        return m_indexShow >= 0;
    }

    @Override
    protected synchronized boolean showAd() {
        if (m_indexShow >= 0) {
            Activity activity = m_manager.getActivity();
            if (activity != null) {
                Log.i(m_adId, "Show AD");

                activity.startActivity(OfflineAdActivity.getStartIntent(activity, m_ads.get(m_indexShow)));
                // Cleared so the same ad is not shown again before the next request marks one as
                // ready.
                m_indexShow = -1;
                scheduleRequestAd(TimeUnit.SECONDS.toMillis(1));
                return true;
            }
        }
        return false;
    }

    @Override
    public void onAdArrayRead(ArrayList<Ad> ads) {
        m_adArrayReadTask = null;
        if ((m_ads = ads) != null) {
            m_indexShow = -1;
            // For an empty list, the check below sets the index to -1, since size minus one is -1.
            // requestAd then fails without using it, and this check resets it to 0 when the next
            // non-empty list arrives.
            if (m_index < 0) {
                m_index = 0;
            }
            // keep the index inside the new list
            if (m_index >= ads.size()) {
                // A shorter list moves the index to its last ad; for example, index 5 with a
                // three-ad list becomes 2.
                m_index = m_ads.size() - 1;
            }

            requestAd();
        }

    }

    public static void onAdActivityCreate(OfflineAdActivity activity) {
        if (m_instance != null)
            m_instance.onAdOpened();
    }

    public static void onAdActivityDestroy(OfflineAdActivity activity) {
        if (m_instance != null)
            m_instance.onAdClosed(true);
    }
}
