// Stand-in for Firebase Remote Config (com.google.firebase:firebase-config): values come from the defaults XML resource only; a fetch fetches nothing.
package com.google.firebase.remoteconfig;

import android.app.ActivityThread;
import android.content.res.XmlResourceParser;
import android.util.Log;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import org.xmlpull.v1.XmlPullParser;

import java.util.HashMap;
import java.util.Map;

public class FirebaseRemoteConfig {
    private static final String TAG = "FirebaseRemoteConfig";

    private static FirebaseRemoteConfig m_instance;

    private final Map<String, String> m_defaults = new HashMap<>();
    private FirebaseRemoteConfigSettings m_settings;

    private FirebaseRemoteConfig() {
    }

    public static synchronized FirebaseRemoteConfig getInstance() {
        if (m_instance == null)
            m_instance = new FirebaseRemoteConfig();
        return m_instance;
    }

    /**
     * Reads a defaults resource of the form
     * &lt;defaultsMap&gt;&lt;entry&gt;&lt;key&gt;..&lt;/key&gt;&lt;value&gt;..&lt;/value&gt;&lt;/entry&gt;...&lt;/defaultsMap&gt;.
     * The values are in place when this returns.
     */
    public Task<Void> setDefaultsAsync(int resourceId) {
        Map<String, String> defaults = new HashMap<>();
        // The resource is parsed on the calling thread, whereas the real client loads defaults in
        // the background.
        XmlResourceParser parser = ActivityThread.currentApplication().getResources().getXml(resourceId);
        try {
            String key = null;
            String value = null;
            for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
                if (event == XmlPullParser.START_TAG) {
                    if ("entry".equals(parser.getName())) {
                        key = null;
                        value = null;
                    }
                    else if ("key".equals(parser.getName()))
                        key = parser.nextText();
                    else if ("value".equals(parser.getName()))
                        value = parser.nextText();
                }
                else if (event == XmlPullParser.END_TAG && "entry".equals(parser.getName()) && key != null) {
                    defaults.put(key, value != null ? value : "");
                }
            }
        }
        catch (Exception e) {
            Log.e(TAG, "cannot read the defaults resource", e);
            return Tasks.forException(e);
        }
        finally {
            parser.close();
        }

        synchronized (this) {
            m_defaults.clear();
            m_defaults.putAll(defaults);
        }
        return Tasks.forResult(null);
    }

    public Task<Void> setConfigSettingsAsync(FirebaseRemoteConfigSettings settings) {
        synchronized (this) {
            // Stored but never read, so unlike the real client, no fetch is throttled by these
            // settings.
            m_settings = settings;
        }
        return Tasks.forResult(null);
    }

    /**
     * There is no config server: nothing is fetched, so nothing new is activated.
     */
    public Task<Boolean> fetchAndActivate() {
        Log.i(TAG, "fetchAndActivate: no config server, the defaults stay active");
        return Tasks.forResult(false);
    }

    public synchronized String getString(String key) {
        String value = m_defaults.get(key);
        return value != null ? value : "";
    }
}
