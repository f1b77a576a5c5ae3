// Stand-in for the Appodeal SDK, which no registry serves: a loaded native ad; no load ever fills, so none is ever made.
package com.appodeal.ads;

public interface NativeAd {
    /**
     * Only destroy here; the SDK's NativeAd also gives the ad's content.
     */
    void destroy();
}
