/*
 * Pager adapter for book-list tabs whose kinds sit in a fixed-length type array. Live fragments
 * are recorded per position as they are instantiated and dropped when destroyed, so callers can
 * reach a tab's fragment or find its position. A change made through setFragmentTypes rebuilds
 * every page.
 */
package com.torbetia.alexandrov.library.adapters;

import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import com.torbetia.alexandrov.library.callback.LastOpenedBookCallback;
import com.torbetia.alexandrov.library.fragments.book.ListFragment;

import java.util.HashMap;
import java.util.Map;

public class TabBooksListPagerAdapter extends FragmentPagerAdapter {

	private ListFragment.FragmentType[] m_types;
	private LastOpenedBookCallback lastOpenedBookCallback;
	private Map<Integer, ListFragment> m_map = new HashMap<Integer, ListFragment>();
	private FragmentManager m_fragmentManager;

	public TabBooksListPagerAdapter(FragmentManager fm, int length, LastOpenedBookCallback lastOpenedBookCallback) {
		super(fm);
		this.lastOpenedBookCallback = lastOpenedBookCallback;
		m_fragmentManager = fm;
		// Every entry starts null until setFragmentTypes fills it.
		m_types = new ListFragment.FragmentType[length];
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		ListFragment fragment = (ListFragment) super.instantiateItem(container,
				position);
		m_map.put(position, fragment);
		return fragment;
	}

	@Override
	public int getCount() {
		return m_types.length;
	}

	@Override
	public Fragment getItem(int position) {
		return ListFragment.createFragment(m_types[position], position, lastOpenedBookCallback);
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		super.destroyItem(container, position, object);
		try {
			// Removing the fragment outright with commitNow means the base adapter cannot find it
			// again by tag, so getItem builds a fresh one. A NullPointerException is printed and
			// the map entry is still removed.
			m_fragmentManager.beginTransaction()
					.remove(getFragment(position)).commitNow();
		}
		catch (NullPointerException e)
		{
			e.printStackTrace();
		}
		m_map.remove(position);
	}

	public ListFragment getFragment(int position) {
		return m_map.get(position);
	}

	public int getFragmentPosition(ListFragment.FragmentType fragmentType) {
		for (int i = 0; i < m_types.length; i++) {
			if (fragmentType == m_types[i]) return i;
		}
		return -1;
	}

	public int getFragmentPosition(ListFragment fragment) {
		for (Integer i : m_map.keySet()) {
			if (m_map.get(i) == fragment) return i;
		}
		return -1;
	}

	public void setFragmentTypes(ListFragment.FragmentType[] types) {
		boolean is_changed = false;
		// Only the overlapping length is compared, so extra incoming types are ignored and the tab
		// count never changes. Notification happens only if some entry differs.
		for (int i = 0; i < m_types.length && i < types.length; i++) {
			if (m_types[i] != types[i]) {
				m_types[i] = types[i];
				is_changed = true;
			}
		}
		if (is_changed) {
			notifyDataSetChanged();
		}
	}

	@Override
	public int getItemPosition(Object object) {
		// Always POSITION_NONE, so every notify recreates all pages.
		return POSITION_NONE;
	}
}
