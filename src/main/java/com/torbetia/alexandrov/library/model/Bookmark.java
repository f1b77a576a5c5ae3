/*
 * Persists a bookmark as a TextMark offset plus a text string and a link to its book's BookInfo;
 * the checked flag is kept only in memory.
 */
package com.torbetia.alexandrov.library.model;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.torbetia.alexandrov.library.model.data.BookInfo;

import java.util.ArrayList;

@DatabaseTable(tableName = "bookmark")
public class Bookmark extends TextMark
{
    @DatabaseField(generatedId = true, columnName = "_id")
    public int m_id = 0;

    public static final String COLUMN_NAME_TEXT = "text";
    @DatabaseField(canBeNull = false, columnName = COLUMN_NAME_TEXT)
    public String m_text;

    public static final String COLUMN_NAME_BOOK_INFO = "book_info";
    /**
     * foreignAutoRefresh makes ORMLite load the whole BookInfo row when a bookmark is read, so
     * getDump can reach its title.
     */
    @DatabaseField(foreign = true, canBeNull = false, foreignAutoRefresh = true, columnName = COLUMN_NAME_BOOK_INFO)
    public BookInfo m_bookInfo;

    private boolean m_checked = false;    // not stored in database

    public Bookmark()
    {
        super();
    }

    public Bookmark(int offset, String text, BookInfo bookInfo)
    {
        super(offset);
        m_text = text;
        m_bookInfo = bookInfo;
    }

    /**
     * Copies offset, text and the BookInfo reference, while the copy keeps id 0 and is unchecked,
     * so it has no database id of its own yet.
     */
    public Bookmark(Bookmark t)
    {
        super(t);
        m_text = t.m_text;
        m_bookInfo = t.m_bookInfo;
    }

    @Override
    public Bookmark getCopy()
    {
        return new Bookmark(this);
    }

    public String getText()
    {
        return m_text;
    }

    public void setText(String text)
    {
        m_text = text;
    }

    public BookInfo getBookInfo()
    {
        return m_bookInfo;
    }

    public boolean isChecked()
    {
        return m_checked;
    }

    public void setChecked(boolean checked)
    {
        m_checked = checked;
    }

    /**
     * Returns one name-and-value string per field; the BookInfo must be set.
     */
    public ArrayList<String> getDump()
    {
        ArrayList<String> elements = new ArrayList<String>();

        elements.add("m_id: " + String.valueOf(m_id));
        elements.add("m_offset: " + m_offset);
        elements.add("m_text: " + m_text);
        elements.add("m_bookInfo: " + m_bookInfo.title);

        return elements;
    }
}
