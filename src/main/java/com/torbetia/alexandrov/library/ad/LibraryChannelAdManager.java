/*
 * Ad manager for the app. It lists the app's ad identifiers and turns ads off once the stored
 * "promoted" setting is true. It treats the ad source as reachable only while a network connection
 * is present.
 */
package com.torbetia.alexandrov.library.ad;

import com.torbetia.alexandrov.ad.ChannelAdManager;
import com.torbetia.alexandrov.library.LibraryApplication;
import com.torbetia.alexandrov.library.manager.NetworkManager;

public class LibraryChannelAdManager extends ChannelAdManager {
    public static final int AD_ID_INTERSTITIAL = 1;
    public static final int AD_ID_REWARDED_VIDEO = 2;
    public static final int AD_ID_VIDEO = 3;
    public static final int AD_ID_NATIVE = 4;
    public static final int AD_ID_OPEN_APP = 6;

    public LibraryChannelAdManager(LibraryApplication application) {
        super(application);
    }

    @Override
    public boolean isActive() {
        // The setting defaults to false, so ads stay active until it is stored as true.
        return !LibraryApplication.getInstance().getSettingsManager().get("promoted", false);
    }

    @Override
    public boolean isSourceAccessible() {
        return NetworkManager.getInstance().isNetworkConnected(m_application);
    }
}
