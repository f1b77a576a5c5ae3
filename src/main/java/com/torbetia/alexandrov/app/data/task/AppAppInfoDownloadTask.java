/*
 * Binds the library's app-info download task to the app's data engine, passing the engine, task
 * data and URL straight to the base constructor.
 */
package com.torbetia.alexandrov.app.data.task;

import com.torbetia.alexandrov.app.data.AppDataEngine;
import com.torbetia.alexandrov.library.data.DataTaskData;
import com.torbetia.alexandrov.library.data.task.AppInfoDownloadTask;

public class AppAppInfoDownloadTask extends AppInfoDownloadTask
{
    public AppAppInfoDownloadTask(AppDataEngine dataEngine, DataTaskData data, String url)
    {
        super(dataEngine, data, url);
    }
}
