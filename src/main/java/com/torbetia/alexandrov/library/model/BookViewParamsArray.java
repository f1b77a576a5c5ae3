/*
 * List of BookViewParams objects with the two ArrayList constructors and no further behavior.
 */
package com.torbetia.alexandrov.library.model;

import java.util.ArrayList;
import java.util.Collection;

public class BookViewParamsArray extends ArrayList<BookViewParams>
{
    public BookViewParamsArray()
    {
        super();
    }

    public BookViewParamsArray(Collection<BookViewParams> collection)
    {
        super(collection);
    }
}
