/*
 * Variant for items of a fixed height. It has no title typeface and gives no tap feedback. The
 * cover is loaded straight into ivLogo at its measured size, and installed apps get a blur; when
 * the view is not measured yet, the load waits for the first layout pass. The flags toggle the
 * "new" and "installed" badges with INVISIBLE, so the layout keeps their space.
 */
package com.torbetia.alexandrov.library.adapters.holders.application;

import com.torbetia.alexandrov.library.manager.GraphicsManager;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.torbetia.alexandrov.library.R;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

import jp.wasabeef.picasso.transformations.BlurTransformation;

public class ApplicationViewHolderV2 extends ApplicationViewHolder {

    protected ImageView ivInstalled;
    private Target m_target;

    public ApplicationViewHolderV2(final View view, int itemHeight) {
        super(view, null);
        ivInstalled = (ImageView) view.findViewById(R.id.iv_installed);

        final ViewGroup.LayoutParams params = view.getLayoutParams();
        // This changes the existing layout params in place, so the view must already have params
        // when the holder is constructed.
        params.height = itemHeight;
    }

    @Override
    protected void setLogo(final Context context) {
        // No Target is kept here. Picasso cancels an earlier request for the same ImageView when
        // into(ivLogo) is called again.
        final int outWidth = ivLogo.getMeasuredWidth();
        final int outHeight = ivLogo.getMeasuredHeight();

        if (outWidth > 0 && outHeight > 0) {
            loadLogo(context, outWidth, outHeight);
        } else {
            // The listener fires once and then computes the size from the new bounds, as in V1.
            ivLogo.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
                @Override
                public void onLayoutChange(View v, final int left, final int top, final int right,
                                           final int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                    v.removeOnLayoutChangeListener(this);
                    loadLogo(context, right - left, bottom - top);
                }
            });
        }
    }

    @Override
    protected void setFlags() {
        // icon "new"
        if (m_app.isViewed() || m_app.isInstalled()) {
            ivNew.setVisibility(View.INVISIBLE);
        } else {
            ivNew.setVisibility(View.VISIBLE);
        }

        //icon "installed"
        if (m_app.isInstalled()) {
            ivInstalled.setVisibility(View.VISIBLE);
        } else {
            ivInstalled.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    protected void push(final Context context) {

    }

    private void loadLogo(final Context context, final int outWidth, final int outHeight) {
        try {
            // Blur marks installed apps, matching the "installed" badge.
            if (m_app.isInstalled()) {
                Picasso.get()
                        .load(m_app.cover)
                        .transform(new BlurTransformation(context, GraphicsManager.BLUR_RADIUS_DEFAULT))
                        .resize(outWidth, outHeight)
                        .centerCrop()
                        .into(ivLogo);
            } else {
                Picasso.get()
                        .load(m_app.cover)
                        .resize(outWidth, outHeight)
                        .centerCrop()
                        .into(ivLogo);
            }
        } catch (IllegalArgumentException e) {
            // An empty path, or a size of 0 by 0 when layout gives no space, ends up here.
            e.printStackTrace();
        }
    }
}
