/*
 * Receives callbacks, keyed by ad unit id, when an ad opens, closes or finishes.
 */
package com.torbetia.alexandrov.ad;

public interface AdListener {
    void onAdOpened(String adId);
    void onAdClosed(String adId, boolean optedIn);
    void onAdFinished(String adId);
}
