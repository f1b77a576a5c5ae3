/*
 * Base screen for book lists. It loads book records in a background task, holds them in one shared
 * array and hands that array to every attached ListFragment. Subclasses supply the fragment
 * container, title and sort popup layout, and may override the hooks for per-fragment lists,
 * refresh policy and native ads. Search, sort and refresh all work the same way: update the
 * activity state, then broadcast to the fragments through enumerateFragments. Fragments read the
 * current search and sort back through getSearchType, getSearchText, getSortType and isSortAsc. A
 * result from the book preview screen can refresh one book and start a search by author, cycle,
 * genre or tag.
 */
package com.torbetia.alexandrov.library.activities;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.core.view.GestureDetectorCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.torbetia.alexandrov.ad.NativeAdListener;
import com.torbetia.alexandrov.library.LibraryApplication;
import com.torbetia.alexandrov.library.R;
import com.torbetia.alexandrov.library.adapters.holders.book.BookViewFlags;
import com.torbetia.alexandrov.library.callback.LastOpenedBookCallback;
import com.torbetia.alexandrov.library.content.LibrarySettingsManager;
import com.torbetia.alexandrov.library.content.SortType;
import com.torbetia.alexandrov.library.db.BookInfoDbHelper;
import com.torbetia.alexandrov.library.fragments.BaseFragment;
import com.torbetia.alexandrov.library.fragments.book.AuthorGroupListFragment;
import com.torbetia.alexandrov.library.fragments.book.BookListFragment;
import com.torbetia.alexandrov.library.fragments.book.CycleGroupListFragment;
import com.torbetia.alexandrov.library.fragments.book.ListFragment;
import com.torbetia.alexandrov.library.fragments.book.SeriesGroupListFragment;
import com.torbetia.alexandrov.library.model.data.AppInfo;
import com.torbetia.alexandrov.library.model.data.BookInfo;
import com.torbetia.alexandrov.library.model.data.BookInfoArray;
import com.torbetia.alexandrov.library.tasks.BookInfoSearchTask.SearchType;
import com.torbetia.alexandrov.library.tasks.read.BookInfoArrayReadTask;
import com.torbetia.alexandrov.library.utils.BookUtils;
import com.torbetia.alexandrov.library.utils.PopupMenuUtils;
import com.torbetia.alexandrov.library.utils.SoftUtils;
import com.torbetia.alexandrov.library.utils.Utils;
import com.torbetia.alexandrov.library.widget.control.CheckControl;
import com.torbetia.alexandrov.library.widget.control.SingleControl;
import com.torbetia.alexandrov.library.widget.control.SortControl;

import java.util.List;

public abstract class BooksListActivity extends SidePanelActivity
        implements
        ListFragment.IListFragmentActivity,
        BookInfoArrayReadTask.IBookInfoArrayReadListener,
        NativeAdListener,
        LastOpenedBookCallback {

    /**
     * Callback that enumerateFragments applies to each attached ListFragment.
     */
    interface IFragmentEnumerator {
        void enumerate(ListFragment fragment);
    }

    public static final String PARAM_SEARCH_TEXT = "SEARCH_TEXT";
    public static final String PARAM_SEARCH_TYPE = "SEARCH_TYPE";

    /**
     * The request code that onActivityResult checks to pick out results from the book preview
     * screen.
     */
    public static final int REQUEST_CODE_BOOK_PREVIEW_ACTIVITY = 1;

    private RelativeLayout rlProgress;
    private FloatingActionButton fabRead;
    private LinearLayout llTitleBar;
    private LinearLayout llSearchBar;
    private EditText etSearch;
    private GestureDetectorCompat m_gestureDetector;
    private View vGesture;

    /**
     * Kept trimmed by search(). It is also the reference value afterTextChanged compares against,
     * so programmatic setText calls with the same text start no extra search.
     */
    protected String m_searchText = "";
    /**
     * SearchType.no means search mode is off. Any other value means the search bar is showing and
     * Back leaves search first.
     */
    protected SearchType m_searchType = SearchType.no;
    protected SortType m_sortType = SortType.Date;
    protected boolean m_sortAsc = true;

    /**
     * One instance for the whole activity lifetime. setBookList refills it rather than replacing
     * it, so fragments that were handed it by getFragmentBookList keep seeing current data.
     */
    protected BookInfoArray m_bookInfos = new BookInfoArray();

    /**
     * Non-null only while a read is running. It is cleared in onBookInfoArrayRead and cancelled
     * only when the activity is finishing.
     */
    private BookInfoArrayReadTask m_bookInfoArrayReadTask = null;

    protected abstract int getFragmentContainerResId();

    protected abstract int getTitleResId();

    protected abstract ViewGroup inflatePopupMenu();

    @Override
    public void setContentView(int layoutResId) {
        super.setContentView(layoutResId);

        setTitlebarTitle(getTitleResId());

        llTitleBar = (LinearLayout) findViewById(R.id.ll_title_bar);

        llSearchBar = (LinearLayout) findViewById(R.id.ll_search_bar);

        rlProgress = (RelativeLayout) findViewById(R.id.rl_progress);
        ProgressBar pbProgress = (ProgressBar) rlProgress.findViewById(R.id.pb_progress);
        pbProgress.getIndeterminateDrawable().setColorFilter(
                ContextCompat.getColor(this, R.color.overlay_progress), PorterDuff.Mode.SRC_IN);

        ImageView ivSearch = (ImageView) findViewById(R.id.iv_search);
        ivSearch.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // m_searchText is reset before setText, so afterTextChanged sees equal text and
                // does not search. The explicit search() below then runs exactly once, with empty
                // text.
                enterSearch(true);
                m_searchType = SearchType.Text;
                m_searchText = "";
                etSearch.setText(m_searchText);
                search();
            }
        });

        ImageView ivSort = (ImageView) findViewById(R.id.iv_sort);
        ivSort.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showSortPopup(view);
            }
        });

        etSearch = (EditText) findViewById(R.id.et_search);
        etSearch.addTextChangedListener(new TextWatcher() {

            @Override
            public void beforeTextChanged(CharSequence text, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence text, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
                // The equality check skips programmatic changes already mirrored in m_searchText.
                // Only real user edits change the type to Text and re-run the search.
                if (!editable.toString().equals(m_searchText)) {
                    m_searchType = SearchType.Text;
                    m_searchText = editable.toString();
                    search();
                }
            }
        });
        etSearch.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int i, KeyEvent keyEvent) {
                hideKeyboard();
                return true;
            }
        });

        ImageView ivClear = (ImageView) findViewById(R.id.iv_clear);
        ivClear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                exitSearch();
                m_searchType = SearchType.no;
                search();
            }
        });

        m_gestureDetector = new GestureDetectorCompat(this, new GestureDetector.OnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                // A touch on the gesture overlay during search dismisses the keyboard. Returning
                // false elsewhere leaves every gesture unhandled.
                BooksListActivity.this.hideKeyboard();
                return false;
            }

            @Override
            public void onShowPress(MotionEvent e) {

            }

            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                return false;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
                                    float distanceY) {
                return false;
            }

            @Override
            public void onLongPress(MotionEvent e) {

            }

            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                return false;
            }
        });

        vGesture = findViewById(R.id.v_gesture);
        // The overlay is optional in the layout. Without it, touches do not hide the keyboard.
        if (vGesture != null) {
            vGesture.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View view, MotionEvent motionEvent) {
                    m_gestureDetector.onTouchEvent(motionEvent);
                    // Returning false lets the touch pass through to the list beneath the overlay.
                    return false;
                }
            });
        }
    }

    @Override
    protected void setWallpaper() {
        // no wallpaper for list activity
    }

    @Override
    protected void onPause() {
        boolean finished = isFinishing();
        // A plain pause, or a pause for a configuration change, leaves the read running. Only a
        // finishing activity cancels it.
        if (finished && m_bookInfoArrayReadTask != null) {
            m_bookInfoArrayReadTask.cancel(true);
        }

        super.onPause();
    }

    @Override
    protected boolean onPreBackPressed() {
        // The base class gets the first chance, for example for the side panel. Search mode is
        // exited only if Back is still unconsumed, and then the unfiltered search is re-run.
        boolean res = super.onPreBackPressed();
        if (!res) {
            if (m_searchType != SearchType.no) {
                exitSearch();
                m_searchType = SearchType.no;
                search();
                res = true;
            }
        }
        return res;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == REQUEST_CODE_BOOK_PREVIEW_ACTIVITY) {
            if (data != null) {
                Bundle b = data.getExtras();
                if (b != null) {
                    // The preview screen returns the book under the "book_info" key. It is re-read
                    // from the database so the list shows its stored state rather than the
                    // parcelled copy.
                    BookInfo bi = (BookInfo) b.getParcelable("book_info");
                    if (bi != null) {
                        BookInfoDbHelper bh = new BookInfoDbHelper();
                        bi = bh.get(bi);
                        refreshBook(bi);
                    }

                    // A search request is read only on RESULT_OK and only when PARAM_SEARCH_TEXT
                    // is present. In that case PARAM_SEARCH_TYPE must hold the name of a
                    // SearchType constant for valueOf.
                    if (resultCode == RESULT_OK) {
                        String searchText = b.getString(PARAM_SEARCH_TEXT);
                        if (searchText != null) {
                            // The search bar is shown without focusing the field or raising the
                            // keyboard, and only if search mode was off.
                            if (m_searchType == SearchType.no) {
                                enterSearch(false);
                            }
                            m_searchType = SearchType.valueOf(b.getString(PARAM_SEARCH_TYPE));
                            // Each search type gets the fragment that can show its result, and Tag
                            // searches use the plain book list. Any other type keeps the current
                            // fragment.
                            switch (m_searchType) {
                                case Author: {
                                    showListFragment(ListFragment.FragmentType.Author);
                                }
                                break;
                                case Cycle: {
                                    showListFragment(ListFragment.FragmentType.Cycle);
                                }
                                break;
                                case Genre: {
                                    showListFragment(ListFragment.FragmentType.Genre);
                                }
                                break;
                                case Tag: {
                                    showListFragment(ListFragment.FragmentType.Book);
                                }
                                break;
                            }

                            // m_searchText is assigned before setText, so afterTextChanged sees
                            // equal text. The search then runs once, through the explicit call.
                            m_searchText = searchText;
                            etSearch.setText(m_searchText);
                            search();
                        }
                    }
                }
            }
        }
    }

    @Override
    public void onFragmentCreated(BaseFragment value) {
        ListFragment f = (ListFragment) value;
        f.setBookList(getFragmentBookList(f.getNumber()));
    }

    @Override
    protected int getTitleBarResId() {
        return R.layout.titlebar_book_list;
    }

    @Override
    public BookViewFlags fillViewFlags(ListFragment fragment, BookInfo bi, BookViewFlags viewFlags) {
        // The caller's flags object is cleared and filled by the given fragment, or by the current
        // container fragment when null. The result may be a different object returned by the
        // fragment. If there is no fragment at all, the flags come back cleared.
        viewFlags.clear();

        if (fragment == null) {
            fragment = getListFragment();
        }
        if (fragment != null) {
            viewFlags = fragment.fillViewFlags(bi, viewFlags);
        }

        return viewFlags;
    }

    @Override
    public boolean isSortAsc(ListFragment.FragmentType fragmentType) {
        // Group fragments always follow the user's direction.
        switch (fragmentType) {
            case Author:
            case Cycle:
            case Series:
            case Genre: {
                return m_sortAsc;
            }
        }

        // Book lists sorted by Date, Opening or Downloading are always descending, whatever
        // m_sortAsc says. For example, Date with m_sortAsc true still gives false, while Title
        // with m_sortAsc true gives true.
        switch (m_sortType) {
            case Date:
            case Opening:
            case Downloading: {
                return false;
            }
        }

        return m_sortAsc;
    }

    @Override
    public SortType getSortType() {
        return m_sortType;
    }

    @Override
    public SearchType getSearchType() {
        return m_searchType;
    }

    @Override
    public String getSearchText() {
        return m_searchText;
    }

    @Override
    public void onBookSelected(BookInfo bi) {
        // The size of the full loaded list, not of any filtered view, is passed to the preview
        // screen.
        Intent i = LibraryApplication.getInstance().getBookPreviewActivityStartIntent(bi, m_bookInfos.size());
        startActivityForResult(i, REQUEST_CODE_BOOK_PREVIEW_ACTIVITY);
    }

    @Override
    public void onBookMenuOpen(View view, final BookInfo bookInfo) {
        PopupMenuUtils.showMenuBook(BooksListActivity.this, view, bookInfo, new PopupMenuUtils.IPopupMenuListener() {
            @Override
            public void onMenuItemSelected(int id) {
                // After any menu action the book is re-read from the database, so changes made by
                // that action appear in the list.
                BookInfoDbHelper bh = new BookInfoDbHelper();
                BookInfo bi = bh.get(bookInfo);
                refreshBook(bi);
            }
        });
    }

    @Override
    public void onBookInfoArrayRead(BookInfoArray bookInfos) {
        // Cleared first so onPause no longer tries to cancel a finished task.
        m_bookInfoArrayReadTask = null;
        updateBookList(bookInfos);
    }

    /**
     * Hook for subclasses; the base class never allows native ads.
     */
    protected boolean isNativeAdAllowed() {
        return false;
    }

    @Override
    public boolean isNativeAdExpected(String adId) {
        // An ad is expected only when the subclass allows ads and the container currently holds a
        // BookListFragment, which decides for itself.
        if (isNativeAdAllowed()) {
            ListFragment fragment = getListFragment();
            if (fragment instanceof BookListFragment) {
                BookListFragment f = (BookListFragment) fragment;
                return f.isNativeAdExpected();
            }
            else {
                return false;
            }
        }
        else {
            return false;
        }
    }

    @Override
    public void onAdOpened(String adId) {

    }

    @Override
    public void onAdClosed(String adId, boolean finished) {

    }

    @Override
    public void onAdFinished(String adId) {

    }

    @Override
    public void onNativeAdLoaded(int adChannelId) {
        // A loaded native ad is shown at once through the shared channel ad manager.
        LibraryApplication.getChannelAdManager().showNow(adChannelId);
    }

    @Override
    public void onNativeAdDestroyed(Object view) {
        // Ad views are forwarded only to a BookListFragment; other fragment types ignore them.
        ListFragment fragment = getListFragment();
        if (fragment instanceof BookListFragment) {
            BookListFragment f = (BookListFragment) fragment;
            f.hideNativeAd(view);
        }
    }

    @Override
    public void showNativeAd(Object view) {
        ListFragment fragment = getListFragment();
        if (fragment instanceof BookListFragment) {
            BookListFragment f = (BookListFragment) fragment;
            f.showNativeAd(view);
        }
    }

    protected void updateView() {
        // The hide setting must be stored as a Boolean, since the cast unboxes it. Otherwise the
        // button shows only when a last-read book exists and its file is downloaded.
        Object value = getLibrarySettingsManager().get(LibrarySettingsManager.SETTINGS_NAME_HIDE_FAB_READ);
        if ((boolean) value) {
            fabRead.hide();
        } else {
            BookInfo bookInfo = Utils.getLastReadBook();
            if (bookInfo != null && BookUtils.isBookDownloaded(bookInfo)) {
                fabRead.show();
            } else {
                fabRead.hide();
            }
        }
    }

    protected void startBookInfoArrayRead(BookInfoDbHelper.BookInfoType type) {
        // The read is skipped, and the progress overlay just hidden, when stored app info matches
        // the running app version and its database setting is anything other than "on". In that
        // case m_bookInfos keeps whatever it held.
        AppInfo appInfo = getLibrarySettingsManager().getObject("app_info", AppInfo.class);
        if (appInfo != null && SoftUtils.compareAppVersion(LibraryApplication.getInstance().getAppVersionName(), appInfo.appAdDBSetting.version) == 0 && !appInfo.appAdDBSetting.db.equals("on")) {
            rlProgress.setVisibility(View.GONE);
            return;
        }

        m_bookInfoArrayReadTask = new BookInfoArrayReadTask(type, this);
        m_bookInfoArrayReadTask.execute();
    }

    private void showSortPopup(final View view) {
        // The popup content comes from the subclass. Only its direct children are wired:
        // SortControls are marked with the current sort type, and CheckControls report their
        // settings key.
        ViewGroup v = inflatePopupMenu();

        final PopupWindow popupWindow = new PopupWindow(v, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);

        SingleControl.ISingleControlListener scl = new SingleControl.ISingleControlListener() {
            @Override
            public void onControlClick(SingleControl c) {
                popupWindow.dismiss();
                SortControl sc = (SortControl) c;
                onClickControlSort(sc.getSortType());
            }
        };

        SingleControl.ISingleControlListener ccl = new SingleControl.ISingleControlListener() {
            @Override
            public void onControlClick(SingleControl c) {
                popupWindow.dismiss();
                CheckControl cc = (CheckControl) c;
                onClickControlFlag(cc.getSettingsKey());
            }
        };

        for (int i = 0; i < v.getChildCount(); i++) {
            View ch = v.getChildAt(i);
            if (ch instanceof SortControl) {
                SortControl sc = (SortControl) ch;
                sc.check(m_sortType);
                sc.setListener(scl);
            } else if (ch instanceof CheckControl) {
                CheckControl cc = (CheckControl) ch;
                cc.setListener(ccl);
            }
        }

        updatePopupMenu(v);

        // Focusable, with a transparent background drawable, so the popup takes touches and can be
        // dismissed.
        popupWindow.setFocusable(true);
        popupWindow.setTouchable(true);
        popupWindow.setOutsideTouchable(false);
        popupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        popupWindow.showAsDropDown(view);
    }

    private void onClickControlSort(SortType sortType) {
        // Picking the sort type already in use does nothing.
        if (m_sortType != sortType) {
            m_sortType = sortType;
            sort();
        }
    }

    protected void onClickControlFlag(String settingsKey) {
        // Only the hide-read-books flag needs the fragment lists rebuilt. Other keys are left to
        // subclasses.
        if (LibrarySettingsManager.SETTINGS_NAME_HIDE_READ_BOOKS.equals(settingsKey)) {
            updateFragmentBookLists(null);
            setFragmentBookLists();
        }
    }

    protected void updatePopupMenu(ViewGroup v) {
        for (int i = 0; i < v.getChildCount(); i++) {
            View w = v.getChildAt(i);
            // The cycles option is shown only while a series group list is displayed.
            if (w.getId() == R.id.fc_show_cycles) {
                if (!(getListFragment() instanceof SeriesGroupListFragment)) {
                    w.setVisibility(View.GONE);
                }
            }
        }
    }

    protected void refreshBook(BookInfo bi) {
        // The record is replaced in place only if indexOf finds an equal entry, so a book not in
        // the list is not added.
        int i = m_bookInfos.indexOf(bi);
        if (i >= 0) {
            m_bookInfos.set(i, bi);
        }
        // The hook decides between rebuilding all fragment lists and refreshing the single book in
        // each fragment.
        if (updateFragmentBookLists(bi)) {
            setFragmentBookLists();
        } else {
            refreshBookInFragments(bi);
        }
    }

    protected void refreshBookInFragments(final BookInfo bi) {
        enumerateFragments(new IFragmentEnumerator() {
            @Override
            public void enumerate(ListFragment fragment) {
                fragment.refreshBook(bi);
            }
        });
    }

    protected boolean updateFragmentBookLists(BookInfo bi) {
        // Base policy: a full rebuild only for a null book, meaning "all books". Subclasses that
        // derive per-fragment lists can return true when a single book changes their grouping.
        return bi == null;
    }

    protected void updateBookList(BookInfoArray bookInfos) {
        setBookList(bookInfos);
    }

    protected void setBookList(BookInfoArray bookInfos) {
        // The array is refilled in place; a null input leaves it empty. The overlay is hidden only
        // after the fragments have received the new lists.
        m_bookInfos.clear();
        if (bookInfos != null) {
            m_bookInfos.addAll(bookInfos);
        }
        updateFragmentBookLists(null);
        setFragmentBookLists();
        rlProgress.setVisibility(View.GONE);
    }

    protected void setFragmentBookLists() {
        enumerateFragments(new IFragmentEnumerator() {
            @Override
            public void enumerate(ListFragment f) {
                f.setBookList(getFragmentBookList(f.getNumber()));
            }
        });
    }

    /**
     * By default every fragment, whatever its number, gets the shared array. Subclasses can split
     * it per fragment number.
     */
    protected BookInfoArray getFragmentBookList(int number) {
        return m_bookInfos;
    }

    protected void search() {
        // The text is trimmed once here, before fragments apply the search by reading it back
        // through getSearchText.
        m_searchText = m_searchText.trim();
        enumerateFragments(new IFragmentEnumerator() {
            @Override
            public void enumerate(ListFragment fragment) {
                fragment.search();
            }
        });
    }

    private void enterSearch(boolean focusEdit) {
        llTitleBar.setVisibility(View.GONE);
        llSearchBar.setVisibility(View.VISIBLE);
        vGesture.setVisibility(View.VISIBLE);
        if (focusEdit) {
            etSearch.requestFocus();
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            // The keyboard is forced open because requesting focus alone may not raise it.
            imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
        }
    }

    private void exitSearch() {
        hideKeyboard();
        // The overlay is made invisible rather than gone while search is off.
        vGesture.setVisibility(View.INVISIBLE);
        llSearchBar.setVisibility(View.GONE);
        llTitleBar.setVisibility(View.VISIBLE);
    }

    protected void sort() {
        // Fragments re-sort first. Then, if the container holds the wrong kind of list for the new
        // type, it is swapped: Date, Title, Opening and Downloading need the book list, Author and
        // Cycle need their group lists. Other sort types keep the current fragment.
        enumerateFragments(new IFragmentEnumerator() {
            @Override
            public void enumerate(ListFragment fragment) {
                fragment.sort();
            }
        });
        ListFragment fragment = getListFragment();
        switch (m_sortType) {
            case Date:
            case Title:
            case Opening:
            case Downloading: {
                if (!(fragment instanceof BookListFragment)) {
                    showListFragment(ListFragment.FragmentType.Book);
                }
            }
            break;
            case Author: {
                if (!(fragment instanceof AuthorGroupListFragment)) {
                    showListFragment(ListFragment.FragmentType.Author);
                }
            }
            break;
            case Cycle: {
                if (!(fragment instanceof CycleGroupListFragment)) {
                    showListFragment(ListFragment.FragmentType.Cycle);
                }
            }
            break;
        }
    }

    private void openLastReadBook() {
        BookInfo bi = Utils.getLastReadBook();
        Intent i = BookReadActivity.getStartIntent(BooksListActivity.this, bi, true);
        startActivity(i);
        getFirebaseEventSender().sendEventBookOpen(bi);
    }

    protected void showListFragment(ListFragment.FragmentType fragmentType) {
        // Each call creates a fresh fragment numbered 0. The replace adds no back stack entry, so
        // Back does not return to the previous list.
        ListFragment fragment = ListFragment.createFragment(fragmentType, 0, this);

        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction tran = fm.beginTransaction();
        tran.replace(getFragmentContainerResId(), fragment);
        tran.commit();
    }

    protected ListFragment getListFragment() {
        FragmentManager fm = getSupportFragmentManager();
        // The fragment in the container is cast to ListFragment, so the container must only ever
        // hold ListFragment instances; it returns null if empty.
        return (ListFragment) fm.findFragmentById(getFragmentContainerResId());
    }

    protected void enumerateFragments(IFragmentEnumerator enumerator) {
        // Only attached fragments that are ListFragment instances are visited, in the manager's
        // order.
        FragmentManager fm = getSupportFragmentManager();
        List<Fragment> fragments = fm.getFragments();
        for (Fragment fragment : fragments) {
            if (fragment instanceof ListFragment) {
                ListFragment f = (ListFragment) fragment;
                enumerator.enumerate(f);
            }
        }
    }
}
