package com.torbetia.alexandrov.testing;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.torbetia.alexandrov.library.data.DataEngine;
import com.torbetia.alexandrov.library.data.DataService;
import com.torbetia.alexandrov.library.data.DataTaskData;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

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
     * DownloadAppInfo): takes the DataService start the app recorded, runs the service from that
     * intent as Android would, and idles the main looper until the service stops itself (every
     * queued task done), then destroys it. App info, the file db, books, fanfics, applications and
     * ads are then in the settings and the SQLite tables.
     *
     * @return true if the sync ended within SYNC_TIMEOUT_MS
     */
    public static boolean syncFromServer() {
        return runDataTask(new DataTaskData(DataTaskData.TaskType.DownloadAppInfo), SYNC_TIMEOUT_MS);
    }

    /**
     * Starts one data task the way the app does (DataEngine.startDataTask), runs DataService from
     * the intent the app recorded and idles the main looper until the service stops itself.
     *
     * @return true if the service stopped within timeoutMs
     */
    public static boolean runDataTask(DataTaskData dataTaskData, long timeoutMs) {
        Application application = RuntimeEnvironment.getApplication();
        DataEngine.startDataTask(dataTaskData);

        Intent intent = shadowOf(application).getNextStartedService();
        if (intent == null)
            throw new IllegalStateException("the app started no DataService");

        ServiceController<DataService> controller = Robolectric.buildService(DataService.class, intent)
                .create()
                .startCommand(0, 1);
        DataService service = controller.get();

        boolean stopped = idleMainLooperUntil(() -> shadowOf(service).isStoppedBySelf(), timeoutMs);
        if (stopped)
            controller.destroy();
        return stopped;
    }

    /**
     * Idles the main looper (from the test thread) until the condition holds, letting background
     * threads post to it in between.
     *
     * @return true if the condition held within timeoutMs
     */
    public static boolean idleMainLooperUntil(BooleanSupplier condition, long timeoutMs) {
        long deadline = System.currentTimeMillis() + timeoutMs;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean())
                return true;
            if (System.currentTimeMillis() > deadline)
                return false;
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return false;
            }
        }
    }
}
