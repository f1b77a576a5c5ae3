package com.torbetia.alexandrov.library.widget.button;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.torbetia.alexandrov.library.R;

/**
 * Base of the button widgets: a layout of the subclass with a text and an optional icon, taken
 * with the background from the XML attributes. The whole widget is the click target.
 */
public abstract class ButtonWidget extends FrameLayout {

    protected TextView tvText;
    protected ImageView ivIcon;

    public ButtonWidget(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    protected void init(Context context, AttributeSet attrs) {
        // The subclass layout is inflated first, so that the views below can be found.
        inflateView(context);

        tvText = (TextView) findViewById(R.id.tv_text);
        // init uses both views; a layout without tv_text or iv_icon fails here.
        ivIcon = (ImageView) findViewById(R.id.iv_icon);

        // FrameLayout does not take presses by default.
        setClickable(true);

        Drawable icon = null;

        if (attrs != null) {
            TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.ButtonWidget, 0, 0);

            String text = a.getString(R.styleable.ButtonWidget_android_text);
            if (text != null) {
                tvText.setText(text);
            }

            Drawable background = a.getDrawable(R.styleable.ButtonWidget_background);
            if (background != null) {
                // Without the attribute, the widget keeps the background it already has.
                setBackground(background);
            }

            icon = a.getDrawable(R.styleable.ButtonWidget_icon);

            // Recycled after the last read; the array must not be used after this.
            a.recycle();
        }

        // Without an icon the text has the whole widget.
        if (icon != null) {
            ivIcon.setImageDrawable(icon);
        } else {
            ivIcon.setVisibility(View.GONE);
        }
    }

    protected abstract void inflateView(Context context);

    public void setText(String text) {
        tvText.setText(text);
    }
}
