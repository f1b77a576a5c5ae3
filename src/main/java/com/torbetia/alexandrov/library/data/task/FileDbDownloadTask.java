/*
 * Downloads a database file to local storage over HTTP, Firebase Storage or FTP and returns it, or
 * returns null when the download fails or the task has been cancelled. Each path writes into a new
 * file from FileManager, named by a random UUID with a .json suffix, and deletes that file again
 * when it ends without a result. The Firebase Storage path and the URL lookup turn asynchronous
 * listener callbacks into a blocking call: the thread parks in waitLoaded, and every listener, on
 * success and on failure alike, calls notifyLoaded. The HTTP path takes its address from getUrl,
 * which reads a "links" node from Firebase Realtime Database.
 */
package com.torbetia.alexandrov.library.data.task;

import android.text.TextUtils;
import android.util.Log;

import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.google.firebase.storage.FileDownloadTask;
import com.google.firebase.storage.FirebaseStorage;
import com.google.firebase.storage.StorageReference;
import com.torbetia.alexandrov.library.R;
import com.torbetia.alexandrov.library.data.DataEngine;
import com.torbetia.alexandrov.library.data.DataTask;
import com.torbetia.alexandrov.library.data.DataTaskData;
import com.torbetia.alexandrov.library.manager.FileManager;
import com.torbetia.alexandrov.library.utils.HttpUtils;
import com.torbetia.alexandrov.library.utils.LocalizationUtils;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.UUID;

import org.apache.commons.net.ftp.FTP;
import org.apache.commons.net.ftp.FTPClient;

public abstract class FileDbDownloadTask extends DataTask {

    public FileDbDownloadTask(
            DataEngine engine,
            DataTaskData data) {

        super(engine, data);
    }

    //#region --------Downloading
    protected File downloadFileFromHttp() {

        String url = getUrl();
        // A random UUID name keeps repeated or concurrent downloads from writing into the same
        // file.
        File file = FileManager.getInstance().getFile(UUID.randomUUID().toString() + ".json");
        if (!file.exists()) {
            try {
                file.createNewFile();
            } catch (IOException ignored) {
            }
        }
        // A null result is treated as failure, and the file created above is then removed so
        // nothing is left on disk.
        File downloadedFile = HttpUtils.readHttp(
                url,
                file);
        if (downloadedFile == null) {
            file.delete();
        }

        return downloadedFile;
    }

    /**
     * Blocks until the download of storageReference has succeeded or failed, and returns the local
     * file only if it succeeded and the task was not cancelled meanwhile.
     */
    protected File downloadFileFromStorage(StorageReference storageReference) {

        //Holder for the result set from the listeners.
        class FinalFile {
            /**
             * Written only by the success listener, so it stays null after a failure or an
             * exception and the method then returns null.
             */
            File file = null;
        }
        final FinalFile finalFile = new FinalFile();

        try {
            FirebaseStorage storage = FirebaseStorage.getInstance();
            // Caps the client's download retries at 10000 ms, so a failing download gives up after
            // about ten seconds.
            storage.setMaxDownloadRetryTimeMillis(10000);

            final File file = FileManager.getInstance()
                    .getFile(UUID.randomUUID().toString() + ".json");
            storageReference
                    .getFile(file)
                    .addOnSuccessListener(new OnSuccessListener<FileDownloadTask.TaskSnapshot>() {
                        @Override
                        public void onSuccess(FileDownloadTask.TaskSnapshot taskSnapshot) {

                            // The result is stored before notifyLoaded so the thread released from
                            // waitLoaded already sees it.
                            finalFile.file = file;
                            try {
                                FileDbDownloadTask.this.notifyLoaded();
                            } catch (InterruptedException ignored) {
                            }
                        }
                    })
                    .addOnFailureListener(new OnFailureListener() {

                        @Override
                        public void onFailure(Exception e) {

                            // A failed download may have left a partial file, so it is removed
                            // while finalFile.file stays null.
                            file.delete();
                            try {
                                FileDbDownloadTask.this.notifyLoaded();
                            } catch (InterruptedException ignored) {
                            }
                        }
                    });
            // Because both listeners call notifyLoaded, this wait is released on either outcome.
            try {
                waitLoaded();
            } catch (InterruptedException ignored) {
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        File returnedFile = null;
        // A file that finished downloading after cancellation is deleted rather than handed back.
        if (isCancelled()) {
            if (finalFile.file != null) {
                finalFile.file.delete();
                finalFile.file = null;
            }
        } else {
            returnedFile = finalFile.file;
        }
        return returnedFile;
    }

    /**
     * Tries the FTP download up to three times and stops at the first attempt that yields a file,
     * or as soon as the task is cancelled. For example, if attempt 1 throws and attempt 2 returns
     * a stream, the file from attempt 2 is returned and no third attempt is made; if all three
     * fail, null is returned.
     */
    protected File downloadFileFromFtp(
            String server,
            String username,
            String password,
            String filename) {

        File resultFile = null;
        File file = null;
        int num = 0;
        while (num < 3) {
            ++num;
            Log.d("FTP", "try: " + String.valueOf(num));

            try {
                // Each attempt builds a new client, so no connection state carries over from a
                // failed try.
                FTPClient ftpClient = new FTPClient();
                ftpClient.connect(server);
                ftpClient.login(username, password);
                // Passive mode has the client open the data connection itself, and binary type
                // keeps the file's bytes unchanged in transfer.
                ftpClient.enterLocalPassiveMode();
                ftpClient.setFileType(FTP.BINARY_FILE_TYPE);

                // A null stream means the server did not start the transfer, so file stays null
                // and the loop goes on to the next attempt.
                InputStream in = ftpClient.retrieveFileStream(filename);
                if (in != null) {
                    file = FileManager.getInstance().getFile(UUID.randomUUID().toString() + ".json");
                    org.apache.commons.io.FileUtils.copyInputStreamToFile(
                            in,
                            file);
                }
                ftpClient.disconnect();
            } catch (Exception ex) {
                ex.printStackTrace();
                // A failure after the file was created, for example while copying, leaves it
                // incomplete, so it is deleted and the attempt counts as failed.
                if (file != null) {
                    file.delete();
                    file = null;
                }
            }

            // Checked after every attempt so no further retry starts once the task is cancelled.
            if (isCancelled()) {
                break;
            }
            if (file != null) {
                Log.d("FTP", "downloaded: " + file.getName());
                break;
            }
        }

        // A file obtained after cancellation is discarded, as in the other two download paths.
        if (isCancelled()) {
            if (file != null) {
                file.delete();
            }
        } else {
            resultFile = file;
        }

        return resultFile;
    }
    //#endregion Downloading

    @Override
    public boolean isBlockingTask(DataTask task) {

        // Returns true only when the given task is of type DownloadAppInfo; every other type gives
        // false.
        boolean blocking;
        switch (task.getTaskType()) {
            case DownloadAppInfo:
                blocking = true;
                break;
            default:
                blocking = false;
                break;
        }
        return blocking;
    }

    /**
     * All three download paths go over the network, so this task always needs it.
     */
    @Override
    public boolean isNetworkRequired() {
        return true;
    }

    /**
     * Picks the HTTP address of the database file: a language-specific link if one is stored, else
     * the stored default link, else the app's http_file string resource. For example, with
     * language "en" and children database=A and database_eng=B, B is returned; with any other
     * language key is null and A is returned; if the read is cancelled, the resource string is
     * returned.
     */
    private String getUrl() {

        // Mutable holder so the anonymous listener can change values this method reads afterwards;
        // defUrl starts as the resource string and is replaced when a "database" child is found.
        class Buffer {
            String defUrl = m_engine.getContext().getString(R.string.http_file);
            String url = null;
        }
        final Buffer buffer = new Buffer();
        String languageCode = LocalizationUtils.getLanguageCode(m_engine.getContext());
        final String key;
        // Only English has its own link key; for any other language key is null and only the
        // default link can apply.
        switch (languageCode) {
            case "en":
                key = "database_eng";
                break;
            default:
                key = null;
                break;
        }
        FirebaseDatabase
                .getInstance()
                .getReference("links")
                .addListenerForSingleValueEvent(new ValueEventListener() {

                    @Override
                    public void onDataChange(DataSnapshot dataSnapshot) {

                        // The loop stops at the language match, since that value wins anyway; a
                        // "database" child seen before it has still updated defUrl.
                        for(DataSnapshot postSnapshot: dataSnapshot.getChildren()) {
                            if(key != null && key.equals(postSnapshot.getKey())) {
                                buffer.url = postSnapshot.getValue(String.class);
                                break;
                            } else if("database".equals(postSnapshot.getKey())) {
                                buffer.defUrl = postSnapshot.getValue(String.class);
                            }
                        }
                        try {
                            FileDbDownloadTask.this.notifyLoaded();
                        } catch (InterruptedException ignored) {
                        }
                    }

                    @Override
                    public void onCancelled(DatabaseError databaseError) {

                        // A cancelled read still calls notifyLoaded so waitLoaded returns and the
                        // resource default is used.
                        try {
                            FileDbDownloadTask.this.notifyLoaded();
                        } catch (InterruptedException ignored) {
                        }
                    }
                });
        try {
            waitLoaded();
        } catch (InterruptedException ignored) {
        }
        String url;
        // TextUtils.isEmpty covers both a missing child and an empty stored value, so either falls
        // back to defUrl.
        if(!TextUtils.isEmpty(buffer.url)) {
            url = buffer.url;
        } else {
            url = buffer.defUrl;
        }
        return url;
    }
}
