/*
 * Persists Book rows, each referring to one BookInfo row and one BookViewParams row through the
 * book_info and book_view_params columns. Writes save the two referenced objects through their own
 * helpers before the book itself, and reads replace a book's referenced objects with the rows
 * those helpers load.
 */
package com.torbetia.alexandrov.library.db;

import com.torbetia.alexandrov.library.model.Book;
import com.torbetia.alexandrov.library.model.BookArray;
import com.torbetia.alexandrov.library.model.BookViewParams;
import com.torbetia.alexandrov.library.model.data.BookInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class BookDbHelper extends WrapperDbHelper {

    /**
     * These two helpers resolve and save a book's referenced objects; BookViewParamsDbHelper may
     * match an existing row by content rather than by id.
     */
    BookInfoDbHelper m_bookInfoDbHelper = new BookInfoDbHelper();
    BookViewParamsDbHelper m_bookViewParamsDbHelper = new BookViewParamsDbHelper();

    /**
     * Finds the book joining the given BookInfo and BookViewParams: both are first resolved to
     * stored rows, and their ids then select the book. Returns null if either part is not stored
     * or no book matches; with several matches the first one is used.
     */
    public Book get(
            BookInfo bookInfo,
            BookViewParams bookViewParams) {

        bookInfo = m_bookInfoDbHelper.get(bookInfo);
        bookViewParams = m_bookViewParamsDbHelper.get(bookViewParams);

        Book book;

        if (bookInfo == null || bookViewParams == null) {

            book = null;
        } else {

            Map<String, Object> map = new HashMap<>();
            map.put("book_info", bookInfo.getId());
            map.put("book_view_params", bookViewParams.getId());

            List<Book> list = m_dbHelper.getAll(Book.class, map);
            if (list.size() > 0) {

                book = list.get(0);
                fillBookForeignFields(book);
            } else {

                book = null;
            }
        }
        return book;
    }

    public void set(Book book) {

        // The parts are saved first so the book's references point at stored rows when the book is
        // written.
        m_bookInfoDbHelper.set(book.getBookInfo());
        m_bookViewParamsDbHelper.set(book.getBookViewParams());
        m_dbHelper.set(Book.class, book);
    }

    public boolean delete(Book book) {

        return m_dbHelper.delete(Book.class, book);
    }

    public BookArray getAll() {

        List<Book> list = m_dbHelper.getAll(Book.class);
        if (list == null) {

            list = new ArrayList<>();
        } else {

            for(int i = 0; i < list.size(); i++) {

                Book book = list.get(i);
                fillBookForeignFields(book);
            }
        }
        return new BookArray(list);
    }

    public List<Book> getAll(BookInfo bookInfo) {

        Map<String, Object> map = new HashMap<String, Object>();
        map.put("book_info", bookInfo.getId());

        List<Book> list = m_dbHelper.getAll(Book.class, map);
        for(int i = 0; i < list.size(); i++) {

            Book book = list.get(i);
            fillBookForeignFields(book);
        }
        return list;
    }

    /**
     * Removes only the books that refer to bookInfo; the BookInfo and BookViewParams rows stay in
     * place.
     */
    public void deleteAll(BookInfo bookInfo) {

        Map<String, Object> map = new HashMap<String, Object>();
        map.put("book_info", bookInfo.getId());

        List<Book> list = m_dbHelper.getAll(Book.class, map);
        for(int i = 0; i < list.size(); i++) {

            Book book = list.get(i);
            m_dbHelper.delete(Book.class, book);
        }
    }

    /**
     * Replaces the referenced objects held by book with the rows loaded through the two helpers,
     * so callers get complete objects.
     */
    private void fillBookForeignFields(Book book) {

        book.setBookInfo(m_bookInfoDbHelper.get(book.getBookInfo()));
        book.setBookViewParams(m_bookViewParamsDbHelper.get(book.getBookViewParams()));
    }
}
