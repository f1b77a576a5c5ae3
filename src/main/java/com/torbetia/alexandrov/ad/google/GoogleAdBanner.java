package com.torbetia.alexandrov.ad.google;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.torbetia.alexandrov.ad.R;

/**
 * <h1>GoogleAdBanner</h1>
 * Ad-Mob banner widget.
 * <p>
 * Can show Ad-Mob banner.
 * </p>
 */
public class GoogleAdBanner extends FrameLayout {
    public GoogleAdBanner(Context context) {
        super(context);
        init(context, null);
    }

    public GoogleAdBanner(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public GoogleAdBanner(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs);
    }

    public GoogleAdBanner(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init(context, attrs);
    }

    private void init(Context context, AttributeSet attrs) {
        // The layout is inflated first, so the AdView added below comes after its children.
        inflate(context, R.layout.ad_banner, this);
        AdView adView = new AdView(context);
        adView.setAdSize(AdSize.BANNER);

        // Without attributes, as from the code-only constructor, no ad unit id is set and no
        // ad is loaded.
        if (attrs != null) {
            TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.GoogleAdBanner, 0, 0);
            String adId = ta.getString(R.styleable.GoogleAdBanner_adId);
            // An empty or absent adId leaves the unit id unset instead of setting an empty string.
            if (!TextUtils.isEmpty(adId)) {
                adView.setAdUnitId(adId);
            }
            // The TypedArray is recycled once the id has been read; it must not be used after
            // this.
            ta.recycle();
        }
        this.addView(adView);

        AdRequest adRequest = new AdRequest.Builder().build();
        // Loading starts at construction, so every banner instance with an ad unit id issues
        // its own request.
        if (!TextUtils.isEmpty(adView.getAdUnitId())) {
            adView.loadAd(adRequest);
        }
    }
}
