/*
 * Stores and deletes Bookmark rows and lists them for the whole table or for one book, chosen by
 * the book_info column holding the BookInfo id.
 */
package com.torbetia.alexandrov.library.db;

import com.torbetia.alexandrov.library.model.Bookmark;
import com.torbetia.alexandrov.library.model.BookmarkArray;
import com.torbetia.alexandrov.library.model.data.BookInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class BookmarkDbHelper extends WrapperDbHelper {

    public void set(Bookmark bookmark) {

        m_dbHelper.set(Bookmark.class, bookmark);
    }

    public boolean delete(Bookmark bookmark) {

        return m_dbHelper.delete(Bookmark.class, bookmark);
    }

    /**
     * A null list from the helper becomes an empty one, so a BookmarkArray is always returned.
     */
    public BookmarkArray getAll() {

        List<Bookmark> list = m_dbHelper.getAll(Bookmark.class);
        if (list == null) {

            list = new ArrayList<>();
        }
        return new BookmarkArray(list);
    }

    public List<Bookmark> getAll(BookInfo bookInfo) {

        Map<String, Object> map = new HashMap<String, Object>();
        map.put("book_info", bookInfo.getId());

        List<Bookmark> list = m_dbHelper.getAll(Bookmark.class, map);
        return list;
    }

    /**
     * Finds the bookmarks of bookInfo first and then deletes them one at a time; the BookInfo row
     * itself stays.
     */
    public void deleteAll(BookInfo bookInfo) {

        Map<String, Object> map = new HashMap<String, Object>();
        map.put("book_info", bookInfo.getId());

        List<Bookmark> list = m_dbHelper.getAll(Bookmark.class, map);
        for(int i = 0; i < list.size(); i++) {

            Bookmark bookmark = list.get(i);
            m_dbHelper.delete(Bookmark.class, bookmark);
        }
    }
}
