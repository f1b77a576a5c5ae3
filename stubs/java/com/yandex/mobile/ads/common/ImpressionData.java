// Stand-in for the Yandex Mobile Ads SDK, which no registry serves: data about an ad impression; the stand-in shows no ads, so it never makes one.
package com.yandex.mobile.ads.common;

public interface ImpressionData {
}
