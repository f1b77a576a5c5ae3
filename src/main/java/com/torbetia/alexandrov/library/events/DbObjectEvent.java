/*
 * Intermediate Event base whose protected constructor lets only subclasses and same-package code
 * create instances.
 */
package com.torbetia.alexandrov.library.events;

import com.torbetia.alexandrov.library.data.DataTaskData;

public class DbObjectEvent extends Event
{
    protected DbObjectEvent(DataTaskData data)
    {
        super(data);
    }
}
