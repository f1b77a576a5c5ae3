/*
 * Group body holder whose nested list is driven by a CycleGroupListAdapter. The base constructor
 * calls createAdapter before subclass setup runs, so this override uses only its arguments.
 */
package com.torbetia.alexandrov.library.adapters.holders;

import android.view.View;

import com.torbetia.alexandrov.library.adapters.CycleGroupListAdapter;
import com.torbetia.alexandrov.library.adapters.GroupListAdapter;
import com.torbetia.alexandrov.library.fragments.book.ListFragment;

public class CycleSeriesGroupBodyViewHolder extends GroupBodyViewHolder {

    public CycleSeriesGroupBodyViewHolder(ListFragment fragment, View convertView, ListFragment.IListFragmentActivity listener) {
        super(fragment, convertView, listener);
    }

    @Override
    protected GroupListAdapter createAdapter(ListFragment fragment, ListFragment.IListFragmentActivity activity) {
        return new CycleGroupListAdapter(fragment, activity, true);
    }

}
