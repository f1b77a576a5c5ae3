/*
 * Base ORMLite SQLite helper that owns the schema of seven tables and offers typed get, set,
 * delete and query calls for subclasses. Each data method obtains the DAO for the given class with
 * getDao, prints any SQLException and signals failure through its return value (null, false or an
 * empty list, depending on the method), while set and setAll just return. onUpgrade is final and
 * wraps the overridable upgrade step in optional listener calls. The default upgrade drops and
 * recreates every table, while migrateTagGenre and migrateStatistics are steps a subclass can call
 * to keep data instead.
 */
package com.torbetia.alexandrov.library.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.dao.CloseableIterator;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.PreparedQuery;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.Where;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;
import com.torbetia.alexandrov.library.model.Book;
import com.torbetia.alexandrov.library.model.BookViewParams;
import com.torbetia.alexandrov.library.model.Bookmark;
import com.torbetia.alexandrov.library.model.Statistics;
import com.torbetia.alexandrov.library.model.data.Ad;
import com.torbetia.alexandrov.library.model.data.Application;
import com.torbetia.alexandrov.library.model.data.BookInfo;
import com.torbetia.alexandrov.library.model.data.BookInfoArray;
import com.torbetia.alexandrov.library.model.migrate.taggenre.BookInfoTagGenre;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public abstract class DbHelper extends OrmLiteSqliteOpenHelper {

    //*********************************** Fields

    protected IDbHelperListener m_listener = null;

    //*********************************** Constructors

    protected DbHelper(
            Context context,
            String dbName,
            int version) {

        // No cursor factory is passed, so the default is used; version is compared with the stored
        // version to decide whether onUpgrade runs.
        super(
                context,
                dbName,
                null,
                version);
    }

    @Override
    public void onCreate(
            SQLiteDatabase database,
            ConnectionSource connectionSource) {

        // BookInfo and BookViewParams are created before Book and Bookmark; the first SQLException
        // stops creation of the tables after it.
        try {

            TableUtils.createTable(connectionSource, BookInfo.class);
            TableUtils.createTable(connectionSource, BookViewParams.class);
            TableUtils.createTable(connectionSource, Book.class);
            TableUtils.createTable(connectionSource, Bookmark.class);
            TableUtils.createTable(connectionSource, Application.class);
            TableUtils.createTable(connectionSource, Ad.class);
            TableUtils.createTable(connectionSource, Statistics.class);
        } catch (SQLException e) {

            e.printStackTrace();
        }
    }

    @Override
    public final void onUpgrade(
            SQLiteDatabase database,
            ConnectionSource connectionSource,
            int oldVersion,
            int newVersion) {

        // The listener, if one is set, hears of the upgrade before and after it runs, whatever
        // upgrade a subclass supplies.
        if (m_listener != null) {

            m_listener.onUpgradeStart(oldVersion, newVersion);
        }
        upgrade(database, connectionSource, oldVersion, newVersion);
        if (m_listener != null) {

            m_listener.onUpgradeEnd();
        }
    }

    //*********************************** Public methods

    public void setDbHelperListener(IDbHelperListener listener) {

        // onUpgrade runs when the database is first opened with a newer version, so the listener
        // must be set before then to be notified; null turns notifications off.
        m_listener = listener;
    }

    //*********************************** Protected methods

    protected void upgrade(
            SQLiteDatabase sqLiteDatab,
            ConnectionSource connectionSource,
            int oldVersion,
            int newVersion) {

        // Discards all stored data: each table is dropped with errors ignored, so a missing table
        // does not stop the rest, then onCreate recreates them empty. Book and Bookmark are
        // dropped before the tables they refer to, the reverse of creation order.
        try {

            //Remove old information.
            TableUtils.dropTable(connectionSource, Bookmark.class, true);
            TableUtils.dropTable(connectionSource, Book.class, true);
            TableUtils.dropTable(connectionSource, BookViewParams.class, true);
            TableUtils.dropTable(connectionSource, BookInfo.class, true);
            TableUtils.dropTable(connectionSource, Application.class, true);
            TableUtils.dropTable(connectionSource, Ad.class, true);
            TableUtils.dropTable(connectionSource, Statistics.class, true);

            onCreate(sqLiteDatab, connectionSource);
        } catch (SQLException e) {

            e.printStackTrace();
        }
    }

    /**
     * Moves BookInfoTagGenre rows into the BookInfo table: every old row is read and converted
     * with migrate before the old table is dropped, because after the drop its data is gone. If
     * reading fails, the list stays empty and BookInfo ends up empty.
     */
    protected void migrateTagGenre(
            SQLiteDatabase database,
            ConnectionSource connectionSource){

        BookInfoArray array = new BookInfoArray();

        List<BookInfoTagGenre> oldList = getAll(BookInfoTagGenre.class);
        if (oldList != null) {

            for (BookInfoTagGenre oldBookInfo : oldList) {

                array.add(oldBookInfo.migrate());
            }
        }

        try {

            TableUtils.dropTable(connectionSource, BookInfoTagGenre.class, true);
            TableUtils.createTable(connectionSource, BookInfo.class);
            // setAll clears BookInfo before inserting, so the converted rows end up as its only
            // content.
            setAll(BookInfo.class, array);
        } catch (SQLException e) {

            e.printStackTrace();
        }
    }

    /**
     * Creates only the Statistics table and leaves every other table and its rows as they are.
     */
    protected void migrateStatistics(
            SQLiteDatabase database,
            ConnectionSource connectionSource){

        try {

            TableUtils.createTable(connectionSource, Statistics.class);
        } catch (SQLException e) {

            e.printStackTrace();
        }
    }

    protected <T> T get(Class<T> clazz, T item) {

        Object itemSaved;
        try {

            Dao<T, ?> dao = getDao(clazz);
            // queryForSameId looks the row up by the id field of item, so only the id of item
            // matters.
            itemSaved = dao.queryForSameId(item);
        } catch (SQLException e) {

            e.printStackTrace();
            itemSaved = null;
        }
        return (T) itemSaved;
    }

    protected <T> void set(Class<T> clazz, T item) {

        try {

            Dao<T, ?> dao = getDao(clazz);
            // createOrUpdate inserts item when no row with its id exists and updates that row
            // otherwise; failures are only printed.
            dao.createOrUpdate(item);
        } catch (SQLException e) {

            e.printStackTrace();
        }
    }

    protected <T> boolean delete(Class<T> clazz, T item) {

        int result;
        try {

            Dao<T, ?> dao = getDao(clazz);
            result = dao.delete(item);
        } catch (SQLException e) {

            e.printStackTrace();
            result = 0;
        }
        // True only when exactly one row was deleted; a missing row gives 0 and an exception is
        // counted as 0, so both return false.
        return result == 1;
    }

    protected <T> List<T> getAll(Class<T> clazz) {

        List<T> result;
        try {

            Dao<T, ?> dao = getDao(clazz);
            result = dao.queryForAll();
        } catch (SQLException e) {

            e.printStackTrace();
            // Unlike the filtered queries, this one returns null on failure, so callers must check
            // for null.
            result = null;
        }
        return result;
    }

    /**
     * Selects rows whose columns equal all the given values, one equality clause per map entry;
     * never returns null.
     */
    protected <T> List<T> getAll(Class<T> clazz, Map<String, Object> fields) {
        List<T> result = new ArrayList<>();
        CloseableIterator<T> iterator = null;
        try {
            Dao<T, ?> dao = getDao(clazz);
            QueryBuilder queryBuilder = dao.queryBuilder();
            Where where = queryBuilder.where();
            for (Map.Entry<String, Object> entry : fields.entrySet()) {
                where.eq(entry.getKey(), entry.getValue());
            }
            // where.and(n) joins the last n clauses with AND, and a single field needs no joining;
            // for example, fields with font_name and font_size add two eq clauses and and(2)
            // combines them.
            if (fields.size() > 1) {
                where.and(fields.size());
            }
            PreparedQuery<T> preparedQuery = queryBuilder.prepare();
            // Rows are read through an iterator, which holds an open database cursor until it is
            // closed.
            iterator = dao.iterator(preparedQuery);
            while (iterator.hasNext()) result.add(iterator.next());
        } catch (SQLException ex) {
            ex.printStackTrace();
        } catch (IllegalStateException ex) {
            ex.printStackTrace();
        } finally {
            // Closing in finally frees the cursor even after an exception; rows added before a
            // failure stay in the returned list.
            if(iterator != null) {
                iterator.closeQuietly();
            }
        }
        return result;
    }

    /**
     * Filters like the filtered getAll, then sorts by each orderBy entry, where true means
     * ascending. Sort keys are applied in the map's iteration order, so a caller needing a fixed
     * precedence among several keys must pass an ordered map such as LinkedHashMap.
     */
    protected <T> List<T> getAllOrdered(
            Class<T> clazz,
            Map<String, Object> fields,
            Map<String, Boolean> orderBy) {

        List<T> result = null;
        try {

            Dao<T, ?> dao = getDao(clazz);
            QueryBuilder queryBuilder = dao.queryBuilder();

            //Select all matching the given fields.
            Where where = queryBuilder.where();
            for(Map.Entry<String, Object> entry: fields.entrySet()) {
                where.eq(entry.getKey(), entry.getValue());
            }
            if (fields.size() > 1) {
                where.and(fields.size());
            }

            //Sorting
            for(Map.Entry<String, Boolean> entry: orderBy.entrySet()) {
                queryBuilder.orderBy(entry.getKey(), entry.getValue());
            }

            result = queryBuilder.query();
        } catch (SQLException e) {

            e.printStackTrace();
            result = null;
        }
        // A failure gives an empty list, never null.
        if(result == null) {

            result = new ArrayList<>();
        }
        return result;
    }

    /**
     * Replaces the whole table with list: the table is cleared first, then each item is inserted,
     * so a failure part way leaves only the items inserted before it.
     */
    protected <T> void setAll(Class<T> clazz, List<T> list) {

        try {

            Dao<T, ?> dao = getDao(clazz);

            TableUtils.clearTable(getConnectionSource(), clazz);
            for (T item : list) {

                dao.create(item);
            }
        } catch (SQLException e) {

            e.printStackTrace();
        }
    }

    //*********************************** Public methods

    public abstract String getDbFileName();

    /**
     * Logs every row of BookInfo, BookViewParams, Book and Bookmark under the tag DBH, each headed
     * by its type and index, as in "BookInfo 0:", and followed by its getDump lines indented by
     * two spaces.
     */
    public static<T extends DbHelper> void printDump(T dbHelper) {

        List<BookInfo> bookInfoList = dbHelper.getAll(BookInfo.class);
        for(int i = 0; i < bookInfoList.size(); i++) {

            BookInfo bookInfo = bookInfoList.get(i);

            print(String.format("BookInfo %d:", i));
            List<String> dump = bookInfo.getDump();
            for(String msg : dump) {
                print("  " + msg);
            }
        }

        List<BookViewParams> bookViewParamsList = dbHelper.getAll(BookViewParams.class);
        for(int i = 0; i < bookViewParamsList.size(); i++) {

            BookViewParams bookViewParams = bookViewParamsList.get(i);

            print(String.format("BookViewParams %d:", i));
            List<String> dump = bookViewParams.getDump();
            for(String msg : dump) {
                print("  " + msg);
            }
        }

        List<Book> bookList = dbHelper.getAll(Book.class);
        for(int i = 0; i < bookList.size(); i++) {

            Book book = bookList.get(i);

            print(String.format("Book %d:", i));
            List<String> dump = book.getDump();
            for(String msg : dump) {
                print("  " + msg);
            }
        }

        List<Bookmark> bookmarkList = dbHelper.getAll(Bookmark.class);
        for(int i = 0; i < bookmarkList.size(); i++) {

            Bookmark bookmark = bookmarkList.get(i);

            print(String.format("Bookmark %d:", i));
            List<String> dump = bookmark.getDump();
            for(String msg : dump) {
                print("  " + msg);
            }
        }
    }

    private static void print(String msg) {

        Log.i("DBH", msg);
    }

    //*********************************** Subclasses

    public interface IDbHelperListener {

        /**
         * Called with the stored and the new schema version before the upgrade step runs.
         */
        void onUpgradeStart(
                int oldVersion,
                int newVersion);

        /**
         * Called after the upgrade step has returned.
         */
        void onUpgradeEnd();
    }
}
