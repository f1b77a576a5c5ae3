/*
 * Groups books by cycle in an expandable list. It supplies CycleGroupListAdapter and adds the
 * cycle number to each book's view flags. After each load it opens the first group when the active
 * search is by cycle.
 */
package com.torbetia.alexandrov.library.fragments.book;

import android.os.Bundle;

import com.torbetia.alexandrov.library.adapters.CycleGroupListAdapter;
import com.torbetia.alexandrov.library.adapters.holders.book.BookViewFlags;
import com.torbetia.alexandrov.library.model.data.BookInfo;
import com.torbetia.alexandrov.library.model.data.BookInfoArray;
import com.torbetia.alexandrov.library.tasks.BookInfoSearchTask;

public class CycleGroupListFragment extends GroupListFragment {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        m_adapter = new CycleGroupListAdapter(this, getListFragmentActivity(), false);
    }

    @Override
    public BookViewFlags fillViewFlags(BookInfo info, BookViewFlags flags) {
        // The base ListFragment returns the flags unchanged, so the cycle number is the only flag
        // this class adds.
        BookViewFlags groupFlags = super.fillViewFlags(info, flags);

        groupFlags.set(BookViewFlags.F.ShowCycleNumber);

        return groupFlags;
    }

    @Override
    protected void setBooks(BookInfoArray books) {
        super.setBooks(books);

        // elvList is set in onCreateView; the first load runs from onActivityCreated, which comes
        // after it.
        boolean expand = false;
        IListFragmentActivity activity = getListFragmentActivity();
        if (activity != null) {
            // Only a Cycle search expands a group automatically; without a host, every group stays
            // collapsed.
            expand = (activity.getSearchType() == BookInfoSearchTask.SearchType.Cycle);
        }

        if (expand && elvList.getExpandableListAdapter().getGroupCount() > 0) {
            // Group 0 must exist here; an empty result has no group to expand.
            elvList.expandGroup(0);
        }
    }

    public static CycleGroupListFragment newInstance(int number) {
        Bundle args = putArgument(number);

        CycleGroupListFragment fragment = new CycleGroupListFragment();
        fragment.setArguments(args);

        return fragment;
    }
}
