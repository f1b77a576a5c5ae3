/*
 * Groups books by cycle name, putting every book with an empty cycle under one localized
 * placeholder name, so each book lands in exactly one group. Groups are rebuilt before the
 * superclass receives the books, and each title holder receives the cycle-title font and the
 * indent flag fixed at construction.
 */
package com.torbetia.alexandrov.library.adapters;

import android.view.View;

import com.torbetia.alexandrov.library.R;
import com.torbetia.alexandrov.library.adapters.holders.GroupTitleViewHolder;
import com.torbetia.alexandrov.library.fragments.book.ListFragment;
import com.torbetia.alexandrov.library.manager.StyleManager;
import com.torbetia.alexandrov.library.model.data.BookInfo;
import com.torbetia.alexandrov.library.model.data.BookInfoArray;

public class CycleGroupListAdapter extends GroupListAdapter
{
	private boolean m_indent;

	public CycleGroupListAdapter(ListFragment fragment, ListFragment.IListFragmentActivity listener, boolean indent)
	{
		super(fragment, listener);
		m_indent = indent;
		m_typeface = StyleManager.getInstance(fragment.getContext()).getTypeface(StyleManager.FONT_ID_CYCLE_TITLE);
	}

	@Override
	public void setBooks(BookInfoArray books)
	{
		m_groups.clear();

		for (BookInfo book : books)
		{
			// All books without a cycle share the same placeholder name and so fall into a single
			// group.
			String cycleName = book.cycle.isEmpty() ? m_fragment.getString(R.string.empty_cycle_name) : book.cycle;
			Cycle group = new Cycle(cycleName);
			int index = m_groups.indexOf(group);
			if (index >= 0)
				m_groups.get(index).books.add(book);
			else
			{
				group.books.add(book);
				m_groups.add(group);
			}
		}
		super.setBooks(books);
	}

	@Override
	protected GroupTitleViewHolder createGroupTitleViewHolder(View view)
	{
		// Overridden so the indent flag reaches every group title.
		return new GroupTitleViewHolder(m_fragment, view, m_typeface, m_indent);
	}

	private static class Cycle extends Group
	{
		Cycle(String name)
		{
			super(name);
		}
	}
}
