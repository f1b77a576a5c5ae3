/*
 * Callbacks an activity implements to receive, display and release native ads from channels.
 */
package com.torbetia.alexandrov.ad;

public interface NativeAdListener extends AdListener {
    void onNativeAdLoaded(int adChannelId);
    boolean isNativeAdExpected(String adId);
    void showNativeAd(Object nativeAd);
    void onNativeAdDestroyed(Object nativeAd);
}
