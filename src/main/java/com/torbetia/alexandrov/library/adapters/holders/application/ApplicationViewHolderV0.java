/*
 * Simplest variant. It loads the cover center-cropped to 200×200 pixels and shows the "new" badge
 * only for apps that are neither viewed nor installed. On a tap it darkens the item background
 * briefly, then restores it after LibraryDefines.TIME_PUSH_DISPLAY_MS.
 */
package com.torbetia.alexandrov.library.adapters.holders.application;

import com.torbetia.alexandrov.library.LibraryDefines;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Handler;
import android.view.View;

import com.squareup.picasso.Picasso;

public class ApplicationViewHolderV0 extends ApplicationViewHolder {

    public ApplicationViewHolderV0(final View view, Typeface typeface) {
        super(view, typeface);
    }

    @Override
    protected void setLogo(Context context) {
        // With no cover, no load starts and ivLogo keeps whatever image it already shows.
        if (m_app.cover != null) {
            try {
                Picasso.get()
                        .load(m_app.cover)
                        .resize(200, 200)
                        .centerCrop()
                        .into(ivLogo);
            } catch (IllegalArgumentException e) {
                // Picasso throws IllegalArgumentException for input such as an empty path; the
                // item then stays without a new logo.
                e.printStackTrace();
            }
        }
    }

    @Override
    protected void setFlags() {
        // GONE removes the badge from layout, so it takes no space when hidden.
        if (!m_app.isViewed() && !m_app.isInstalled()) {
            ivNew.setVisibility(View.VISIBLE);
        } else {
            ivNew.setVisibility(View.GONE);
        }
    }

    @Override
    protected void push(Context context) {
        // Both colors are the same gray. The pressed one has alpha 0x80, below the resting 0xa6.
        vItem.setBackgroundColor(Color.parseColor("#80303030"));
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                vItem.setBackgroundColor(Color.parseColor("#a6303030"));
            }
        }, LibraryDefines.TIME_PUSH_DISPLAY_MS);
    }
}
