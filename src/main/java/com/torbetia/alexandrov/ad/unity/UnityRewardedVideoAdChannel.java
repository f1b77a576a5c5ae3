/*
 * Unity channel subclass with no behaviour of its own; it only forwards its constructor arguments,
 * including placementId.
 */
package com.torbetia.alexandrov.ad.unity;

import com.torbetia.alexandrov.ad.AdChannelGroupParam;

import java.util.List;

public class UnityRewardedVideoAdChannel extends UnityAdChannel {
    public UnityRewardedVideoAdChannel(int id, String adId, List<AdChannelGroupParam> params, String placementId) {
        super(id, adId, params, placementId);
    }
}
