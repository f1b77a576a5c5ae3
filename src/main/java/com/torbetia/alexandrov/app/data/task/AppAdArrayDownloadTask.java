/*
 * Supplies the ad list for the library's ad download task from the file database cached by
 * AppDataEngine, and leaves the staleness check to the same engine. Both overrides are hooks of
 * AdArrayDownloadTask, and the private helper converts each stored record with the inherited
 * createAd.
 */
package com.torbetia.alexandrov.app.data.task;

import com.torbetia.alexandrov.app.data.AppDataEngine;
import com.torbetia.alexandrov.app.model.data.FileDb;
import com.torbetia.alexandrov.library.data.DataTaskData;
import com.torbetia.alexandrov.library.data.task.AdArrayDownloadTask;
import com.torbetia.alexandrov.library.model.data.Ad;
import com.torbetia.alexandrov.library.model.data.FirebaseAd;

import java.util.ArrayList;
import java.util.Map;

public class AppAdArrayDownloadTask extends AdArrayDownloadTask
{

    public AppAdArrayDownloadTask(AppDataEngine dataEngine, DataTaskData data)
    {
        super(dataEngine, data);
    }

    //region Переопределяемые методы класс AdArrayDownloadTask

    @Override
    protected boolean isDownloadNecessary()
    {
        return AppDataEngine.isAdsDownloadNecessary();
    }

    @Override
    protected ArrayList<Ad> loadFromFile()
    {
        final FileDb fileDb = AppDataEngine.getFileDb();
        // Null is returned when the engine has no file database, which is distinct from the empty
        // list built from a file that has no ads.
        if (fileDb != null) {
            return createFromFileDb(fileDb);
        } else {
            return null;
        }
    }

    //endregion

    //region Приватные методы

    private ArrayList<Ad> createFromFileDb(final FileDb fileDb)
    {
        final ArrayList<Ad> ads = new ArrayList<Ad>();
        if (fileDb.ads != null) {
            // Map keys are ignored, and list order follows the map's iteration order.
            for(final Map.Entry<String, FirebaseAd> entry : fileDb.ads.entrySet())
                ads.add(createAd(entry.getValue()));
        }
        return ads;
    }

    //endregion
}
