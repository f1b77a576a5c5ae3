/*
 * List of tag strings that can be serialized as one value.
 */
package com.torbetia.alexandrov.library.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

public class TagArray extends ArrayList<String> implements Serializable
{
    private static final long serialVersionUID = 2752141789786478763L;

    public TagArray()
    {
        super();
    }

    public TagArray(TagArray tags)
    {
        super();
        this.addAll(tags);
    }

    public TagArray(List<String> tags)
    {
        super();

        // Trims each incoming tag, whereas the copy constructor above adds entries unchanged.
        for (String tag : tags)
            add(tag.trim());
    }

    /**
     * Orders strings shortest first; for example, "new" (3) sorts before "favorite" (8).
     */
    public static Comparator<String> lengthComparator = new Comparator<String>()
    {
        @Override
        public int compare(String first, String second)
        {
            return first.length() - second.length();
        }
    };
}
