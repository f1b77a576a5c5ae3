/*
 * Specialises the generic array sync for book descriptions, one task per kind. The fanfics flag
 * picks the kind, tags the log line and is passed to the new-book check. Author names in the
 * loaded records are reordered before they are compared with the local table. A book that is
 * downloaded or read stays in the table even after it vanishes from the loaded list. File loading,
 * the Firebase node and version handling are left to subclasses.
 */
package com.torbetia.alexandrov.library.data.task;

import android.text.TextUtils;

import com.torbetia.alexandrov.library.data.DataEngine;
import com.torbetia.alexandrov.library.data.DataTaskData;
import com.torbetia.alexandrov.library.db.BookInfoDbHelper;
import com.torbetia.alexandrov.library.events.BookInfoEvent;
import com.torbetia.alexandrov.library.events.Event;
import com.torbetia.alexandrov.library.model.data.BookInfo;
import com.torbetia.alexandrov.library.model.data.BookInfoArray;
import com.torbetia.alexandrov.library.utils.BookUtils;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public abstract class BookInfoArrayDownloadTask extends DbObjectArrayDownloadTask<BookInfo, BookInfoArray> {
	protected BookInfoDbHelper	m_bookInfoDbHelper;
	protected boolean			m_fanfics;

	public BookInfoArrayDownloadTask(DataEngine engine, DataTaskData data, boolean fanfics) {
		super(engine, data);
		m_fanfics = fanfics;
		m_bookInfoDbHelper = new BookInfoDbHelper();
	}

	@Override
	public String getLog() {
		// Appends the kind, for example the base log text followed by " fanfics".
		return super.getLog() + (m_fanfics ? " fanfics" : " books");
	}

	@Override
	protected void preProcess(BookInfoArray loadedBooks) {
		StringBuilder builder = new StringBuilder();
		// Any exception, such as a null authors field, ends the whole pass. Books already handled
		// keep their new text, and the rest stay as loaded.
		try {
			for (BookInfo bookInfo : loadedBooks) {
				String[] authors = bookInfo.authors.split(",");
				if (authors.length > 1)
					builder.setLength(0);
				builder.setLength(0);
				for (String a : authors) {
					// Reverses the word order within each comma-separated author, so "Smith John,
					// Doe Jane" becomes "John Smith, Jane Doe". Arrays.asList is backed by the
					// array, so reversing the list reorders author itself before the join.
					String[] author = a.trim().split(" ");
					List<String> aList = Arrays.asList(author);
					Collections.reverse(aList);
					if (builder.length() > 0)
						builder.append(", ");
					builder.append(TextUtils.join(" ", author));
				}
				bookInfo.authors = builder.toString();
			}
		}
		catch (Exception e) {
			// do nothing
		}
	}

	@Override
	protected DbObjectArrayDownloadTask.ContentType getContentType() {
		return DbObjectArrayDownloadTask.ContentType.BookInfo;
	}

	@Override
	protected Event createEvent(BookInfoArray books) {
		// BookUtils decides, for this kind only, whether the stored list holds new books.
		boolean hasNewBooks = BookUtils.checkNewBooks(books, m_fanfics);
		return new BookInfoEvent(m_data, hasNewBooks);
	}

	@Override
	protected boolean isObjectDeletable(BookInfo bookInfo) {
		// A book is kept when it has been downloaded or read, so only untouched books are removed.
		return !BookUtils.isBookDownloaded(bookInfo) && !bookInfo.isRead();
	}

	@Override
	protected void deleteObject(BookInfo bookInfo) {
		m_bookInfoDbHelper.delete(bookInfo);
	}

	@Override
	protected void saveObject(BookInfo bookInfo) {
		m_bookInfoDbHelper.set(bookInfo);
	}
}
