package com.torbetia.alexandrov.library.utils;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

public class PlayMarketUtils {

    private static final String PLAY_MARKET_PACKAGE = "com.android.vending";
    private static final String MARKET_URI = "market://details?id=";
    private static final String WEB_URI = "https://play.google.com/store/apps/details?id=";

    public interface ICheckPlayMarketListener {
        void onPlayMarketChecked(boolean installed);
    }

    /**
     * Tells the listener whether the Play Market app is installed and can open the page of
     * packageName. The answer is given at once, on the calling thread.
     */
    public static void checkPlayMarket(Context context, String packageName, ICheckPlayMarketListener listener) {
        Intent intent = getMarketIntent(packageName);
        // Pinning the package limits the check to the market app itself; another app that also
        // takes market links does not count as installed.
        intent.setPackage(PLAY_MARKET_PACKAGE);
        boolean installed = (intent.resolveActivity(context.getPackageManager()) != null);
        listener.onPlayMarketChecked(installed);
    }

    /**
     * Opens the store page of packageName in the market app, or in a browser when no app takes
     * market links.
     */
    public static void openPlayMarket(Activity activity, String packageName) {
        try {
            activity.startActivity(getMarketIntent(packageName));
        } catch (ActivityNotFoundException e) {
            try {
                // No app takes market links, so the same page is tried as a web link.
                activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(WEB_URI + packageName)));
            } catch (ActivityNotFoundException e2) {
                // With no browser either, nothing opens and the caller is not told.
                e2.printStackTrace();
            }
        }
    }

    private static Intent getMarketIntent(String packageName) {
        return new Intent(Intent.ACTION_VIEW, Uri.parse(MARKET_URI + packageName));
    }

}
