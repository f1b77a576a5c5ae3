/*
 * Downloads a wallpaper image in the background when its URL differs from the one stored in
 * settings, and hands the resulting file name to a listener on the main thread. doInBackground
 * takes the URL as its first parameter, saves the new URL and file name only after a successful
 * download, and then deletes the file it replaces. For an empty URL, an unchanged URL or a failed
 * download it returns the file name already stored, which may be null.
 */
package com.torbetia.alexandrov.library.tasks;

import android.os.AsyncTask;

import com.torbetia.alexandrov.library.LibraryApplication;
import com.torbetia.alexandrov.library.content.LibrarySettingsManager;
import com.torbetia.alexandrov.library.manager.FileManager;

import java.util.UUID;

public class WallpaperDownloadTask extends AsyncTask<String, Void, String> {

    private IWallpaperDownloadListener m_listener;

    public WallpaperDownloadTask(IWallpaperDownloadListener l) {
        m_listener = l;
    }

    // ===========================================================
    // Methods from SuperClass/Interfaces
    // ===========================================================

    @Override
    protected String doInBackground(String... params) {
        String filename = null;

        LibrarySettingsManager sm = LibraryApplication.getInstance().getSettingsManager();

        String oldWallpaperFile = (String) sm.get("wallpaper_file");

        String wallpaperUrl = params[0];
        if (wallpaperUrl != null && !wallpaperUrl.isEmpty()) {
            String oldWallpaperUrl = (String) sm.get("wallpaper_url");
            if (oldWallpaperUrl == null || !oldWallpaperUrl.equals(wallpaperUrl)) {
                // A random name keeps the new download apart from the current wallpaper file,
                // which is deleted only after success.
                String uuidFilename = UUID.randomUUID().toString();

                filename = uuidFilename + ".jpg";

                FileManager fm = FileManager.getInstance();
                // a null result means the download succeeded
                if (fm.downloadFile(wallpaperUrl, filename, null) == null) {
                    sm.set("wallpaper_url", wallpaperUrl);
                    sm.set("wallpaper_file", filename);

                    if (oldWallpaperFile != null) {
                        fm.deleteFile(oldWallpaperFile);
                    }
                } else {
                    // On failure the new file is removed and the previously stored file name is
                    // returned instead.
                    fm.deleteFile(filename);
                    filename = oldWallpaperFile;
                }
            } else {
                filename = oldWallpaperFile;
            }
        } else {
            filename = oldWallpaperFile;
        }

        return filename;
    }

    @Override
    protected void onPostExecute(String filename) {
        super.onPostExecute(filename);

        // The listener is called without a null check, so the constructor must receive a non-null
        // one.
        m_listener.onWallpaperReady(filename);
    }

    // ===========================================================
    // Innerclasses and Interfaces
    // ===========================================================

    public interface IWallpaperDownloadListener {

        public void onWallpaperReady(String wallpaperPath);
    }
}
