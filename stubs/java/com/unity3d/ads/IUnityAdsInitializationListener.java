// Stand-in for the Unity Ads SDK, which no registry serves: told how SDK start-up ended; in the stand-in it always completes.
package com.unity3d.ads;

public interface IUnityAdsInitializationListener {
    void onInitializationComplete();

    void onInitializationFailed(UnityAds.UnityAdsInitializationError error, String message);
}
