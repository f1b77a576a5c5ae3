/*
 * Downloads the file database over HTTP when settings show it missing or stale, stores the file
 * name in settings, and then opens it through AppDataEngine to confirm it is usable. On success it
 * seeds the stored app info with the book and fanfic versions from the file when none is stored,
 * and later version checks read those values. The outcome is recorded on the shared task data as
 * Success, Fail or Unnecessary and returned wrapped in an Event.
 */
package com.torbetia.alexandrov.app.data.task;

import com.torbetia.alexandrov.app.AppApplication;
import com.torbetia.alexandrov.app.content.SettingsManager;
import com.torbetia.alexandrov.app.data.AppDataEngine;
import com.torbetia.alexandrov.app.model.data.FileDb;
import com.torbetia.alexandrov.library.data.DataTaskData;
import com.torbetia.alexandrov.library.data.task.FileDbDownloadTask;
import com.torbetia.alexandrov.library.events.Event;
import com.torbetia.alexandrov.library.model.data.AppInfo;

import java.io.File;

public class AppFileDbDownloadTask extends FileDbDownloadTask
{

    public AppFileDbDownloadTask(AppDataEngine dataEngine, DataTaskData data)
    {
        super(dataEngine, data);
    }

    //region Переопределяемые методы класс FileDbDownloadTask

    @Override
    protected Event doInBackground(Void... params)
    {
        if (isDownloadNecessary()) {
            final AppApplication app = (AppApplication) AppApplication.getInstance();
            final SettingsManager settings = (SettingsManager) app.getSettingsManager();

            // загрузка файла
            final File fileDb = downloadFileFromHttp();
            isCancelled();
            // Only the file name is stored, and a failed download leaves any earlier name
            // untouched.
            if (fileDb != null) {
                settings.set("file_db", fileDb.getName());
            }

            // попытка открыть файл
            FileDb file = null;
            // After cancellation the file is not opened, so the result falls through to Fail.
            if (!isCancelled()) {
                file = AppDataEngine.getFileDb();
            }
            if (file != null) {
                final AppInfo appInfo = settings.getObject("app_info", AppInfo.class);
                // Existing app info is not overwritten; versions are copied from the file only
                // when none is stored yet.
                if (appInfo == null) {
                    final AppInfo newAppInfo = new AppInfo();
                    newAppInfo.dbVersion.books = file.booksVersion;
                    newAppInfo.dbVersion.fanfics = file.fanficsVersion;
                    settings.setObject("app_info", newAppInfo);
                }
                m_data.setTaskResult(DataTaskData.TaskResult.Success);
            } else {
                m_data.setTaskResult(DataTaskData.TaskResult.Fail);
            }
        } else {
            m_data.setTaskResult(DataTaskData.TaskResult.Unnecessary);
        }

        return new Event(m_data);
    }

    @Override
    protected boolean isDownloadNecessary()
    {
        // загрузка файла нужна, если имя файла еще не сохранено,
        // или если устарела хоть одна из секций базы

        final SettingsManager settings = (SettingsManager) AppApplication.getInstance().getSettingsManager();
        final String fileName = settings.get("file_db");
        // With no saved name a download is required, even before any app info exists.
        if (fileName == null)
            return true;

        final AppInfo appInfo = settings.getObject("app_info", AppInfo.class);
        if (appInfo != null) {
            // обновляем базу, если хоть один из подпунктов базы обновляется
            return AppDataEngine.isApplicationsDownloadNecessary() ||
                    AppDataEngine.isAdsDownloadNecessary() ||
                    AppDataEngine.isBookInfosDownloadNecessary(false) ||
                    AppDataEngine.isBookInfosDownloadNecessary(true);
        } else {
            // A saved file name without stored app info counts as current, so no download happens.
            return false;
        }
    }

    //endregion
}
