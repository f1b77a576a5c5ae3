/*
 * Gives an activity a window background loaded through Picasso. Each call to setContentView starts
 * loading the application's wallpaper request, blurred by default and scaled to the screen. The
 * bitmap becomes the window background when it arrives. Subclasses can override transformWallpaper
 * to change the effect, or pass their own request to setWallpaper.
 */
package com.torbetia.alexandrov.library.activities;

import com.torbetia.alexandrov.library.manager.GraphicsManager;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.DisplayMetrics;

import com.torbetia.alexandrov.library.LibraryApplication;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;
import com.squareup.picasso.Target;

import jp.wasabeef.picasso.transformations.BlurTransformation;

public class WallpaperActivity extends BaseActivity {

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        // Runs after the layout is set, so the wallpaper load starts again every time a layout is
        // set.
        setWallpaper();
    }

    protected void setWallpaper() {
        setWallpaper(transformWallpaper(LibraryApplication.getInstance().loadWallpaper()));
    }

    protected RequestCreator transformWallpaper(RequestCreator rc) {
        return rc.transform(new BlurTransformation(this, GraphicsManager.BLUR_RADIUS_DEFAULT));
    }

    /**
     * Picasso keeps only a weak reference to a Target, so this field holds the pending target
     * strongly until the bitmap has been applied.
     */
    private Target m_target;

    protected void setWallpaper(RequestCreator rc) {
        m_target = new Target() {
            @Override
            public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
                getWindow().setBackgroundDrawable(new BitmapDrawable(getResources(), bitmap));
                m_target = null;
            }

            @Override
            public void onBitmapFailed(Exception e, Drawable errorDrawable) {
            }

            @Override
            public void onPrepareLoad(Drawable placeHolderDrawable) {
            }
        };

        DisplayMetrics dm = getResources().getDisplayMetrics();
        // The image is resized to the full display in pixels and center-cropped, so it fills the
        // screen without distortion; if the load fails, the current background stays.
        rc.resize(dm.widthPixels, dm.heightPixels).centerCrop().into(m_target);
    }

}
