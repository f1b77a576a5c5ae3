/*
 * Keeps the ad channels that share a group id in priority order and decides which of them may show
 * an ad. scanChannels checks whether an ad is ready and pollChannels tries to show one; both take
 * the first eligible channel in that order. In periodical mode a Timer ticks every channel's
 * counter for this group, and a channel becomes eligible only when its counter reaches zero. A
 * successful show restarts all counters on the regular period. Counter updates on the timer thread
 * and resets both hold the ChannelAdManager class lock.
 */
package com.torbetia.alexandrov.ad;

import androidx.annotation.Nullable;

import java.util.ArrayList;
import java.util.Objects;
import java.util.Timer;
import java.util.TimerTask;

public class AdGroup {

    private final ArrayList<AdChannel> m_channels = new ArrayList<>();

    private final int m_id;
    private final ChannelAdManager m_manager;
    private Timer m_timer = null;
    /**
     * Set when any channel's counter has reached zero since the last start or show. showPeriodical
     * checks it first.
     */
    private boolean m_periodElapsed = false;
    /**
     * When true, an elapsed period calls m_manager.launchShowAd at once instead of waiting for
     * showPeriodical.
     */
    private boolean m_auto = false;

    AdGroup(int id, ChannelAdManager mgr) {
        this.m_id = id;
        this.m_manager = mgr;
    }

    @Override
    public boolean equals(@Nullable Object other) {
        // self check
        if (this == other)
            return true;
        // null check
        if (!(other instanceof AdGroup))
            return false;

        AdGroup otherGroup = (AdGroup)other;

        // compare ad ids. Don't access object fields if it has different type.
        return m_id == otherGroup.m_id;
    }

    @Override
    public int hashCode() {
        return Objects.hash(m_id);
    }

    public int getId() {
        return m_id;
    }

    boolean isEmpty() {
        return m_channels.size() == 0;
    }

    void addChannel(AdChannel channel) {
        // The channel must carry a param for this group's id, because its priority is read below.
        AdChannelGroupParam groupParam = channel.getGroupParam(m_id);

        int position;
        for (position = 0; position < m_channels.size(); position++) {
            AdChannelGroupParam otherGroupParam = m_channels.get(position).getGroupParam(m_id);
            // The strict comparison places the new channel after existing ones of equal priority.
            // Adding priority 3 to [1, 3] gives [1, 3, 3], and adding 2 gives [1, 2, 3].
            if (groupParam.priority < otherGroupParam.priority)
                break;
        }
        m_channels.add(position, channel);
    }

    void removeChannel(AdChannel channel) {
        m_channels.remove(channel);

        // Stops the timer once the last channel leaves, so it does not keep ticking an empty list.
        if (isEmpty()  &&  isPeriodical())
            stopPeriodical();
    }

    //-----------------------------------------------------------------------------
    boolean scanChannels(int adSourceId) {
        // An id of 0 means any channel. Otherwise the first channel with that id alone decides the
        // result.
        if (adSourceId != 0) {
            for (AdChannel channel : m_channels) {
                if (channel.m_id == adSourceId)
                    return (!isPeriodical() || channel.isPeriodElapsed(m_id)) && channel.isAdReady();
            }
        }
        else {
            for (AdChannel channel : m_channels) {
                if ((!isPeriodical() || channel.isPeriodElapsed(m_id)) && channel.isAdReady())
                    return true;
            }
        }
        return false;
    }

    //----------------------------------------------------------------------------
    boolean pollChannels(int adSourceId) {
        if (adSourceId != 0) {
            for (AdChannel channel : m_channels) {
                // Unlike scanChannels, a failed showAd here lets the loop go on to any later
                // channel with the same id.
                if (channel.m_id == adSourceId  &&  (!isPeriodical() || channel.isPeriodElapsed(m_id))) {
                    if (channel.showAd()) {
                        if (isPeriodical()) {
                            // Every channel is restarted, not only the one that showed, so all of
                            // them wait a full regular period before the next show.
                            resetChannelPeriodCounters(false);
                            m_periodElapsed = false;
                        }
                        return true;
                    }
                }
            }
        }
        else {
            for (AdChannel channel : m_channels) {
                if ((!isPeriodical() || channel.isPeriodElapsed(m_id)) && channel.showAd()) {
                    if (isPeriodical()) {
                        resetChannelPeriodCounters(false);
                        m_periodElapsed = false;
                    }
                    return true;
                }
            }
        }
        return false;
    }

    void onGroupActivated(AdGroup prevGroup) {
        for (AdChannel channel : m_channels)
            channel.onGroupActivate(prevGroup == null || !prevGroup.m_channels.contains(channel));
    }

    void onGroupDeactivated(AdGroup nextGroup) {
        for (AdChannel channel : m_channels)
            channel.onGroupDeactivate(nextGroup == null || !nextGroup.m_channels.contains(channel));
    }

    //---------------------------------------------------------------------------------------------
    protected boolean isPeriodical() {
        return m_timer != null;
    }

    //---------------------------------------------------------------------------------------------
    public boolean showPeriodical() {
        // Show TPAD only if we can.
        if (m_periodElapsed)
            return pollChannels(0);
        else
            return false;
    }

    //---------------------------------------------------------------------------------------------
    public void startPeriodical(boolean auto_open) {
        this.m_auto = auto_open;

        // Counters start from startPeriodTick. A channel whose startPeriodTick is 0 is already
        // elapsed, which the loop below detects before the first tick.
        resetChannelPeriodCounters(true);
        m_periodElapsed = false;

        // Check if some channels already elapsed on their periods
        for (AdChannel channel: m_channels) {
            if (channel.isPeriodElapsed(m_id))
                m_periodElapsed = true;
        }

        if (m_periodElapsed  &&  m_auto)
            m_manager.launchShowAd();

        // Start timer for TPAD channel delays
        m_timer = new Timer();
        TimerTask task = new TimerTask() {
            @Override
            public void run() {
                // The timer task runs on the Timer's own thread, so it takes the same class lock
                // as resetChannelPeriodCounters to keep counter writes from interleaving.
                synchronized (ChannelAdManager.class) {

                    for (AdChannel channel : m_channels) {
                        if (channel.tickPeriodCounter(m_id))
                            m_periodElapsed = true;
                    }

                    // Show immediately if some channel elapsed on its period
                    if (m_periodElapsed  &&  m_auto)
                        m_manager.launchShowAd();
                }
            }
        };

        // The first tick comes after one AD_PERIOD_TICK and then one every AD_PERIOD_TICK, so a
        // counter of N elapses after N ticks.
        m_timer.schedule(task, ChannelAdManager.AD_PERIOD_TICK, ChannelAdManager.AD_PERIOD_TICK);
    }

    //---------------------------------------------------------------------------------------------
    public void stopPeriodical() {
        if (m_timer != null) {
            m_timer.cancel();
            m_timer = null;
        }

        m_periodElapsed = false;

        // Once the timer is stopped, isPeriodical is false, so scanChannels and pollChannels
        // ignore these counters.
        resetChannelPeriodCounters(false);
    }

    //---------------------------------------------------------------------------------------------
    private void resetChannelPeriodCounters(boolean startPeriod) {
        synchronized (ChannelAdManager.class) {

            for (AdChannel channel : m_channels)
                channel.resetPeriodCounter(m_id, startPeriod);
        }
    }
}
