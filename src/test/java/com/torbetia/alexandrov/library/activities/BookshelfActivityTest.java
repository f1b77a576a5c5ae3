/*
 * Robolectric test that drives the bookshelf end to end. It syncs the catalogue, downloads two
 * books, and marks one of them as opened, both in the book table and in the last-opened setting.
 * It then launches MainActivity with command 4 and follows it into the BookshelfActivity it
 * starts. Shelf contents are read through the BookListFragment instances held by the activity's
 * fragment manager, and counts through the TabLayout's custom tab views. Both controllers are kept
 * in fields so tearDown can end their lifecycles.
 */
package com.torbetia.alexandrov.library.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.google.android.material.tabs.TabLayout;
import com.torbetia.alexandrov.app.activities.MainActivity;
import com.torbetia.alexandrov.library.LibraryApplication;
import com.torbetia.alexandrov.library.R;
import com.torbetia.alexandrov.library.content.LibrarySettingsManager;
import com.torbetia.alexandrov.library.db.BookInfoDbHelper;
import com.torbetia.alexandrov.library.fragments.book.BookListFragment;
import com.torbetia.alexandrov.library.model.data.BookInfo;
import com.torbetia.alexandrov.testing.AppTestSupport;
import com.torbetia.alexandrov.testing.Screens;
import com.torbetia.alexandrov.testing.ShownViews;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.Collections;
import java.util.List;

/**
 * The Bookshelf as the side panel opens it: MainActivity with command 4, over books of the
 * stand-in server downloaded by the app's own download task (AppTestSupport.downloadBook).
 */
@RunWith(RobolectricTestRunner.class)
public class BookshelfActivityTest {

    /**
     * Controller for the MainActivity launched first; the bookshelf is opened from it.
     */
    private ActivityController<MainActivity> m_main;
    /**
     * Controller for the BookshelfActivity that MainActivity starts, taken from
     * Screens.openStarted.
     */
    private ActivityController<BookshelfActivity> m_bookshelf;

    @After
    public void tearDown() {
        // The bookshelf is paused, stopped and destroyed before MainActivity, the reverse of the
        // order the two were created in.
        m_bookshelf.pause().stop().destroy();
        m_main.pause().stop().destroy();
    }

    @Test
    public void showsAnOpenedDownloadedBookOnTheReadingShelf() {
        Screens.startApp();
        // A failed sync stops the test here, rather than letting the shelf assertions fail later
        // for an unrelated reason.
        assertTrue(AppTestSupport.syncFromServer());
        // Only this record is kept, because it becomes the opened book; the second download gives
        // the shelves a book that must not appear on them.
        BookInfo opened = AppTestSupport.downloadBook("The Lantern at Gull Point");
        AppTestSupport.downloadBook("Rain on Harrow Street");
        // the reader records the opening time of a book it opens (BookReadActivity.onCreate)
        opened.opened = System.currentTimeMillis();
        // Writes the changed record back through the database helper, so the opened time is stored
        // and not only held in this object.
        new BookInfoDbHelper().set(opened);
        // The last-opened setting gets the same id that the final assertion expects the reader to
        // be started with.
        LibraryApplication.getInstance().getSettingsManager()
                .set(LibrarySettingsManager.SETTINGS_NAME_LAST_OPENED_BOOK, opened.getId());

        // Command 4 travels in MainActivity's start intent; setup runs create, start and resume
        // before the bookshelf is looked for.
        m_main = Robolectric.buildActivity(MainActivity.class,
                MainActivity.getStartIntent(RuntimeEnvironment.getApplication(), 4)).setup();
        m_bookshelf = Screens.openStarted(m_main.get(), BookshelfActivity.class);
        BookshelfActivity activity = m_bookshelf.get();

        // the opened one is on the reading shelf; the other, downloaded but never opened, is on no shelf
        List<String> reading = Collections.singletonList("The Lantern at Gull Point");
        // The shelf fills in later than setup, so tab 0 is polled through Screens.passTimeUntil
        // with a 10000 limit until it lists exactly the opened book.
        assertTrue(Screens.passTimeUntil(() -> reading.equals(titles(activity, 0)), 10000));
        // Tab 2 is the read shelf, as its label checked below shows; the unopened download must
        // not be on it.
        assertEquals(Collections.emptyList(), titles(activity, 2));
        TabLayout tabs = activity.findViewById(R.id.tab_layout);
        // Each tab caption is a custom TextView holding the shelf name and its count, so 1 here
        // matches the single title found above.
        assertEquals("Reading (1)", ((TextView) tabs.getTabAt(0).getCustomView()).getText().toString());
        assertEquals("Read (0)", ((TextView) tabs.getTabAt(2).getCustomView()).getText().toString());

        // the last-opened button starts the reader with that book
        assertEquals(opened.getId(), Screens.clickLastOpened(activity).getId());
    }

    /**
     * Returns the tv_title texts of the BookListFragment whose getNumber equals the tab index and
     * whose view exists. A matching fragment that has no view yet, or no match at all, yields an
     * empty list. The polling above treats that as not ready, and the read-shelf check treats it
     * as an empty shelf.
     */
    private static List<String> titles(BookshelfActivity activity, int tab) {
        for (Fragment f : activity.getSupportFragmentManager().getFragments())
            if (f instanceof BookListFragment && ((BookListFragment) f).getNumber() == tab && f.getView() != null)
                return ShownViews.texts(f.getView(), R.id.tv_title);
        return Collections.emptyList();
    }
}
