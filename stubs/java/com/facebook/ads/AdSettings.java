// Stand-in for the Facebook Audience Network SDK, which no registry serves: SDK settings; the stand-in sends no requests, so test devices mean nothing to it.
package com.facebook.ads;

public class AdSettings {
    private AdSettings() {
    }

    public static void addTestDevice(String deviceIdHash) {
    }
}
