/*
 * Unity channel subclass that adds no behaviour; the constructor forwards all four arguments to
 * UnityAdChannel unchanged.
 */
package com.torbetia.alexandrov.ad.unity;

import com.torbetia.alexandrov.ad.AdChannelGroupParam;

import java.util.List;

public class UnityInterstitialAdChannel extends UnityAdChannel {
    public UnityInterstitialAdChannel(int id, String adId, List<AdChannelGroupParam> params, String placementId) {
        super(id, adId, params, placementId);
    }
}
