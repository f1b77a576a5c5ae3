/*
 * Variant that fits the cover to the measured size of ivLogo, masks it through the
 * item_v1_image_background drawable, and blurs it for installed apps. When the view is not yet
 * measured, loading waits for its first layout pass. Loads go through a Target held in m_target,
 * so a rebind can cancel an unfinished load. Flags show the "new" and "installed" badges, and a
 * tap swaps the background between two resource colors for LibraryDefines.TIME_PUSH_DISPLAY_MS.
 */
package com.torbetia.alexandrov.library.adapters.holders.application;

import com.torbetia.alexandrov.library.manager.GraphicsManager;
import com.torbetia.alexandrov.library.LibraryDefines;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.view.View;
import android.widget.ImageView;

import com.torbetia.alexandrov.library.R;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

import jp.wasabeef.picasso.transformations.BlurTransformation;

public class ApplicationViewHolderV1 extends ApplicationViewHolder {

    protected ImageView ivInstalled;
    /**
     * Picasso keeps Targets only weakly, so this field keeps the pending Target alive until its
     * bitmap arrives. It also lets the next setLogo cancel it.
     */
    private Target m_target;

    public ApplicationViewHolderV1(final View view, Typeface typeface) {
        super(view, typeface);
        ivInstalled = (ImageView) view.findViewById(R.id.iv_installed);
    }

    @Override
    protected void setLogo(final Context context) {
        if (m_target != null) {
            // Cancelling first means a load started for the previous app cannot later overwrite
            // this app's logo.
            Picasso.get().cancelRequest(m_target);
            m_target = null;
        }
        // The mask drawable serves as the placeholder until the masked bitmap is ready.
        ivLogo.setImageResource(R.drawable.item_v1_image_background);
        final int outWidth = ivLogo.getMeasuredWidth();
        final int outHeight = ivLogo.getMeasuredHeight();

        if (outWidth > 0 && outHeight > 0) {
            loadLogo(context, outWidth, outHeight);
        } else {
            // Before layout, the measured size is 0. The listener removes itself so it fires only
            // once, and it takes the size from the new bounds; for example, left 0 and right 240
            // give width 240.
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

    private void loadLogo(final Context context, final int reqWidth, final int reqHeight) {
        // The Target is created before the request so the request can deliver its bitmap into it.
        m_target = new Target() {
            @Override
            public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
                try {
                    // The mask is drawn onto a blank bitmap of the same size. SRC_IN then keeps
                    // cover pixels only where the mask is opaque, so the cover takes the mask's
                    // shape.
                    Bitmap rounded = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), bitmap.getConfig());
                    Canvas canvas = new Canvas(rounded);
                    Paint paint = new Paint();
                    Drawable msk = context.getResources().getDrawable(R.drawable.item_v1_image_background);
                    msk.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
                    msk.draw(canvas);
                    paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
                    canvas.drawBitmap(bitmap, 0, 0, paint);
                    ivLogo.setImageBitmap(rounded);
                } catch (OutOfMemoryError e) {
                    // If memory for the extra bitmap runs out, the cover is shown unmasked.
                    ivLogo.setImageBitmap(bitmap);
                }
                // The field is cleared only if it still refers to this Target, so a newer pending
                // request is not dropped.
                if (m_target == this) {
                    m_target = null;
                }
            }

            @Override
            public void onBitmapFailed(Exception e, Drawable errorDrawable) {

            }

            @Override
            public void onPrepareLoad(Drawable placeHolderDrawable) {

            }
        };

        try {
            // Installed apps get a blurred cover, under the "installed" badge that setFlags shows.
            if (m_app.isInstalled()) {
                Picasso.get()
                        .load(m_app.cover)
                        .transform(new BlurTransformation(context, GraphicsManager.BLUR_RADIUS_DEFAULT))
                        .resize(reqWidth, reqHeight)
                        .centerCrop()
                        .into(m_target);
            } else {
                Picasso.get()
                        .load(m_app.cover)
                        .resize(reqWidth, reqHeight)
                        .centerCrop()
                        .into(m_target);
            }

        } catch (IllegalArgumentException e) {
            // This also catches a zero size: Picasso's resize rejects width and height both 0.
            e.printStackTrace();
        }
    }

    @Override
    protected void setFlags() {
        // icon "new"
        if (m_app.isViewed() || m_app.isInstalled()) {
            // INVISIBLE hides the badge but keeps its space, unlike the GONE used in V0.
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
        // The pushed and resting colors come from resources rather than literals.
        vItem.setBackgroundColor(context.getResources().getColor(R.color.itemBackPushedV1));
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                vItem.setBackgroundColor(context.getResources().getColor(R.color.itemBackV1));
            }
        }, LibraryDefines.TIME_PUSH_DISPLAY_MS);
    }
}
