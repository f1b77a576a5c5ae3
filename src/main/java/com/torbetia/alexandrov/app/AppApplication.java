/*
 * Application subclass that gives the shared library layer this app's own pieces: default ad
 * setup, version and package info, the screen a command opens, the book preview screen, the data
 * engine, the database helper, the settings store and the wallpaper. Settings come from the
 * SettingsManager singleton, which both startCommandActivity and loadWallpaper read. A command is
 * first resolved if it asks for the previous screen, and then MainActivity is opened with it.
 */
package com.torbetia.alexandrov.app;

import com.torbetia.alexandrov.library.LibraryDefines;
import android.content.Intent;

import com.torbetia.alexandrov.app.activities.AppBookPreviewActivity;
import com.torbetia.alexandrov.app.activities.MainActivity;
import com.torbetia.alexandrov.app.content.SettingsManager;
import com.torbetia.alexandrov.app.data.AppDataEngine;
import com.torbetia.alexandrov.app.db.AppDbHelper;
import com.torbetia.alexandrov.library.LibraryApplication;
import com.torbetia.alexandrov.library.activities.BaseActivity;
import com.torbetia.alexandrov.library.content.LibrarySettingsManager;
import com.torbetia.alexandrov.library.data.DataEngine;
import com.torbetia.alexandrov.library.db.DbHelper;
import com.torbetia.alexandrov.library.manager.FileManager;
import com.torbetia.alexandrov.library.model.data.AppInfo;
import com.torbetia.alexandrov.library.model.data.BookInfo;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

import java.io.File;

public class AppApplication extends LibraryApplication {

    @Override
    protected AppInfo.AdInfo getAdInfo(){
        AppInfo.AdInfo adInfo = super.getAdInfo();

        // Defaults are added only when the inherited scenario is empty. One interstitial module,
        // whose id comes from a string resource, is added to both the book-info and reading lists,
        // so both lists hold the same instance.
        if(adInfo.scenario.isEmpty()){
            AppInfo.AdModule appodealAd = new AppInfo.AdModule();
            appodealAd.provider = "appodeal";
            appodealAd.type = "interstitial";
            appodealAd.id = getString(R.string.appodeal_ad_key);
            adInfo.scenario.bookInfo.add(appodealAd);
            adInfo.scenario.read.add(appodealAd);
        }

        return adInfo;
    }

    @Override
    public String getAppVersionName() {
        return BuildConfig.VERSION_NAME;
    }

    @Override
    public String getAppPackageName() {
        return getPackageName();
    }

    @Override
    public void startCommandActivity(BaseActivity activity, int command) {
        // -1: reopen the previous command, or the start screen chosen in settings
        if(command == LibraryDefines.COMMAND_PREVIOUS){
            SettingsManager settingsManager = SettingsManager.getInstance(this);
            // The stored previous_command wins. With nothing stored, the start-bookshelf setting
            // picks the fallback: true gives COMMAND_BOOKSHELF and false gives COMMAND_LIBRARY.
            // That setting is cast and unboxed, so it must be a non-null Boolean.
            command = settingsManager.get("previous_command",
                    ((Boolean) settingsManager.get(LibrarySettingsManager.SETTINGS_NAME_START_BOOKSHELF)) ?
                            LibraryDefines.COMMAND_BOOKSHELF : LibraryDefines.COMMAND_LIBRARY);
        }

        activity.startActivity(MainActivity.getStartIntent(activity, command));
    }

    @Override
    public Intent getBookPreviewActivityStartIntent(BookInfo bookInfo, int readMode) {
        return AppBookPreviewActivity.getStartIntent(this, bookInfo);
    }

    @Override
    public DataEngine getDataEngine(DataEngine.IDataService listener) {
        return new AppDataEngine(listener);
    }

    @Override
    public DbHelper getDbHelper() {
        return new AppDbHelper(this);
    }

    @Override
    public LibrarySettingsManager getSettingsManager() {
        return SettingsManager.getInstance(this);
    }

    @Override
    public RequestCreator loadWallpaper() {
        // The wallpaper_file setting holds a name that FileManager resolves to a file. A null
        // setting falls back to the bundled wallpaper drawable.
        String wallpaper = (String) ((SettingsManager) getSettingsManager()).get("wallpaper_file");

        if(wallpaper != null){
            File wallpaperFile = FileManager.getInstance().getFile(wallpaper);
            return Picasso.get().load(wallpaperFile);
        } else {
           return Picasso.get().load(R.drawable.wallpaper);
        }
    }
}
