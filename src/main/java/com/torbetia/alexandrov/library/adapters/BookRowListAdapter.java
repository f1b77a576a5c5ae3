/*
 * Lays books out in rows for a RecyclerView-style list, with the number of books per row derived
 * from the measured row width. When the channel ad manager is active, an ad slot follows every
 * five rows. Nothing is listed until calculate has recorded the row width. setBooks builds the
 * rows and resizes the ad slots, and setAd and removeAd fill or empty slots as native ads come and
 * go. Adapter positions interleave rows and ads, so bindViewHolder maps each position back to an
 * ad slot or a row index.
 */
package com.torbetia.alexandrov.library.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.torbetia.alexandrov.library.LibraryApplication;
import com.torbetia.alexandrov.library.R;
import com.torbetia.alexandrov.library.adapters.holders.ListViewHolder;
import com.torbetia.alexandrov.library.adapters.holders.book.BookRowListViewHolder;
import com.torbetia.alexandrov.library.fragments.book.ListFragment;
import com.torbetia.alexandrov.library.model.data.BookInfoArray;

import java.util.ArrayList;

public class BookRowListAdapter extends ListAdapter<BookRowListViewHolder>
{
	/**
	 * Rows of books, rebuilt by splitIntoRows from m_books using the current m_itemsInRow.
	 */
	private final ArrayList<BookInfoArray>	m_bookRows = new ArrayList<>();
	/**
	 * One slot per five rows; a null slot is waiting for an ad, which isNativeAdExpected reports.
	 */
	private final ArrayList<Object> m_ads = new ArrayList<>();
	/**
	 * Null until setBooks is called, so the sort methods need setBooks to have run first.
	 */
	private BookInfoArray					m_books;
	ListFragment							m_fragment;
	ListFragment.IListFragmentActivity		m_listener;
	private int								m_rowWidth = -1;
	private int								m_itemsInRow = 2;

	public BookRowListAdapter(ListFragment fragment, ListFragment.IListFragmentActivity listener)
	{
		super(fragment.getContext());
		m_fragment = fragment;
		m_listener = listener;
	}

	@Override
	public int getItemCount()
	{
		// Returns 0 until calculate has set m_rowWidth from the first layout.
		return m_rowWidth >= 0 ? m_bookRows.size() + m_ads.size() : 0;
	}

	@Override
	public BookRowListViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
	{
		final View view = LayoutInflater.from(m_context).inflate(R.layout.item_book_row, parent, false);
		return new BookRowListViewHolder(view, m_fragment, m_listener, m_rowWidth, m_itemsInRow);
	}

	@Override
	public void onBindViewHolder(BookRowListViewHolder holder, int position)
	{
		super.onBindViewHolder(holder, position);
		bindViewHolder(position, holder);
	}

	@Override
	void bindViewHolder(int position, ListViewHolder viewHolder)
	{
		if (!m_ads.isEmpty())
		{
			// count ads placed up to this position, an ad follows every 5 rows
			int adsCount = 0;
			int next = 0;
			// Walks blocks of five rows, counting an ad whenever a whole block plus its ad still
			// fits at or before position. Position 11 counts two ads, position 6 counts one, and
			// position 4 counts none.
			while (next <= position)
			{
				if (next + 5 <= position)
				{
					++adsCount;
					next += 6;
				}
				else
					next += 5;
			}

			// check if it is an ad
			if (adsCount > 0)
			{
				int adsIndex = adsCount - 1;
				final int index = position - adsIndex;
				// Ad i sits at position 6i+5. For position 11, adsCount is 2 and index is 10, and
				// 10/5 == 2 with no remainder, so ad 1 is shown. For position 6, index 6 leaves a
				// remainder, so row 6-1 = 5 is shown.
				if (adsCount == index / 5 &&  index % 5 == 0)
				{
					((BookRowListViewHolder) viewHolder).setAd(m_ads.get(adsIndex));
					return;
				}
				position -= adsCount;
			}
		}

		// Guards positions beyond the current rows, leaving such a holder unbound.
		if (position < m_bookRows.size())
			((BookRowListViewHolder) viewHolder).setBookRow(m_bookRows.get(position));
	}

	@Override
	protected boolean calculate(View view, int l, int t, int r, int b)
	{
		// Usable row width is the view width minus its horizontal padding.
		m_rowWidth = (r - l) - view.getPaddingLeft() - view.getPaddingRight();
		// Only the count is updated here; existing rows keep their old split until setBooks or a
		// sort calls splitIntoRows.
		calculateItemsInRow();
		return true;
	}

	@Override
	public void setBooks(BookInfoArray books)
	{
		m_books = books;
		splitIntoRows();

		if (LibraryApplication.getChannelAdManager().isActive())
		{
			// Slots are resized to one per five rows, e.g. 23 rows give 4. Existing ads in lower
			// slots are kept, and extra slots are dropped from the end.
			final int adCount = m_bookRows.size() / 5;
			while (m_ads.size() < adCount)
				m_ads.add(null);
			while (m_ads.size() > adCount)
				m_ads.remove(m_ads.size() - 1);
		}
		else
			m_ads.clear();

		super.setBooks(books);
	}

	/**
	 * Fills the first empty slot and refreshes its position, (i+1)*5+i, e.g. slot 1 is position
	 * 11.
	 */
	public void setAd(Object ad)
	{
		for (int i = 0; i < m_ads.size(); ++i)
		{
			if (m_ads.get(i) == null)
			{
				m_ads.set(i, ad);
				notifyItemChanged((i + 1) * 5 + i);
				break;
			}
		}
	}

	/**
	 * Matches by identity, empties that slot and refreshes its position so it is bound again.
	 */
	public void removeAd(Object ad)
	{
		for (int i = 0; i < m_ads.size(); ++i)
		{
			if (m_ads.get(i) == ad)
			{
				m_ads.set(i, null);
				notifyItemChanged((i + 1) * 5 + i);
				break;
			}
		}
	}

	public boolean isNativeAdExpected()
	{
		for (Object ad : m_ads)
			if (ad == null)
				return true;
		return false;
	}

	public void sortByDate(boolean ascending)
	{
		m_books.sortByDate(ascending);
		splitIntoRows();
		notifyDataSetChanged();
	}

	public void sortByTitle(boolean ascending)
	{
		m_books.sortByTitle(ascending);
		splitIntoRows();
		notifyDataSetChanged();
	}

	public void sortByDownloading(boolean ascending)
	{
		m_books.sortByDownloading(ascending);
		splitIntoRows();
		notifyDataSetChanged();
	}

	public void sortByOpening(boolean ascending)
	{
		m_books.sortByOpening(ascending);
		splitIntoRows();
		notifyDataSetChanged();
	}

	private void splitIntoRows()
	{
		m_bookRows.clear();
		// With 7 books and 3 per row this gives rows of 3, 3 and 1; the last row may be short.
		for (int i = 0; i < m_books.size(); i += m_itemsInRow)
		{
			BookInfoArray row = new BookInfoArray();
			for (int j = 0; j < m_itemsInRow; ++j)
			{
				final int index = i + j;
				if (index >= m_books.size())
					break;
				else
					row.add(m_books.get(index));
			}
			m_bookRows.add(row);
		}
	}

	private void calculateItemsInRow()
	{
		int itemWidth = m_fragment.getContext().getResources().getDimensionPixelSize(R.dimen.itemBookWidth);
		int dividerWidth = m_fragment.getContext().getResources().getDimensionPixelSize(R.dimen.listDividerBooksInRow);
		// Example: a row width of 1000, item width of 300 and divider of 20 give 1000/320 = 3
		// books per row. The result never drops below 2.
		m_itemsInRow = m_rowWidth / (itemWidth + dividerWidth);
		if (m_itemsInRow < 2)
			m_itemsInRow = 2;
	}
}
