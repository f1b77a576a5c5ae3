/*
 * Groups books by genre in an expandable list. It supplies GenreGroupListAdapter and, after each
 * load, opens the first group when the active search is by genre.
 */
package com.torbetia.alexandrov.library.fragments.book;

import android.os.Bundle;

import com.torbetia.alexandrov.library.adapters.GenreGroupListAdapter;
import com.torbetia.alexandrov.library.model.data.BookInfoArray;
import com.torbetia.alexandrov.library.tasks.BookInfoSearchTask;

public class GenreGroupListFragment extends GroupListFragment {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        m_adapter = new GenreGroupListAdapter(this, getListFragmentActivity());
    }

    @Override
    protected void setBooks(BookInfoArray books) {
        super.setBooks(books);

        boolean expand = false;
        IListFragmentActivity activity = getListFragmentActivity();
        if (activity != null) {
            expand = (activity.getSearchType() == BookInfoSearchTask.SearchType.Genre);
        }

        // The group count check keeps expandGroup off an empty adapter. elvList comes from
        // onCreateView, which runs before the first load in onActivityCreated.
        if (expand && elvList.getExpandableListAdapter().getGroupCount() > 0) {
            elvList.expandGroup(0);
        }
    }

    public static GenreGroupListFragment newInstance(int number) {
        Bundle args = putArgument(number);

        GenreGroupListFragment fragment = new GenreGroupListFragment();
        fragment.setArguments(args);

        return fragment;
    }
}
