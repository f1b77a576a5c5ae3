package com.torbetia.alexandrov.library.adapters;

import com.torbetia.alexandrov.library.fragments.book.ListFragment;
import com.torbetia.alexandrov.library.manager.StyleManager;
import com.torbetia.alexandrov.library.model.data.BookInfo;
import com.torbetia.alexandrov.library.model.data.BookInfoArray;

public class SeriesGroupListAdapter extends GroupListAdapter {

	protected static class Series extends Group {
		Series(String name) {
			super(name);
		}
	}

	public SeriesGroupListAdapter(ListFragment fragment, ListFragment.IListFragmentActivity listener) {
		super(fragment, listener);

		StyleManager styleManager = StyleManager.getInstance(m_fragment.getContext());
		m_typeface = styleManager.getTypeface(StyleManager.FONT_ID_SERIES_TITLE);
	}

	@Override
	public void setBooks(BookInfoArray books) {
		m_groups.clear();
		for (BookInfo bookInfo : books) {

			// Books are grouped by exact series string, in first-seen order; a null series would
			// fail in equals on lookup.
			Series series = new Series(bookInfo.series);
			int index = m_groups.indexOf(series);
			if (index >= 0) {
				m_groups.get(index).books.add(bookInfo);
			} else {
				series.books.add(bookInfo);
				m_groups.add(series);
			}
		}
		super.setBooks(books);
	}
}
