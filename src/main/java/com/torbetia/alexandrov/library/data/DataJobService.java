package com.torbetia.alexandrov.library.data;

import android.app.job.JobInfo;
import android.app.job.JobParameters;
import android.app.job.JobScheduler;
import android.app.job.JobService;
import android.content.ComponentName;
import android.content.Context;
import android.os.PersistableBundle;

import com.torbetia.alexandrov.library.LibraryApplication;

/**
 * Data download job service
 */
public class DataJobService extends JobService implements DataEngine.IDataService {

    /**
     * On create callback handler
     */
    @Override
    public void onCreate() {
        super.onCreate();

        // The engine comes from the application, so the same instance may be shared with
        // DataService.
        m_engine = LibraryApplication.getInstance().getDataEngine(this);
    }

    /**
     * On destroy callback handler
     */
    @Override
    public void onDestroy() {
        m_engine.destroy();

        super.onDestroy();
    }

    /**
     * On start job callback handler
     *
     * @param params job parameters
     * @return true if maybe been used as background thread
     */
    @Override
    public boolean onStartJob(JobParameters params) {
        // The result is null for missing or unknown names, and the engine then only checks app
        // info.
        DataTaskData dataTaskData = DataTaskData.getPersistable(params.getExtras());

        // Returning true keeps the job running until the engine calls stop, which calls
        // jobFinished.
        return m_engine.startDataTask(dataTaskData, params);
    }

    /**
     * On stop job callback handler
     *
     * @param params job parameters
     * @return false
     */
    @Override
    public boolean onStopJob(JobParameters params) {
        // Returning false means an interrupted job is not rescheduled.
        return false;
    }

    /**
     * Stop job service
     *
     * @param serviceId dependent service id
     */
    @Override
    public void stop(Object serviceId) {
        // The id passed to startDataTask is the JobParameters, so this cast always holds for the
        // ids this service supplies.
        jobFinished((JobParameters) serviceId, false);
    }

    /**
     * Context getter
     *
     * @return context
     */
    @Override
    public Context getContext() {
        return this;
    }

    /**
     * Request job execution
     *
     * @param context      context
     * @param dataTaskData task data, contains necessary data to proceed
     */
    public static void request(Context context, DataTaskData dataTaskData) {
        // build task extras from download task data
        PersistableBundle bundle = new PersistableBundle();
        dataTaskData.putPersistable(bundle);

        // build download task job info
        ComponentName componentName = new ComponentName(context, DataJobService.class);
        // Every request uses the same job id, so a new request replaces a pending one that has not
        // run yet.
        JobInfo.Builder builder = new JobInfo.Builder(JOB_ID_DOWNLOAD, componentName);
        builder.setMinimumLatency(0);
        // The job must run within 1000 ms, whatever its other constraints are.
        builder.setOverrideDeadline(JOB_LATENCY);
        builder.setExtras(bundle);

        // add job to schedule queue
        JobScheduler jobScheduler = context.getSystemService(JobScheduler.class);
        jobScheduler.schedule(builder.build());
    }

    /**
     * Job id to run from JobScheduler
     */
    private static final int JOB_ID_DOWNLOAD = 0;

    /**
     * Job latency before run in milliseconds
     */
    private static final long JOB_LATENCY = 1000;

    /**
     * Debug tag
     */
    private static final String TAG = "DataJobService";

    /**
     * Parcelable task data parameter
     */
    private static final String PARAM_TASK_DATA = "task_data";

    /**
     * Data task job handler
     */
    private DataEngine m_engine;
}
