/*
 * DbObjectEvent subtype carrying a task's data plus a newApps flag that the sender sets at
 * construction.
 */
package com.torbetia.alexandrov.library.events;

import com.torbetia.alexandrov.library.data.DataTaskData;

public class ApplicationEvent extends DbObjectEvent
{
    public boolean newApps;

    public ApplicationEvent(DataTaskData data, boolean newApps)
    {
        super(data);
        this.newApps = newApps;
    }
}
