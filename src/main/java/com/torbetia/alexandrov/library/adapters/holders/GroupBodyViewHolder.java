/*
 * Holds a nested expandable list of books inside one group of an outer list. The adapter comes
 * from the subclass through createAdapter, called in the constructor before the list view is
 * looked up. setContent records the outer group index, passes row sizing and books to the adapter,
 * and copies the group count and height into the BodyExpandableListView. Subgroup expand and
 * collapse events are reported together with that outer index, and createStates and setStates give
 * a per-subgroup expansion snapshot that callers can save and apply again.
 */
package com.torbetia.alexandrov.library.adapters.holders;

import android.util.SparseBooleanArray;
import android.view.View;
import android.widget.ExpandableListView;

import com.torbetia.alexandrov.library.R;
import com.torbetia.alexandrov.library.adapters.GroupListAdapter;
import com.torbetia.alexandrov.library.fragments.book.ListFragment;
import com.torbetia.alexandrov.library.model.data.BookInfoArray;
import com.torbetia.alexandrov.library.widget.BodyExpandableListView;

public abstract class GroupBodyViewHolder {

    public interface IGroupBodyViewHolderListener {
        void onGroupToggled(int group, int subgroup, boolean expanded);
    }

    protected GroupListAdapter m_adapter;
    private IGroupBodyViewHolderListener m_listener = null;
    /**
     * Outer group index, -1 until setContent; toggle events before then report -1.
     */
    private int m_group = -1;

    BodyExpandableListView elvBooks;

    public GroupBodyViewHolder(ListFragment fragment, View convertView, ListFragment.IListFragmentActivity listener) {
        // This runs before subclass constructors, so createAdapter overrides must not depend on
        // subclass fields.
        m_adapter = createAdapter(fragment, listener);

        elvBooks = (BodyExpandableListView)convertView.findViewById(R.id.elv_sublist);
        elvBooks.setAdapter(m_adapter);

        elvBooks.setOnGroupExpandListener(new ExpandableListView.OnGroupExpandListener() {
            @Override
            public void onGroupExpand(int subgroup) {
                if (m_listener != null) {
                    m_listener.onGroupToggled(m_group, subgroup, true);
                }
            }
        });

        elvBooks.setOnGroupCollapseListener(new ExpandableListView.OnGroupCollapseListener() {
            @Override
            public void onGroupCollapse(int subgroup) {
                if (m_listener != null) {
                    m_listener.onGroupToggled(m_group, subgroup, false);
                }
            }
        });
    }

    protected abstract GroupListAdapter createAdapter(ListFragment fragment, ListFragment.IListFragmentActivity listener);

    public void setGroupBodyViewHolderListener(IGroupBodyViewHolderListener listener) {
        m_listener = listener;
    }

    public void setContent(int group, BookInfoArray books, int maxHeight, int rowWidth, int booksInRow) {
        m_group = group;

        m_adapter.setBookRowParams(rowWidth, booksInRow);
        m_adapter.setBooks(books);
        // groupRowCount is read after setBooks, so it reflects the group count for the new books.
        elvBooks.groupRowCount = m_adapter.getGroupCount();
        elvBooks.groupViewHeight = maxHeight;
    }

    /**
     * Entries are read by index from 0 to size-1, so the array is expected to hold keys 0..n-1, as
     * createStates produces.
     */
    public void setStates(SparseBooleanArray myExpListViewChildExpandStates) {
        for (int i = 0; i < myExpListViewChildExpandStates.size(); i++) {

            if(myExpListViewChildExpandStates.get(i)) {
                elvBooks.expandGroup(i);
            } else {
                elvBooks.collapseGroup(i);
            }
        }
    }

    /**
     * Builds an all-collapsed state with one false entry per group in the adapter's m_groups,
     * keyed from 0; three groups give {0:false, 1:false, 2:false}.
     */
    public SparseBooleanArray createStates() {
        SparseBooleanArray myExpListViewChildExpandStates = new SparseBooleanArray(m_adapter.m_groups.size());
        for (int i = 0; i < m_adapter.m_groups.size(); i++) {
            myExpListViewChildExpandStates.append(i, false);
        }

        return myExpListViewChildExpandStates;
    }
}
