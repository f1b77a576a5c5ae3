package com.torbetia.alexandrov.library.data;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

import com.torbetia.alexandrov.library.LibraryApplication;

/**
 * Data download service
 */
public class DataService extends Service implements DataEngine.IDataService {

    /**
     * Default constructor
     */
    public DataService() {
    }

    /**
     * On create callback handler
     */
    @Override
    public void onCreate() {
        super.onCreate();

        m_engine = LibraryApplication.getInstance().getDataEngine(this);
    }

    /**
     * Binder getter
     *
     * @param intent intent
     * @return IBinder handler
     */
    @Override
    public IBinder onBind(Intent intent) {
        throw new UnsupportedOperationException("Not yet implemented");
    }

    /**
     * Destroy handler
     */
    @Override
    public void onDestroy() {
        m_engine.destroy();

        super.onDestroy();
    }

    /**
     * On start callback handler
     *
     * @param intent  start intent
     * @param flags   flags
     * @param startId start id
     * @return START_NOT_STICKY
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        DataTaskData dataTaskData = null;
        if (intent != null)
            dataTaskData = intent.getParcelableExtra(INTENT_TASK_DATA);

        m_engine.startDataTask(dataTaskData, startId);

        // A killed service is not restarted, so queued tasks are lost until the next request.
        return START_NOT_STICKY;
    }

    /**
     * Stop service
     *
     * @param serviceId dependent service id
     */
    @Override
    public void stop(Object serviceId) {
        // Stopping with the latest start id means a newer start request keeps the service alive.
        stopSelf((int) serviceId);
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
     * Request service execution
     *
     * @param context      context
     * @param dataTaskData task data, contains necessary data to proceed
     */
    public static void request(Context context, DataTaskData dataTaskData) {
        Intent startServiceIntent = new Intent(context, DataService.class);
        startServiceIntent.putExtra(INTENT_TASK_DATA, dataTaskData);
        context.startService(startServiceIntent);
    }

    /**
     * Task data intent parameter
     */
    private static final String INTENT_TASK_DATA = "task_data";

    /**
     * Data task service handler
     */
    private DataEngine m_engine;
}
