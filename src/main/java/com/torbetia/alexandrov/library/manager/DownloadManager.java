/*
 * Downloads files from the API server into a cache directory chosen by each subclass and hands
 * them to weakly held listeners. A caller configures a DownloadRequest and calls into(), which
 * validates it and adds it to m_requests; a request equal by getId to a pending one only adds its
 * listeners to that one. A new request is marked Loading and served from the cache file if it
 * exists, otherwise downloaded into it on an AsyncTask. onDownloadEnd then calls processDownload
 * or processDownloadError; both notify unless the request is cancelled, and both remove it.
 * Subclasses supply the cache directory name, logging, the cache file name and delivery.
 */
package com.torbetia.alexandrov.library.manager;

import android.os.AsyncTask;
import android.text.TextUtils;

import com.torbetia.alexandrov.library.LibraryApplication;
import com.torbetia.alexandrov.library.R;

import java.io.File;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.security.InvalidParameterException;
import java.util.ArrayList;
import java.util.List;

/**
 * Менеджер для загрузки файлов с сервера.
 * Имеет внутренний кеш.
 */
public abstract class DownloadManager {

    /**
     * Downloads off the main thread. It also serves as the FileManager callback, so the download
     * can stop once this task is cancelled.
     */
    private static class FileDownloadAsyncTask extends AsyncTask<Void, Void, File> implements FileManager.IFileDownloadListener {

        DownloadManager manager;
        DownloadRequest request;

        FileDownloadAsyncTask(DownloadManager manager, DownloadRequest request) {
            this.manager = manager;
            this.request = request;
        }

        @Override
        protected File doInBackground(Void... voids) {
            FileManager fileManager = FileManager.getInstance();
            // Request urls are relative paths under files/ of the API server (string api_base_url).
            String url = LibraryApplication.getInstance().getString(R.string.api_base_url) + "files/" + request.url;
            // getCacheFile returns null when the name would escape the cache directory; the task
            // then ends with null, which leads to the error path.
            File file = manager.getCacheFile(request.getCacheFileName());
            if (file == null) {
                return null;
            }

            // A non-null result from downloadFile is treated as a failed download.
            if (fileManager.downloadFile(url, file, this) != null) {
                file.delete(); // do not keep a partial file in the cache
                file = null; // not correctly downloaded
            }

            return file;
        }

        @Override
        protected void onPostExecute(File downloadedFile) {
            super.onPostExecute(downloadedFile);

            // onPostExecute runs on the main thread, so listeners are notified there for
            // downloads.
            manager.onDownloadEnd(request, downloadedFile);
        }

        @Override
        public boolean isFileDownloadCancelled() {
            return isCancelled();
        }
    }

    /**
     * Init until startRequest runs, then Loading; Cancelled suppresses delivery and failure
     * callbacks.
     */
    enum DownloadRequestState {
        Init,
        Loading,
        Cancelled
    }

    public interface DownloadListener {
        // extend me
    }

    /**
     * Дочерние классы должны возвращать уникальное (для приложения) имя папки собственного кэша в cacheDir
     */
    protected abstract String getCacheDirName();

    /**
     * Дочерние классы должны использовать собственный механизм логирования
     */
    protected abstract void log(String message);

    private File m_cacheDir;
    protected List<DownloadRequest> m_requests = new ArrayList<DownloadRequest>();

    /**
     * getCacheDirName is called here, before any subclass constructor body runs, so a subclass
     * must return a value that does not depend on its own instance fields. If mkdir fails,
     * m_cacheDir stays null and cache lookups are skipped.
     */
    DownloadManager() {
        File cacheDir = LibraryApplication.getInstance().getCacheDir();
        m_cacheDir = new File(cacheDir, getCacheDirName());
        if (!m_cacheDir.exists()) {
            if (!m_cacheDir.mkdir()) {
                m_cacheDir = null;
            }
        }
    }

    /**
     * True only if a file with this name already exists in the cache directory.
     */
    public boolean isDownloaded(String file) {
        return !TextUtils.isEmpty(getDownloadPath(file));
    }

    public String getDownloadPath(String fileName) {
        File cacheFile = getCacheFile(fileName);
        return cacheFile != null && cacheFile.exists() ? cacheFile.getAbsolutePath() : null;
    }

    /**
     * Rejects any name whose canonical path leaves the cache directory; "../x" gives null. With no
     * cache directory, the name is checked against the process working directory, the canonical
     * path of new File("").
     */
    private File getCacheFile(String name) {
        File file = new File(m_cacheDir, name);
        try {
            String base = (m_cacheDir != null ? m_cacheDir : new File("")).getCanonicalPath();
            // The separator is appended so that a sibling directory such as "AvatarCacheX" does
            // not pass as being inside "AvatarCache".
            String prefix = base.endsWith(File.separator) ? base : base + File.separator;
            if (!file.getCanonicalPath().startsWith(prefix)) {
                return null;
            }
        } catch (IOException e) {
            return null;
        }
        return file;
    }

    public void cleanCache() {
        FileManager.getInstance().cleanDirectory(m_cacheDir);
    }

    public abstract class DownloadRequest {

        private DownloadRequestState state = DownloadRequestState.Init;

        String url = null;
        /**
         * Weak references keep listeners from being held alive by pending requests; entries whose
         * listener was collected are skipped when notifying.
         */
        List<WeakReference<DownloadListener>> listeners = new ArrayList<WeakReference<DownloadListener>>();

        DownloadRequest() {
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) {
                return true;
            }
            if ((o instanceof DownloadRequest)) {
                DownloadRequest request = (DownloadRequest) o;
                // Equality and hashCode both use getId, so indexOf and remove in m_requests match
                // requests by id rather than by identity.
                return getId().equals(request.getId());
            }
            return false;
        }

        @Override
        public int hashCode() {
            return getId().hashCode();
        }

        public DownloadRequest from(String url) {
            this.url = url;
            return this;
        }

        public void into(DownloadListener listener) throws InvalidParameterException {
            if (listener != null) {
                // The listener is attached before validation; if checkParameters throws, the
                // request is never added or started.
                addListener(listener);
            }

            checkParameters();

            addRequest(this);
        }

        void addListener(DownloadListener listener) {
            // если слушатель уже зарегистрирован
            for (WeakReference<DownloadListener> listenerRef : listeners) {
                DownloadListener downloadListener = listenerRef.get();
                if (downloadListener == listener) {
                    return;
                }
            }
            listeners.add(new WeakReference<>(listener));
        }

        synchronized DownloadRequestState getState() {
            return state;
        }

        synchronized void setState(DownloadRequestState state) {
            this.state = state;
            log("request " + state.name() + ": " + getLogName());
        }

        String getId() {
            // в базовом классе id совпадает с url
            return url;
        }

        String getLogName() {
            return getId();
        }

        /**
         * Вызывается перед добавлением в менеджер
         */
        protected void checkParameters() throws InvalidParameterException {
            if (TextUtils.isEmpty(url)) {
                throw new InvalidParameterException("Empty download url");
            }
        }

        /**
         * возвращается имя файла из кэша без полного пути
         */
        abstract String getCacheFileName();

        /**
         * The request is removed even if cancelled, so it no longer blocks equal requests.
         */
        void processDownload(File downloadedFile) {
            if (getState() != DownloadRequestState.Cancelled) {
                deliverFile(downloadedFile);
            }
            removeRequest(this);
        }

        void processDownloadError() {
            if (getState() != DownloadRequestState.Cancelled) {
                onDownloadFail();
            }
            removeRequest(this);
        }


        /**
         * Метод должен вызвать callback для подписанных DownloadListener
         * @param downloadedFile - загруженный или взятый из кэша файл
         */
        protected abstract void deliverFile(File downloadedFile);

        /**
         * Обработчик ошибки загрузки файла
         */
        protected void onDownloadFail() {
        }

    }

    protected void startRequest(DownloadRequest request) {
        // проверить доступность загруженного файла сначала в кэше
        request.setState(DownloadRequestState.Loading);
        if (!loadFileFromCache(request)){
            try {
                loadFileFromServer(request);
            }
            catch (IllegalArgumentException e) {
                e.printStackTrace();
                removeRequest(request);
            }
        }
    }

    private boolean loadFileFromCache(DownloadRequest request) {

        if (m_cacheDir != null) {
            File file = getCacheFile(request.getCacheFileName());
            if (file != null && file.exists()) {
                log("loaded from cache: " + request.getLogName());
                request.processDownload(file);
                return true;
            }
        }

        return false;
    }

    protected void loadFileFromServer(DownloadRequest request) {

        // download and save to cache
        new FileDownloadAsyncTask(this, request).execute();
    }

    protected void onDownloadEnd(DownloadRequest request, File downloadedFile) {
        // Results for requests no longer in the list, for example already removed, are ignored.
        if (m_requests.indexOf(request) >= 0) {
            if (downloadedFile != null) {
                log("downloaded: " + request.getLogName());
                request.processDownload(downloadedFile);
            }
            else {
                log("download error: " + request.getLogName());
                request.processDownloadError();
            }
        }
    }

    /**
     * Synchronized on the manager so that merge checks and list changes do not interleave. Returns
     * false when the request was merged into an existing one.
     */
    private synchronized boolean addRequest(DownloadRequest request) {
        int idx = m_requests.indexOf(request);
        if (idx >= 0) {
            // такой запрос есть, надо добавить только слушателей
            DownloadRequest dr = m_requests.get(idx);
            for (WeakReference<DownloadListener> newRef : request.listeners) {
                boolean found = false;
                for (int j = 0; j < dr.listeners.size(); j++) {
                    WeakReference<DownloadListener> existingRef = dr.listeners.get(j);
                    // Listeners are compared by their current referents, so a listener already
                    // attached to the existing request is not added twice.
                    if (newRef.get() == existingRef.get()) {
                        found = true;
                        break;
                    }
                }

                if (!found) {
                    dr.listeners.add(newRef);
                }
            }
            return false;
        }

        // ArrayList.add always returns true, so every new request is logged and started at once.
        boolean result = m_requests.add(request);
        if (result) {
            log("download request added: " + request.getLogName() + "  count: " + String.valueOf(m_requests.size()));
            startRequest(request);
        }

        return result;
    }

    protected synchronized void removeRequest(DownloadRequest request) {

        // Removal matches by getId through equals, and the log shows the remaining count.
        boolean result = m_requests.remove(request);
        if (result) {
            int count = m_requests.size();
            log("download request removed: " + request.getLogName() + "  count: " + String.valueOf(count));
        }
    }

}
