/*
 * Groups books by author in an expandable list. Its only work is to supply AuthorGroupListAdapter
 * in onCreate, after the base onCreate reads the fragment number. It otherwise uses
 * GroupListFragment's view, sorting and loading.
 */
package com.torbetia.alexandrov.library.fragments.book;

import android.os.Bundle;

import com.torbetia.alexandrov.library.adapters.AuthorGroupListAdapter;

public class AuthorGroupListFragment extends GroupListFragment {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        m_adapter = new AuthorGroupListAdapter(this, getListFragmentActivity());
    }

    public static AuthorGroupListFragment newInstance(int number) {
        Bundle args = putArgument(number);

        AuthorGroupListFragment fragment = new AuthorGroupListFragment();
        fragment.setArguments(args);

        return fragment;
    }
}
