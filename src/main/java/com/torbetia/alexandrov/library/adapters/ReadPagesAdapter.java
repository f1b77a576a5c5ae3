/*
 * Gives a pager one page fragment per position, one more position than the book's page count.
 * refresh swaps in a new book, and getItemPosition then decides whether existing pages are rebuilt
 * or kept.
 */
package com.torbetia.alexandrov.library.adapters;

import android.os.Bundle;
import android.os.Parcelable;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import com.torbetia.alexandrov.library.fragments.read.PageFragment;
import com.torbetia.alexandrov.library.model.Book;

public class ReadPagesAdapter extends FragmentStatePagerAdapter {
	private Book m_book;
	private boolean m_refreshPages = true;

	public ReadPagesAdapter(FragmentManager fm, Book book) {
		super(fm);
		m_book = book;
	}

	@Override
	public int getCount() {
		return m_book.getPagesCount() + 1;
	}

	@Override
	public Fragment getItem(int position) {
		return PageFragment.newInstance(position);
	}

	@Override
	public Parcelable saveState() {
		Bundle bundle = (Bundle) super.saveState();
		if (bundle != null) {
			// Drops the per-page fragment states the base adapter saves under this key, so
			// restored pages start without them.
			bundle.remove("states");
		}
		return bundle;
	}

	@Override
	public int getItemPosition(Object object) {
		return m_refreshPages ? POSITION_NONE : POSITION_UNCHANGED;
	}

	public void refresh(Book book, boolean refreshPages) {
		m_book = book;
		m_refreshPages = refreshPages;
		notifyDataSetChanged();
	}
}
