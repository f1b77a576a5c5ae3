/*
 * Base for book lists grouped under titles in an ExpandableListView. Subclasses create m_adapter
 * in onCreate, and onCreateView attaches it and sizes book rows once from the first layout.
 * onCreateView also forwards group clicks, expansions and collapses to the GroupTitleViewHolder
 * stored as each group view's tag. Loading, sorting and refreshing pass straight to the adapter.
 */
package com.torbetia.alexandrov.library.fragments.book;

import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;

import com.torbetia.alexandrov.library.R;
import com.torbetia.alexandrov.library.adapters.GroupListAdapter;
import com.torbetia.alexandrov.library.adapters.holders.GroupTitleViewHolder;
import com.torbetia.alexandrov.library.model.data.BookInfo;
import com.torbetia.alexandrov.library.model.data.BookInfoArray;

public abstract class GroupListFragment extends ListFragment {

    ExpandableListView elvList;
    protected GroupListAdapter m_adapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ViewGroup view = (ViewGroup) inflater.inflate(R.layout.fragment_group_list, container, false);

        elvList = (ExpandableListView) view.findViewById(R.id.elv_list);
        elvList.setAdapter(m_adapter);
        elvList.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(final View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                // Runs only for the first layout: the listener removes itself, so later size
                // changes do not recompute the row.
                v.removeOnLayoutChangeListener(this);

                // Content width excludes padding. Example: right 1080, left 0 and padding 16 on
                // each side give 1048.
                final int width = right - left - v.getPaddingLeft() - v.getPaddingRight();
                final int count = calculateBooksInRow(width);
                // The row params and the refresh are posted to run after the current layout pass
                // instead of changing the adapter inside it.
                new Handler().post(new Runnable() {
                    @Override
                    public void run() {
                        setBookRowParams(width, count);
                        m_adapter.notifyDataSetChanged();
                    }
                });
            }
        });
        elvList.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
            @Override
            public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
                ((GroupTitleViewHolder) v.getTag()).onClick(v);
                // Returning false lets ExpandableListView expand or collapse the group after the
                // holder has handled the click.
                return false;
            }
        });
        elvList.setOnGroupExpandListener(new ExpandableListView.OnGroupExpandListener() {
            @Override
            public void onGroupExpand(int groupPos) {
                View view = getGroupView(groupPos);
                if (view != null) {
                    ((GroupTitleViewHolder) view.getTag()).onExpanded();
                }
                // Selecting the group scrolls it to the top of the list.
                elvList.setSelectedGroup(groupPos);
            }
        });
        elvList.setOnGroupCollapseListener(new ExpandableListView.OnGroupCollapseListener() {
            @Override
            public void onGroupCollapse(int groupPos) {
                View view = getGroupView(groupPos);
                if (view != null) {
                    ((GroupTitleViewHolder) view.getTag()).onCollapsed();
                }
            }
        });

        return view;
    }

    @Override
    public void sort() {
        IListFragmentActivity activity = getListFragmentActivity();
        // Every group subclass reads the sort direction stored for FragmentType.Cycle, whichever
        // grouping it shows.
        boolean isAsc = activity.isSortAsc(FragmentType.Cycle);
        m_adapter.sort(isAsc);
    }

    @Override
    public void refreshBook(BookInfo book) {
        m_adapter.refreshBook(book);
    }

    @Override
    protected void setBooks(BookInfoArray books) {
        m_adapter.setBooks(books);
    }

    protected void setBookRowParams(int width, int maxBooks) {
        m_adapter.setBookRowParams(width, maxBooks);
    }

    /**
     * Returns the on-screen view of a group, or null when it is scrolled out of view. The group's
     * flat position minus the first visible position gives its child index. Example: flat position
     * 7 with first visible 5 gives child 2, while a negative or too large index makes getChildAt
     * return null.
     */
    private View getGroupView(int position) {
        long pack = ExpandableListView.getPackedPositionForGroup(position);
        int index = elvList.getFlatListPosition(pack);
        int first = elvList.getFirstVisiblePosition();

        return elvList.getChildAt(index - first);
    }
}
