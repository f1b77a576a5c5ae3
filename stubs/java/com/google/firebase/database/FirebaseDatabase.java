// Stand-in for Firebase Realtime Database (com.google.firebase:firebase-database): a client of the database's REST interface (GET, PUT, PATCH, DELETE on <url>/<path>.json).
package com.google.firebase.database;

import android.app.ActivityThread;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import okhttp3.HttpUrl;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * The database URL is the app's string resource firebase_database_url. Requests run one after
 * another on a background thread, in the order they were made; listeners are answered on the
 * main thread.
 */
public class FirebaseDatabase {
    private static final String TAG = "FirebaseDatabase";
    static final String INFO_CONNECTED = ".info/connected";
    private static final MediaType JSON = MediaType.get("application/json; charset=utf-8");
    private static final int CONNECT_TIMEOUT_MILLIS = 10000;

    private static FirebaseDatabase m_instance;

    /** Nulls are written out: a null child in an update removes that path. */
    private final Gson m_gson = new GsonBuilder().serializeNulls().create();
    private final OkHttpClient m_client = new OkHttpClient();
    private final ExecutorService m_executor = Executors.newSingleThreadExecutor(runnable -> {
        Thread thread = new Thread(runnable, TAG);
        thread.setDaemon(true);
        return thread;
    });
    private final HttpUrl m_url;

    /** Whether the last exchange with the server got an answer; null before the first one. */
    private Boolean m_connected;
    private final List<ConnectedListener> m_connectedListeners = new ArrayList<>();

    /** A listener on ".info/connected" and the reference it was added at. */
    private static class ConnectedListener {
        final DatabaseReference ref;
        final ValueEventListener listener;

        ConnectedListener(DatabaseReference ref, ValueEventListener listener) {
            this.ref = ref;
            this.listener = listener;
        }
    }

    private FirebaseDatabase(String url) {
        m_url = HttpUrl.get(url);
    }

    public static synchronized FirebaseDatabase getInstance() {
        if (m_instance == null) {
            Context context = ActivityThread.currentApplication();
            int id = context.getResources().getIdentifier("firebase_database_url", "string", context.getPackageName());
            m_instance = new FirebaseDatabase(context.getString(id));
        }
        return m_instance;
    }

    public DatabaseReference getReference() {
        return new DatabaseReference(this, "");
    }

    public DatabaseReference getReference(String path) {
        return new DatabaseReference(this, path);
    }

    /** &lt;url&gt;/&lt;path&gt;.json, each segment encoded; &lt;url&gt;/.json at the root. */
    private HttpUrl urlOf(DatabaseReference ref) {
        HttpUrl.Builder builder = m_url.newBuilder();
        String path = ref.getPath();
        String[] segments = path.isEmpty() ? new String[] { "" } : path.split("/");
        for (int i = 0; i < segments.length; i++)
            builder.addPathSegment(i == segments.length - 1 ? segments[i] + ".json" : segments[i]);
        return builder.build();
    }

    void read(final DatabaseReference ref, final ValueEventListener listener) {
        m_executor.execute(() -> {
            try {
                String body = exchange("GET", ref, null);
                JsonElement value = JsonParser.parseString(body);
                postToMain(() -> listener.onDataChange(new DataSnapshot(ref, value)));
            }
            catch (Exception e) {
                Log.w(TAG, "GET " + ref.getPath() + " failed: " + e);
                DatabaseError error = new DatabaseError(String.valueOf(e.getMessage()));
                postToMain(() -> listener.onCancelled(error));
            }
        });
    }

    /** PUT, PATCH or DELETE; the listener, if any, learns the outcome. */
    void write(final String method, final DatabaseReference ref, Object value, final DatabaseReference.CompletionListener listener) {
        final String json = "DELETE".equals(method) ? null : m_gson.toJson(value);
        m_executor.execute(() -> {
            DatabaseError error = null;
            try {
                exchange(method, ref, json);
            }
            catch (IOException e) {
                Log.w(TAG, method + " " + ref.getPath() + " failed: " + e);
                error = new DatabaseError(String.valueOf(e.getMessage()));
            }
            if (listener != null) {
                final DatabaseError result = error;
                postToMain(() -> listener.onComplete(result, ref));
            }
        });
    }

    /**
     * One request; returns the body of a 2xx answer. A connection failure or any other answer
     * throws.
     */
    private String exchange(String method, DatabaseReference ref, String json) throws IOException {
        RequestBody body = json != null ? RequestBody.create(json, JSON) : null;
        Request request = new Request.Builder().url(urlOf(ref)).method(method, body).build();
        Response response;
        try {
            response = m_client.newCall(request).execute();
        }
        catch (IOException e) {
            setConnected(false);
            throw e;
        }
        setConnected(true);
        try (ResponseBody responseBody = response.body()) {
            String text = responseBody != null ? responseBody.string() : "";
            if (!response.isSuccessful())
                throw new IOException("HTTP " + response.code() + " " + text);
            return text;
        }
    }

    /**
     * The listener hears the current state, probing the server first if nothing was exchanged
     * yet, and then every change of it.
     */
    void addConnectedListener(DatabaseReference ref, ValueEventListener listener) {
        synchronized (this) {
            m_connectedListeners.add(new ConnectedListener(ref, listener));
            if (m_connected != null) {
                postConnected(ref, listener, m_connected);
                return;
            }
        }
        m_executor.execute(() -> {
            synchronized (FirebaseDatabase.this) {
                if (m_connected != null)
                    return;
            }
            try (Socket socket = new Socket()) {
                socket.connect(new InetSocketAddress(m_url.host(), m_url.port()), CONNECT_TIMEOUT_MILLIS);
                setConnected(true);
            }
            catch (IOException e) {
                setConnected(false);
            }
        });
    }

    synchronized void removeConnectedListener(ValueEventListener listener) {
        m_connectedListeners.removeIf(connectedListener -> connectedListener.listener == listener);
    }

    private synchronized void setConnected(boolean connected) {
        if (m_connected != null && m_connected == connected)
            return;
        m_connected = connected;
        for (ConnectedListener connectedListener : m_connectedListeners)
            postConnected(connectedListener.ref, connectedListener.listener, connected);
    }

    private static void postConnected(DatabaseReference ref, ValueEventListener listener, boolean connected) {
        postToMain(() -> listener.onDataChange(new DataSnapshot(ref, new JsonPrimitive(connected))));
    }

    private static void postToMain(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }
}
