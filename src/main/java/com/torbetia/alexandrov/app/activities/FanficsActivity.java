/*
 * Two-tab list of fanfic entries, with a books tab and an authors tab, that opens on the book
 * list. On create it reads stored fanfics at once when offline and always starts a DownloadFanfics
 * task. The matching event re-reads the stored list, so the screen refreshes after the download.
 * New-marks compare each book with db_version_shown_fanfics, which moves up to db_version_fanfics
 * only when the screen finishes.
 */
package com.torbetia.alexandrov.app.activities;

import android.os.Bundle;
import android.view.ViewGroup;

import com.torbetia.alexandrov.app.AppApplication;
import com.torbetia.alexandrov.app.content.SettingsManager;
import com.torbetia.alexandrov.app.data.AppDataEngine;
import com.torbetia.alexandrov.library.R;
import com.torbetia.alexandrov.library.activities.TabBooksListActivity;
import com.torbetia.alexandrov.library.adapters.holders.book.BookViewFlags;
import com.torbetia.alexandrov.library.data.DataTaskData;
import com.torbetia.alexandrov.library.db.BookInfoDbHelper;
import com.torbetia.alexandrov.library.events.Event;
import com.torbetia.alexandrov.library.fragments.book.ListFragment;
import com.torbetia.alexandrov.library.manager.NetworkManager;
import com.torbetia.alexandrov.library.model.data.BookInfo;
import com.torbetia.alexandrov.library.utils.BookUtils;

public class FanficsActivity extends TabBooksListActivity {

    public FanficsActivity() {
        // The tab count of 2 matches the two tabs added in onCreate and the two fragment types set
        // below.
        super(2, true);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        addTab(getString(R.string.tab_books));
        addTab(getString(R.string.tab_authors));

        showListFragment(ListFragment.FragmentType.Book);

        NetworkManager n = NetworkManager.getInstance();
        // Offline, the stored fanfics are shown right away. Online, the list is filled when the
        // DownloadFanfics event arrives.
        if(!n.isNetworkConnected(this)){
            startBookInfoArrayRead(BookInfoDbHelper.BookInfoType.Fanfics);
        }

        AppDataEngine.startDataTask(new DataTaskData(DataTaskData.TaskType.DownloadFanfics));
    }

    @Override
    protected void onPause() {
        // Versions are only marked as seen when the screen is actually closing. A plain pause
        // keeps the new-marks, so they last through the whole visit.
        if(isFinishing()) {
            SettingsManager s = (SettingsManager) AppApplication.getInstance().getSettingsManager();
            Integer updated_version_fanfics = (Integer) s.get("db_version_fanfics");
            s.set("db_version_shown_fanfics", updated_version_fanfics);
            s.set("new_fanfics", false);
        }
        super.onPause();
    }

    @Override
    public void onEvent(Event event) {
        switch (event.getTaskType()){
            case DownloadFanfics:{
                startBookInfoArrayRead(BookInfoDbHelper.BookInfoType.Fanfics);
            }break;
        }
        super.onEvent(event);
    }

    @Override
    protected int getMenuId() {
        return R.id.di_fanfics;
    }

    @Override
    public BookViewFlags fillViewFlags(ListFragment from, BookInfo book, BookViewFlags flags) {
        flags = super.fillViewFlags(from, book, flags);

        // A null book never gets New, but it still gets MarkRead and ShowMenu below.
        if(book != null &&
                BookUtils.isBookNew(book, (Integer) AppApplication.getInstance().getSettingsManager().get("db_version_shown_fanfics")))
        {
            flags.set(BookViewFlags.F.New);
        }

        flags.set(BookViewFlags.F.MarkRead);
        flags.set(BookViewFlags.F.ShowMenu);

        return flags;
    }

    @Override
    protected int getTitleResId() {
        return R.string.title_fanfics;
    }

    @Override
    protected int getFragmentContainerResId() {
        return R.id.pager;
    }

    @Override
    protected ViewGroup inflatePopupMenu() {
        return (ViewGroup) getLayoutInflater().inflate(R.layout.popup_menu_fanfics, null);
    }

    @Override
    protected void setFragmentTypes() {
        m_pagerAdapter.setFragmentTypes(new ListFragment.FragmentType[]{
                ListFragment.FragmentType.Book, ListFragment.FragmentType.Author});
    }
}
