/*
 * Checks the bookmarks list that MainActivity opens with command 5. setUp syncs, stores one
 * bookmark on each of two synced books, builds MainActivity, and takes the BookmarksListActivity
 * it started. The list fills asynchronously, so each test waits up to 10000 ms with passTimeUntil
 * for the shown texts before it acts on rows found by text. Assertions compare both the rows on
 * screen and the bookmarks in BookmarkDbHelper, so a delete must reach the database as well as the
 * screen.
 */
package com.torbetia.alexandrov.library.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;

import com.torbetia.alexandrov.app.activities.MainActivity;
import com.torbetia.alexandrov.library.R;
import com.torbetia.alexandrov.library.db.BookInfoDbHelper;
import com.torbetia.alexandrov.library.db.BookmarkDbHelper;
import com.torbetia.alexandrov.library.model.Bookmark;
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
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * Bookmarks as the side panel opens them: MainActivity with command 5, with bookmarks stored on
 * books of the stand-in server.
 */
@RunWith(RobolectricTestRunner.class)
public class BookmarksListActivityTest {

    /**
     * Rows are matched by exact tv_text, so the two texts must differ from each other.
     */
    private static final String LANTERN_MARK = "The lamp was lit at nine.";
    private static final String LEDGER_MARK = "Every debt had a name beside it.";

    private ActivityController<MainActivity> m_main;
    private ActivityController<BookmarksListActivity> m_bookmarks;

    @Before
    public void setUp() {
        Screens.startApp();
        assertTrue(AppTestSupport.syncFromServer());
        // The offsets 1200 and 300 are stored with the bookmarks; the first test expects 1200 back
        // in the started intent and in the book's record.
        new BookmarkDbHelper().set(new Bookmark(1200, LANTERN_MARK, book("The Lantern at Gull Point")));
        new BookmarkDbHelper().set(new Bookmark(300, LEDGER_MARK, book("A Ledger of Small Debts")));

        // The start intent with command 5 makes MainActivity start the list itself, and
        // openStarted builds the list from that started intent.
        m_main = Robolectric.buildActivity(MainActivity.class,
                MainActivity.getStartIntent(RuntimeEnvironment.getApplication(), 5)).setup();
        m_bookmarks = Screens.openStarted(m_main.get(), BookmarksListActivity.class);
    }

    @After
    public void tearDown() {
        // The list is destroyed before the main activity that started it.
        m_bookmarks.pause().stop().destroy();
        m_main.pause().stop().destroy();
    }

    @Test
    public void listsOpensTheReaderAtABookmarkAndDeletesOne() {
        BookmarksListActivity activity = m_bookmarks.get();
        // The exact list is awaited in this order, lantern then ledger; a missing row or a
        // different order fails once the 10000 ms pass.
        assertTrue(Screens.passTimeUntil(
                () -> Arrays.asList(LANTERN_MARK, LEDGER_MARK).equals(marks(activity)), 10000));

        // a tap opens the reader at the bookmark
        row(activity, LANTERN_MARK).performClick();
        // The reader is never built; only the intent the tap started is read.
        Intent read = shadowOf(activity).getNextStartedActivity();
        assertEquals(BookReadActivity.class.getName(), read.getComponent().getClassName());
        BookInfo book = read.getParcelableExtra("book_info");
        assertEquals("The Lantern at Gull Point", book.title);
        assertEquals(1200, book.startOffset);
        // The test also requires the book's stored record to hold the bookmark's offset, not just
        // the intent's copy.
        assertEquals(1200, new BookInfoDbHelper().get(book).startOffset);

        // a long press asks, and OK deletes
        row(activity, LEDGER_MARK).performLongClick();
        // The long press shows an AlertDialog, and its positive button confirms the delete.
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertTrue(Screens.passTimeUntil(
                () -> Collections.singletonList(LANTERN_MARK).equals(marks(activity)), 10000));
        // The database must agree with the screen, so the delete is not only a view change.
        assertEquals(Collections.singletonList(LANTERN_MARK), storedMarks());
    }

    @Test
    public void editModeDeletesOnlyTheCheckedBookmarks() {
        BookmarksListActivity activity = m_bookmarks.get();
        assertTrue(Screens.passTimeUntil(() -> marks(activity).size() == 2, 10000));

        activity.findViewById(R.id.iv_edit_enter).performClick();
        // Entering edit mode rebuilds the list's views, so the wait is for tv_delete to exist and
        // for both rows to be shown again.
        assertTrue(Screens.passTimeUntil(() -> activity.findViewById(R.id.tv_delete) != null
                && marks(activity).size() == 2, 10000));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.tv_edit_cancel).getVisibility());

        // check one, then delete
        row(activity, LEDGER_MARK).performClick();
        // After the row tap has checked one row, delete asks for confirmation, which the positive
        // button gives.
        activity.findViewById(R.id.tv_delete).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        // back in the plain list, without the checked one
        assertTrue(Screens.passTimeUntil(() -> activity.findViewById(R.id.tv_delete) == null
                && Collections.singletonList(LANTERN_MARK).equals(marks(activity)), 10000));
        // Leaving edit mode brings back the edit button, and tv_delete is gone, as the wait above
        // required.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.iv_edit_enter).getVisibility());
        assertEquals(Collections.singletonList(LANTERN_MARK), storedMarks());
    }

    /**
     * Returns the first synced book whose title matches exactly, and fails with an AssertionError
     * if none does.
     */
    private static BookInfo book(String title) {
        for (BookInfo b : new BookInfoDbHelper().getAllBooks())
            if (b.title.equals(title))
                return b;
        throw new AssertionError("no book " + title);
    }

    private static List<String> marks(BookmarksListActivity activity) {
        // Collects the tv_text views shown under rl_fragment in the order ShownViews gives them,
        // so callers can compare with ordered lists.
        return ShownViews.texts(activity.findViewById(R.id.rl_fragment), R.id.tv_text);
    }

    private static View row(BookmarksListActivity activity, String text) {
        // Finds the ll_item view of the row whose tv_text equals text; that view is the one that
        // takes clicks and long clicks.
        return ShownViews.holder(activity.findViewById(R.id.rl_fragment), R.id.tv_text, text, R.id.ll_item);
    }

    private static List<String> storedMarks() {
        // Reads the bookmark texts back from the database in getAll's order, apart from anything
        // the screen shows.
        List<String> texts = new ArrayList<>();
        for (Bookmark bookmark : new BookmarkDbHelper().getAll())
            texts.add(bookmark.getText());
        return texts;
    }
}
