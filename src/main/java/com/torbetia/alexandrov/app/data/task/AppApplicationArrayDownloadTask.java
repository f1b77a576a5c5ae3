/*
 * Supplies the application list for the library's application download task from the file database
 * cached by AppDataEngine, and leaves the staleness check to the same engine. The private helper
 * turns each stored FirebaseApplication into a list entry with the inherited createApplication.
 */
package com.torbetia.alexandrov.app.data.task;

import com.torbetia.alexandrov.app.data.AppDataEngine;
import com.torbetia.alexandrov.app.model.data.FileDb;
import com.torbetia.alexandrov.library.data.DataTaskData;
import com.torbetia.alexandrov.library.data.task.ApplicationArrayDownloadTask;
import com.torbetia.alexandrov.library.model.data.ApplicationArray;
import com.torbetia.alexandrov.library.model.data.FirebaseApplication;

import java.util.Map;

public class AppApplicationArrayDownloadTask extends ApplicationArrayDownloadTask
{

    public AppApplicationArrayDownloadTask(AppDataEngine dataEngine, DataTaskData data)
    {
        super(dataEngine, data);
    }

    //region Переопределяемые методы класса ApplicationArrayDownloadTask

    /**
     * Метод проверяет, нужна ли загрузка списка приложений
     */
    @Override
    protected boolean isDownloadNecessary()
    {
        return AppDataEngine.isApplicationsDownloadNecessary();
    }

    /**
     * Метод загружает список приложений из локального файла, кешируемого движком
     */
    @Override
    protected ApplicationArray loadFromFile()
    {
        final FileDb fileDb = AppDataEngine.getFileDb();
        if (fileDb != null) {
            // A missing file database yields null rather than an empty array.
            return createFromFileDb(fileDb);
        } else {
            return null;
        }
    }

    //endregion

    //region Приватные методы

    private ApplicationArray createFromFileDb(final FileDb fileDb)
    {
        final ApplicationArray apps = new ApplicationArray();
        // A file without an apps section still gives an empty, non-null array; keys are dropped
        // and entries follow the map's iteration order.
        if (fileDb.apps != null) {
            for(final Map.Entry<String, FirebaseApplication> entry : fileDb.apps.entrySet())
                apps.add(createApplication(entry.getValue()));
        }
        return apps;
    }

    //endregion
}
