// Stand-in for the Yandex Mobile Ads SDK, which no registry serves: an error in showing an ad; the stand-in shows none, so it never makes one.
package com.yandex.mobile.ads.common;

public class AdError {
    private AdError() {
    }
}
