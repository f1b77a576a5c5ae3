/*
 * Drives the book preview screen under Robolectric for one synced book. setUp syncs the catalogue
 * from the server, picks the row with the given title out of the book table, builds the preview's
 * start intent from it and brings the activity up. Each test then reads or taps views of that one
 * activity, and tearDown takes the same controller down. One test checks the shown title and
 * authors and that the download button stores the text and cover files; the other checks that an
 * author link ends the screen with an author search as its result.
 */
package com.torbetia.alexandrov.app.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.widget.TextView;

import com.torbetia.alexandrov.library.LibraryApplication;
import com.torbetia.alexandrov.library.R;
import com.torbetia.alexandrov.library.activities.BooksListActivity;
import com.torbetia.alexandrov.library.db.BookInfoDbHelper;
import com.torbetia.alexandrov.library.manager.FileManager;
import com.torbetia.alexandrov.library.model.data.BookInfo;
import com.torbetia.alexandrov.library.tasks.BookInfoSearchTask.SearchType;
import com.torbetia.alexandrov.library.utils.BookUtils;
import com.torbetia.alexandrov.testing.AppTestSupport;
import com.torbetia.alexandrov.testing.Screens;
import com.torbetia.alexandrov.testing.ShownViews;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.Collections;

/**
 * The book preview as a list opens it (LibraryApplication.getBookPreviewActivityStartIntent), for
 * a book of the stand-in server's file db (stubs/server/Server.java, running on 127.0.0.1:8089).
 */
@RunWith(RobolectricTestRunner.class)
public class AppBookPreviewActivityTest {
    /**
     * Must equal the title field of a synced row exactly; setUp fails on its assertNotNull when no
     * row carries it.
     */
    private static final String TITLE = "A Ledger of Small Debts";

    private BookInfo m_bookInfo;
    private ActivityController<AppBookPreviewActivity> m_controller;
    private AppBookPreviewActivity m_activity;

    @Before
    public void setUp() {
        Screens.startApp();
        assertTrue(AppTestSupport.syncFromServer());
        // Scans every row and keeps the last match, so if two rows shared the title the later one
        // in getAll's order would be used.
        for (BookInfo bookInfo : new BookInfoDbHelper().getAll())
            if (TITLE.equals(bookInfo.title))
                m_bookInfo = bookInfo;
        assertNotNull(m_bookInfo);
        Intent intent = LibraryApplication.getInstance().getBookPreviewActivityStartIntent(m_bookInfo, 0);
        // setup() takes the activity through create, start and resume, so its views are filled
        // before any test reads them.
        m_controller = Robolectric.buildActivity(AppBookPreviewActivity.class, intent).setup();
        m_activity = m_controller.get();
    }

    @After
    public void tearDown() {
        m_controller.pause().stop().destroy();
    }

    @Test
    public void showsTheBookAndDownloadsIt() {
        assertEquals(Collections.singletonList(TITLE), ShownViews.texts(m_activity.getWindow().getDecorView(), R.id.tv_title));
        // the sync turns the file db's "Surname Name" into "Name Surname"
        assertEquals("Rosalind Finch, Daniel Okafor", ((TextView) m_activity.findViewById(R.id.tv_info_author)).getText().toString());
        // The book must not be on disk yet, so the click below is what makes isBookDownloaded
        // true.
        assertFalse(BookUtils.isBookDownloaded(m_bookInfo));

        m_activity.findViewById(R.id.btn_download).performClick();
        // Re-reads the row on every poll because the download updates the stored record, not
        // m_bookInfo; waits up to 30 seconds.
        assertTrue(Screens.passTimeUntil(() -> BookUtils.isBookDownloaded(new BookInfoDbHelper().get(m_bookInfo)), 30000));
        BookInfo stored = new BookInfoDbHelper().get(m_bookInfo);
        // The file names come from the stored record, which the download filled in.
        assertTrue(FileManager.getInstance().getFile(stored.fileText).exists());
        assertTrue(FileManager.getInstance().getFile(stored.fileCover).exists());
    }

    @Test
    public void authorLinkReturnsTheAuthorSearch() {
        Spanned authors = (Spanned) ((TextView) m_activity.findViewById(R.id.tv_info_author)).getText();
        // Takes the first clickable span of the authors text; the search text asserted below shows
        // it belongs to the first author.
        ClickableSpan first = authors.getSpans(0, authors.length(), ClickableSpan.class)[0];
        first.onClick(m_activity.findViewById(R.id.tv_info_author));

        // The preview ends itself with RESULT_OK, carrying the author's name and the Author search
        // type under BooksListActivity's parameter keys.
        assertTrue(m_activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(m_activity).getResultCode());
        Intent result = shadowOf(m_activity).getResultIntent();
        assertEquals("Rosalind Finch", result.getStringExtra(BooksListActivity.PARAM_SEARCH_TEXT));
        assertEquals(SearchType.Author.name(), result.getStringExtra(BooksListActivity.PARAM_SEARCH_TYPE));
    }
}
