/*
 * Supplies book cells to a RecyclerView-style list through the ListAdapter base. Each BookInfo is
 * bound into a BookViewHolder, sized by the item width and height given at construction. The
 * listener is asked once, with a null book, for the flags that decide whether authors and the
 * cycle are shown, and those two flags pick one of four item layouts. Holders receive the adapter
 * itself, whose selection, menu and flag methods forward to the listener and do nothing without
 * one. setBooks and the sort methods change m_books and redraw the whole list.
 */
package com.torbetia.alexandrov.library.adapters;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.torbetia.alexandrov.library.R;
import com.torbetia.alexandrov.library.adapters.holders.book.BookViewFlags;
import com.torbetia.alexandrov.library.adapters.holders.book.BookViewHolder;
import com.torbetia.alexandrov.library.manager.StyleManager;
import com.torbetia.alexandrov.library.model.data.BookInfo;
import com.torbetia.alexandrov.library.model.data.BookInfoArray;

public class BookListAdapter extends ListAdapter<BookViewHolder>
{
	public interface IBookListAdapterListener
	{
		void onBookSelected(BookInfo book);
		void onBookMenuOpen(View v, BookInfo book);
		BookViewFlags fillViewFlags(BookInfo book, BookViewFlags flags);
	}

	public BookInfoArray		m_books = new BookInfoArray();
	public Typeface				m_typefaceTitle;
	public Typeface				m_typefaceText;
	protected IBookListAdapterListener	m_listener;

	/**
	 * Defaults used when no listener is given: authors shown and cycle hidden, which selects
	 * item_book_a.
	 */
	protected boolean m_showAuthors = true;
	protected boolean m_showCycle = false;
	int m_itemWidth, m_itemHeight;

	public BookListAdapter(Context context, IBookListAdapterListener listener, int itemWidth, int itemHeight)
	{
		super(context);
		m_typefaceTitle    = StyleManager.getInstance(context).getTypeface(StyleManager.FONT_ID_BOOK_TITLE);
		m_typefaceText     = StyleManager.getInstance(context).getTypeface(StyleManager.FONT_ID_BOOK_AUTHOR);
		m_itemWidth        = itemWidth;
		m_itemHeight       = itemHeight;
		m_listener         = listener;
		if (m_listener != null)
		{
			// Flags are read only here, so later answers from the listener never change the layout
			// already chosen for this adapter.
			BookViewFlags flags = listener.fillViewFlags(null, new BookViewFlags());
			m_showAuthors = flags.is(BookViewFlags.F.ShowAuthors);
			m_showCycle = flags.is(BookViewFlags.F.ShowCycle);
		}
	}

	@Override
	public int getItemCount()
	{
		return m_books.size();
	}

	@Override
	public BookViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
	{
		LayoutInflater inflater = LayoutInflater.from(m_context);
		View view;

		// Authors and cycle give item_book_as, authors only item_book_a, cycle only item_book_s,
		// neither item_book. viewType is ignored, so all cells of one adapter share a layout.
		if (m_showAuthors)
		{
			if (m_showCycle)
				view = inflater.inflate(R.layout.item_book_as, parent, false);
			else
				view = inflater.inflate(R.layout.item_book_a, parent, false);
		}
		else
		{
			if (m_showCycle)
				view = inflater.inflate(R.layout.item_book_s, parent, false);
			else
				view = inflater.inflate(R.layout.item_book, parent, false);
		}
		return new BookViewHolder(view, this);
	}

	@Override
	public void onBindViewHolder(BookViewHolder bookViewHolder, int position)
	{
		super.onBindViewHolder(bookViewHolder, position);

		final BookInfo book = m_books.get(position);
		bookViewHolder.setContent(m_context, book, m_itemWidth, m_itemHeight);
	}

	public BookViewFlags fillViewFlags(BookInfo book, BookViewFlags flags)
	{
		// Without a listener, the flags object passed in comes back unchanged.
		return m_listener != null ? m_listener.fillViewFlags(book, flags) : flags;
	}

	public void onBookSelected(BookInfo book)
	{
		if (m_listener != null)
			m_listener.onBookSelected(book);
	}

	public void onBookMenuOpen(View view, BookInfo book)
	{
		if (m_listener != null)
			m_listener.onBookMenuOpen(view, book);
	}

	@Override
	public void setBooks(BookInfoArray books)
	{
		// The array is stored by reference, not copied, and the sort methods below act on this
		// same object.
		m_books = books;
		notifyDataSetChanged();
	}

	/**
	 * Sorting is delegated to BookInfoArray, then every item is rebound.
	 */
	public void sortByDate(boolean ascending)
	{
		m_books.sortByDate(ascending);
		notifyDataSetChanged();
	}

	public void sortByTitle(boolean ascending)
	{
		m_books.sortByTitle(ascending);
		notifyDataSetChanged();
	}

	public void sortByDownloading(boolean ascending)
	{
		m_books.sortByDownloading(ascending);
		notifyDataSetChanged();
	}

	public void sortByOpening(boolean ascending)
	{
		m_books.sortByOpening(ascending);
		notifyDataSetChanged();
	}
}
