/*
 * A list of BookInfo with in-place sorts that choose a BookInfo comparator, or its reverse, from a
 * direction flag, plus a count of distinct cycles. The copy constructor duplicates each book
 * through getCopy, while the Collection constructor keeps the same book objects.
 */
package com.torbetia.alexandrov.library.model.data;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;

public class BookInfoArray extends ArrayList<BookInfo>
{

    public BookInfoArray()
    {
        super();
    }

    /**
     * Shares element references with the given collection, so a change to a book shows in both
     * lists.
     */
    public BookInfoArray(Collection<BookInfo> list)
    {
        super(list);
    }

    /**
     * Copies each book through getCopy; a null orig gives an empty list.
     */
    public BookInfoArray(BookInfoArray orig)
    {
        super();
        if (orig != null)
        {
            for (BookInfo bookInfo : orig)
            {
                add(bookInfo.getCopy());
            }
        }
    }

    /**
     * Orders by the index field; direct true means ascending.
     */
    public void sortByDate(boolean direct)
    {
        if (direct)
        {
            Collections.sort(this, BookInfo.comparatorByIndex);
        }
        else
        {
            Collections.sort(this, Collections.reverseOrder(BookInfo.comparatorByIndex));
        }
    }

    public void sortByTitle(boolean direct)
    {
        if (direct)
        {
            Collections.sort(this, BookInfo.comparatorByTitle);
        }
        else
        {
            Collections.sort(this, Collections.reverseOrder(BookInfo.comparatorByTitle));
        }
    }

    public void sortByDownloading(boolean direct)
    {
        if (direct)
        {
            Collections.sort(this, BookInfo.comparatorByDownloaded);
        }
        else
        {
            Collections.sort(this, Collections.reverseOrder(BookInfo.comparatorByDownloaded));
        }
    }

    public void sortByOpening(boolean direct)
    {
        if (direct)
        {
            Collections.sort(this, BookInfo.comparatorByOpened);
        }
        else
        {
            Collections.sort(this, Collections.reverseOrder(BookInfo.comparatorByOpened));
        }
    }

    /**
     * asc flips only the cycle-name order; books in the same cycle are always ordered by
     * cycleNumber ascending, so descending gives B#1, B#2, A#1.
     */
    public void sortByCycle(final boolean asc)
    {
        Collections.sort(this, new Comparator<BookInfo>() {
            @Override
            public int compare(BookInfo lbi, BookInfo rbi) {
                int cmp;

                if (asc)
                {
                    cmp = lbi.cycle.compareTo(rbi.cycle);
                }
                else
                {
                    cmp = rbi.cycle.compareTo(lbi.cycle);
                }

                if (cmp == 0)
                {
                    // For equal names, the cycle numbers are subtracted, e.g. 2 - 5 gives -3, so
                    // number 2 sorts first.
                    cmp = (int) (lbi.cycleNumber - rbi.cycleNumber);
                }

                return cmp;
            }
        });
    }

    /**
     * A null series goes before non-null ones when asc is true and after them otherwise; two nulls
     * compare equal.
     */
    public void sortBySeries(final boolean asc)
    {
        Collections.sort(this, new Comparator<BookInfo>() {
            @Override
            public int compare(BookInfo lbi, BookInfo rbi) {
                int cmp;

                if (asc)
                {
                    if (lbi.series != null)
                    {
                        if (rbi.series != null)
                        {
                            cmp = lbi.series.compareTo(rbi.series);
                        }
                        else
                        {
                            cmp = 1;
                        }
                    }
                    else
                    {
                        if (rbi.series != null)
                        {
                            cmp = -1;
                        }
                        else
                        {
                            cmp = 0;
                        }
                    }
                }
                else
                {
                    if (lbi.series != null)
                    {
                        if (rbi.series != null)
                        {
                            cmp = rbi.series.compareTo(lbi.series);
                        }
                        else
                        {
                            cmp = -1;
                        }
                    }
                    else
                    {
                        if (rbi.series != null)
                        {
                            cmp = 1;
                        }
                        else
                        {
                            cmp = 0;
                        }
                    }
                }

                return cmp;
            }
        });
    }

    /**
     * Counts distinct cycle values, compared with equals; e.g. cycles "A", "B", "A" give 2, and an
     * empty list gives 0.
     */
    public int getCycleNumber()
    {
        ArrayList<String> cycles = new ArrayList<>();
        for (BookInfo bookInfo: this)
        {
            if (cycles.indexOf(bookInfo.cycle) < 0)
            {
                cycles.add(bookInfo.cycle);
            }
        }
        return cycles.size();
    }
}
