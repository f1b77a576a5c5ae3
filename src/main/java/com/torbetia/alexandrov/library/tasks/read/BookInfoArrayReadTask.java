/*
 * Reads book records for a type chosen at construction, running the helper query on a background
 * thread through the base read task and handing the resulting BookInfoArray to a listener on the
 * main thread.
 */
package com.torbetia.alexandrov.library.tasks.read;

import com.torbetia.alexandrov.library.db.BookInfoDbHelper;
import com.torbetia.alexandrov.library.model.data.BookInfo;
import com.torbetia.alexandrov.library.model.data.BookInfoArray;

public class BookInfoArrayReadTask extends DbObjectArrayReadTask<BookInfo, BookInfoArray> {

    /**
     * Set once in the constructor and passed unchanged as the only argument to the helper's
     * getAll.
     */
    private BookInfoDbHelper.BookInfoType m_type;

    private BookInfoDbHelper m_bookInfoDbHelper;

    private IBookInfoArrayReadListener m_listener;

    public BookInfoArrayReadTask(BookInfoDbHelper.BookInfoType type, IBookInfoArrayReadListener l) {
        m_type = type;
        m_listener = l;

        m_bookInfoDbHelper = new BookInfoDbHelper();
    }

    // ===========================================================
    // Methods from SuperClass/Interfaces
    // ===========================================================

    @Override
    protected void onPostExecute(BookInfoArray bookInfos) {
        super.onPostExecute(bookInfos);

        // Called without a null check, so the constructor must receive a non-null listener.
        m_listener.onBookInfoArrayRead(bookInfos);
    }

    @Override
    protected BookInfoArray getAll() {
        return m_bookInfoDbHelper.getAll(m_type);
    }

    // ===========================================================
    // Innerclasses and Interfaces
    // ===========================================================

    public interface IBookInfoArrayReadListener {

        public void onBookInfoArrayRead(BookInfoArray array);
    }
}
