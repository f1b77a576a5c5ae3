/*
 * Unity channel subclass adding nothing; all behaviour comes from UnityAdChannel with the given
 * placement.
 */
package com.torbetia.alexandrov.ad.unity;

import com.torbetia.alexandrov.ad.AdChannelGroupParam;

import java.util.List;

public class UnityVideoAdChannel extends UnityAdChannel {
    public UnityVideoAdChannel(int id, String adId, List<AdChannelGroupParam> params, String placementId) {
        super(id, adId, params, placementId);
    }
}
