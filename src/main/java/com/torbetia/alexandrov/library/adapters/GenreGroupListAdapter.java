/*
 * Groups a set of books by genre for the expandable list, then lets the base adapter cut each
 * group into rows and redraw. When the current search is by genre, every result goes into one
 * group named after the search text.
 */
package com.torbetia.alexandrov.library.adapters;

import com.torbetia.alexandrov.library.fragments.book.ListFragment;
import com.torbetia.alexandrov.library.manager.StyleManager;
import com.torbetia.alexandrov.library.model.data.BookInfo;
import com.torbetia.alexandrov.library.model.data.BookInfoArray;
import com.torbetia.alexandrov.library.tasks.BookInfoSearchTask;

public class GenreGroupListAdapter extends GroupListAdapter {

	protected static class Genre extends Group {

		Genre(String name) {
			super(name);
		}
	}

	public GenreGroupListAdapter(ListFragment fragment, ListFragment.IListFragmentActivity listener) {
		super(fragment, listener);

		StyleManager styleManager = StyleManager.getInstance(m_fragment.getContext());
		m_typeface = styleManager.getTypeface(StyleManager.FONT_ID_GENRE_TITLE);
	}

	@Override
	public void setBooks(BookInfoArray books) {
		m_groups.clear();
		if (getSearchType() == BookInfoSearchTask.SearchType.Genre) {

			Genre genre = new Genre(getSearchText());
			genre.books.addAll(books);
			m_groups.add(genre);
		} else {

			// Groups are collected first, one per distinct genre name in first-seen order, because
			// indexOf matches groups by name alone. In the second pass a book listing two genres
			// is added to both groups.
			for (BookInfo book : books) {
				for (String genreName : book.genres) {
					Genre genre = new Genre(genreName);
					int index = m_groups.indexOf(genre);
					if (index < 0) {
						m_groups.add(genre);
					}
				}
			}

			for (Group group : m_groups) {
				for (BookInfo book : books) {
					if (book.genres.contains(group.name)) {
						group.books.add(book);
					}
				}
			}
		}
		super.setBooks(books);
	}
}
