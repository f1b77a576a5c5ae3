/*
 * Groups books by author: each book's comma-separated authors string is split, and the book joins
 * one group per trimmed name, so a book with two authors appears in two groups. Groups are rebuilt
 * from scratch before the superclass receives the books.
 */
package com.torbetia.alexandrov.library.adapters;

import com.torbetia.alexandrov.library.fragments.book.ListFragment;
import com.torbetia.alexandrov.library.manager.StyleManager;
import com.torbetia.alexandrov.library.model.data.BookInfo;
import com.torbetia.alexandrov.library.model.data.BookInfoArray;

public class AuthorGroupListAdapter extends GroupListAdapter
{
	public AuthorGroupListAdapter(ListFragment fragment, ListFragment.IListFragmentActivity listener)
	{
		super(fragment, listener);
		m_typeface = StyleManager.getInstance(m_fragment.getContext()).getTypeface(StyleManager.FONT_ID_AUTHOR_TITLE);
	}

	@Override
	public void setBooks(BookInfoArray books)
	{
		m_groups.clear();

		// make author groups
		for (BookInfo book : books)
		{
			// For example, "A, B" splits into "A" and " B", and trimming turns the second into
			// "B".
			final String[] authors = book.authors.split(",");
			for (String author : authors)
			{
				Author group = new Author(author.trim());
				int index = m_groups.indexOf(group);
				if (index >= 0)
					m_groups.get(index).books.add(book);
				else
				{
					group.books.add(book);
					m_groups.add(group);
				}
			}
		}
		super.setBooks(books);
	}

	private static class Author extends Group
	{
		Author(String name)
		{
			super(name);
		}
	}
}
