/*
 * Opens the fanfics screen the way the hub does, by starting MainActivity with command 3 and then
 * bringing up the FanficsActivity it launched, after a sync from the server. Every controller
 * opened is kept in m_opened, newest first, so tearDown takes each screen down before its hub. The
 * tests wait for the shown titles to equal the two fanfics, then check the "new" marks: shown
 * after the first sync, gone once the screen has been left, and the last-opened button starting
 * the reader with a book stored in the settings.
 */
package com.torbetia.alexandrov.app.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;



import com.torbetia.alexandrov.library.LibraryApplication;
import com.torbetia.alexandrov.library.R;
import com.torbetia.alexandrov.library.content.LibrarySettingsManager;
import com.torbetia.alexandrov.library.model.data.BookInfo;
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

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Fanfics as the side panel opens them: MainActivity with command 3, over the stand-in server's
 * data.
 */
@RunWith(RobolectricTestRunner.class)
public class FanficsActivityTest {

    /**
     * Listed in the order the screen is expected to show them, since List.equals compares order as
     * well as content.
     */
    private static final List<String> FANFICS = Arrays.asList(
            "Gull Point: The Keeper’s Winter", "Inspector Vale Takes a Holiday");

    /**
     * openFanfics inserts at index 0, hub first and then screen, so the list runs screen, hub,
     * older pairs, and tearDown destroys each screen before its hub.
     */
    private final List<ActivityController<?>> m_opened = new ArrayList<>();

    @Before
    public void setUp() {
        Screens.startApp();
        assertTrue(AppTestSupport.syncFromServer());
    }

    @After
    public void tearDown() {
        for (ActivityController<?> controller : m_opened)
            controller.pause().stop().destroy();
    }

    @Test
    public void listsTheFanficsMarkedNewAndReopensTheLastBook() {
        // a downloaded book that the reader opened last (BookReadActivity.onCreate records it)
        BookInfo lastRead = AppTestSupport.downloadBook("The Lantern at Gull Point");
        LibraryApplication.getInstance().getSettingsManager()
                .set(LibrarySettingsManager.SETTINGS_NAME_LAST_OPENED_BOOK, lastRead.getId());
        // The setting is written before the screen opens, so it is already there when the screen
        // builds its last-opened button.
        FanficsActivity activity = openFanfics();

        // the fanfics, none of the books, each with the "new" mark of the first sync
        assertTrue(Screens.passTimeUntil(() -> FANFICS.equals(titles(activity)), 10000));
        // One mark for each of the two fanfic rows.
        assertEquals(2, ShownViews.views(ShownViews.bookList(activity), R.id.iv_new).size());

        // the last-opened button starts the reader with that book
        assertEquals(lastRead.getId(), Screens.clickLastOpened(activity).getId());
    }

    @Test
    public void leavingTheScreenClearsTheNewMarks() {
        FanficsActivity activity = openFanfics();
        assertTrue(Screens.passTimeUntil(() -> FANFICS.equals(titles(activity)), 10000));

        activity.finish();
        // Index 0 is the screen added last, so removing it keeps tearDown from destroying it
        // twice; its hub stays in the list.
        m_opened.remove(0).pause().stop().destroy();
        // Passes only if the flag was stored as false, since a missing key would give the default
        // true.
        assertFalse(LibraryApplication.getInstance().getSettingsManager()
                .get(LibrarySettingsManager.SETTINGS_NAME_NEW_FANFICS, true));

        FanficsActivity again = openFanfics();
        assertTrue(Screens.passTimeUntil(() -> FANFICS.equals(titles(again)), 10000));
        // After reopening, no row carries the mark.
        assertEquals(0, ShownViews.views(ShownViews.bookList(again), R.id.iv_new).size());
    }

    private FanficsActivity openFanfics() {
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class,
                MainActivity.getStartIntent(RuntimeEnvironment.getApplication(), 3)).setup();
        ActivityController<FanficsActivity> fanfics = Screens.openStarted(main.get(), FanficsActivity.class);
        m_opened.add(0, main);
        m_opened.add(0, fanfics);
        // the hub's and the screen's data starts; the screen then reads the table
        assertTrue(AppTestSupport.runStartedDataService());
        return fanfics.get();
    }

    private static List<String> titles(FanficsActivity activity) {
        // The titles of the book list's tv_title views, in the order ShownViews returns them.
        return ShownViews.texts(ShownViews.bookList(activity), R.id.tv_title);
    }
}
