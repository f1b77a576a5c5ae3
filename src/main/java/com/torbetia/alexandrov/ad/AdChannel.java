/*
 * Base for one ad source that loads and shows ads through a ChannelAdManager and forwards its
 * load, open, close, finish and expiry events to it. A channel belongs to one or more groups by
 * id. For each group it keeps a countdown that the group's timer ticks down, and the channel
 * becomes eligible for that group when the countdown reaches zero. Subclasses implement requestAd,
 * isAdReady and showAd and call the on... callbacks. Until setManager has run, those callbacks
 * only log an error and forward nothing.
 */
package com.torbetia.alexandrov.ad;

import android.app.Activity;
import android.content.pm.ApplicationInfo;
import android.util.Log;
import android.util.SparseArray;
import android.util.SparseIntArray;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.List;
import java.util.Objects;
import java.util.concurrent.TimeUnit;

public abstract class AdChannel {

    protected final int m_id;
    protected final String m_adId;
    protected ChannelAdManager m_manager = null;

    private final SparseArray<AdChannelGroupParam> m_groupParams = new SparseArray<>();
    /**
     * Remaining ticks per group id. A group has no entry until resetPeriodCounter runs for it, and
     * while there is no entry isPeriodElapsed reports false.
     */
    private final SparseIntArray m_periodCounters = new SparseIntArray();

    // A channel may belong to several groups, each with its own priority and period parameters.
    // Period counters are kept per group.
    protected AdChannel(int id, @NonNull String adId, @NonNull List<AdChannelGroupParam> groupParams) {
        this.m_id = id;
        this.m_adId = adId;

        // A later param with the same groupId replaces the earlier one, so each group keeps a
        // single param.
        for (AdChannelGroupParam param: groupParams)
            m_groupParams.put(param.groupId, param);
    }

    @Override
    public boolean equals(@Nullable Object other) {
        // self check
        if (this == other)
            return true;
        // null check
        if (!(other instanceof AdChannel))
            return false;

        AdChannel otherChannel = (AdChannel)other;

        // compare ad ids. Don't access object fields if it has different type.
        return m_id == otherChannel.m_id  &&  m_adId.equals(otherChannel.m_adId);
    }

    @Override
    public int hashCode() {
        // Hashes the same two fields that equals compares, so equal channels get equal hash codes.
        return Objects.hash(m_id, m_adId);
    }

    int[] getGroupIdList() {
        // The order follows SparseArray's ascending key order, which here is ascending group id.
        int[] result = new int[m_groupParams.size()];
        for (int i = 0; i < m_groupParams.size(); i++)
            result[i] = m_groupParams.valueAt(i).groupId;

        return result;
    }

    AdChannelGroupParam getGroupParam(int groupId) {
        return m_groupParams.get(groupId);
    }

    // Resets the group's period counter to either the start period or the regular period.
    void resetPeriodCounter(int groupId, boolean startPeriod) {
        AdChannelGroupParam groupParam = m_groupParams.get(groupId);
        // An unknown group id is ignored and leaves the counter absent.
        if (groupParam != null)
            m_periodCounters.put(groupId, (startPeriod ?
                    groupParam.startPeriodTick : groupParam.periodTick));
    }

    boolean tickPeriodCounter(int groupId) {
        if (m_periodCounters.indexOfKey(groupId) >= 0) {
            int period = m_periodCounters.get(groupId);
            // The counter stops at zero instead of going negative. With periodTick 3 it reads 2,
            // 1, 0 over three ticks and then stays at 0 until it is reset, so the group keeps
            // seeing it as elapsed. A group with no counter is never ticked.
            if (--period >= 0)
                m_periodCounters.put(groupId, period);
        }
        return isPeriodElapsed(groupId);
    }

    boolean isPeriodElapsed(int groupId) {
        return m_periodCounters.indexOfKey(groupId) >= 0  &&
                m_periodCounters.get(groupId) == 0;
    }

    protected abstract void requestAd();
    protected abstract boolean isAdReady();
    protected abstract boolean showAd();

    protected void onGroupActivate(boolean first) {}
    protected void onGroupDeactivate(boolean last) {}

    protected void setManager(ChannelAdManager adMgr) {
        m_manager = adMgr;
    }

    protected void onActivityChanged(Activity oldActivity) {}

    protected boolean isDebug() {
        // Reads m_manager without a null check, so this can only be called after setManager.
        return (m_manager.getApplication().getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
    }

    protected Activity getActivity() {
        return (m_manager != null ? m_manager.m_activity : null);
    }

    protected void scheduleRequestAd(long delay) {
        // Runs requestAd on the manager after delay milliseconds. It needs m_manager to be set.
        m_manager.postDelayed(this::requestAd, delay);
    }

    protected void onAdLoaded() {
        if (m_manager != null) {
            Log.i(m_adId, "AD loaded");

            m_manager.onAdLoaded(this);
        }
        else
            Log.e(m_adId, "AD loaded before initialized");
    }

    protected void onAdFailedToLoad() {
        if (m_manager != null) {
            Log.i(m_adId, "AD failed to load");

            // Trying again after delay
            scheduleRequestAd(TimeUnit.MINUTES.toMillis(5));
        }
        else
            Log.e(m_adId, "AD failed to load before initialized");
    }

    protected void onAdOpened() {
        if (m_manager != null) {
            Log.i(m_adId, "AD opened");

            m_manager.onAdOpened(m_adId);
        }
        else
            Log.e(m_adId, "AD opened before initialized");
    }

    public ChannelAdManager getManager() {
        return m_manager;
    }

    protected void onAdClosed(boolean optedIn) {
        if (m_manager != null) {
            Log.i(m_adId, "AD closed");

            m_manager.onAdClosed(m_adId, optedIn);
        }
        else
            Log.e(m_adId, "AD closed before initialized");
    }

    protected void onAdFinished() {
        if (m_manager != null) {
            Log.i(m_adId, "AD finished");

            m_manager.onAdFinished(m_adId);
        }
        else
            Log.e(m_adId, "AD finished before initialized");
    }

    protected void onAdExpired() {
        if (m_manager != null) {
            Log.i(m_adId, "AD expired");
            // Trying again after delay
            scheduleRequestAd(TimeUnit.SECONDS.toMillis(5));
        }
        else
            Log.e(m_adId, "AD expired before initialized");
    }
}
