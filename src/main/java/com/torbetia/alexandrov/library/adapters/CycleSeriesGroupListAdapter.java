/*
 * Shows series groups in which each group has a single child view laying out all of its books
 * through CycleSeriesGroupBodyViewHolder. The first group header's height is measured after layout
 * and passed to every body, and a full refresh is posted so bodies built before the measurement
 * are rebuilt. Each group's subgroup expanded states live in m_states: the first body built for a
 * group creates them, body toggles update them, and they are discarded whenever books are replaced
 * or re-sorted.
 */
package com.torbetia.alexandrov.library.adapters;

import android.os.Handler;
import android.util.SparseArray;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.torbetia.alexandrov.library.R;
import com.torbetia.alexandrov.library.adapters.holders.CycleSeriesGroupBodyViewHolder;
import com.torbetia.alexandrov.library.adapters.holders.GroupBodyViewHolder;
import com.torbetia.alexandrov.library.fragments.book.ListFragment;
import com.torbetia.alexandrov.library.model.data.BookInfoArray;

public class CycleSeriesGroupListAdapter extends SeriesGroupListAdapter
{
	/**
	 * -1 until a group header has been laid out once; bodies built before then receive -1.
	 */
	private int					m_groupViewHeight = -1;
	/**
	 * Keyed by group position, each holding expanded flags keyed by subgroup.
	 */
	private SparseArray<SparseBooleanArray>	m_states = new SparseArray<>();

	public CycleSeriesGroupListAdapter(ListFragment fragment, ListFragment.IListFragmentActivity listener)
	{
		super(fragment, listener);
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent)
	{
		View view = super.getGroupView(groupPosition, isExpanded, convertView, parent);
		// A listener is attached only while the height is unknown, and it removes itself after the
		// first layout. Headers built before that layout each attach their own.
		if (m_groupViewHeight < 0)
		{
			view.addOnLayoutChangeListener(new View.OnLayoutChangeListener()
			{
				@Override public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom)
				{
					v.removeOnLayoutChangeListener(this);
					m_groupViewHeight = bottom - top;
					// The refresh is posted to the current thread's looper, so it runs after the
					// layout callback returns instead of inside it.
					Handler handler = new Handler();
					handler.post(new Runnable()
					{
						@Override
						public void run()
						{
							notifyDataSetChanged();
						}
					});
				}
			});
		}
		return view;
	}

	@Override
	public Object getChild(int groupPosition, int childPosition)
	{
		// The one child of a group stands for the group's whole book list.
		return m_groups.get(groupPosition).books;
	}

	@Override
	public long getChildId(int groupPosition, int childPosition)
	{
		// Example: group 2, child 0 gives 2048; with one child per group, ids stay distinct.
		return groupPosition * 1024 + childPosition;
	}

	@Override
	public int getChildrenCount(int groupPosition)
	{
		// One child per group: a single body view holds every book of the group.
		return 1;
	}

	@Override
	public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent)
	{
		// A new view and holder are built on every call and convertView is not reused, so each
		// body starts from fresh content.
		View view = LayoutInflater.from(m_fragment.getContext()).inflate(R.layout.item_group_body, parent, false);
		final CycleSeriesGroupBodyViewHolder holder = new CycleSeriesGroupBodyViewHolder(m_fragment, view, m_listener);
		holder.setGroupBodyViewHolderListener(new GroupBodyViewHolder.IGroupBodyViewHolderListener()
		{
			@Override
			public void onGroupToggled(int group, int subgroup, boolean expanded)
			{
				// Toggles for a group whose states were never created are dropped.
				SparseBooleanArray states = m_states.get(group);
				if (states != null)
					states.append(subgroup, expanded);
			}
		});
		view.setTag(holder);
		holder.setContent(groupPosition, ((Series)m_groups.get(groupPosition)).books, m_groupViewHeight, m_rowWidth, m_booksInRow);

		// Only the first body built for a group creates its states, so expansions survive the body
		// being rebuilt.
		SparseBooleanArray states = m_states.get(groupPosition);
		if (states == null)
		{
			states = holder.createStates();
			m_states.append(groupPosition, states);
		}
		holder.setStates(states);

		return view;
	}

	@Override
	public void setBooks(BookInfoArray books)
	{
		// States are keyed by group position, so they are dropped before the groups are rebuilt
		// and positions may refer to other groups.
		m_states.clear();
		super.setBooks(books);
	}

	@Override
	public void sort(boolean ascending)
	{
		// Sorting reorders groups, so states keyed by old positions are dropped first.
		m_states.clear();
		super.sort(ascending);
	}
}
