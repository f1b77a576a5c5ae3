/*
 * Shows the library grouped by series using two adapters, one for plain series and one
 * cycle-aware, and displays whichever one the show-cycles-library setting selects. Every data,
 * sort, refresh and row-size call goes to both adapters, so switching needs no reload:
 * onSettingChanged re-runs selectAdapter and puts the chosen adapter into elvList. onCreate must
 * build both adapters before selectAdapter runs. The settings listener stays registered from
 * onCreate until onDestroy.
 */
package com.torbetia.alexandrov.library.fragments.book;

import android.os.Bundle;

import androidx.annotation.Nullable;

import com.torbetia.alexandrov.library.LibraryApplication;
import com.torbetia.alexandrov.library.adapters.CycleSeriesGroupListAdapter;
import com.torbetia.alexandrov.library.adapters.SeriesGroupListAdapter;
import com.torbetia.alexandrov.library.adapters.holders.book.BookViewFlags;
import com.torbetia.alexandrov.library.content.LibrarySettingsManager;
import com.torbetia.alexandrov.library.model.data.BookInfo;
import com.torbetia.alexandrov.library.model.data.BookInfoArray;

public class SeriesGroupListFragment extends GroupListFragment implements
        LibrarySettingsManager.ISettingsListener
{
    /**
     * Both adapters live as long as the fragment; the base class field m_adapter points at one of
     * them.
     */
    private CycleSeriesGroupListAdapter m_adapterCycleSeries = null;
    private SeriesGroupListAdapter m_adapterSeries = null;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        m_adapterSeries = new SeriesGroupListAdapter(this, getListFragmentActivity());
        m_adapterCycleSeries = new CycleSeriesGroupListAdapter(this, getListFragmentActivity());
        selectAdapter();

        // Registered here and unregistered in onDestroy, so a fragment whose view is recreated
        // without a new onCreate keeps getting setting changes.
        LibraryApplication.getInstance().getSettingsManager().registerSettingsListener(this);
    }

    @Override
    public void onDestroy()
    {
        LibraryApplication.getInstance().getSettingsManager().unregisterSettingsListener(this);
        super.onDestroy();
    }

    @Override
    public void sort()
    {
        // Series sorting reads the direction stored for the Cycle fragment type. Both adapters are
        // sorted so the hidden one is already in order when it is swapped in.
        boolean sortAsc = getListFragmentActivity().isSortAsc(ListFragment.FragmentType.Cycle);

        m_adapterSeries.sort(sortAsc);
        m_adapterCycleSeries.sort(sortAsc);
    }

    @Override
    public void refreshBook(BookInfo bookInfo)
    {
        m_adapterSeries.refreshBook(bookInfo);
        m_adapterCycleSeries.refreshBook(bookInfo);
    }

    @Override
    protected void setBooks(BookInfoArray books)
    {
        m_adapterSeries.setBooks(books);
        m_adapterCycleSeries.setBooks(books);
    }

    @Override
    protected void setBookRowParams(int rowWidth, int booksInRow)
    {
        m_adapterSeries.setBookRowParams(rowWidth, booksInRow);
        m_adapterCycleSeries.setBookRowParams(rowWidth, booksInRow);
    }

    @Override
    public void onSettingChanged(String settingName)
    {
        // Only the show-cycles-library setting matters here; other setting names are ignored.
        if (settingName.equals(LibrarySettingsManager.SETTINGS_NAME_SHOW_CYCLES_LIBRARY)) {
            selectAdapter();
            elvList.setAdapter(m_adapter);
        }
    }

    @Override
    public BookViewFlags fillViewFlags(BookInfo book, BookViewFlags bookViewFlags)
    {
        BookViewFlags flags = super.fillViewFlags(book, bookViewFlags);

        // When the setting is on, each book view also gets the ShowCycleNumber flag, added to the
        // flags from the base class.
        Boolean bShowCyclesLibrary = (Boolean) LibraryApplication
                .getInstance()
                .getSettingsManager()
                .get(LibrarySettingsManager.SETTINGS_NAME_SHOW_CYCLES_LIBRARY);
        if (bShowCyclesLibrary) {
            flags.set(BookViewFlags.F.ShowCycleNumber);
        }

        return flags;
    }

    private void selectAdapter()
    {
        Boolean bShowCyclesLibrary = (Boolean) LibraryApplication
                .getInstance()
                .getSettingsManager()
                .get(LibrarySettingsManager.SETTINGS_NAME_SHOW_CYCLES_LIBRARY);
        if (bShowCyclesLibrary) {
            m_adapter = m_adapterCycleSeries;
        }
        else {
            m_adapter = m_adapterSeries;
        }

        // The chosen adapter is sorted at once, in the same direction sort() uses, so a swapped-in
        // adapter shows the current order.
        m_adapter.sort(getListFragmentActivity().isSortAsc(ListFragment.FragmentType.Cycle));
    }

    public static SeriesGroupListFragment newInstance(int startPosition)
    {
        // The start position goes into the arguments bundle through the inherited helper, so it is
        // kept when the fragment is recreated.
        Bundle args = putArgument(startPosition);
        SeriesGroupListFragment fragment = new SeriesGroupListFragment();
        fragment.setArguments(args);

        return fragment;
    }
}
