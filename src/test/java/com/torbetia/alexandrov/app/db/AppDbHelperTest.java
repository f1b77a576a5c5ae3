/*
 * Builds a database file in an older layout, runs the UpdateDb step through DbUpdateTask, and
 * checks what the app's database helper made of it. createOldDatabase writes book_info as version
 * 3 had it plus the other tables through ORMLite and sets the stored SQLite version; the caller
 * inserts rows and closes the file before the upgrade runs. runUpdateDb records the listener's
 * callbacks in m_calls, so each test can tell whether an upgrade ran. A version-3 file keeps its
 * rows and lowers each stored content version by one, a file of another version is emptied and
 * recreated with the new columns, and a current database reports only the end callback.
 */
package com.torbetia.alexandrov.app.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;

import com.j256.ormlite.android.AndroidConnectionSource;
import com.j256.ormlite.table.TableUtils;
import com.torbetia.alexandrov.library.LibraryApplication;
import com.torbetia.alexandrov.library.content.LibrarySettingsManager;
import com.torbetia.alexandrov.library.db.BookInfoDbHelper;
import com.torbetia.alexandrov.library.db.BookmarkDbHelper;
import com.torbetia.alexandrov.library.model.Book;
import com.torbetia.alexandrov.library.model.BookViewParams;
import com.torbetia.alexandrov.library.model.Bookmark;
import com.torbetia.alexandrov.library.model.GenreArray;
import com.torbetia.alexandrov.library.model.Statistics;
import com.torbetia.alexandrov.library.model.TagArray;
import com.torbetia.alexandrov.library.model.data.Ad;
import com.torbetia.alexandrov.library.model.data.Application;
import com.torbetia.alexandrov.library.model.data.BookInfo;
import com.torbetia.alexandrov.library.tasks.DbUpdateTask;
import com.torbetia.alexandrov.testing.AppState;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.TimeUnit;

/**
 * The database upgrade job: the splash's UpdateDb step (DbUpdateTask, as AdminActivity.updateDb
 * runs it) opens the app's database through LibraryApplication.getDbHelper (AppDbHelper, version
 * 4) over a database file that an older version of the app left behind.
 */
@RunWith(RobolectricTestRunner.class)
public class AppDbHelperTest {

    /**
     * book_info as version 3 had it: the columns of the migrate/taggenre row class, no tags and
     * no genres (ORMLite's types for those fields, "index" quoted as ORMLite quotes it).
     */
    private static final String CREATE_BOOK_INFO_V3 = "CREATE TABLE `book_info` ("
            + "`id` VARCHAR NOT NULL, `title` VARCHAR NOT NULL, `authors` VARCHAR NOT NULL,"
            + " `series` VARCHAR NOT NULL, `cycle` VARCHAR NOT NULL, `cycle_number` BIGINT NOT NULL,"
            + " `description` VARCHAR NOT NULL, `url_cover` VARCHAR NOT NULL, `url_text` VARCHAR NOT NULL,"
            + " `file_cover` VARCHAR, `file_text` VARCHAR, `start_offset` INTEGER NOT NULL,"
            + " `text_marks` BLOB, `db_version` INTEGER NOT NULL, `flags` INTEGER NOT NULL,"
            + " `index` INTEGER NOT NULL, `downloaded` BIGINT NOT NULL, `opened` BIGINT NOT NULL,"
            + " PRIMARY KEY (`id`) )";

    /**
     * JUnit makes a new test instance for each test method, so every test starts with this list
     * empty.
     */
    private final List<String> m_calls = new ArrayList<>();

    @Before
    public void setUp() {
        AppState.reset();
    }

    @Test
    public void upgradeFromVersion3KeepsBooksAndBookmarksAndAddsTagsAndGenres() throws Exception {
        LibrarySettingsManager settings = LibraryApplication.getInstance().getSettingsManager();
        // what an earlier sync of the old version stored
        settings.set("db_version_books", 7);
        settings.set("db_version_fanfics", 3);
        settings.set("db_version_ads", 2);
        settings.set("db_version_apps", 2);

        SQLiteDatabase db = createOldDatabase(3);
        // The flags value stored here has to come through the upgrade unchanged for isRead and
        // isGold to hold below.
        insertOldBookInfo(db, "1books1", "Rain over Harrow Street", 0x0102, "a1.txt", 120, 5000L);
        // The second row is the one getAllFanfics counts after the upgrade; its null file_text and
        // offset of -1 also check that such values survive the copy.
        insertOldBookInfo(db, "2fan3", "A Fanfic", 0x0001, null, -1, 0L);
        ContentValues mark = new ContentValues();
        mark.put("offset", 345);
        mark.put("text", "the bookmark");
        // The bookmark points at its book by the id string, which must still resolve after the
        // upgrade so getBookInfo returns the same title.
        mark.put("book_info", "1books1");
        db.insertOrThrow("bookmark", null, mark);
        // Closed so the app's helper opens the file on its own when the update task runs.
        db.close();

        runUpdateDb();

        // Both callbacks arrived, in this order, which is how an upgrade shows itself here.
        assertEquals(Arrays.asList("begin", "end"), m_calls);
        // every content version is one lower, so the next sync reloads the books with their tags
        assertEquals(6, (int) settings.get("db_version_books"));
        assertEquals(2, (int) settings.get("db_version_fanfics"));
        assertEquals(1, (int) settings.get("db_version_ads"));
        assertEquals(1, (int) settings.get("db_version_apps"));

        BookInfoDbHelper bookInfoDbHelper = new BookInfoDbHelper();
        assertEquals(2, bookInfoDbHelper.getAll().size());
        BookInfo query = new BookInfo();
        query.id = "1books1";
        BookInfo book = bookInfoDbHelper.get(query);
        assertEquals("Rain over Harrow Street", book.title);
        assertEquals("Surname Name", book.authors);
        // cycle_number was written as 2L and reads back as a Long of 2.
        assertEquals(Long.valueOf(2), book.cycleNumber);
        assertEquals("a1.txt", book.fileText);
        assertEquals(120, book.startOffset);
        assertTrue(book.isRead());
        assertTrue(book.isGold());
        assertEquals(5000L, book.opened);
        // The tags column exists after the upgrade but holds nothing for an old row.
        assertNull(book.tags);
        assertEquals(1, bookInfoDbHelper.getAllFanfics().size());

        List<Bookmark> bookmarks = new BookmarkDbHelper().getAll(book);
        assertEquals(1, bookmarks.size());
        assertEquals(345, bookmarks.get(0).m_offset);
        assertEquals("Rain over Harrow Street", bookmarks.get(0).getBookInfo().title);

        // the new layout takes tags and genres
        book.tags = new TagArray(Arrays.asList("magic", "school"));
        book.genres = new GenreArray();
        book.genres.add("fantasy");
        // Written through the helper and read back by a fresh one, so the lists have gone through
        // the new columns.
        bookInfoDbHelper.set(book);
        BookInfo stored = new BookInfoDbHelper().get(query);
        assertEquals(Arrays.asList("magic", "school"), stored.tags);
        assertEquals(Arrays.asList("fantasy"), stored.genres);
    }

    @Test
    public void upgradeFromAnotherVersionDropsAndRecreates() throws Exception {
        SQLiteDatabase db = createOldDatabase(2);
        // A version-2 file takes the path that discards the old rows.
        insertOldBookInfo(db, "1books1", "Rain over Harrow Street", 0x0002, "a1.txt", 120, 5000L);
        db.close();

        // default settings: nothing of this install was synced yet
        runUpdateDb();

        assertEquals(Arrays.asList("begin", "end"), m_calls);
        // The old row is gone with the dropped table.
        assertEquals(0, new BookInfoDbHelper().getAll().size());
        // The v3 columns plus tags and genres, so the table was recreated in the new layout.
        assertEquals(new HashSet<>(Arrays.asList("id", "title", "authors", "series", "cycle",
                        "cycle_number", "description", "url_cover", "url_text", "file_cover", "file_text",
                        "start_offset", "text_marks", "db_version", "flags", "index", "downloaded", "opened",
                        "tags", "genres")),
                columnsOf("book_info"));
        LibrarySettingsManager settings = LibraryApplication.getInstance().getSettingsManager();
        // With nothing synced before, the stored books version reads -1 after the recreate.
        assertEquals(-1, (int) settings.get("db_version_books"));
    }

    @Test
    public void currentDatabaseIsNotUpgraded() throws Exception {
        LibrarySettingsManager settings = LibraryApplication.getInstance().getSettingsManager();
        settings.set("db_version_books", 7);
        BookInfo bookInfo = new BookInfo();
        bookInfo.id = "1books1";
        bookInfo.title = "Rain over Harrow Street";
        // Written through the current helper, so the database already has the new version when the
        // update runs.
        new BookInfoDbHelper().set(bookInfo);

        runUpdateDb();

        // Only the end callback: a current database gives no begin.
        assertEquals(Arrays.asList("end"), m_calls);
        // No upgrade ran, so the stored version stays at 7.
        assertEquals(7, (int) settings.get("db_version_books"));
        assertEquals(1, new BookInfoDbHelper().getAll().size());
    }

    /**
     * Runs the UpdateDb step as AdminActivity.updateDb does and delivers its results on the main
     * looper.
     */
    private void runUpdateDb() throws Exception {
        DbUpdateTask task = new DbUpdateTask(new DbUpdateTask.IDbUpdateListener() {
            @Override
            public void onDbUpdateBegin() {
                m_calls.add("begin");
            }

            @Override
            public void onDbUpdateEnd() {
                m_calls.add("end");
            }
        });
        // execute runs the work off the main thread; get blocks up to 30 seconds for it and throws
        // TimeoutException beyond that.
        task.execute();
        task.get(30, TimeUnit.SECONDS);
        // The task's callbacks are posted to the main looper; idling it runs them, so m_calls is
        // filled before the tests read it.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * The database file of an older install: book_info in the version-3 layout, the other tables
     * as version 4 still has them.
     */
    private SQLiteDatabase createOldDatabase(int version) throws Exception {
        // columnsOf reads this same path back, so the tests need the helper to open this file.
        File file = RuntimeEnvironment.getApplication().getDatabasePath("database.db");
        file.getParentFile().mkdirs();
        SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(file, null);
        db.execSQL(CREATE_BOOK_INFO_V3);
        AndroidConnectionSource connectionSource = new AndroidConnectionSource(db);
        TableUtils.createTable(connectionSource, BookViewParams.class);
        TableUtils.createTable(connectionSource, Book.class);
        TableUtils.createTable(connectionSource, Bookmark.class);
        TableUtils.createTable(connectionSource, Application.class);
        TableUtils.createTable(connectionSource, Ad.class);
        TableUtils.createTable(connectionSource, Statistics.class);
        // SQLiteOpenHelper compares this stored version with its own on open and passes it to
        // onUpgrade as the old version.
        db.setVersion(version);
        return db;
    }

    private static void insertOldBookInfo(SQLiteDatabase db, String id, String title, int flags,
            String fileText, int startOffset, long opened) {
        ContentValues values = new ContentValues();
        values.put("id", id);
        values.put("title", title);
        values.put("authors", "Surname Name");
        values.put("series", "");
        values.put("cycle", "Harrow");
        values.put("cycle_number", 2L);
        values.put("description", "An old description");
        values.put("url_cover", "http://127.0.0.1:8089/files/cover.png");
        values.put("url_text", "http://127.0.0.1:8089/files/text.txt");
        values.put("file_text", fileText);
        values.put("start_offset", startOffset);
        values.put("db_version", 1);
        values.put("flags", flags);
        // index is an SQL keyword, so the key is written with backquotes; ContentValues keys go
        // into the insert as column names as they are.
        values.put("`index`", 4);
        // downloaded and opened both take the one time value passed in.
        values.put("downloaded", opened);
        values.put("opened", opened);
        db.insertOrThrow("book_info", null, values);
    }

    private static Set<String> columnsOf(String table) {
        File file = RuntimeEnvironment.getApplication().getDatabasePath("database.db");
        SQLiteDatabase db = SQLiteDatabase.openDatabase(file.getPath(), null, SQLiteDatabase.OPEN_READONLY);
        Set<String> columns = new HashSet<>();
        // A limit of 0 returns no rows, but the cursor still carries the table's column names.
        try (Cursor cursor = db.query(table, null, null, null, null, null, null, "0")) {
            columns.addAll(Arrays.asList(cursor.getColumnNames()));
        } finally {
            db.close();
        }
        // An empty set would mean the query returned no columns at all, so it fails here rather
        // than in the comparison.
        assertFalse(columns.isEmpty());
        return columns;
    }
}
