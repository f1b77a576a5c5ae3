// Stand-in for the Google Mobile Ads SDK, which no registry serves: the error of a failed load; the stand-in's loads all end in NO_FILL.
package com.google.android.gms.ads;

public class LoadAdError extends AdError {
    public static final LoadAdError NO_FILL = new LoadAdError("No fill");

    private LoadAdError(String message) {
        super(message);
    }
}
