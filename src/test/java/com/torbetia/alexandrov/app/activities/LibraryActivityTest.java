/*
 * Opens the Library the way the splash does, MainActivity with command 2 and then the
 * LibraryActivity it launches, over books synced from the server, and drives its list. Each check
 * waits on the shown titles with passTimeUntil, since the list is filled only after the data
 * service has run. The sort order and the hide-read flag are set from a popup window that the sort
 * icon opens; the helpers find the wanted control among the direct children of that popup's
 * content. The tall screen qualifier gives room for all four book rows at once.
 */
package com.torbetia.alexandrov.app.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;


import com.torbetia.alexandrov.library.LibraryApplication;
import com.torbetia.alexandrov.library.R;
import com.torbetia.alexandrov.library.content.LibrarySettingsManager;
import com.torbetia.alexandrov.library.content.SortType;
import com.torbetia.alexandrov.library.db.BookInfoDbHelper;
import com.torbetia.alexandrov.library.model.data.BookInfo;
import com.torbetia.alexandrov.library.widget.control.CheckControl;
import com.torbetia.alexandrov.library.widget.control.SortControl;
import com.torbetia.alexandrov.testing.AppTestSupport;
import com.torbetia.alexandrov.testing.Screens;
import com.torbetia.alexandrov.testing.ShownViews;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * The Library as the splash opens it: MainActivity with command 2, over the data of the stand-in
 * server (stubs/server/Server.java, running on 127.0.0.1:8089).
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w480dp-h1200dp") // room for every book row of the stand-in's file db
public class LibraryActivityTest {

    /**
     * Both controllers are set in openLibrary; every test has to call it, because tearDown uses
     * them without a null check.
     */
    private ActivityController<MainActivity> m_main;
    private ActivityController<LibraryActivity> m_library;

    @Before
    public void setUp() {
        Screens.startApp();
        assertTrue(AppTestSupport.syncFromServer());
    }

    @After
    public void tearDown() {
        m_library.pause().stop().destroy();
        m_main.pause().stop().destroy();
    }

    @Test
    public void listsSearchesSortsAndAsksForPreview() {
        LibraryActivity activity = openLibrary();
        // The order the Library shows first, before any sort is picked.
        List<String> byDate = Arrays.asList("A Ledger of Small Debts", "The Clockmaker’s Alibi",
                "The Lantern at Gull Point", "Rain on Harrow Street");
        assertTrue(Screens.passTimeUntil(() -> byDate.equals(titles(activity)), 10000));

        // sort by title from the sort popup
        activity.findViewById(R.id.iv_sort).performClick();
        // The sort icon has just opened the popup, and popup() takes the most recent popup window,
        // which is that one.
        sortControl(popup(), SortType.Title).performClick();
        List<String> byTitle = Arrays.asList("A Ledger of Small Debts", "Rain on Harrow Street",
                "The Clockmaker’s Alibi", "The Lantern at Gull Point");
        // Alphabetical by the full title: "A" before "R" before "T", and among the two "The"
        // titles, "Clockmaker" comes before "Lantern".
        assertTrue(Screens.passTimeUntil(() -> byTitle.equals(titles(activity)), 10000));

        // search: the search bar takes the title bar's place, and the list narrows
        activity.findViewById(R.id.iv_search).performClick();
        assertEquals(View.GONE, activity.findViewById(R.id.ll_title_bar).getVisibility());
        ((EditText) activity.findViewById(R.id.et_search)).setText("gull point");
        assertTrue(Screens.passTimeUntil(
                () -> Collections.singletonList("The Lantern at Gull Point").equals(titles(activity)), 10000));

        // a tap asks for the book's preview
        ShownViews.holder(ShownViews.bookList(activity), R.id.tv_title, "The Lantern at Gull Point", R.id.fl_item).performClick();
        // Takes the next activity started for a result; the preview is expected under request code
        // 1 with the book in its book_info extra.
        ShadowActivity.IntentForResult preview = shadowOf(activity).getNextStartedActivityForResult();
        assertNotNull(preview);
        assertEquals(AppBookPreviewActivity.class.getName(), preview.intent.getComponent().getClassName());
        assertEquals(1, preview.requestCode);
        BookInfo book = preview.intent.getParcelableExtra("book_info");
        assertEquals("The Lantern at Gull Point", book.title);
    }

    @Test
    public void hideReadFlagTakesTheReadBooksOut() {
        // The row must exist after the sync; otherwise rain stays null and setRead throws before
        // the Library opens.
        BookInfo rain = null;
        for (BookInfo book : new BookInfoDbHelper().getAllBooks())
            if (book.title.equals("Rain on Harrow Street"))
                rain = book;
        rain.setRead();
        // The read flag is stored before the Library opens, so its first load already sees the
        // book as read.
        new BookInfoDbHelper().set(rain);

        LibraryActivity activity = openLibrary();
        // With the flag not yet set, the read book still shows among the four rows.
        assertTrue(Screens.passTimeUntil(() -> titles(activity).size() == 4, 10000));

        activity.findViewById(R.id.iv_sort).performClick();
        // The flag control is matched by the same settings key whose stored value is checked after
        // the list narrows.
        checkControl(popup(), LibrarySettingsManager.SETTINGS_NAME_HIDE_READ_BOOKS).performClick();

        // The read book drops out; the other three keep the first order.
        List<String> unread = Arrays.asList("A Ledger of Small Debts", "The Clockmaker’s Alibi", "The Lantern at Gull Point");
        assertTrue(Screens.passTimeUntil(() -> unread.equals(titles(activity)), 10000));
        assertTrue(LibraryApplication.getInstance().getSettingsManager()
                .get(LibrarySettingsManager.SETTINGS_NAME_HIDE_READ_BOOKS, false));
    }

    private LibraryActivity openLibrary() {
        m_main = Robolectric.buildActivity(MainActivity.class,
                MainActivity.getStartIntent(RuntimeEnvironment.getApplication(), 2)).setup();
        m_library = Screens.openStarted(m_main.get(), LibraryActivity.class);
        // the hub's and the Library's data starts; the Library then reads the table
        assertTrue(AppTestSupport.runStartedDataService());
        return m_library.get();
    }

    private static ViewGroup popup() {
        // Robolectric keeps the latest popup window shown in the application; its content view is
        // cast to ViewGroup so the helpers can walk its children.
        return (ViewGroup) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
    }

    private static List<String> titles(LibraryActivity activity) {
        return ShownViews.texts(ShownViews.bookList(activity), R.id.tv_title);
    }

    /**
     * Looks only at direct children of the popup content; when no CheckControl carries the key,
     * throws AssertionError naming it so the test fails with that message.
     */
    private static CheckControl checkControl(ViewGroup popup, String settingsKey) {
        for (int i = 0; i < popup.getChildCount(); i++) {
            View child = popup.getChildAt(i);
            if (child instanceof CheckControl && settingsKey.equals(((CheckControl) child).getSettingsKey()))
                return (CheckControl) child;
        }
        throw new AssertionError("no flag " + settingsKey);
    }

    /**
     * The same search as checkControl, matching a SortControl by its sort type compared with ==.
     */
    private static SortControl sortControl(ViewGroup popup, SortType type) {
        for (int i = 0; i < popup.getChildCount(); i++) {
            View child = popup.getChildAt(i);
            if (child instanceof SortControl && ((SortControl) child).getSortType() == type)
                return (SortControl) child;
        }
        throw new AssertionError("no sort by " + type);
    }
}
