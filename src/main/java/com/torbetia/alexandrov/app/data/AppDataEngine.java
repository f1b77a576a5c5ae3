/*
 * Application-specific data engine that maps each data task type to a concrete download task,
 * allows file-DB downloads and refuses Firebase-DB downloads. The app-info tasks receive a string
 * read from Firebase Remote Config. getFileDb loads a FileDb from a JSON file whose name is kept
 * in settings under "file_db", and returns null when the setting is absent or the file does not
 * exist.
 */
package com.torbetia.alexandrov.app.data;

import android.util.Log;

import com.google.android.gms.tasks.Task;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.torbetia.alexandrov.app.AppApplication;
import com.torbetia.alexandrov.app.R;
import com.torbetia.alexandrov.app.content.SettingsManager;
import com.torbetia.alexandrov.app.data.task.AppAdArrayDownloadTask;
import com.torbetia.alexandrov.app.data.task.AppAppInfoDownloadTask;
import com.torbetia.alexandrov.app.data.task.AppApplicationArrayDownloadTask;
import com.torbetia.alexandrov.app.data.task.AppBookInfoArrayDownloadTask;
import com.torbetia.alexandrov.app.data.task.AppFileDbDownloadTask;
import com.torbetia.alexandrov.app.model.data.FileDb;
import com.torbetia.alexandrov.library.data.DataEngine;
import com.torbetia.alexandrov.library.data.DataTask;
import com.torbetia.alexandrov.library.data.DataTaskData;
import com.torbetia.alexandrov.library.data.task.DbObjectArrayDownloadTask;
import com.torbetia.alexandrov.library.manager.FileManager;
import com.torbetia.alexandrov.library.utils.SingletonGson;

import java.io.File;
import java.io.FileReader;
import java.io.IOException;

public class AppDataEngine extends DataEngine {

    public AppDataEngine(IDataService dataService) {
        super(dataService);
    }

    @Override
    public boolean isDownloadFirebaseDbAllowed(DbObjectArrayDownloadTask.ContentType contentType) {
        // Firebase DB download is disabled for every content type
        return false;
    }

    @Override
    protected boolean isDownloadFileDbAllowed() {
        return true;
    }

    @Override
    protected DataTask createTask(DataTaskData dataTaskData) {
        // Task types without a case leave dataTask null, and that null is what the method returns.
        DataTask dataTask = null;

        switch (dataTaskData.getTaskType()) {
            // The pre-download and normal app-info tasks share one task class. Each creation reads
            // the remote config string again.
            case PreDownloadAppInfo:
            case DownloadAppInfo:
                dataTask = new AppAppInfoDownloadTask(this, dataTaskData, getUrlInfoFromFirebase());
                break;

            case DownloadFileDb:
                dataTask = new AppFileDbDownloadTask(this, dataTaskData);
                break;

            case DownloadApplications:
                dataTask = new AppApplicationArrayDownloadTask(this, dataTaskData);
                break;

            case DownloadAds:
                dataTask = new AppAdArrayDownloadTask(this, dataTaskData);
                break;

            // Books and fanfics use the same task class. The boolean argument is false for books
            // and true for fanfics.
            case DownloadBooks:
                dataTask = new AppBookInfoArrayDownloadTask(this, dataTaskData, false);
                break;

            case DownloadFanfics:
                dataTask = new AppBookInfoArrayDownloadTask(this, dataTaskData, true);
                break;
        }

        return dataTask;
    }

    private String getUrlInfoFromFirebase() {
        FirebaseRemoteConfig firebaseRemoteConfig = FirebaseRemoteConfig.getInstance();
        // Defaults come from the bundled remote_config_defaults XML and are used when no fetched
        // value is active.
        firebaseRemoteConfig.setDefaultsAsync(R.xml.remote_config_defaults);

        // The fetch interval is 3600 seconds, so fetches within an hour of the last one are served
        // from the cache.
        FirebaseRemoteConfigSettings firebaseRemoteConfigSettings = new FirebaseRemoteConfigSettings.Builder()
                .setMinimumFetchIntervalInSeconds(3600)
                .build();
        firebaseRemoteConfig.setConfigSettingsAsync(firebaseRemoteConfigSettings);

        // The fetch runs asynchronously, and its listener only logs success or the exception
        // message.
        firebaseRemoteConfig.fetchAndActivate()
            .addOnCompleteListener((Task<Boolean> task) -> {
                    if (task.isSuccessful())
                        Log.d(getClass().getName(), "Fetch And Activate Succeeded");
                    else
                        Log.d(getClass().getName(), "Fetch Failed: " + task.getException().getMessage());
            });

        // This is read right away, so it returns whatever value is active at this moment, not the
        // result of the fetch just started.
        return firebaseRemoteConfig.getString("ad_settings");
    }

    public static FileDb getFileDb() {
        // The setting holds a file name that FileManager resolves to a File. A missing setting or
        // a missing file both yield null.
        String fileDbName = (String) ((SettingsManager) AppApplication.getInstance().getSettingsManager()).get("file_db");
        if (fileDbName == null)
            return null;

        File file = FileManager.getInstance().getFile(fileDbName);
        if ((file == null) || !file.exists())
            return null;

        JsonElement jsonElement = null;
        JsonParser parser = new JsonParser();

        // On an IOException the stack trace is printed and jsonElement stays null before it is
        // handed to Gson.
        try {
            jsonElement = parser.parse(new FileReader(file));
        } catch (IOException e) {
            e.printStackTrace();
        }

        return SingletonGson.getInstance().fromJson(jsonElement, FileDb.class);
    }
}
