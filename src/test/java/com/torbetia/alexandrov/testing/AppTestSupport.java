package com.torbetia.alexandrov.testing;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;

import com.torbetia.alexandrov.app.content.SettingsManager;
import com.torbetia.alexandrov.library.LibraryApplication;
import com.torbetia.alexandrov.library.content.LibrarySettingsManager;
import com.torbetia.alexandrov.library.data.DataEngine;
import com.torbetia.alexandrov.library.data.DataService;
import com.torbetia.alexandrov.library.data.DataTaskData;
import com.torbetia.alexandrov.library.db.BookInfoDbHelper;
import com.torbetia.alexandrov.library.model.data.BookInfo;
import com.torbetia.alexandrov.library.model.data.BookInfoArray;
import com.torbetia.alexandrov.library.tasks.BooksDownloadTask;
import com.torbetia.alexandrov.library.utils.BookUtils;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowService;

import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

/**
 * Host helpers for tests that need what the app does at start: the data sync against the
 * stand-in server (stubs/server/Server.java, which must be running).
 */
public final class AppTestSupport {

    /** How long syncFromServer waits for the sync to end. */
    public static final long SYNC_TIMEOUT_MS = TimeUnit.SECONDS.toMillis(30);

    private AppTestSupport() {
    }

    /**
     * Runs the app's own data sync as the splash starts it (DataEngine.startDataTask with
     * DownloadAppInfo), then runStartedDataService: app info, the file db, books, fanfics,
     * applications and ads are then in the settings and the SQLite tables.
     *
     * @return true if the sync ended within SYNC_TIMEOUT_MS
     */
    public static boolean syncFromServer() {
        return runDataTask(new DataTaskData(DataTaskData.TaskType.DownloadAppInfo));
    }

    /**
     * Starts one data task the way the app does (DataEngine.startDataTask), then
     * runStartedDataService.
     *
     * @return true if the service stopped within SYNC_TIMEOUT_MS
     */
    public static boolean runDataTask(DataTaskData dataTaskData) {
        // Drops stale settings before the task starts, so it reads this test's preferences.
        forgetEarlierTests();
        DataEngine.startDataTask(dataTaskData);
        return runStartedDataService();
    }

    /**
     * Does what Android does with the DataService starts the app recorded (e.g. MainActivity's
     * three requests): creates the service, delivers each start intent in order, idles the main
     * looper until the service stops itself with the latest start id (every queued task done),
     * then destroys it.
     *
     * @return true if the service stopped within SYNC_TIMEOUT_MS; false also when no start was
     *         recorded
     */
    public static boolean runStartedDataService() {
        forgetEarlierTests();
        Application application = RuntimeEnvironment.getApplication();
        ServiceController<DataService> controller = null;
        // Start ids count up from 1 in delivery order, as Android numbers them.
        int startId = 0;
        Intent intent;
        // Taking an intent consumes it, so each recorded start runs once and a later call sees
        // only newer ones.
        while ((intent = shadowOf(application).getNextStartedService()) != null) {
            // Starts of other services are consumed but not run.
            if (intent.getComponent() == null || !DataService.class.getName().equals(intent.getComponent().getClassName()))
                continue;
            // One instance takes every start, as Android keeps a single running service and
            // delivers each start to it.
            if (controller == null)
                controller = Robolectric.buildService(DataService.class, intent).create();
            // Flags 0; the pre-increment makes the first id 1.
            controller.withIntent(intent).startCommand(0, ++startId);
        }
        if (controller == null)
            return false;

        ShadowService service = shadowOf(controller.get());
        // The lambda needs an effectively final copy of the count.
        final int lastStartId = startId;
        boolean stopped = idleMainLooperUntil(
                () -> service.isStoppedBySelf() && service.getStopSelfId() == lastStartId, SYNC_TIMEOUT_MS);
        if (stopped) {
            // Destroyed only when it stopped; after a timeout the service is left as it is.
            controller.destroy();
            // the events the last tasks sent, to subscribers on the main thread
            shadowOf(Looper.getMainLooper()).idle();
        }
        return stopped;
    }

    /**
     * Each test is a new process to the app, but static fields outlive it within Robolectric's
     * sandbox: drops the settings singleton (app SettingsManager) when it still holds an earlier
     * test's preferences, so the app reads this test's settings (no app_info, file_db or
     * db_version_* from before). Called by the methods above; call it first in a test that uses
     * the settings before them.
     */
    public static void forgetEarlierTests() {
        Application application = RuntimeEnvironment.getApplication();
        LibrarySettingsManager settings = LibraryApplication.getInstance().getSettingsManager();
        // The same object means the singleton was made over this test's application and can stay.
        if (settings.getSharedPreferences() == PreferenceManager.getDefaultSharedPreferences(application))
            return;
        AppState.clearStatic(SettingsManager.class, "m_instance");
    }

    /**
     * Idles the main looper (from the test thread) until the condition holds, letting background
     * threads post to it in between.
     *
     * @return true if the condition held within timeoutMs
     */
    public static boolean idleMainLooperUntil(BooleanSupplier condition, long timeoutMs) {
        // The deadline is in real time, not the looper's clock.
        long deadline = System.currentTimeMillis() + timeoutMs;
        while (true) {
            // Idles before checking, so the condition always sees the main-thread work already
            // posted.
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean())
                return true;
            // Checked after the condition, so a last pass still runs at the deadline.
            if (System.currentTimeMillis() > deadline)
                return false;
            try {
                // 10 ms of real time lets background threads run and post to the main looper.
                Thread.sleep(10);
            } catch (InterruptedException e) {
                // The interrupt flag is restored for the caller, and the wait counts as failed.
                Thread.currentThread().interrupt();
                return false;
            }
        }
    }

    /**
     * Downloads the server's book with the title by the app's BooksDownloadTask, as the preview's
     * download does, and returns its row once the file is there.
     */
    public static BookInfo downloadBook(String title) {
        BookInfo book = null;
        // When several rows share the title, the last one is taken.
        for (BookInfo b : new BookInfoDbHelper().getAllBooks())
            if (b.title.equals(title))
                book = b;
        BookInfoArray books = new BookInfoArray();
        books.add(book);
        new BooksDownloadTask(null).execute(books);
        final BookInfo wanted = book;
        assertTrue(Screens.passTimeUntil(
                () -> BookUtils.isBookDownloaded(new BookInfoDbHelper().get(wanted)), 10000));
        return new BookInfoDbHelper().get(book);
    }
}
