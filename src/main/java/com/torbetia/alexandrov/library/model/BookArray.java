/*
 * List of Book objects with the two ArrayList constructors and no other behavior.
 */
package com.torbetia.alexandrov.library.model;

import java.util.ArrayList;
import java.util.Collection;

public class BookArray extends ArrayList<Book>
{
    public BookArray()
    {
        super();
    }

    public BookArray(Collection<Book> collection)
    {
        super(collection);
    }
}
