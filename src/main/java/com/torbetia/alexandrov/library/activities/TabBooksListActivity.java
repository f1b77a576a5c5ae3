/*
 * Shows book lists in swipeable tabs: a ViewPager holds one list fragment per tab, a TabLayout
 * mirrors its position, and each tab reads its books from its own slot of m_arrayBookInfos. The
 * constructor fixes the tab count and whether all tabs share one list, and subclasses then set the
 * fragment types and add tabs. When books change, only the first slot is rebuilt from the
 * activity's book list, with read or in-progress books dropped when the hide-read setting is on.
 */
package com.torbetia.alexandrov.library.activities;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.torbetia.alexandrov.library.R;
import com.torbetia.alexandrov.library.adapters.TabBooksListPagerAdapter;
import com.torbetia.alexandrov.library.content.LibrarySettingsManager;
import com.torbetia.alexandrov.library.fragments.book.ListFragment;
import com.torbetia.alexandrov.library.model.data.BookInfo;
import com.torbetia.alexandrov.library.model.data.BookInfoArray;
import com.torbetia.alexandrov.library.utils.BookUtils;
import com.torbetia.alexandrov.library.utils.Utils;
import com.torbetia.alexandrov.library.widget.StyledTextView;

public abstract class TabBooksListActivity extends BooksListActivity {

    protected TabLayout m_tabLayout;
    protected TabBooksListPagerAdapter m_pagerAdapter;
    protected ViewPager m_viewPager;
    protected BookInfoArray[] m_arrayBookInfos;

    protected TabBooksListActivity(int tabsNum, boolean sharedList) {
        super();

        m_pagerAdapter = new TabBooksListPagerAdapter(getSupportFragmentManager(), tabsNum, this);

        m_arrayBookInfos = new BookInfoArray[tabsNum];
        // With sharedList, every slot holds the same BookInfoArray, so a change made through tab 0
        // shows in all tabs; otherwise each tab has its own list.
        if (sharedList) {
            BookInfoArray bis = new BookInfoArray();
            for (int i = 0; i < tabsNum; i++) {
                m_arrayBookInfos[i] = bis;
            }
        } else {
            for (int i = 0; i < tabsNum; i++) {
                m_arrayBookInfos[i] = new BookInfoArray();
            }
        }
    }

    protected abstract void setFragmentTypes();

    @Override
    protected void onCreate(Bundle state) {
        super.onCreate(state);

        setContentView(R.layout.content_tab_books_list);

        m_tabLayout = findViewById(R.id.tab_layout);
        // Tab clicks move the pager, and the page listener added below moves the tab, so the two
        // stay in step whichever one the user touches.
        m_tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                m_viewPager.setCurrentItem(tab.getPosition());
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
            }
        });

        // Called before the adapter is attached to the pager, so subclasses set up the fragment
        // types before the adapter creates pages.
        setFragmentTypes();

        // Setting up the ViewPager
        m_viewPager = findViewById(getFragmentContainerResId());
        m_viewPager.setAdapter(m_pagerAdapter);
        m_viewPager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(m_tabLayout));
        // Keeps every tab page alive: with 3 tabs the limit is 2, so switching tabs never destroys
        // a page.
        m_viewPager.setOffscreenPageLimit(m_arrayBookInfos.length - 1);
    }

    @Override
    protected void setBookList(BookInfoArray books) {
        // Tab 0 is emptied before the parent fills it, so books missing from the new list do not
        // linger; with a shared list, this empties every tab.
        m_arrayBookInfos[0].clear();

        super.setBookList(books);
    }

    @Override
    protected boolean updateFragmentBookLists(BookInfo book) {
        boolean res = false;

        boolean bHideRead = (Boolean) getLibrarySettingsManager().get(LibrarySettingsManager.SETTINGS_NAME_HIDE_READ_BOOKS);

        // Only the first tab's list is updated
        BookInfoArray bia = m_arrayBookInfos[0];
        // Returns true only when the membership of tab 0 changed; replacing the changed book in
        // place leaves the result false. Example: with hide-read on, a book that became read is
        // removed and true is returned; with it off, that book is already listed, so it is
        // replaced at its own index and false is returned.
        for (BookInfo bi : m_bookInfos) {
            if (bHideRead && (bi.isRead() || BookUtils.isBookReading(bi))) {
                if (bia.remove(bi)) {
                    res = true;
                }
            } else {
                if (!bia.contains(bi)) {
                    bia.add(bi);
                    res = true;
                } else if (bi == book) {
                    bia.set(bia.indexOf(bi), bi);
                }
            }
        }

        return res;
    }

    @Override
    protected BookInfoArray getFragmentBookList(int fragmentIndex) {
        // fragmentIndex must be below the tab count given to the constructor.
        return m_arrayBookInfos[fragmentIndex];
    }

    @Override
    protected void showListFragment(final ListFragment.FragmentType fragmentType) {
        final int i = m_pagerAdapter.getFragmentPosition(fragmentType);
        m_viewPager.setCurrentItem(i);
    }

    @Override
    protected ListFragment getListFragment() {
        // Any exception from the adapter is logged, and null is returned.
        ListFragment fragment = null;

        try {
            fragment = m_pagerAdapter.getFragment(m_viewPager.getCurrentItem());
        } catch (Exception e) {
            e.printStackTrace();
        }

        return fragment;
    }

    @Override
    protected void enumerateFragments(IFragmentEnumerator fragmentEnumerator) {
        for (int i = 0; i < m_pagerAdapter.getCount(); i++) {
            ListFragment fragment = m_pagerAdapter.getFragment(i);
            // Positions whose fragment the adapter returns as null are skipped.
            if (fragment != null) {
                fragmentEnumerator.enumerate(fragment);
            }
        }
    }

    protected TabLayout.Tab addTab(String tabName) {
        // The index is taken before the tab is added, so the first tab gets 0, and the custom
        // view's click opens that page.
        final int index = m_tabLayout.getTabCount();
        TabLayout.Tab tab = m_tabLayout.newTab();
        m_tabLayout.addTab(tab);

        StyledTextView tv = (StyledTextView) LayoutInflater.from(this).inflate(R.layout.tab, null);
        tv.setText(tabName);
        tv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                m_viewPager.setCurrentItem(index);
            }
        });

        tab.setCustomView(tv);

        return tab;
    }

    protected void setTabText(int tabIndex, String tabName) {
        // Expects a tab made by addTab, whose custom view is the text view.
        TabLayout.Tab tab = m_tabLayout.getTabAt(tabIndex);
        TextView tv = (TextView) tab.getCustomView();
        tv.setText(tabName);
    }

    @Override
    public void openLastBook(){
        BookInfo book = Utils.getLastReadBook();

        // Opens the reader only for a book that is on the device, sending the open event before
        // the reader starts; if there is no such book, this is only logged.
        if(book != null && BookUtils.isBookDownloaded(book)){
            Intent i = BookReadActivity.getStartIntent(this, book, true);
            getFirebaseEventSender().sendEventBookOpen(book);
            startActivity(i);
        } else {
            Log.d(getClass().getName(), "Book Not found");
        }
    }
}
