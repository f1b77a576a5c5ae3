/*
 * A mutable set of display options for one book view, kept in an EnumSet that starts empty. set
 * and clear change only the given option, and repeating them has no further effect.
 */
package com.torbetia.alexandrov.library.adapters.holders.book;

import java.util.EnumSet;

public class BookViewFlags {

    public enum F {
        New,
        MarkRead,
        ShowMenu,
        ShowCycleNumber,
        ShowCycle,
        ShowAuthors
    }

    private EnumSet<F> m_set = EnumSet.noneOf(F.class);

    public boolean is(F type) {
        return m_set.contains(type);
    }

    public void set(F type) {
        m_set.add(type);
    }

    public void clear(F type) {
        m_set.remove(type);
    }

    /**
     * Removes every option, returning the set to its empty state.
     */
    public void clear() {
        m_set.clear();
    }
}
