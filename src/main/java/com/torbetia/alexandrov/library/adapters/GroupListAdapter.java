/*
 * Base for expandable lists where each group header is a name and each child is a row of up to
 * m_booksInRow books. Subclasses fill m_groups with named groups and their flat book lists, then
 * call setBooks here, which cuts every group's books into rows and notifies the view. sort and
 * refreshBook rework the same shared groups, and the widget reads groups and rows by position, so
 * rows must be recut whenever book order changes.
 */
package com.torbetia.alexandrov.library.adapters;

import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;

import com.torbetia.alexandrov.library.R;
import com.torbetia.alexandrov.library.adapters.holders.GroupTitleViewHolder;
import com.torbetia.alexandrov.library.adapters.holders.book.BookRowGroupViewHolder;
import com.torbetia.alexandrov.library.db.BookInfoDbHelper;
import com.torbetia.alexandrov.library.fragments.book.ListFragment;
import com.torbetia.alexandrov.library.model.data.BookInfo;
import com.torbetia.alexandrov.library.model.data.BookInfoArray;
import com.torbetia.alexandrov.library.tasks.BookInfoSearchTask;

import java.util.ArrayList;
import java.util.Collections;

public abstract class GroupListAdapter extends BaseExpandableListAdapter {
	/**
	 * Equality, hashing and ordering all use the name alone, so indexOf finds an existing group
	 * for a repeated name and sorting follows natural string order.
	 */
	public static class Group implements Comparable {

		@Override
		public boolean equals(Object obj) {
			if (obj instanceof Group) {

				Group group = (Group) obj;
				return name.equals(group.name);
			}
			return false;
		}

		@Override
		public int compareTo(Object o) {
			return name.compareTo(((Group) o).name);
		}

		String name;
		BookInfoArray books = new BookInfoArray();
		/**
		 * Child rows are slices of books, rebuilt from it by splitBooksIntoRows.
		 */
		public ArrayList<BookInfoArray> rows = new ArrayList<>();

		public Group(String name) {
			this.name = name;
		}

		@Override
		public int hashCode() {
			return name.hashCode();
		}
	}

	/**
	 * Row width and per-row count are handed to a row holder only when that holder's view is first
	 * inflated.
	 */
	int m_rowWidth = -1;
	int m_booksInRow = 2;
	ListFragment m_fragment;
	ListFragment.IListFragmentActivity m_listener;
	public ArrayList<Group> m_groups = new ArrayList<>();
	Typeface m_typeface;

	GroupListAdapter(ListFragment fragment, ListFragment.IListFragmentActivity listener) {
		m_fragment = fragment;
		m_listener = listener;
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		return m_groups.get(groupPosition).rows.get(childPosition);
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		return childPosition;
	}

	@Override
	public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {

		BookRowGroupViewHolder holder;
		if (convertView == null) {
			convertView = LayoutInflater.from(m_fragment.getContext()).inflate(R.layout.item_book_row, parent, false);
			holder = new BookRowGroupViewHolder(convertView, m_fragment, m_listener, m_rowWidth, m_booksInRow);
			convertView.setTag(holder);
		} else {
			holder = (BookRowGroupViewHolder) convertView.getTag();
		}

		holder.setContent(m_groups.get(groupPosition).rows.get(childPosition));

		return convertView;
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		// A group position past the end answers zero instead of reading the list.
		if (groupPosition >= m_groups.size()) return 0;
		return m_groups.get(groupPosition).rows.size();
	}

	@Override
	public Object getGroup(int groupPosition) {
		return m_groups.get(groupPosition);
	}

	@Override
	public int getGroupCount() {
		return m_groups.size();
	}

	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {

		GroupTitleViewHolder holder = null;
		if (convertView == null) {
			convertView = LayoutInflater.from(m_fragment.getContext()).inflate(R.layout.item_group_title, parent, false);
			holder = createGroupTitleViewHolder(convertView);
			convertView.setTag(holder);
		} else {
			holder = (GroupTitleViewHolder) convertView.getTag();
		}
		holder.setContent(m_groups.get(groupPosition).name, isExpanded);
		return convertView;
	}

	protected GroupTitleViewHolder createGroupTitleViewHolder(View view) {
		return new GroupTitleViewHolder(m_fragment, view, m_typeface, false);
	}

	@Override
	public boolean hasStableIds() {
		return false;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}

	/**
	 * Subclasses have already rebuilt m_groups before calling this, so here only the rows are
	 * recut and the list is told to redraw.
	 */
	public void setBooks(BookInfoArray books) {
		splitBooksIntoRows();

		notifyDataSetChanged();
	}

	/**
	 * Reloads the book through the database helper, then copies its fields into the first matching
	 * entry found in any group, stopping there, and redraws.
	 */
	public void refreshBook(BookInfo refreshBook) {
		BookInfoDbHelper helper = new BookInfoDbHelper();
		refreshBook = helper.get(refreshBook);
		for (int i = 0; i < m_groups.size(); i++) {
			Group group = m_groups.get(i);
			int index = group.books.indexOf(refreshBook);
			if (index >= 0) {
				group.books.get(index).copyParams(refreshBook);
				break;
			}
		}
		notifyDataSetChanged();
	}

	/**
	 * Without an attached list activity the type falls back to SearchType.no, which sends the
	 * genre adapter down its per-book genre path.
	 */
	protected BookInfoSearchTask.SearchType getSearchType() {
		ListFragment.IListFragmentActivity activity = m_fragment.getListFragmentActivity();
		if (activity != null) {
			return activity.getSearchType();
		} else {
			return BookInfoSearchTask.SearchType.no;
		}
	}

	protected String getSearchText() {
		ListFragment.IListFragmentActivity activity = m_fragment.getListFragmentActivity();
		if (activity != null) {
			return activity.getSearchText();
		} else {
			return "";
		}
	}

	/**
	 * Groups are sorted by name and reversed for descending order, and books inside each group are
	 * ordered by sortByCycle. Rows are recut afterwards because they are built from book order.
	 */
	public void sort(boolean ascending) {
		Collections.sort(m_groups);
		if (!ascending) {
			Collections.reverse(m_groups);
		}
		for (Group group : m_groups) {
			group.books.sortByCycle(ascending);
		}
		splitBooksIntoRows();
		notifyDataSetChanged();
	}

	/**
	 * New values take effect the next time rows are cut in setBooks or sort.
	 */
	public void setBookRowParams(int rowWidth, int booksInRow) {
		m_rowWidth = rowWidth;
		m_booksInRow = booksInRow;
	}

	/**
	 * Splits each group's books into consecutive rows. With 5 books and 2 per row the rows are
	 * books 0-1, 2-3 and 4, so only the last row may be shorter.
	 */
	private void splitBooksIntoRows() {
		for (int i = 0; i < m_groups.size(); i++) {
			Group group = m_groups.get(i);
			group.rows.clear();
			for (int j = 0; j < group.books.size(); j += m_booksInRow) {
				BookInfoArray row = new BookInfoArray();
				for (int k = 0; k < m_booksInRow; k++) {
					if (j + k < group.books.size()) {
						row.add((BookInfo) group.books.get(j + k));
					}
				}

				group.rows.add(row);
			}
		}
	}
}
