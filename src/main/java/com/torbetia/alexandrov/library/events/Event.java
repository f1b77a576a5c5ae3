/*
 * Base event that wraps one DataTaskData and reports its task type, result and parcel size by
 * delegating each getter to that object.
 */
package com.torbetia.alexandrov.library.events;

import com.torbetia.alexandrov.library.data.DataTaskData;

public class Event
{
    private DataTaskData m_data;

    public Event(DataTaskData data)
    {
        m_data = data;
    }

    public DataTaskData.TaskType getTaskType()
    {
        return m_data.getTaskType();
    }

    public DataTaskData.TaskResult getTaskResult()
    {
        return m_data.getTaskResult();
    }

    public int getParcelSize()
    {
        return m_data.getParcelSize();
    }
}
