/*
 * Copies app data between the app and a shared directory on a background thread. In share mode it
 * writes the settings, the database and the files of downloaded books into that directory;
 * otherwise it restores each file found there. onPreExecute takes a wake lock, gathers the files
 * and counts the steps, doInBackground picks saveData or loadData, and onPostExecute releases the
 * lock and reports the result. A null or empty result string means success, and any other value is
 * a message naming the failing file.
 */
package com.torbetia.alexandrov.library.tasks;

import android.content.Context;
import android.os.AsyncTask;
import android.os.PowerManager;
import android.text.TextUtils;

import com.torbetia.alexandrov.library.LibraryApplication;
import com.torbetia.alexandrov.library.R;
import com.torbetia.alexandrov.library.content.LibrarySettingsManager;
import com.torbetia.alexandrov.library.db.BookInfoDbHelper;
import com.torbetia.alexandrov.library.db.DbHelper;
import com.torbetia.alexandrov.library.manager.FileManager;
import com.torbetia.alexandrov.library.model.data.BookInfo;
import com.torbetia.alexandrov.library.utils.AppDataUtils;
import com.torbetia.alexandrov.library.utils.BookUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.List;

public class AppDataCopyTask extends AsyncTask<Void, Integer, String> {

    private static final String SAVE_FILE_NAME_SETTINGS = "settings.sav";
    private static final String SAVE_FILE_NAME_DB = "db.sav";

    /**
     * Filled only in share mode by onPreExecute on the main thread, then read by saveData on the
     * background thread.
     */
    private List<String> m_files = new ArrayList<>();
    private FileManager m_fileManager;
    private String m_shareDir;
    private boolean m_share;
    private PowerManager.WakeLock m_wakeLock;
    private IAppDataCopyListener m_listener;

    public interface IAppDataCopyListener extends AppDataUtils.ISharedPreferencesLoadListener {
        void onAppDataCopyBegin(int oper);
        void onAppDataCopied(int oper);
        void onAppDataCopyEnd(String error);
    }

    public AppDataCopyTask(String fileDir, boolean share, IAppDataCopyListener listener) {
        m_shareDir = fileDir;
        m_share = share;
        m_listener = listener;
    }

    @Override
    public void onPreExecute() {
        super.onPreExecute();

        m_fileManager = FileManager.getInstance();

        // The partial wake lock keeps the CPU running during a long copy; it is held until
        // onPostExecute releases it.
        PowerManager pm = (PowerManager) LibraryApplication.getInstance().getSystemService(Context.POWER_SERVICE);
        m_wakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, getClass().getName());
        m_wakeLock.acquire();

        int count = 0;
        if (m_share) {
            // files
            BookInfoDbHelper bookInfoDbHelper = new BookInfoDbHelper();
            for (BookInfo bookInfo : bookInfoDbHelper.getAll()) {
                if (BookUtils.isBookDownloaded(bookInfo)) {
                    // The cover is optional, but the text file of every downloaded book is always
                    // queued.
                    if (bookInfo.fileCover != null) {
                        m_files.add(bookInfo.fileCover);
                    }
                    m_files.add(bookInfo.fileText);
                }
            }
            String wallpaperFile = (String) LibraryApplication.getInstance().getSettingsManager().get("wallpaper_file");
            if (wallpaperFile != null) {
                m_files.add(wallpaperFile);
            }
            // The extra 2 covers the settings file and the database file, e.g. 3 book files plus a
            // wallpaper give 4 + 2 = 6, matching saveData's progress values 1, 2, then 3 to 6.
            count = m_files.size() + 2;
        } else {
            File shareDirFile = m_fileManager.getSharedFile(m_shareDir);
            if (shareDirFile.exists() && shareDirFile.isDirectory()) {
                // When restoring, each entry in the directory is one step, matching the single
                // progress tick that loadData publishes per file.
                count = shareDirFile.listFiles().length;
            }
        }

        m_listener.onAppDataCopyBegin(count);
    }

    @Override
    protected String doInBackground(Void... voids) {
        File shareDirFile = m_fileManager.getSharedFile(m_shareDir);
        if (m_share) {
            return saveData(shareDirFile);
        } else {
            return loadData(shareDirFile);
        }
    }

    @Override
    protected void onProgressUpdate(Integer... values) {
        m_listener.onAppDataCopied(values[0]);
    }

    @Override
    protected void onPostExecute(String result) {
        super.onPostExecute(result);

        m_wakeLock.release();

        m_listener.onAppDataCopyEnd(result);
    }

    protected String saveData(File shareDirFile) {
        // An existing directory is emptied first so that files from an earlier save are not mixed
        // into this one.
        if (shareDirFile.exists()) {
            m_fileManager.cleanDirectory(shareDirFile);
        } else {
            shareDirFile.mkdir();
        }

        LibraryApplication app = LibraryApplication.getInstance();
        String res = "";
        // Checked again because mkdir can fail, in which case nothing is written and the error
        // names the directory.
        if (shareDirFile.exists()) {
            File saveFileSettings = new File(shareDirFile.getPath(), SAVE_FILE_NAME_SETTINGS);
            res = AppDataUtils.saveSharedPreferencesToFile(saveFileSettings, app.getSettingsManager().getSharedPreferences());
            if (res == null || res.isEmpty()) {
                publishProgress(1);
            } else {
                res = app.getString(R.string.error_save_share_settings, saveFileSettings.getAbsolutePath(), res);
            }

            // Each stage runs only if every earlier stage returned a null or empty result.
            if (res == null || res.isEmpty()) {
                File saveFileDb = new File(shareDirFile.getPath(), SAVE_FILE_NAME_DB);
                DbHelper dbHelper = app.getDbHelper();
                res = AppDataUtils.saveDatabaseToFile(saveFileDb, app, dbHelper.getDbFileName());
                if (res == null || res.isEmpty()) {
                    // The database helper is closed on both the success and the failure path once
                    // the database file copy is done.
                    dbHelper.close();
                    publishProgress(2);

                    // book files
                    int progress = 2;
                    // The loop stops at the first book file that fails; the later files are not
                    // copied.
                    for (String bookFile : m_files) {
                        try {
                            res = m_fileManager.copyShareFile(shareDirFile, bookFile, m_share);
                            if (res == null || res.isEmpty()) {
                                publishProgress(++progress);
                            } else {
                                res = app.getString(R.string.error_save_share_book_file, shareDirFile.getAbsolutePath() + File.separator + bookFile, res);
                                break;
                            }
                        } catch (FileNotFoundException e) {
                            res = app.getString(R.string.error_save_share_book_file, shareDirFile.getAbsolutePath() + File.separator + bookFile, e.getMessage());
                            break;
                        }
                    }
                } else {
                    res = app.getString(R.string.error_save_share_db, saveFileDb.getAbsolutePath(), res);
                    dbHelper.close();
                }
            }
            // Any failure deletes the whole share directory, so no partial save is left behind.
            if (res != null && !res.isEmpty()) {
                m_fileManager.deleteDirectory(shareDirFile);
            }
        } else {
            res = app.getString(R.string.error_create_directory, shareDirFile.getAbsolutePath());
        }

        return res;
    }

    /**
     * If the directory does not exist, nothing is restored and the empty result reports success.
     */
    protected String loadData(File shareDirFile) {
        LibraryApplication app = LibraryApplication.getInstance();
        String res = "";
        if (shareDirFile.exists()) {
            int progress = 0;
            // Files are recognized by name: the settings file and the database file have fixed
            // names, and every other file is treated as a book file; listFiles gives no guaranteed
            // order.
            for (File file : shareDirFile.listFiles()) {
                if (file.getName().equals(SAVE_FILE_NAME_SETTINGS)) {
                    LibrarySettingsManager settings = app.getSettingsManager();
                    res = AppDataUtils.loadSharedPreferencesFromFile(settings.getSharedPreferences(), file, m_listener);
                    if (!TextUtils.isEmpty(res)) {
                        res = app.getString(R.string.error_load_share_settings, file.getAbsolutePath(), res);
                        break;
                    }
                    // Reloads the settings manager's in-memory state from the preferences that
                    // were just overwritten.
                    settings.refresh(app);
                } else if (file.getName().equals(SAVE_FILE_NAME_DB)) {
                    DbHelper dbHelper = app.getDbHelper();
                    res = AppDataUtils.loadDatabaseFromFile(file, app, dbHelper.getDbFileName());
                    if (res == null || res.isEmpty()) {
                        dbHelper.close();
                    } else {
                        res = app.getString(R.string.error_load_share_db, file.getAbsolutePath(), res);
                        dbHelper.close();
                        break;
                    }
                } else {
                    String fileName = file.getName();
                    try {
                        res = m_fileManager.copyShareFile(shareDirFile, fileName, m_share);
                        if (res != null && !res.isEmpty()) {
                            res = app.getString(R.string.error_load_share_book_file, shareDirFile.getAbsolutePath() + File.separator + fileName, res);
                            break;
                        }
                    } catch (FileNotFoundException e) {
                        res = app.getString(R.string.error_load_share_book_file, shareDirFile.getAbsolutePath() + File.separator + fileName, e.getMessage());
                        break;
                    }
                }
                // Ticks once per processed file, so a full run reaches the count reported in
                // onPreExecute.
                publishProgress(++progress);
            }
            // The share directory is removed only after every file is restored; on failure it
            // stays in place.
            if (res == null || res.isEmpty()) {
                m_fileManager.deleteDirectory(shareDirFile);
            }
        }
        return res;
    }
}
