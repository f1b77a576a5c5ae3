// Stand-in for the Yandex Mobile Ads SDK, which no registry serves: the reward a rewarded ad grants; the stand-in shows none, so it never makes one.
package com.yandex.mobile.ads.rewarded;

public interface Reward {
}
