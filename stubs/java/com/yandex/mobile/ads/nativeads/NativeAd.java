// Stand-in for the Yandex Mobile Ads SDK, which no registry serves: a loaded native ad; no load ever fills, so none is ever made.
package com.yandex.mobile.ads.nativeads;

public interface NativeAd {
}
