/*
 * Holds one channel's settings inside one group: the sort priority, where lower values come first,
 * and the tick counts used for the first period after startPeriodical and for every later period.
 */
package com.torbetia.alexandrov.ad;

public class AdChannelGroupParam {
    public int groupId;
    public int priority;
    public int startPeriodTick;
    public int periodTick;

    public AdChannelGroupParam(int groupId, int priority, int startPeriodTick, int periodTick) {
        this.groupId = groupId;
        this.priority = priority;
        this.startPeriodTick = startPeriodTick;
        this.periodTick = periodTick;
    }
}
