/*
 * A clickable control built from the control_single layout that shows one image and reports
 * clicks. The view registers itself as its own click listener and forwards each click to
 * onClick(), which calls the ISingleControlListener set through setListener. init reads an
 * optional imageSize attribute that fixes the image view's width and height and makes setImage
 * draw drawables into a bitmap of that size. update tints the image with the foreground color.
 */
package com.torbetia.alexandrov.library.widget.control;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.appcompat.content.res.AppCompatResources;

import com.torbetia.alexandrov.library.R;

public abstract class SingleControl extends Control implements View.OnClickListener {

    public interface ISingleControlListener {
        void onControlClick(SingleControl control);
    }

    /**
     * Null until setListener is called; until then clicks are not reported.
     */
    protected ISingleControlListener m_listener;
    protected ImageView ivImage;
    /**
     * Size in pixels, or -1 when no usable imageSize attribute was given.
     */
    protected int m_imageSize;

    public SingleControl(Context context) {
        super(context);
    }

    public SingleControl(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SingleControl(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @TargetApi(21)
    public SingleControl(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    public void onClick(View v) {
        onClick();
    }

    public void setListener(ISingleControlListener listener) {
        m_listener = listener;
    }

    @Override
    protected void init(Context context, AttributeSet attrs) {
        super.init(context, attrs);

        setOnClickListener(this);
        ivImage = (ImageView)findViewById(R.id.iv_image);
        // A listener set before init runs is cleared here.
        m_listener = null;
        m_imageSize = -1;

        if (attrs != null) {
            // read attributes
            TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.SingleControl, 0, 0);
            float dim = a.getDimension(R.styleable.SingleControl_imageSize, 0);
            // Dimensions of 1 pixel or less keep the image at its layout size, and that includes
            // the 0 default for a missing attribute. A larger value is rounded, so 24.4 px becomes
            // 24.
            if (dim > 1) {
                m_imageSize = Math.round(dim);

                // Writes the square size into the image view's existing layout params object.
                ViewGroup.LayoutParams params = ivImage.getLayoutParams();
                params.width  = m_imageSize;
                params.height = m_imageSize;
            }
            a.recycle();
        }
    }

    @Override
    protected void update() {
        super.update();

        // SRC_IN keeps the image's alpha and replaces its colors with m_foreColor.
        ivImage.setColorFilter(m_foreColor, PorterDuff.Mode.SRC_IN);
    }

    @Override
    protected void inflateView(Context context, AttributeSet attrs) {
        inflate(context, R.layout.control_single, this);
    }

    protected void setImage(int id) {
        Drawable drawable = AppCompatResources.getDrawable(getContext(), id);

        // With a fixed size, the drawable is drawn into a square ARGB_8888 bitmap of that many
        // pixels, and the image view gets that bitmap. Otherwise the drawable is set as it is and
        // sized by the image view.
        int size = m_imageSize;
        if (size > 0) {
            drawable.setBounds(0, 0, size, size);
            Bitmap bitmap = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmap);
            drawable.draw(canvas);
            ivImage.setImageBitmap(bitmap);
        }
        else {
            ivImage.setImageDrawable(drawable);
        }
    }

    protected void onClick() {
        if (m_listener != null) {
            m_listener.onControlClick(this);
        }
    }
}
