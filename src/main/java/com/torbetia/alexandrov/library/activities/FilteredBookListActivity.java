/*
 * Lists books under a filter, a type plus a name taken from the launch intent, in a single list
 * fragment titled with the filter name. onCreate places the fragment and starts an asynchronous
 * read. When the read finishes, onBookInfoArrayRead copies the result into m_bookInfos, hands it
 * to the fragment and hides the progress overlay. The fragment calls back for view flags, sort
 * order and the search type and text, which carry the filter. Book menu actions re-read the chosen
 * book from the database and refresh its row.
 */
package com.torbetia.alexandrov.library.activities;

import android.content.Context;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.torbetia.alexandrov.library.LibraryApplication;
import com.torbetia.alexandrov.library.R;
import com.torbetia.alexandrov.library.adapters.holders.book.BookViewFlags;
import com.torbetia.alexandrov.library.callback.LastOpenedBookCallback;
import com.torbetia.alexandrov.library.content.SortType;
import com.torbetia.alexandrov.library.db.BookInfoDbHelper;
import com.torbetia.alexandrov.library.fragments.BaseFragment;
import com.torbetia.alexandrov.library.fragments.book.ListFragment;
import com.torbetia.alexandrov.library.model.data.BookInfo;
import com.torbetia.alexandrov.library.model.data.BookInfoArray;
import com.torbetia.alexandrov.library.tasks.BookInfoSearchTask;
import com.torbetia.alexandrov.library.tasks.read.BookInfoArrayReadTask;
import com.torbetia.alexandrov.library.utils.PopupMenuUtils;

public class FilteredBookListActivity extends TitlebarWallpaperActivity implements ListFragment.IListFragmentActivity,
	BookInfoArrayReadTask.IBookInfoArrayReadListener, LastOpenedBookCallback
{
	public static final String INTENT_EXTRA_FILTER_TYPE = "filter_type";
	public static final String INTENT_EXTRA_NAME = "name";

	protected BookInfoSearchTask.SearchType	m_filterType;
	protected String m_filterName;
	/**
	 * One instance for the activity's whole life: setBookList clears and refills it in place, and
	 * this same object is handed to the fragment.
	 */
	protected BookInfoArray m_bookInfos = new BookInfoArray();
	/**
	 * Non-null only while a read is running. onBookInfoArrayRead resets it so that onPause does
	 * not cancel a finished task.
	 */
	private BookInfoArrayReadTask 			    m_bookInfoArrayReadTask = null;
	private RelativeLayout rlProgress;

	@Override
	protected int getTitleBarResId() {
		return R.layout.titlebar;
	}

	@Override
	protected void onCreate( Bundle savedInstanceState )
	{
		super.onCreate( savedInstanceState );

		Intent startIntent = getIntent();
		// Both extras come from getStartIntent. The name serves as the title and as the search
		// text.
		m_filterType = (BookInfoSearchTask.SearchType) startIntent.getSerializableExtra( INTENT_EXTRA_FILTER_TYPE );
		m_filterName = startIntent.getStringExtra( INTENT_EXTRA_NAME );

		setContentView( R.layout.content_filtered_book_list );
		setTitlebarTitle( m_filterName );

		rlProgress = findViewById(R.id.rl_progress);
		ProgressBar pb = rlProgress.findViewById(R.id.pb_progress);
		pb.getIndeterminateDrawable().setColorFilter(ContextCompat.getColor(this, R.color.overlay_progress),
				PorterDuff.Mode.SRC_IN);

		showListFragment(ListFragment.FragmentType.Book);

		startBookInfoArrayRead( BookInfoDbHelper.BookInfoType.Books );
	}

	@Override
	protected void onPause()
	{
		// Cancels only when the activity is finishing, so a plain pause leaves the read running.
		if( isFinishing() && m_bookInfoArrayReadTask != null)
			m_bookInfoArrayReadTask.cancel( true );

		super.onPause();
	}

	@Override
	public void onFragmentCreated( BaseFragment fragment )
	{
		(( ListFragment ) fragment).setBookList( m_bookInfos );
	}

	@Override
	public BookViewFlags fillViewFlags(ListFragment listFragment, BookInfo bookInfo, BookViewFlags bookViewFlags )
	{
		// Clears whatever flags the caller passed in so only the fragment's choices apply. If no
		// fragment is found, the cleared flags are returned.
		bookViewFlags.clear();
		if( listFragment == null )
			listFragment = getListFragment();
		return listFragment != null ? listFragment.fillViewFlags( bookInfo, bookViewFlags ) : bookViewFlags;
	}

	/**
	 * The order is fixed: by date, ascending, for every fragment type.
	 */
	@Override
	public SortType getSortType(){ return SortType.Date; }

	@Override
	public boolean isSortAsc( ListFragment.FragmentType fragmentType ){ return true; }

	@Override
	public BookInfoSearchTask.SearchType getSearchType(){ return m_filterType; }

	@Override
	public String getSearchText(){ return m_filterName; }

	@Override
	public void onBookSelected( BookInfo bookInfo )
	{
		// The list size travels with the book to the preview screen. CLEAR_TOP with SINGLE_TOP
		// reuses an existing preview instance in the task instead of stacking another one.
		Intent startIntent = LibraryApplication.getInstance().getBookPreviewActivityStartIntent( bookInfo, m_bookInfos.size() );
		startIntent.addFlags( Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP );
		startActivity( startIntent );
	}

	@Override
	public void openLastBook()	{}

	@Override
	public void onBookMenuOpen( View viewAnchor, BookInfo bookInfo )
	{
		PopupMenuUtils.showMenuBook( this, viewAnchor, bookInfo, new PopupMenuUtils.IPopupMenuListener()
		{
			@Override
			public void onMenuItemSelected( int itemResId )
			{
				BookInfoDbHelper dbHelper = new BookInfoDbHelper();
				BookInfo info = dbHelper.get( bookInfo );
				refreshBook( info );
			}
		} );
	}

	@Override
	public void onBookInfoArrayRead( BookInfoArray arrayBookInfo )
	{
		m_bookInfoArrayReadTask = null;
		setBookList( arrayBookInfo );
	}

	protected void startBookInfoArrayRead( BookInfoDbHelper.BookInfoType filterType )
	{
		m_bookInfoArrayReadTask = new BookInfoArrayReadTask( filterType, this );
		m_bookInfoArrayReadTask.execute();
	}

	protected void setBookList( BookInfoArray arrayBookInfo )
	{
		// A null result leaves the list empty rather than failing.
		m_bookInfos.clear();
		if( arrayBookInfo != null )
			m_bookInfos.addAll( arrayBookInfo );

		getListFragment().setBookList( m_bookInfos );
		rlProgress.setVisibility(View.GONE);
	}

	protected void refreshBook( BookInfo bookInfo )
	{
		// indexOf matches by equals, so a fresh copy from the database replaces the stale entry.
		// The fragment is refreshed even when the book is not in the list.
		int mPos = m_bookInfos.indexOf( bookInfo );
		if( mPos >= 0 )
			m_bookInfos.set( mPos, bookInfo );

		getListFragment().refreshBook( bookInfo );
	}

	protected void showListFragment( ListFragment.FragmentType fragmentType )
	{
		ListFragment fragment = ListFragment.createFragment( fragmentType, 0, this );

		FragmentManager		   fragmentManager = getSupportFragmentManager();
		FragmentTransaction    fragmentTransaction = fragmentManager.beginTransaction();
		// replace swaps out any fragment already in fl_fragment, and getListFragment later looks
		// the fragment up by that same id.
		fragmentTransaction.replace( R.id.fl_fragment, fragment );
		fragmentTransaction.commit();
	}

	protected ListFragment getListFragment()
	{
		FragmentManager		fragmentManager = getSupportFragmentManager();
		return	( ListFragment ) fragmentManager.findFragmentById( R.id.fl_fragment );
	}

	/**
	 * Builds the intent that onCreate reads back. filterType travels as a serializable extra.
	 */
	public static Intent getStartIntent( Context context, BookInfoSearchTask.SearchType filterType, String filterName )
	{
		Intent intent = new Intent( context, FilteredBookListActivity.class );
		intent.putExtra( INTENT_EXTRA_FILTER_TYPE, filterType );
		intent.putExtra( INTENT_EXTRA_NAME, filterName );
		return intent;
	}
}
