/*
 * Holds a book's pages in offset order and finds the page that contains an offset by binary
 * search.
 */
package com.torbetia.alexandrov.library.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class PageArray extends ArrayList<Page> implements Serializable
{
    private static final int SEARCH_PAGE_MARK = -1;

    /**
     * Compares a page with a search key whose end is SEARCH_PAGE_MARK, and either argument may be
     * the key. The key ranks equal to a page whose range [b, e) holds the key's offset, and before
     * or after that page otherwise.
     */
    private static final Comparator<Page> ComparatorOffsetSearch = new Comparator<Page>()
    {
        @Override
        public int compare(Page left, Page right)
        {
            if (left.e == SEARCH_PAGE_MARK)
            {
                if (left.b < right.b)
                    return -1;
                else if (left.b >= right.e)
                    return 1;
                else
                    return 0;
            }
            else
            {
                if (right.b < left.b)
                    return 1;
                else if (right.b >= left.e)
                    return -1;
                else
                    return 0;
            }
        }
    };

    /**
     * Returns the index of the page holding offset, or a negative value when none does; pages must
     * be sorted and must not overlap.
     */
    public int getPageNumber(int offset)
    {
        return Collections.binarySearch(this, new Page(offset, SEARCH_PAGE_MARK), ComparatorOffsetSearch);
    }
}
