/*
 * Marker subtype of DbObjectEvent that wraps a DataTaskData and adds no fields.
 */
package com.torbetia.alexandrov.library.events;

import com.torbetia.alexandrov.library.data.DataTaskData;

public class AdEvent extends DbObjectEvent
{
    public AdEvent(DataTaskData data)
    {
        super(data);
    }
}
