/*
 * Builds the book or fanfic catalogue for the library's book download task. The fanfics flag given
 * at construction, read back as m_fanfics, picks the section in every override. Records come
 * either from the cached file database or from Firebase snapshots, and both paths meet in
 * createBookInfo, which copies fields, sets flags, splits tags and genres, and derives a numeric
 * index and id from the record key. The expected database version comes from the stored app info,
 * and the loaded version is saved under a separate settings key for each section.
 */
package com.torbetia.alexandrov.app.data.task;

import android.text.TextUtils;
import android.util.Log;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.torbetia.alexandrov.app.AppApplication;
import com.torbetia.alexandrov.app.content.SettingsManager;
import com.torbetia.alexandrov.app.data.AppDataEngine;
import com.torbetia.alexandrov.app.model.data.FileDb;
import com.torbetia.alexandrov.app.model.data.FirebaseBookInfo;
import com.torbetia.alexandrov.library.data.DataTaskData;
import com.torbetia.alexandrov.library.data.task.BookInfoArrayDownloadTask;
import com.torbetia.alexandrov.library.model.GenreArray;
import com.torbetia.alexandrov.library.model.TagArray;
import com.torbetia.alexandrov.library.model.data.AppInfo;
import com.torbetia.alexandrov.library.model.data.BookInfo;
import com.torbetia.alexandrov.library.model.data.BookInfoArray;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

public class AppBookInfoArrayDownloadTask extends BookInfoArrayDownloadTask
{
    /**
     * Key fragments that split a record key into an optional group prefix and a numeric index; the
     * fanfic fragment differs from the "fanfics" Firebase node name.
     */
    private static final String DB_ENTRY_KEY_BOOK = "books";
    private static final String DB_ENTRY_KEY_FANFIC = "fan";

    public AppBookInfoArrayDownloadTask(AppDataEngine dataEngine, DataTaskData data, boolean fanfics)
    {
        super(dataEngine, data, fanfics);
    }

    //region Переопределяемые методы класса BookInfoArrayDownloadTask

    @Override
    protected boolean isDownloadNecessary()
    {
        return AppDataEngine.isBookInfosDownloadNecessary(m_fanfics);
    }

    @Override
    public boolean isNetworkRequired()
    {
        return super.isNetworkRequired();
    }

    @Override
    protected BookInfoArray loadFromFile()
    {
        final FileDb fileDb = AppDataEngine.getFileDb();
        if (fileDb != null) {
            return createFromFileDb(fileDb);
        } else {
            return null;
        }
    }

    @Override
    protected DatabaseReference getFirebaseReference()
    {
        // Fanfics and books live under separate top-level nodes of the realtime database.
        if (m_fanfics)
            return FirebaseDatabase.getInstance().getReference("fanfics");
        else
            return FirebaseDatabase.getInstance().getReference("books");
    }

    @Override
    protected int getLoadingDbVersion()
    {
        final SettingsManager settings = (SettingsManager) AppApplication.getInstance().getSettingsManager();
        final AppInfo appInfo = settings.getObject("app_info", AppInfo.class);
        // Without saved app info there is no known version, and -1 is returned.
        if (appInfo != null) {
            if (m_fanfics)
                return appInfo.dbVersion.fanfics;
            else
                return appInfo.dbVersion.books;
        }
        return -1;
    }

    @Override
    protected void saveLoadedDbVersion(final int version)
    {
        final SettingsManager settings = (SettingsManager) AppApplication.getInstance().getSettingsManager();
        // Each section keeps its own saved version, so loading books never overwrites the fanfic
        // version.
        if (m_fanfics)
            settings.set("db_version_fanfics", version);
        else
            settings.set("db_version_books", version);
    }

    @Override
    protected BookInfoArray getAll()
    {
        if (m_fanfics)
            return m_bookInfoDbHelper.getAllFanfics();
        else
            return m_bookInfoDbHelper.getAllBooks();
    }

    @Override
    protected BookInfo createObject(DataSnapshot dataSnapshot)
    {
        // The snapshot key is kept because createBookInfo derives the index and id from it.
        final FirebaseBookInfo dbBookInfo = dataSnapshot.getValue(FirebaseBookInfo.class);
        final String key = dataSnapshot.getKey();
        return this.createBookInfo(key, dbBookInfo);
    }

    //endregion

    //region Приватные методы

    private BookInfo createBookInfo(final String key, final FirebaseBookInfo dbBookInfo)
    {
        // Создание базового объекта
        final BookInfo bookInfo = new BookInfo();
        bookInfo.title = dbBookInfo.title;
        bookInfo.authors = dbBookInfo.author;
        bookInfo.series = dbBookInfo.series;

        // Заполнение полей BookInfo из FirebaseBookInfo
        bookInfo.cycle = dbBookInfo.group;
        bookInfo.cycleNumber = dbBookInfo.number;
        bookInfo.description = dbBookInfo.desc;
        bookInfo.urlCover = dbBookInfo.cover;
        bookInfo.urlText = dbBookInfo.url;

        // Флаги
        BookInfo.Flags bookInfoFlags = BookInfo.Flags.none;
        // The fanfic flag replaces the empty flag set, and the gold flag is then added on top, so
        // a gold fanfic carries both.
        if (m_fanfics)
            bookInfoFlags = BookInfo.Flags.Fanfic;
        bookInfo.flags = bookInfoFlags.toInt();

        // Any nonzero gold value counts as gold.
        if (dbBookInfo.gold != 0)
            bookInfo.flags = BookInfo.Flags.Gold.set(bookInfo.flags);

        // Tags
        if (!TextUtils.isEmpty(dbBookInfo.tags))
            bookInfo.tags = new TagArray(Arrays.asList(TextUtils.split(dbBookInfo.tags, ",")));

        // Жанры
        if (!TextUtils.isEmpty(dbBookInfo.genre))
            bookInfo.genres = new GenreArray(Arrays.asList(TextUtils.split(dbBookInfo.genre, ",")));

        // Расчет индекса по firebase-ключу

        // firebase-ключ имеет следующий формат:
        // "NXXXXMMM", где:
        // В необязательной части N - номер группы (одна цифра)
        // XXXX - это слово "books" или "fan", в зависимости от параметра m_fanfics
        // MMM - уникальный индекс книги (например, 126)

        // ищем подстроку DB_ENTRY_KEY_BOOK / DB_ENTRY_KEY_FANFIC
        String dbKey = DB_ENTRY_KEY_BOOK;
        if (m_fanfics)
            dbKey = DB_ENTRY_KEY_FANFIC;
        // indexOf finds the first occurrence of the fragment; if the fragment is absent, the index
        // is never assigned.
        int groupEndIndex = key.indexOf(dbKey);
        if (groupEndIndex >= 0) {
            // отбрасываем ключ и получаем необязательную часть N, преобразуя ее в N000
            // если длина 0, то нет группы, и замещаем ее нулем
            int group = 0;
            String groupKey = key.substring(0, groupEndIndex);
            if (!TextUtils.isEmpty(groupKey)) {
                // Only the first character of the prefix counts: for key "12books5" the prefix
                // "12" gives group 1000, and the suffix "5" gives index 1005.
                int dbGroup = Character.getNumericValue(groupKey.charAt(0));
                group = dbGroup * 1000;
            }

            // получаем число MMM
            String indexKey = key.substring(groupEndIndex + dbKey.length());
            // For key "2books126" the group is 2000 and the index 2126; for "fan45" in fanfic mode
            // there is no prefix, so the index is 45.
            try {
                int index = Integer.parseInt(indexKey);
                bookInfo.index = group + index;
            } catch (NumberFormatException e) {
                // A non-numeric suffix is only logged, which leaves the index unassigned while the
                // id is still built below.
                e.printStackTrace();
            }
        }

        // The prefix keeps books and fanfics with the same index apart, so index 2126 gives
        // "b2126" or "f2126".
        bookInfo.id = (m_fanfics ? "f" : "b") + Integer.toString(bookInfo.index);

        return bookInfo;
    }

    private BookInfoArray createFromFileDb(final FileDb fileDb)
    {
        final BookInfoArray bookInfos = new BookInfoArray();
        HashMap<String, FirebaseBookInfo> dbBookInfos;
        if (m_fanfics)
            dbBookInfos = fileDb.fanfics;
        else
            dbBookInfos = fileDb.books;

        // A file without the chosen section still yields an empty, non-null array.
        if (dbBookInfos != null) {
            for(final Map.Entry<String, FirebaseBookInfo> entry : dbBookInfos.entrySet()) {
                final FirebaseBookInfo dbBookInfo = entry.getValue();
                final String key = entry.getKey();
                bookInfos.add(createBookInfo(key, dbBookInfo));
            }
        }
        return bookInfos;
    }

    /**
     * Logs pairs of records that look like the same work stored under differently prefixed keys.
     * Each entry is compared only with the entries after it in the map's iteration order, so each
     * pair is checked once.
     */
    private void logDuplicates(HashMap<String, FirebaseBookInfo> bookInfos)
    {
        for(final Map.Entry<String, FirebaseBookInfo> entry : bookInfos.entrySet()) {
            final String key1 = entry.getKey();
            final FirebaseBookInfo bookInfo1 = entry.getValue();
            boolean next = false;
            for(final Map.Entry<String, FirebaseBookInfo> entry2 : bookInfos.entrySet()) {
                // пропускаем все элементы до текущего включительно
                if (!next) {
                    // The inner loop skips entries until it passes the outer entry's key; the flag
                    // then stays set for the rest of that pass.
                    if (entry2.getKey().equals(key1))
                        next = true;
                    continue;
                }
                // The keys' first characters must differ, as in "books12" against "fan12" or
                // "2books5". Titles match when one contains the other ignoring case, and authors
                // must be equal ignoring case.
                final FirebaseBookInfo bookInfo2 = entry2.getValue();
                // если книга в разной базе, у них одинаковый author и один title содержит другой, то дублирование
                if (!key1.substring(0, 1).equals(entry2.getKey().substring(0, 1)) &&
                        (bookInfo1.title.toLowerCase().contains(bookInfo2.title.toLowerCase()) ||
                            bookInfo2.title.toLowerCase().contains(bookInfo1.title.toLowerCase())) &&
                        bookInfo1.author.toLowerCase().equals(bookInfo2.author.toLowerCase())) {
                    // Only the first key's title and author are logged, under the tag "Double".
                    Log.d("Double", key1 + " = " + entry2.getKey());
                    Log.d("Double", "  " + bookInfo1.title);
                    Log.d("Double", "  " + bookInfo1.author);
                }
            }
        }
    }

    //endregion

}
