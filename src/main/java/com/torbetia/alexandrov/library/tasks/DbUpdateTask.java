/*
 * Runs a pending database upgrade on a background thread while holding a partial wake lock, and
 * reports its start and end to an optional listener. onPreExecute takes the wake lock,
 * doInBackground installs an upgrade callback on the shared database helper and then touches the
 * book table, and onPostExecute releases the lock and signals the end. When the helper reports an
 * upgrade, the callback lowers each stored content version by one and publishes progress, which
 * reaches the listener as a begin event. If no upgrade fires, the listener only sees the end
 * event.
 */
package com.torbetia.alexandrov.library.tasks;

import android.content.Context;
import android.os.AsyncTask;
import android.os.PowerManager;

import com.torbetia.alexandrov.library.LibraryApplication;
import com.torbetia.alexandrov.library.content.LibrarySettingsManager;
import com.torbetia.alexandrov.library.db.DbHelper;
import com.torbetia.alexandrov.library.model.data.BookInfo;

import java.sql.SQLException;

public class DbUpdateTask extends AsyncTask<Void, Void, Void> {

    /**
     * Acquired in onPreExecute and released in onPostExecute, so the device stays awake while the
     * upgrade runs in the background.
     */
    private PowerManager.WakeLock m_wakeLock;

    /**
     * May be null; both listener calls check it first.
     */
    private IDbUpdateListener m_listener;
    private int m_count;

    public DbUpdateTask(IDbUpdateListener l) {
        m_listener = l;
    }

    // ===========================================================
    // Methods from SuperClass/Interfaces
    // ===========================================================

    @Override
    public void onPreExecute() {
        super.onPreExecute();

        PowerManager pm = (PowerManager) LibraryApplication.getInstance().getSystemService(Context.POWER_SERVICE);
        m_wakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, getClass().getName());
        m_wakeLock.acquire();
    }

    @Override
    protected Void doInBackground(Void... params) {
        DbHelper helper = LibraryApplication.getInstance().getDbHelper();
        helper.setDbHelperListener(new DbHelper.IDbHelperListener() {
            @Override
            public void onUpgradeStart(int oldVersion, int newVersion) {
                LibrarySettingsManager sm = LibraryApplication.getInstance().getSettingsManager();

                sm.set("db_version_ads", ((int) sm.get("db_version_ads")) - 1);
                // Unlike the other three keys, the apps version is read with a default of 0, so
                // when it is unset it is stored as -1.
                sm.set("db_version_apps", ((int) sm.get("db_version_apps", 0)) - 1);
                sm.set("db_version_books", ((int) sm.get("db_version_books")) - 1);
                sm.set("db_version_fanfics", ((int) sm.get("db_version_fanfics")) - 1);

                // The upgrade callback runs on the background thread, so the begin event goes
                // through publishProgress to reach onProgressUpdate on the main thread.
                publishProgress();
            }

            @Override
            public void onUpgradeEnd() {
            }
        });

        // touching the table opens the database and triggers a pending upgrade
        try {
            helper.getDao(BookInfo.class).isTableExists();
        } catch (SQLException e) {
            e.printStackTrace();
        }

        return null;
    }

    @Override
    protected void onProgressUpdate(Void... values) {
        if (m_listener != null) {
            m_listener.onDbUpdateBegin();
        }
    }

    @Override
    protected void onPostExecute(Void aVoid) {
        super.onPostExecute(aVoid);

        m_wakeLock.release();

        if (m_listener != null) {
            m_listener.onDbUpdateEnd();
        }
    }

    // ===========================================================
    // Innerclasses and Interfaces
    // ===========================================================

    public interface IDbUpdateListener {

        public void onDbUpdateBegin();

        public void onDbUpdateEnd();
    }
}
