/*
 * Bookshelf sort orders with explicit stable ids, so stored ints survive reordering the constants.
 */
package com.torbetia.alexandrov.library.content;

public enum SortType {
    no(0),
    Date(1),
    Title(2),
    Author(3),
    Cycle(4),
    Downloading(5),
    Opening(6);

    private int m_id;
    SortType(int id) { m_id = id; }

    public int toInt() { return m_id; }

    /**
     * Linear scan; an unknown id returns null, not a default.
     */
    public static SortType fromInt(int id) {
        for (SortType sortType : values()) {
            if (sortType.toInt() == id)
                return sortType;
        }
        return null;
    }
}
