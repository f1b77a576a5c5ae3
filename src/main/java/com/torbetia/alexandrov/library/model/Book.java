/*
 * Maps a book row for ORMLite, with the book's info and view parameters held as foreign-key rows
 * and the page list stored as one serialized column. The caller must set the text and notes before
 * page text or notes can be read. Pages are offset ranges into that text, so getPageText slices
 * the text and getPageNumber maps an offset back to a page index by binary search.
 */
package com.torbetia.alexandrov.library.model;

import android.text.Spanned;
import android.text.SpannedString;
import android.util.Log;

import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.torbetia.alexandrov.library.model.data.BookInfo;

import java.util.ArrayList;

@DatabaseTable(tableName = "book")
public class Book
{
    @DatabaseField(generatedId = true, columnName = "_id")
    public int m_id = 0;

    public static final String COLUMN_NAME_BOOK_INFO = "book_info";
    @DatabaseField(foreign = true, canBeNull = false, columnName = COLUMN_NAME_BOOK_INFO)
    public BookInfo m_bookInfo;

    public static final String COLUMN_NAME_PAGES = "pages";
    @DatabaseField(dataType = DataType.SERIALIZABLE, canBeNull = false, columnName = COLUMN_NAME_PAGES)
    public PageArray m_pages;

    public static final String COLUMN_NAME_BOOK_VIEW_PARAMS = "book_view_params";
    @DatabaseField(foreign=true, canBeNull = false, columnName = COLUMN_NAME_BOOK_VIEW_PARAMS)
    public BookViewParams m_bookViewParams;

    private Spanned m_text = new SpannedString("");                        // not stored in database
    private ArrayList<Note> m_notes = new ArrayList<Note>();    // not stored in database

    public Book()
    {
        m_bookInfo = new BookInfo();
        m_bookViewParams = new BookViewParams();
        m_pages = new PageArray();
    }

    /**
     * Leaves the view parameters null until setBookViewParams is called, although their column is
     * declared non-null.
     */
    public Book(BookInfo bookInfo)
    {
        m_bookInfo = bookInfo;
        m_bookViewParams = null;
        m_pages = new PageArray();
    }

    public Book(BookInfo bookInfo, BookViewParams bookViewParams)
    {
        m_bookInfo = bookInfo;
        m_bookViewParams = bookViewParams;
        m_pages = new PageArray();
    }

    public Book(BookInfo bookInfo, BookViewParams bookViewParams, PageArray pages)
    {
        m_bookInfo = bookInfo;
        m_bookViewParams = bookViewParams;
        m_pages = pages;
    }

    public Integer getId()
    {
        return m_id;
    }

    public BookInfo getBookInfo()
    {
        return m_bookInfo;
    }

    public void setBookInfo(BookInfo bookInfo)
    {
        m_bookInfo = bookInfo;
    }

    public BookViewParams getBookViewParams()
    {
        return m_bookViewParams;
    }

    public void setBookViewParams(BookViewParams bookViewParams)
    {
        m_bookViewParams = bookViewParams;
    }

    public TextMarkArray getTextMarks()
    {
        return m_bookInfo.textMarks;
    }

    public void setTextMarks(TextMarkArray textMarks)
    {
        m_bookInfo.textMarks = textMarks;
    }

    /**
     * Returns the ContentMark entries of the book's marks in their stored order, and an empty list
     * when the marks are null. With pages_only, the loop stops at the first content mark at or
     * past the end offset of the last page, so it relies on marks being sorted by offset. For
     * example, with a last page end of 5000 and marks at 0, 3000 and 6000, only the first two are
     * returned.
     */
    public TextMarkArray getContents(boolean pages_only)
    {
        TextMarkArray contentMarks = new TextMarkArray();

        if (m_bookInfo.textMarks == null)
            return contentMarks;

        // Stays -1 when there are no pages or the last page is null, so with pages_only no mark at
        // offset -1 or above gets through.
        int end = -1;
        int pageCount = m_pages.size();

        if (pageCount > 0)
        {
            if (m_pages.get(pageCount - 1) != null)
                end = m_pages.get(pageCount - 1).e;
            else
                Log.d(getClass().getName(), "NON FATAL - Null Page in get contents");
        }

        for (TextMark mark : m_bookInfo.textMarks)
        {
            if (mark instanceof ContentMark)
            {
                if (pages_only && mark.getOffset() >= end)
                    break;

                contentMarks.add(mark);
            }
        }

        return contentMarks;
    }

    public Spanned getText()
    {
        return m_text;
    }

    public void setText(Spanned text)
    {
        m_text = text;
    }

    public ArrayList<Note> getNotes()
    {
        return m_notes;
    }

    public void setNotes(ArrayList<Note> notes)
    {
        m_notes = notes;
    }

    /**
     * The probe Note equals any note with the same id, so indexOf finds the stored one; returns
     * null when no note has that id.
     */
    public Note getNote(String id)
    {
        Note index = new Note(id);
        int i = m_notes.indexOf(index);

        if (i < 0)
            return null;

        return m_notes.get(i);
    }

    public void addPages(PageArray pages)
    {
        m_pages.addAll(pages);
    }

    public void clearPages()
    {
        m_pages.clear();
    }

    public int getPagesCount()
    {
        return m_pages.size();
    }

    public int getPageNumber(TextMark mark)
    {
        return getPageNumber(mark.getOffset());
    }

    /**
     * Negative offsets give -1. A search miss comes back negative and becomes page 0. For example,
     * with pages [0,100) and [100,250), offset 120 maps to 1 and offset 300 maps to 0.
     */
    public int getPageNumber(int offset)
    {
        if (offset >= 0)
        {
            int number = m_pages.getPageNumber(offset);

            if (number < 0)
                number = 0;

            return number;
        }
        else
        {
            return -1;
        }
    }

    /**
     * Also returns null when Page.getText finds the page end beyond the current text, for example
     * while the text is still empty.
     */
    public Spanned getPageText(int pageIndex)
    {
        if (pageIndex >= 0 && pageIndex < m_pages.size())
            return m_pages.get(pageIndex).getText(m_text);
        else
            return null;
    }

    public int getStartOffset()
    {
        return m_bookInfo.startOffset;
    }

    public void setStartOffset(int offset)
    {
        m_bookInfo.startOffset = offset;
    }

    /**
     * Stores the start offset b of the given page, or -1 for an index out of range.
     */
    public void setStartPageNumber(int pageNumber)
    {
        if (pageNumber >= 0 && pageNumber < m_pages.size())
            m_bookInfo.startOffset = m_pages.get(pageNumber).b;
        else
            m_bookInfo.startOffset = -1;
    }

    /**
     * Returns one name-and-value string per field; BookInfo and view parameters must be set.
     */
    public ArrayList<String> getDump()
    {
        ArrayList<String> elements = new ArrayList<String>();

        elements.add("m_id: " + String.valueOf(m_id));
        elements.add("m_bookInfo: " + m_bookInfo.title);
        elements.add("m_bookViewParams: " + String.valueOf(m_bookViewParams.m_id));
        elements.add("m_pages: " + String.valueOf(m_pages.size()));

        return elements;
    }
}
