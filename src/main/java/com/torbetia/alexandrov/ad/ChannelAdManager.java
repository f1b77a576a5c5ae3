/*
 * Manages ad channels grouped by integer id, with a stack of groups whose top is the active group,
 * and fans ad events out to listeners. addChannel files each channel under every group id it
 * reports, creating groups on first use, and removeChannel drops groups left empty. The readiness,
 * show and periodical calls only consult the active group, which pushActiveGroup and
 * popActiveGroup change. Showing on readiness is driven by one runnable on a shared handler:
 * showOnReadiness, resume and each loaded ad post it, and it keeps retrying until a show succeeds.
 * Listeners are held weakly and pruned before every traversal or change.
 */
package com.torbetia.alexandrov.ad;

import android.app.Activity;
import android.app.Application;
import android.os.Handler;
import android.util.SparseArray;

import com.torbetia.alexandrov.ad.appodeal.AppodealInterstitialAdChannel;
import com.torbetia.alexandrov.ad.appodeal.AppodealNativeAdChannel;
import com.torbetia.alexandrov.ad.appodeal.AppodealRewardedVideoAdChannel;
import com.torbetia.alexandrov.ad.facebook.FacebookInterstitialAdChannel;
import com.torbetia.alexandrov.ad.google.GoogleInterstitialAdChannel;
import com.torbetia.alexandrov.ad.google.GoogleNativeAdChannel;
import com.torbetia.alexandrov.ad.google.GoogleRewardedVideoAdChannel;
import com.torbetia.alexandrov.ad.yandex.YandexInterstitialAdChannel;
import com.torbetia.alexandrov.ad.yandex.YandexNativeAdChannel;
import com.torbetia.alexandrov.ad.yandex.YandexRewardedVideoAdChannel;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.Stack;
import java.util.concurrent.TimeUnit;

public abstract class ChannelAdManager extends AdManager {
    /**
     * Five minutes in milliseconds: 5 × 60 × 1000 = 300000.
     */
    static final long AD_PERIOD_TICK = TimeUnit.MINUTES.toMillis(5);

    /**
     * Weak references keep this list from holding destroyed activities alive; checkAliveListeners
     * removes cleared entries before each use.
     */
    private final List<WeakReference<AdListener>> m_listeners = new ArrayList<>();

    /**
     * Set by resume and showOnReadiness and cleared by pause; the show runnable does nothing while
     * it is false.
     */
    private boolean m_on = false;
    /**
     * Marks a pending show-on-readiness request; only a successful pollChannels in the runnable
     * clears it.
     */
    private boolean m_show = false;

    /**
     * Groups are keyed by id, created lazily in addChannel and removed in removeChannel once
     * empty.
     */
    private final SparseArray<AdGroup> m_groups = new SparseArray<>();
    private final ArrayList<AdChannel> m_channels = new ArrayList<>();
    private final Stack<AdGroup> m_groupStack = new Stack<>();
    /**
     * The runnable does not repost itself; while m_show stays true, the next attempt comes from a
     * later onAdLoaded, resume or launchShowAd.
     */
    private final Runnable m_showAdRunnable = new Runnable() {
        @Override
        public void run() {
            if (m_on && m_show) {
                AdGroup activeGroup = getActiveGroup();
                if (activeGroup != null)
                    m_show = !activeGroup.pollChannels(0);
            }
        }
    };
    /**
     * The no-argument Handler binds to the looper of the constructing thread, so every posted
     * runnable runs on that thread.
     */
    private final Handler m_handler = new Handler();

    protected ChannelAdManager(Application app) {
        // The base constructor registers for lifecycle events of every activity; the callbacks
        // filter on the current activity themselves.
        super(app);
    }

    @Override
    public void onActivityResumed(Activity activity) {
        // Lifecycle callbacks arrive for every activity, so only the tracked one resumes or pauses
        // the manager.
        if (activity == m_activity)
            resume();
    }

    @Override
    public void onActivityPaused(Activity activity) {
        if (activity == m_activity)
            pause();
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        super.onActivityDestroyed(activity);
        // Any destroyed activity that implements AdListener is unregistered, not just the current
        // one.
        if (activity instanceof AdListener)
            unregisterAdListener((AdListener)activity);
    }

    protected void setActivity(Activity newActivity) {
        // The old activity is captured before super replaces m_activity, so each channel can
        // release state tied to it, as the native channel does with ads it showed there.
        Activity oldActivity = m_activity;
        super.setActivity(newActivity);
        // registerAdListener skips duplicates, so setting the same activity twice registers it
        // once.
        if (newActivity instanceof AdListener)
            registerAdListener((AdListener)newActivity);
        for (AdChannel channel : m_channels) {
            channel.onActivityChanged(oldActivity);
        }
    }

    public void addChannel(AdChannel channel) {
        // Channels offered while the manager is inactive are dropped without being wired up.
        if (!isActive())
            return;

        channel.setManager(this);
        m_channels.add(channel);
        for (int id : channel.getGroupIdList()) {
            AdGroup group = m_groups.get(id);
            if (group == null) {
                group = new AdGroup(id, this);
                m_groups.put(id, group);
            }
            group.addChannel(channel);
        }

        // The first ad request for a new channel runs one second (1000 ms) later.
        channel.scheduleRequestAd(TimeUnit.SECONDS.toMillis(1));
    }

    private String check(AdChannel channel) {
        if (channel instanceof AppodealNativeAdChannel) {
            return "AppodealNativeAd";
        }
        if (channel instanceof AppodealInterstitialAdChannel) {
            return "AppodealIntersitcialAd";
        }
        if (channel instanceof AppodealRewardedVideoAdChannel) {
            return "AppodealRewardedAd";
        }
        if (channel instanceof YandexInterstitialAdChannel) {
            return "YandexIntersitcialAd";
        }
        if (channel instanceof YandexNativeAdChannel) {
            return "YandexNaticeAd";
        }
        if (channel instanceof YandexRewardedVideoAdChannel) {
            return "YandexRewarded";
        }
        if (channel instanceof FacebookInterstitialAdChannel) {
            return "FacebookIntersticial";
        }
        if (channel instanceof GoogleNativeAdChannel) {
            return "GoogleNative";
        }
        if (channel instanceof GoogleInterstitialAdChannel) {
            return "GoogleIntersticial";
        }
        if (channel instanceof GoogleRewardedVideoAdChannel) {
            return "GoogleRewarded";
        }
        return "Default";
    }

    public void removeChannel(AdChannel channel) {
        // Only a channel that was actually registered is detached from its groups.
        if (m_channels.remove(channel)) {
            channel.setManager(null);
            for (int i = 0; i < m_groups.size(); ++i) {
                AdGroup group = m_groups.valueAt(i);
                group.removeChannel(channel);
                if (group.isEmpty()) {
                    m_groups.removeAt(i);
                    // removeAt shifts the following groups down one index, so i is stepped back to
                    // avoid skipping the group that moved into slot i.
                    --i;
                }
            }
        }
    }

    public void pushActiveGroup(int id) {
        AdGroup newGroup = m_groups.get(id);
        if (newGroup != null) {
            AdGroup oldGroup = getActiveGroup();
            // The push comes before the callbacks, so getActiveGroup already returns the new group
            // inside them. The old group is deactivated before the new one is activated, and each
            // is told about the other.
            m_groupStack.push(newGroup);
            if (oldGroup != null)
                oldGroup.onGroupDeactivated(newGroup);
            newGroup.onGroupActivated(oldGroup);
        }
    }

    public void popActiveGroup(int id) {
        AdGroup oldGroup = getActiveGroup();
        // Only a matching top group is popped; a mismatched id leaves the stack untouched. Popping
        // the last group deactivates it with a null successor.
        if (oldGroup != null && oldGroup.getId() == id) {
            m_groupStack.pop();
            AdGroup newGroup = getActiveGroup();
            oldGroup.onGroupDeactivated(newGroup);
            if (newGroup != null)
                newGroup.onGroupActivated(oldGroup);
        }
    }

    public void clear() {
        m_groupStack.clear();
        m_groups.clear();
        m_channels.clear();
        // Passing null removes every pending post on this handler, including the show runnable and
        // runnables queued through postDelayed. Listeners and the on and show flags are kept.
        m_handler.removeCallbacksAndMessages(null);
    }

    public boolean isReady() {
        return isReady(0);
    }

    /**
     * The no-argument overloads pass source id 0. The result is false when the manager is inactive
     * or no group is active.
     */
    public boolean isReady(int adSourceId) {
        if (!isActive())
            return false;

        AdGroup currentGroup = getActiveGroup();
        return (currentGroup != null) && currentGroup.scanChannels(adSourceId);
    }

    public boolean showNow() {
        return showNow(0);
    }

    public boolean showNow(int adSourceId) {
        if (!isActive())
            return false;

        AdGroup currentGroup = getActiveGroup();
        return (currentGroup != null) && currentGroup.pollChannels(adSourceId);
    }

    public void showOnReadiness() {
        // launchShowAd sets m_show, and the first attempt runs one second later.
        if (isActive()) {
            m_on = true;
            launchShowAd();
        }
    }

    public boolean showPeriodical() {
        if (!isActive())
            return false;

        AdGroup currentGroup = getActiveGroup();
        return (currentGroup != null) && currentGroup.showPeriodical();
    }

    public void startPeriodical(boolean autoOpen) {
        if (!isActive())
            return;

        AdGroup currentGroup = getActiveGroup();
        if (currentGroup != null)
            currentGroup.startPeriodical(autoOpen);
    }

    public void stopPeriodical() {
        AdGroup currentGroup = getActiveGroup();
        if (currentGroup != null)
            currentGroup.stopPeriodical();
        // Removes every pending post on the shared handler, not only periodical ones, which also
        // cancels a pending show-on-readiness attempt.
        if (m_handler != null)
            m_handler.removeCallbacksAndMessages(null);
    }

    public void resume() {
        // Reposts the show runnable, which only acts if a show-on-readiness request is still
        // pending.
        if (isActive()) {
            m_on = true;
            scheduleShowAd(TimeUnit.SECONDS.toMillis(1));
        }
    }

    public void pause() {
        // A runnable that is already posted still runs, but it does nothing while m_on is false.
        m_on = false;
    }

    public abstract boolean isActive();
    public abstract boolean isSourceAccessible();

    /**
     * Channel work posted here shares the manager's handler, so clear and stopPeriodical cancel it
     * too.
     */
    protected boolean postDelayed(Runnable runnable, long delay) {
        return m_handler.postDelayed(runnable, delay);
    }

    protected void onAdLoaded(AdChannel channel) {
        // Each loaded ad posts the same runnable again; postDelayed does not merge posts, so
        // several loads can produce several attempts.
        scheduleShowAd(TimeUnit.SECONDS.toMillis(1));
    }

    protected void onAdOpened(String adId) {
        // m_adOpened tracks whether an ad is on screen; onAdClosed resets it.
        m_adOpened = true;
        checkAliveListeners();
        for (WeakReference<AdListener> ref : m_listeners) {
            AdListener listener = ref.get();
            if (listener != null)
                listener.onAdOpened(adId);
        }
    }

    protected void onAdClosed(String adId, boolean rewarded) {
        m_adOpened = false;
        checkAliveListeners();
        for (WeakReference<AdListener> ref : m_listeners) {
            AdListener listener = ref.get();
            if (listener != null)
                listener.onAdClosed(adId, rewarded);
        }
    }

    protected void onAdFinished(String adId) {
        checkAliveListeners();
        for (WeakReference<AdListener> ref : m_listeners) {
            AdListener listener = ref.get();
            if (listener != null)
                listener.onAdFinished(adId);
        }
    }

    void launchShowAd() {
        m_show = true;
        scheduleShowAd(TimeUnit.SECONDS.toMillis(1));
    }

    private void scheduleShowAd(long timeout) {
        m_handler.postDelayed(m_showAdRunnable, timeout);
    }

    protected AdGroup getActiveGroup() {
        return !m_groupStack.empty() ? m_groupStack.peek() : null;
    }

    public void registerAdListener(AdListener listener) {
        checkAliveListeners();
        // Duplicates are detected by identity of the referenced listener.
        for (WeakReference ref : m_listeners)
            if (ref.get() == listener)
                return;
        m_listeners.add(new WeakReference<>(listener));
    }

    public void unregisterAdListener(AdListener listener) {
        checkAliveListeners();
        for (WeakReference ref : m_listeners) {
            if (ref.get() == listener) {
                m_listeners.remove(ref);
                // The loop stops right after removing, so the for-each iterator is never advanced
                // over the changed list.
                break;
            }
        }
    }

    private void checkAliveListeners() {
        for (int i = 0; i < m_listeners.size(); ++i) {
            WeakReference<AdListener> ref = m_listeners.get(i);
            if (ref.get() == null) {
                m_listeners.remove(ref);
                // Stepping i back keeps the entry that shifted into slot i from being skipped.
                --i;
            }
        }
    }
}
