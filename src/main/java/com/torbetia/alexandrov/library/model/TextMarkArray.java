/*
 * List of text marks that can be serialized as one value.
 */
package com.torbetia.alexandrov.library.model;

import java.io.Serializable;
import java.util.ArrayList;

public class TextMarkArray extends ArrayList<TextMark> implements Serializable
{
    private static final long serialVersionUID = 2752141789786478763L;

    public TextMarkArray()
    {
        super();
    }

    public TextMarkArray(TextMarkArray t)
    {
        // Makes a deep copy of each mark through getCopy; a null source gives an empty list.
        if (t != null)
            for (TextMark i : t)
                add(i.getCopy());
    }
}
