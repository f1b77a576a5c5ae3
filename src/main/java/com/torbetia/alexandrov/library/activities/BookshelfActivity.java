/*
 * Shows the bookshelf as three tabs on top of the tabbed book-list base: books in progress, the
 * same books grouped by cycle, and books marked read. Once the base class has loaded every book,
 * updateFragmentBookLists sorts each book into the three lists in m_arrayBookInfos and rewrites
 * the tab titles with their counts. The chosen sort order is stored under the "sort_bookshelf"
 * setting. It decides the fragment type of each tab and which popup menu toggles appear. Flipping
 * the show-cycles flag rebuilds the fragment types, and flipping the show-progress flag refreshes
 * the books shown.
 */
package com.torbetia.alexandrov.library.activities;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.torbetia.alexandrov.library.LibraryApplication;
import com.torbetia.alexandrov.library.R;
import com.torbetia.alexandrov.library.adapters.holders.book.BookViewFlags;
import com.torbetia.alexandrov.library.content.LibrarySettingsManager;
import com.torbetia.alexandrov.library.content.SortType;
import com.torbetia.alexandrov.library.db.BookInfoDbHelper;
import com.torbetia.alexandrov.library.fragments.book.ListFragment;
import com.torbetia.alexandrov.library.model.data.BookInfo;
import com.torbetia.alexandrov.library.utils.BookUtils;

public class BookshelfActivity extends TabBooksListActivity
{
	public BookshelfActivity(){ super(3, false); }

	@Override
	protected void onCreate( Bundle savedInstanceState )
	{
		// Restores the order that sort() saves under the same key, so the choice survives
		// restarts. It is set before the base setup runs.
		m_sortType = SortType.fromInt((Integer) getLibrarySettingsManager().get( "sort_bookshelf"));

		super.onCreate( savedInstanceState );

		// Titles start with a count of zero; updateFragmentBookLists replaces them with real
		// counts once the books are sorted into lists.
		addTab(getString(R.string.tab_reading_book, 0));
		addTab(getString(R.string.tab_reading_cycle, 0));
		addTab(getString(R.string.tab_read, 0));

		showListFragment(ListFragment.FragmentType.Book);

		startBookInfoArrayRead( BookInfoDbHelper.BookInfoType.all);
	}

	@Override
	public BookViewFlags fillViewFlags(ListFragment listFragment, BookInfo bookInfo, BookViewFlags bookViewFlags)
	{
		BookViewFlags mBookViewFlags = super.fillViewFlags(listFragment, bookInfo, bookViewFlags);
		mBookViewFlags.set(BookViewFlags.F.ShowAuthors);
		mBookViewFlags.set( BookViewFlags.F.ShowCycle);
		// Position 2 holds the books whose isRead() is true. Only the other two tabs get the book
		// menu and, when the progress setting is on, the read mark.
		if (m_pagerAdapter.getFragmentPosition(listFragment) != 2) {
			mBookViewFlags.set(BookViewFlags.F.ShowMenu);
			if((Boolean) getLibrarySettingsManager().get(LibrarySettingsManager.SETTINGS_NAME_SHOW_PROGRESS_BOOKSHELF))
				mBookViewFlags.set(BookViewFlags.F.MarkRead);
		}
		return mBookViewFlags;
	}

	@Override
	protected int getTitleResId()
	{
		return R.string.title_bookshelf;
	}

	@Override
	protected int getFragmentContainerResId()
	{
		return R.id.pager;
	}

	@Override
	protected ViewGroup inflatePopupMenu() {
		LayoutInflater inflater = getLayoutInflater();
		ViewGroup popupMenuView = (ViewGroup) inflater.inflate( R.layout.popup_menu_bookshelf, null);
		View cycleMenuItem = popupMenuView.findViewById( R.id.fc_show_cycles);
		View progressMenuItem = popupMenuView.findViewById( R.id.fc_show_progress);
		// The cycle toggle only matters on tab 2 under a non-author sort, because only then does
		// setFragmentTypes let that tab switch between Book and Cycle.
		if(m_sortType == SortType.Author || m_tabLayout.getSelectedTabPosition() != 2){
			cycleMenuItem.setVisibility(View.GONE);
		}
		// fillViewFlags never draws progress marks on tab 2, so its progress toggle is hidden
		// there.
		if(m_tabLayout.getSelectedTabPosition() == 2){
			progressMenuItem.setVisibility(View.GONE);
		}
		// With both toggles gone the separator would divide nothing. For example, tab 2 under
		// Author sort hides both toggles and therefore the separator, while tab 0 keeps the
		// progress toggle and the separator.
		if(cycleMenuItem.getVisibility() != View.VISIBLE && progressMenuItem.getVisibility() != View.VISIBLE){
			View viewSeparator = popupMenuView.findViewById( R.id.v_separator);
			viewSeparator.setVisibility(View.GONE);
		}
		return popupMenuView;
	}

	@Override
	protected int getMenuId(){ return R.id.di_bookshelf; }

	@Override
	protected void onClickControlFlag( String settingName )
	{
		if( LibrarySettingsManager.SETTINGS_NAME_SHOW_CYCLES_BOOKSHELF.equals( settingName ) )
			setFragmentTypes();
		else if( LibrarySettingsManager.SETTINGS_NAME_SHOW_PROGRESS_BOOKSHELF.equals( settingName ) )
			refreshBookInFragments( null );
	}

	@Override
	protected void sort()
	{
		// Saves the new order first so onCreate restores it. Fragment types depend on m_sortType,
		// so they are rebuilt from the new value before the base sort runs.
		getLibrarySettingsManager().set( "sort_bookshelf", m_sortType.toInt());
		setFragmentTypes();

		super.sort();
	}

	@Override
	protected boolean updateFragmentBookLists( BookInfo bookInfo )
	{
		// A null book means every loaded book is reclassified. The result is true if any list
		// gained or lost an entry.
		boolean mIsListChanged = false;
		if(bookInfo != null)
			mIsListChanged = updateBookLists(bookInfo);
		else{
			for (BookInfo mBookInfo : m_bookInfos){
				if(updateBookLists(mBookInfo))
					mIsListChanged = true;
			}
		}
		setTabText(0, getString(R.string.tab_reading_book, m_arrayBookInfos[0].size()));
		// Tab 1 shows the number of cycles among the reading books rather than a book count,
		// matching its fragment type, which is always Cycle.
		setTabText(1, getString(R.string.tab_reading_cycle, m_arrayBookInfos[1].getCycleNumber()));
		setTabText(2, getString(R.string.tab_read, m_arrayBookInfos[2].size()));
		return mIsListChanged;
	}

	/**
	 * Keeps each book in one state: in lists 0 and 1 together while reading, in list 2 alone when
	 * read, and in none otherwise. The contains checks stop duplicates. For example, a reading
	 * book that becomes read is removed from 0 and 1 and added to 2, so the call returns true;
	 * calling it again returns false.
	 */
	private boolean updateBookLists(BookInfo bookInfo){
		boolean mIsListChanged = false;
		if(bookInfo.isRead()){
			mIsListChanged = m_arrayBookInfos[0].remove(bookInfo);
			if(m_arrayBookInfos[1].remove(bookInfo))
				mIsListChanged = true;
			if(!m_arrayBookInfos[2].contains(bookInfo)){
				m_arrayBookInfos[2].add(bookInfo);
				mIsListChanged = true;
			}
		}
		else{
			if(BookUtils.isBookReading(bookInfo)){
				if(!m_arrayBookInfos[0].contains(bookInfo)){
					m_arrayBookInfos[0].add(bookInfo);
					mIsListChanged = true;
				}
				if(!m_arrayBookInfos[1].contains(bookInfo)){
					m_arrayBookInfos[1].add(bookInfo);
					mIsListChanged = true;
				}
				if(m_arrayBookInfos[2].remove(bookInfo))
					mIsListChanged = true;
			}
			else{
				if(m_arrayBookInfos[0].remove(bookInfo))
					mIsListChanged = true;
				if(m_arrayBookInfos[1].remove(bookInfo))
					mIsListChanged = true;
				if(m_arrayBookInfos[2].remove(bookInfo))
					mIsListChanged = true;
			}
		}
		return mIsListChanged;
	}

	@Override
	protected void setFragmentTypes()
	{
		// The middle tab is always Cycle. Author sort groups tabs 0 and 2 by author; otherwise tab
		// 2 follows the show-cycles setting and lists read books either grouped by cycle or one by
		// one.
		if(m_sortType == SortType.Author)
			m_pagerAdapter.setFragmentTypes( new ListFragment.FragmentType[] {
					ListFragment.FragmentType.Author, ListFragment.FragmentType.Cycle, ListFragment.FragmentType.Author});
		else{
			boolean mLastTabAsCycle=
					(Boolean) LibraryApplication.getInstance().getSettingsManager().get(LibrarySettingsManager.SETTINGS_NAME_SHOW_CYCLES_BOOKSHELF);
			if(mLastTabAsCycle)
				m_pagerAdapter.setFragmentTypes(new ListFragment.FragmentType[]{ListFragment.FragmentType.Book,
						ListFragment.FragmentType.Cycle, ListFragment.FragmentType.Cycle});
			else
				m_pagerAdapter.setFragmentTypes(new ListFragment.FragmentType[]{ListFragment.FragmentType.Book,
						ListFragment.FragmentType.Cycle, ListFragment.FragmentType.Book});
		}
	}
}
