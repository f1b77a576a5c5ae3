/*
 * Robolectric tests for SettingsActivity, opened from MainActivity with command 6 after the app is
 * started. The first test stores the start-bookshelf setting and finds the CheckControl labelled
 * with that setting's string by walking the view tree. It checks that the control shows the stored
 * value and that a click flips both the control and the setting. The second test syncs, downloads
 * two books with BooksDownloadTask and confirms the delete-all dialog. It then waits until every
 * text and cover file is gone and the rows name no text file.
 */
package com.torbetia.alexandrov.library.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.torbetia.alexandrov.library.LibraryApplication;
import com.torbetia.alexandrov.library.R;
import com.torbetia.alexandrov.library.content.LibrarySettingsManager;
import com.torbetia.alexandrov.library.db.BookInfoDbHelper;
import com.torbetia.alexandrov.library.manager.FileManager;
import com.torbetia.alexandrov.library.model.data.BookInfo;
import com.torbetia.alexandrov.library.model.data.BookInfoArray;
import com.torbetia.alexandrov.library.tasks.BooksDownloadTask;
import com.torbetia.alexandrov.library.widget.control.CheckControl;
import com.torbetia.alexandrov.testing.AppTestSupport;
import com.torbetia.alexandrov.testing.Screens;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * The Settings job (side panel command 6): check controls bound to settings keys, and deleting
 * all downloaded books.
 */
@RunWith(RobolectricTestRunner.class)
public class SettingsActivityTest {

    /**
     * Settings manager of the running app, fetched after startApp in each setUp.
     */
    private LibrarySettingsManager m_settings;

    @Before
    public void setUp() {
        Screens.startApp();
        m_settings = LibraryApplication.getInstance().getSettingsManager();
    }

    @Test
    public void checkControlShowsStoredSettingAndClickChangesIt() {
        // Stored as true before the screen opens, so the control's checked state at start must
        // come from the setting.
        m_settings.set(LibrarySettingsManager.SETTINGS_NAME_START_BOOKSHELF, true);

        SettingsActivity settings = Screens.openFromMain(6, SettingsActivity.class).get();
        CheckControl startBookshelf = checkControl(settings, R.string.settings_start_bookshelf);
        assertTrue(startBookshelf.isChecked());

        // The click toggles the control. The stored value is then read with a default of true, so
        // false can only come from the click having written it.
        startBookshelf.performClick();

        assertFalse(startBookshelf.isChecked());
        assertFalse(m_settings.get(LibrarySettingsManager.SETTINGS_NAME_START_BOOKSHELF, true));
    }

    @Test
    public void deleteAllBooksRemovesDownloadedBookFiles() {
        assertTrue("the sync did not end", AppTestSupport.syncFromServer());
        // Two books are downloaded, so the deletion has to cover more than one row and its files.
        List<BookInfo> downloaded = download(2);
        List<File> files = new ArrayList<>();
        // Both the text file and the cover file of each book are collected, four files for two
        // books.
        for (BookInfo book : downloaded) {
            files.add(FileManager.getInstance().getFile(book.fileText));
            files.add(FileManager.getInstance().getFile(book.fileCover));
        }
        // Every file must exist before the deletion, or the later check that they are gone would
        // prove nothing.
        for (File file : files)
            assertTrue(file.exists());

        SettingsActivity settings = Screens.openFromMain(6, SettingsActivity.class).get();
        settings.findViewById(R.id.bc_delete_all_books).performClick();
        // The click shows a confirmation dialog; ShadowAlertDialog returns the most recent one,
        // whose message is checked before confirming.
        AlertDialog confirm = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(settings.getString(R.string.delete_all_books_confirm), shadowOf(confirm).getMessage().toString());
        // Deletion only runs after the positive button is pressed.
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        // Deletion may finish after the click returns, so the main looper is idled until none of
        // the collected files exists, up to 10000.
        assertTrue("the books were not deleted", AppTestSupport.idleMainLooperUntil(() -> {
            for (File file : files)
                if (file.exists())
                    return false;
            return true;
        }, 10000));
        // Besides the files, each book's row is read again and must no longer name a text file.
        for (BookInfo book : downloaded)
            assertNull(new BookInfoDbHelper().get(book).fileText);
    }

    /** Downloads the first count books as the book preview does. */
    private static List<BookInfo> download(int count) {
        // Takes books in the order getAllBooks returns them until count are collected; fewer are
        // taken if the table holds fewer.
        BookInfoArray books = new BookInfoArray();
        for (BookInfo book : new BookInfoDbHelper().getAllBooks()) {
            if (books.size() < count)
                books.add(book);
        }
        // Runs as an AsyncTask; the main looper is idled until its status is FINISHED, with a
        // limit of 10000.
        BooksDownloadTask task = new BooksDownloadTask(null);
        task.execute(books);
        assertTrue("the download did not end",
                AppTestSupport.idleMainLooperUntil(() -> task.getStatus() == AsyncTask.Status.FINISHED, 10000));
        // Rows are read again after the download, so the returned records carry the file names the
        // task stored rather than the earlier copies.
        List<BookInfo> downloaded = new ArrayList<>();
        for (BookInfo book : books)
            downloaded.add(new BookInfoDbHelper().get(book));
        return downloaded;
    }

    private static CheckControl checkControl(SettingsActivity activity, int textId) {
        // The search starts at the root view reached from the external-memory control, so every
        // check control on the screen is searched, not only that control's subtree.
        CheckControl control = findCheckControl(activity.findViewById(R.id.fc_use_external_memory).getRootView(),
                activity.getString(textId));
        // A missing control fails with its label text rather than with a NullPointerException
        // later.
        if (control == null)
            throw new AssertionError("no check control " + activity.getString(textId));
        return control;
    }

    /**
     * Depth-first search. A CheckControl matches when its tv_text equals the given text exactly,
     * and its children are never searched. Groups are scanned child by child, and the first match
     * is returned.
     */
    private static CheckControl findCheckControl(View view, String text) {
        if (view instanceof CheckControl) {
            TextView tvText = view.findViewById(R.id.tv_text);
            return text.equals(tvText.getText().toString()) ? (CheckControl) view : null;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                CheckControl found = findCheckControl(group.getChildAt(i), text);
                if (found != null)
                    return found;
            }
        }
        return null;
    }
}
