/*
 * List of genre strings that can be serialized as one value.
 */
package com.torbetia.alexandrov.library.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

public class GenreArray extends ArrayList<String> implements Serializable
{
    private static final long serialVersionUID = 2752141789786478763L;

    public GenreArray()
    {
        super();
    }

    public GenreArray(GenreArray genres)
    {
        super();
        this.addAll(genres);
    }

    /**
     * Trims each incoming genre, whereas the copy constructor above adds entries unchanged.
     */
    public GenreArray(List<String> genres)
    {
        super();

        for (String genre : genres)
            add(genre.trim());
    }

    /**
     * Orders strings shortest first; for example, "Drama" (5) sorts before "Science fiction" (15).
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
