/*
 * Supplies avatar bitmaps through the DownloadManager request pipeline. A caller builds a request
 * with with(context), optionally sets forNick, size or from, and calls into(listener). On a cache
 * miss the singleton either downloads the url's file or, when the url is empty, draws an avatar
 * from the nick directly. Downloaded files go through deliverFile and createAvatar, and both paths
 * end in processCreate. processCreate notifies each AvatarListener of success or failure unless
 * the request was cancelled, then removes the request.
 */
package com.torbetia.alexandrov.library.manager;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.util.Log;

import com.torbetia.alexandrov.library.R;
import com.torbetia.alexandrov.library.utils.AvatarUtils;

import java.io.File;
import java.lang.ref.WeakReference;
import java.security.InvalidParameterException;

public class AvatarManager extends DownloadManager {

    private final static String TAG = "AvatarManager";
    private static final String CACHE_DIR = "AvatarCache";

    private static AvatarManager m_instance;
    /**
     * Creates the singleton lazily; synchronized so concurrent first calls share one instance and
     * one cache directory.
     */
    public static synchronized AvatarManager getInstance() {
        if (m_instance == null) {
            m_instance = new AvatarManager();
        }

        return m_instance;
    }

    public static AvatarDownloadRequest with(Context context) {
        // AvatarDownloadRequest is an inner class, so it must be created through the singleton
        // instance it belongs to.
        return AvatarManager.getInstance().new AvatarDownloadRequest(context);
    }

    private AvatarManager() {
    }

    @Override
    protected String getCacheDirName() {
        return CACHE_DIR;
    }

    @Override
    protected void loadFileFromServer(DownloadRequest request) {
        // This runs only after a cache miss. An empty url marks a nick-only request, which is
        // rendered locally with no server call.
        if (TextUtils.isEmpty(request.url)) {
            generateAvatar((AvatarDownloadRequest)request);
        }
        else {
            super.loadFileFromServer(request);
        }
    }

    private void downloadUser(AvatarDownloadRequest request) {
    }

    void createAvatar(AvatarDownloadRequest request, File file) {
        request.processCreate( AvatarUtils.createAvatar(file, request.size));
    }

    private void generateAvatar(AvatarDownloadRequest request) {
        request.processCreate( AvatarUtils.createAvatar(request.nick, request.size));
    }

    @Override
    protected void log(String message) {
        Log.d(TAG, message);
    }

    public interface AvatarListener extends DownloadListener {

        void onAvatarCreated(Bitmap bitmap);

        void onAvatarCreateFail();
    }

    public class AvatarDownloadRequest extends DownloadRequest {

        String nick = "";
        int size;

        AvatarDownloadRequest(Context context) {
            // The default size in pixels comes from a dimension resource; size() can override it.
            size = context.getResources().getDimensionPixelSize(R.dimen.side_panel_header_avatar);
        }

        public AvatarDownloadRequest forNick(String nick) {
            this.nick = nick;
            return this;
        }

        public AvatarDownloadRequest size(int size) {
            this.size = size;
            return this;
        }

        /**
         * Builds the key used to merge duplicate requests. It is the nick if set, otherwise the
         * url, followed by the size: nick "ann" at size 96 gives "ann96", so one nick at two sizes
         * makes two requests. With no nick and a null url, it yields "null96".
         */
        String getId() {
            String id = super.getId();
            if (!TextUtils.isEmpty(nick)) {
                id = nick;
            }
            return id + String.valueOf(size);
        }

        /**
         * The name ignores size, so all sizes of one nick share a cache file. For example, nick
         * "ann" with url "img/a.png" gives "ann.png", and a nick-only request gives "ann.jpg".
         */
        String getCacheFileName() {
            // a request made only by nick has no url
            int idx = TextUtils.isEmpty(url) ? -1 : url.lastIndexOf('.');
            String ext = idx >= 0 ? url.substring(idx) : ".jpg";
            return nick + ext;
        }

        @Override
        protected void checkParameters() throws InvalidParameterException {
            // When a nick is set, the base check for a url is skipped, which allows nick-only
            // requests.
            if (TextUtils.isEmpty(nick)) {
                super.checkParameters();
            }
        }

        @Override
        protected void deliverFile(File file) {
            createAvatar(this, file);
        }

        /**
         * A null bitmap counts as a failure. Every registered listener must be an AvatarListener,
         * or the casts below throw ClassCastException.
         */
        void processCreate(Bitmap image) {
            if (image != null) {
                if (getState() != DownloadRequestState.Cancelled) {
                    deliverCreate(image);
                }
            }
            else {
                if (getState() != DownloadRequestState.Cancelled) {
                    log("create error: " + getLogName());
                    for (WeakReference<DownloadListener> listenerRef : listeners) {
                        AvatarListener listener = (AvatarListener) listenerRef.get();
                        if (listener != null) {
                            listener.onAvatarCreateFail();
                        }
                    }
                }
            }
            // The request is removed whatever the outcome, including cancellation, so a later
            // equal request starts afresh instead of merging into this one.
            removeRequest(this);
        }

        private void deliverCreate(Bitmap image) {
            log("created: " + getLogName());
            for (WeakReference<DownloadListener> listenerRef : listeners) {
                AvatarListener listener = (AvatarListener) listenerRef.get();
                if (listener != null) {
                    listener.onAvatarCreated(image);
                }
            }
        }
    }
}
