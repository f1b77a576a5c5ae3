package com.torbetia.alexandrov.library.fragments.read;

import android.content.Context;
import android.text.Spanned;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;

import com.torbetia.alexandrov.library.activities.BookReadActivity;
import com.torbetia.alexandrov.library.content.LibrarySettingsManager;
import com.torbetia.alexandrov.library.db.StatisticsDbHelper;
import com.torbetia.alexandrov.library.fragments.BaseFragment;
import com.torbetia.alexandrov.library.model.Book;
import com.torbetia.alexandrov.library.model.BookViewParams;
import com.torbetia.alexandrov.library.model.Statistics;
import com.torbetia.alexandrov.library.model.data.BookInfo;
import com.torbetia.alexandrov.library.utils.UserUtils;
import com.torbetia.alexandrov.library.widget.read.PageView;

/**
 * Base of the fragments shown by BookReadActivity. The book, the toolbar state and the settings all
 * come from the hosting activity, which is known only while the fragment is attached.
 */
public abstract class ReadFragment extends BaseFragment {

    /**
     * Stored by its ordinal under "lighting_theme"; Day is the default.
     */
    public enum LightingTheme {
        Day,
        Night
    }

    /**
     * The day and night theme settings hold an ordinal of this enum, which also indexes the arrays
     * readPageBack, readPageFore, readToolbarBack, readToolbarFore and readToolbarShadow. The
     * R.integer theme_* values must equal these ordinals: theme_day_light 0, theme_day_sepia 1,
     * theme_day_wallpaper 2, theme_night_dark 3, theme_night_light 4.
     */
    public enum ReadTheme {
        DayLight,
        DaySepia,
        DayWallpaper,
        NightDark,
        NightLight
    }

    protected BookReadActivity m_activity;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Attaching this fragment to any activity other than BookReadActivity throws
        // ClassCastException here.
        m_activity = (BookReadActivity) context;
    }

    @Override
    public void onDetach() {
        // Callbacks that arrive after this check m_activity for null.
        m_activity = null;
        super.onDetach();
    }

    public abstract boolean dispatchTouchEvent(MotionEvent event);

    public abstract boolean dispatchKeyEvent(KeyEvent event);

    /**
     * Returns true when the fragment handled Back itself.
     */
    public abstract boolean onBackPressed();

    public boolean isBookLoaded() {
        return true;
    }

    public void onLeftButtonClick(View view) {
    }

    public void onMiddleButtonClick(View view) {
    }

    public void onRightButtonClick(View view) {
    }

    /**
     * Called by a page when it is attached to this fragment.
     */
    void onPageAttached(PageFragment page) {
    }

    /**
     * Positions are the pager's 1-based page numbers, so position 1 shows the book's first page
     * and position 0 has no text.
     */
    public Spanned getPageText(int position) {
        // The pager counts from 1 and the book from 0: position 5 asks the book for page index 4.
        return getBook().getPageText(position - 1);
    }

    protected Book getBook() {
        // m_activity is null outside onAttach..onDetach, so this and every getter built on it
        // throw NullPointerException on a detached fragment.
        return m_activity.m_book;
    }

    protected BookInfo getBookInfo() {
        return getBook().getBookInfo();
    }

    protected BookViewParams getBookViewParams() {
        return getBook().getBookViewParams();
    }

    /**
     * Adds to the reading statistics of the current user (the row that the Profile shows: the
     * user's nick, or "" when nobody is logged in); readTime is in seconds.
     */
    protected void addStatistics(int readBooks, int readPages, long readTime) {
        String user = UserUtils.isLoggedIn() ? UserUtils.getUser().nick : "";
        StatisticsDbHelper helper = new StatisticsDbHelper();
        // The lookup key is a Statistics holding only the user. Null means the user has no row
        // yet, and the new row starts from the Statistics(user) defaults.
        Statistics statistics = helper.get(new Statistics(user));
        if (statistics == null) {
            statistics = new Statistics(user);
        }
        // The arguments are increments added to the stored totals, not new values.
        statistics.readBooks += readBooks;
        statistics.readPages += readPages;
        statistics.readTime += readTime;
        helper.set(statistics);
    }

    protected LibrarySettingsManager getLibrarySettingsManager() {
        return m_activity.getLibrarySettingsManager();
    }

    protected String getFontName() {
        return (String) getLibrarySettingsManager().get(LibrarySettingsManager.SETTINGS_NAME_BOOK_FONT_NAME);
    }

    protected float getFontSize() {
        // The setting must hold a Float: another type throws ClassCastException, and null throws
        // NullPointerException on unboxing.
        return (Float) getLibrarySettingsManager().get(LibrarySettingsManager.SETTINGS_NAME_BOOK_FONT_SIZE);
    }

    protected PageView.TextAlignment getTextAlignment() {
        // The same rule applies with Integer; fromInt then maps the stored number to an alignment.
        int alignment = (Integer) getLibrarySettingsManager().get(LibrarySettingsManager.SETTINGS_NAME_BOOK_TEXT_ALIGNMENT);
        return PageView.TextAlignment.fromInt(alignment);
    }

    protected boolean isToolbarVisible() {
        return m_activity.m_toolbarVisible;
    }

    /**
     * The page the reader stands on, as a 1-based pager position taken from the book's start
     * offset; -1 (no page) gives 0.
     */
    protected int getCurrentPosition() {
        Book book = getBook();
        // A start offset on page index 9 gives position 10.
        return book.getPageNumber(book.getStartOffset()) + 1;
    }

    protected int getPagesCount() {
        return getBook().getPagesCount();
    }
}
