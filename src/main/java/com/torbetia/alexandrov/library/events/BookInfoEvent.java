/*
 * DbObjectEvent subtype carrying a task's data plus a newBooks flag that the sender sets at
 * construction.
 */
package com.torbetia.alexandrov.library.events;

import com.torbetia.alexandrov.library.data.DataTaskData;

public class BookInfoEvent extends DbObjectEvent
{
    public boolean newBooks;

    public BookInfoEvent(DataTaskData data, boolean newBooks)
    {
        super(data);
        this.newBooks = newBooks;
    }
}
