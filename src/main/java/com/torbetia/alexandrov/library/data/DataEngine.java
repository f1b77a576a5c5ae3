package com.torbetia.alexandrov.library.data;

import android.content.Context;
import android.net.NetworkInfo;
import android.os.Build;
import android.util.Log;

import com.torbetia.alexandrov.library.LibraryApplication;
import com.torbetia.alexandrov.library.content.LibrarySettingsManager;
import com.torbetia.alexandrov.library.data.task.DbObjectArrayDownloadTask;
import com.torbetia.alexandrov.library.manager.NetworkManager;
import com.torbetia.alexandrov.library.model.data.AppInfo;

import java.util.ArrayList;
import java.util.Collections;

/**
 * Handles all data tasks
 */
public abstract class DataEngine implements NetworkManager.INetworkListener {

    /**
     * Parcel or bundle parameter name
     */
    public static final String INTENT_DATA_TASK_DATA = "data_task_data";

    /**
     * Data service interface
     */
    public interface IDataService {

        /**
         * Stop service
         *
         * @param serviceId dependent service id
         */
        void stop(Object serviceId);

        /**
         * Context getter
         *
         * @return context
         */
        Context getContext();
    }

    /**
     * Default constructor
     *
     * @param service data service
     */
    protected DataEngine(IDataService service) {
        m_service = service;
    }

    /**
     * Start data task
     *
     * @param dataTaskData task data, may be null
     * @param serviceId    dependent service id
     * @return true if task started successfully
     */
    boolean startDataTask(DataTaskData dataTaskData, Object serviceId) {
        // app info has to be downloaded first
        if (dataTaskData == null || dataTaskData.getTaskType() != DataTaskData.TaskType.PreDownloadAppInfo) {
            // Skipped when the request itself is the pre-download, so that request never queues a
            // second app info download ahead of itself.
            if (isAppInfoDownloadNecessary())
                queueTask(createTask(new DataTaskData(DataTaskData.TaskType.DownloadAppInfo)));
        }

        // run necessary download task
        if (dataTaskData != null)
            queueTask(createTask(dataTaskData));

        startTasks(NetworkManager.getInstance().isNetworkConnected(m_service.getContext()));
        // The id is overwritten on every start, so checkStop always stops with the id of the
        // latest start request.
        m_serviceId = serviceId;

        // If nothing was queued (null request and app info already present), this stops the
        // service straight away.
        checkStop();

        return true;
    }

    /**
     * Destroy data engine
     */
    void destroy() {
        for (DataTask task : m_tasks) {
            if (task.getTaskState() == DataTask.TaskState.Started)
                task.cancel(false);
        }
        m_tasks.clear();

        stopWaitNetwork();
    }

    /**
     * Deferred download completed
     *
     * @param dataTaskData data task handler
     */
    void downloadCompleted(DataTaskData dataTaskData) {
        // Runs first so the task that just completed no longer counts in the blocking checks or
        // the empty-queue test below.
        removeCompletedTasks();

        switch (dataTaskData.getTaskResult()) {
            case Success:
                switch (dataTaskData.getTaskType()) {
                    case DownloadAppInfo:
                        if (isDownloadFileDbAllowed()) {
                            queueTask(createTask(new DataTaskData(DataTaskData.TaskType.DownloadFileDb)));
                            // With a file db, the content downloads wait until DownloadFileDb
                            // reports back, which reaches the case below.
                            break;
                        }
                        // fall through: no file db, download the rest directly
                    case DownloadFileDb:
                        queueTask(createTask(new DataTaskData(DataTaskData.TaskType.DownloadApplications)));
                        queueTask(createTask(new DataTaskData(DataTaskData.TaskType.DownloadAds)));
                        queueTask(createTask(new DataTaskData(DataTaskData.TaskType.DownloadBooks)));
                        queueTask(createTask(new DataTaskData(DataTaskData.TaskType.DownloadFanfics)));
                        break;
                    default:
                }
                break;
            // Same chaining as Success, so an already current app info still moves on to the file
            // db or content downloads.
            case Unnecessary:
                switch (dataTaskData.getTaskType()) {
                    case DownloadAppInfo:
                        if (isDownloadFileDbAllowed())
                            queueTask(createTask(new DataTaskData(DataTaskData.TaskType.DownloadFileDb)));
                        else {
                            queueTask(createTask(new DataTaskData(DataTaskData.TaskType.DownloadApplications)));
                            queueTask(createTask(new DataTaskData(DataTaskData.TaskType.DownloadAds)));
                            queueTask(createTask(new DataTaskData(DataTaskData.TaskType.DownloadBooks)));
                            queueTask(createTask(new DataTaskData(DataTaskData.TaskType.DownloadFanfics)));
                        }
                        break;
                    default:
                }
                break;
            case Fail:
                // A failure while online is dropped; only an offline failure is requeued and
                // retried once the network returns.
                if (!NetworkManager.getInstance().isNetworkConnected(m_service.getContext())) {
                    queueTask(createTask(dataTaskData));

                    startWaitNetwork();
                }
                break;
            default:
        }

        // The network state is read again here because it may have changed while the task ran.
        startTasks(NetworkManager.getInstance().isNetworkConnected(m_service.getContext()));

        checkStop();
    }

    /**
     * Network state changed
     *
     * @param state detailed state
     */
    @Override
    public synchronized void onNetworkStateChanged(NetworkInfo.DetailedState state) {
        // Events arriving while no wait is pending are ignored; the listener is unregistered
        // before tasks start, so it is never registered twice.
        if (m_waitNetwork && state == NetworkInfo.DetailedState.CONNECTED) {
            stopWaitNetwork();
            startTasks(true);
        }
    }

    /**
     * Start wait for network connection
     */
    private synchronized void startWaitNetwork() {
        if (!m_waitNetwork) {
            m_waitNetwork = true;
            NetworkManager.getInstance().startListen(m_service.getContext(), this);
        }
    }

    /**
     * Stop wait for network connection
     */
    private synchronized void stopWaitNetwork() {
        if (m_waitNetwork) {
            NetworkManager.getInstance().stopListen(m_service.getContext(), this);
            m_waitNetwork = false;
        }
    }

    /**
     * Check if service can be stopped
     */
    private synchronized void checkStop() {
        // The service is stopped only once the queue is empty, so every queued task has to
        // complete and be removed first.
        if (m_tasks.size() == 0)
            m_service.stop(m_serviceId);
    }

    /**
     * Add task to queue
     *
     * @param dataTask task to add
     */
    private synchronized void queueTask(DataTask dataTask) {
        // DataTask equality compares the task type only, so a second task of a type already queued
        // is dropped, whatever its state or result.
        if (dataTask != null && !m_tasks.contains(dataTask)) {
            m_tasks.add(dataTask);

            // Sorting keeps the queue in TaskType declaration order, and the blocking checks in
            // startTasks depend on that order.
            Collections.sort(m_tasks);
        }
    }

    /**
     * Remove completed tasks from queue
     */
    private synchronized void removeCompletedTasks() {
        for (int i = 0; i < m_tasks.size(); ++i) {
            DataTask task = m_tasks.get(i);
            if (task.getTaskState() == DataTask.TaskState.Completed) {
                Log.d("DataEngine", "Remove completed task: " + task.getLog());
                // The index is stepped back after removal so the element shifted into this slot is
                // not skipped.
                m_tasks.remove(i);
                //noinspection AssignmentToForLoopParameter
                --i;
            }
        }
    }

    /**
     * Start all tasks
     *
     * @param isNetworkConnected network state
     */
    private void startTasks(boolean isNetworkConnected) {
        // start all created tasks that are not blocked by preceding tasks
        for (int i = 0; i < m_tasks.size(); ++i) {
            DataTask curTask = m_tasks.get(i);
            if (curTask.getTaskState() == DataTask.TaskState.Created) {
                // the task can run only if no preceding task blocks it
                DataTask task = curTask;
                // Only tasks earlier in the sorted queue are checked, so a task can be held back
                // only by types declared before it.
                for (int j = i - 1; j >= 0; --j) {
                    if (task.isBlockingTask(m_tasks.get(j))) {
                        task = null;
                        break;
                    }
                }

                // run allowed task
                if (task != null) {
                    // A network task found offline stays Created and is started by the next
                    // startTasks call after the network comes back.
                    if (task.isNetworkRequired()) {
                        // start network dependent task on network available
                        if (!isNetworkConnected)
                            startWaitNetwork();
                        else {
                            Log.d("DataEngine", "Start task parallel: " + task.getLog());
                            task.startParallel();
                        }
                    } else {
                        Log.d("DataEngine", "Start task serial: " + task.getLog());
                        // Tasks without network needs share AsyncTask's serial executor, so they
                        // run one after another.
                        task.startSerial();
                    }
                }
            }
        }

        Collections.sort(m_tasks);
    }

    /**
     * Context getter
     *
     * @return context
     */
    public Context getContext() {
        return m_service.getContext();
    }

    /**
     * Check if necessary to download application information
     *
     * @return true if download app info is necessary
     */
    public static boolean isAppInfoDownloadNecessary() {
        LibrarySettingsManager settingsManager = LibraryApplication.getInstance().getSettingsManager();

        AppInfo appInfo = settingsManager.getObject("app_info", AppInfo.class);

        // Only the presence of stored app info counts; its content is never checked here.
        return appInfo == null;
    }

    /**
     * Check if necessary to download books and apps advertisements
     *
     * @return true if download ads is necessary
     */
    public static boolean isAdsDownloadNecessary() {
        LibrarySettingsManager settingsManager = LibraryApplication.getInstance().getSettingsManager();

        int downloadedDbVersion = settingsManager.get("db_version_ads", -1);
        AppInfo appInfo = settingsManager.getObject("app_info", AppInfo.class);

        // A missing stored version defaults to -1, so any version of 0 or more on the server
        // triggers a download. The ads use the moreApps version, just like the applications.
        return appInfo != null && (downloadedDbVersion < appInfo.dbVersion.moreApps);
    }

    /**
     * Check if necessary to download applications ads
     *
     * @return true if download applications is necessary
     */
    public static boolean isApplicationsDownloadNecessary() {
        LibrarySettingsManager settingsManager = LibraryApplication.getInstance().getSettingsManager();

        int downloadedDbVersion = settingsManager.get("db_version_apps", -1);
        AppInfo appInfo = settingsManager.getObject("app_info", AppInfo.class);

        return appInfo != null && (downloadedDbVersion < appInfo.dbVersion.moreApps);
    }

    /**
     * Check if necessary to download books / fanfics information
     *
     * @param isFanfics true - check online fanfics list; false - check online books list
     * @return true if download books / fanfics information is necessary
     */
    public static boolean isBookInfosDownloadNecessary(boolean isFanfics) {
        LibrarySettingsManager settingsManager = LibraryApplication.getInstance().getSettingsManager();

        AppInfo appInfo = settingsManager.getObject("app_info", AppInfo.class);

        if (isFanfics) {
            int downloadedDbVersion = settingsManager.get("db_version_fanfics", -1);

            // Returns false while no app info is stored, so content downloads wait for
            // DownloadAppInfo.
            return appInfo != null && (downloadedDbVersion < appInfo.dbVersion.fanfics);
        } else {
            int downloadedDbVersion = settingsManager.get("db_version_books", -1);

            return appInfo != null && (downloadedDbVersion < appInfo.dbVersion.books);
        }
    }

    /**
     * Check if start download db file is necessary
     *
     * @return true if download db is necessary
     */
    protected abstract boolean isDownloadFileDbAllowed();

    /**
     * Check if download books or fanfics without downloaded file db is allowed
     *
     * @param contentType content type
     * @return true if filedb download is not necessary
     */
    public abstract boolean isDownloadFirebaseDbAllowed(DbObjectArrayDownloadTask.ContentType contentType);

    /**
     * Create data task from type
     *
     * @param dataTaskData data task handler
     * @return new task handler or null if can't be created
     */
    protected abstract DataTask createTask(DataTaskData dataTaskData);

    /**
     * Start data task safely
     *
     * @param dataTaskData data task handler
     */
    public static void startDataTask(DataTaskData dataTaskData) {
        LibraryApplication libraryApplication = LibraryApplication.getInstance();
        try {
            // Starting a plain service can throw IllegalStateException when the app is not allowed
            // to start one; the job scheduler is then used on M and newer, and below M the request
            // is dropped.
            DataService.request(libraryApplication, dataTaskData);
        } catch (IllegalStateException e) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
                DataJobService.request(libraryApplication, dataTaskData);
        }
    }

    /**
     * Waiting for network connection flag
     */
    protected boolean m_waitNetwork = false;

    /**
     * Dependent service id
     */
    protected Object m_serviceId = null;

    /**
     * Service reference
     */
    private IDataService m_service;

    /**
     * Tasks queue
     */
    protected ArrayList<DataTask> m_tasks = new ArrayList<>(10);
}
