// Stand-in for the Google Mobile Ads SDK, which no registry serves: a banner view that stays empty, since no load ever fills.
package com.google.android.gms.ads;

import android.content.Context;
import android.util.Log;
import android.widget.FrameLayout;

public class AdView extends FrameLayout {
    private String m_adUnitId = null;

    public AdView(Context context) {
        super(context);
    }

    public void setAdSize(AdSize adSize) {
    }

    /**
     * The SDK throws on a second call; this stub allows it.
     */
    public void setAdUnitId(String adUnitId) {
        m_adUnitId = adUnitId;
    }

    public String getAdUnitId() {
        return m_adUnitId;
    }

    public void loadAd(AdRequest request) {
        Log.i("AdView", "No fill for banner " + m_adUnitId);
    }
}
