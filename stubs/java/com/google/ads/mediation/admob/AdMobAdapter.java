// Stand-in for the Google Mobile Ads SDK, which no registry serves: the AdMob adapter class, used only as the key of a request's network extras.
package com.google.ads.mediation.admob;

public class AdMobAdapter {
}
