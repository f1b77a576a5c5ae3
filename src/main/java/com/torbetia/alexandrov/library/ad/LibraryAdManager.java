/*
 * Supplies the process-wide ad manager for the library app. Ads stay active until the "promoted"
 * setting is true, and the ad source counts as reachable only while the network is connected.
 */
package com.torbetia.alexandrov.library.ad;

import android.content.Context;

import com.torbetia.alexandrov.ad.AdManager;
import com.torbetia.alexandrov.library.LibraryApplication;
import com.torbetia.alexandrov.library.manager.NetworkManager;

public class LibraryAdManager extends AdManager {
    private static LibraryAdManager m_instance = null;

    public static LibraryAdManager getInstance(Context context) {
        // Double-checked creation: only the first caller's context builds the instance, and
        // contexts passed later are ignored.
        if (m_instance == null)
            synchronized (LibraryAdManager.class) {
                if (m_instance == null)
                    m_instance = new LibraryAdManager(context);
            }

        return m_instance;
    }

    private LibraryAdManager(Context context) {
        super(context);
    }

    @Override
    protected boolean isActive(Context context) {
        // The false default means ads are active when the setting has never been stored.
        return !LibraryApplication.getInstance().getSettingsManager().get("promoted", false);
    }

    @Override
    public boolean isSourceAccessible() {
        // Uses the context kept by AdManager, not one passed in per call.
        return NetworkManager.getInstance().isNetworkConnected(m_context);
    }
}
