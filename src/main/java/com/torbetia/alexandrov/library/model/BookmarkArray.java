/*
 * List of Bookmark objects with the two ArrayList constructors and nothing else.
 */
package com.torbetia.alexandrov.library.model;

import java.util.ArrayList;
import java.util.Collection;

public class BookmarkArray extends ArrayList<Bookmark>
{
    public BookmarkArray()
    {
        super();
    }

    public BookmarkArray(Collection<Bookmark> collection)
    {
        super(collection);
    }
}
