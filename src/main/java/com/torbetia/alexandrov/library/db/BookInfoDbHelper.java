/*
 * Reads and writes BookInfo rows and lists them in several ways: the whole table, rows with exact
 * column values, matching rows sorted, or rows split by whether isFanfic is set.
 */
package com.torbetia.alexandrov.library.db;

import com.torbetia.alexandrov.library.model.data.BookInfo;
import com.torbetia.alexandrov.library.model.data.BookInfoArray;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class BookInfoDbHelper extends WrapperDbHelper {

    public BookInfo get(BookInfo bookInfo) {

        return m_dbHelper.get(BookInfo.class, bookInfo);
    }

    public void set(BookInfo bookInfo) {

        m_dbHelper.set(BookInfo.class, bookInfo);
    }

    public boolean delete(BookInfo bookInfo) {

        return m_dbHelper.delete(BookInfo.class, bookInfo);
    }

    public BookInfoArray getAll() {

        List<BookInfo> list = m_dbHelper.getAll(BookInfo.class);
        if (list == null) {

            list = new ArrayList<>();
        }
        return new BookInfoArray(list);
    }

    public BookInfoArray getAll(Map<String, Object> map) {

        List<BookInfo> list = m_dbHelper.getAll(BookInfo.class, map);
        return new BookInfoArray(list);
    }

    /**
     * fields gives column-value pairs that must all match, and orderBy maps a column to true for
     * ascending; a null result becomes an empty array.
     */
    public BookInfoArray getAllOrdered(Map<String, Object> fields, Map<String, Boolean> orderBy) {

        List<BookInfo> list = m_dbHelper.getAllOrdered(BookInfo.class, fields, orderBy);
        if (list == null) {
            list = new ArrayList<>();
        }
        return new BookInfoArray(list);
    }

    public BookInfoArray getAllBooks() {

        return getAll(BookInfoType.Books);
    }

    public BookInfoArray getAllFanfics() {

        return getAll(BookInfoType.Fanfics);
    }

    /**
     * Loads every row and filters in memory: Books keeps rows whose isFanfic is false, Fanfics
     * keeps rows where it is true, and all keeps everything.
     */
    public BookInfoArray getAll(BookInfoType bookType) {

        List<BookInfo> list = m_dbHelper.getAll(BookInfo.class);
        if (list == null) {

            list = new ArrayList<>();
        } else {

            if(bookType != BookInfoType.all) {
                for(int i = 0; i < list.size(); i++) {
                    BookInfo bookInfo = list.get(i);
                    switch(bookType) {
                        case Books:
                            if (bookInfo.isFanfic()) {

                                // Stepping i back after a removal re-examines the element that
                                // moved into slot i; for example, [fanfic, fanfic, book] with
                                // Books removes index 0 twice and keeps the book.
                                list.remove(i--);
                            }
                            break;
                        case Fanfics:
                            if (!bookInfo.isFanfic()) {

                                list.remove(i--);
                            }
                            break;
                    }
                }
            }
        }
        return new BookInfoArray(list);
    }

    public enum BookInfoType {
        all,
        Books,
        Fanfics
    }
}
