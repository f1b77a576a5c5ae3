/*
 * Wraps a Button and an ImageView, inflated from one layout, in a FrameLayout so the widget can
 * carry an optional tinted icon beside its label. Every constructor funnels into init, which binds
 * the two children, forwards the inner button's clicks to the wrapper, and applies XML attributes
 * for padding, text and icon. The setters below delegate to the inner button, so they rely on init
 * having run first.
 */
package com.torbetia.alexandrov.library.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.core.content.ContextCompat;

import com.torbetia.alexandrov.library.R;

/**
 * Constructs button widget
 */

public class AppButton extends FrameLayout {

    private Button btnButton;
    private ImageView ivIcon;

    public AppButton(Context context) {
        super(context);
        init(context, null);
    }

    public AppButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public AppButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs);
    }

    public AppButton(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init(context, attrs);
    }

    protected void init(Context context, AttributeSet attrs) {
        inflate(context, R.layout.widget_app_button, this);

        btnButton = (Button) findViewById(R.id.btn_button);
        ivIcon = (ImageView) findViewById(R.id.iv_icon);
        // Clicks land on the inner Button, so they are re-raised through the wrapper's
        // performClick, which runs any listener registered on AppButton itself.
        btnButton.setOnClickListener(new OnClickListener() {

            /**
             * use pressing for parent's button pressing
             * @param view
             */
            @Override
            public void onClick(View view) {
                AppButton.this.performClick();
            }
        });

        if (attrs != null) {

            // Indices 0, 1 and 2 in the reads below follow the order of this attribute array, so
            // changing the array means changing those indices.
            TypedArray btnAttributes = context.obtainStyledAttributes(attrs, new int[]{android.R.attr.paddingLeft, android.R.attr.paddingRight, android.R.attr.text});

            int paddingLeft = btnAttributes.getDimensionPixelSize(0, 0);
            int paddingRight = btnAttributes.getDimensionPixelSize(1, 0);
            String text = btnAttributes.getString(2);

            btnAttributes.recycle();

            TypedArray widgetAttributes = context.obtainStyledAttributes(attrs, R.styleable.AppButton, 0, 0);

            Drawable icon = widgetAttributes.getDrawable(R.styleable.AppButton_icon);

            widgetAttributes.recycle();

            // Only horizontal padding reaches the inner button; vertical padding is forced to
            // zero, and attributes that are missing read as zero above.
            btnButton.setPadding(paddingLeft, 0, paddingRight, 0);

            if (text != null) {
                btnButton.setText(text);
            }

            if (icon != null) {
                ivIcon.setImageDrawable(icon);
                // SRC_IN keeps the icon's shape but paints it entirely in the enabled-border
                // color.
                ivIcon.setColorFilter(ContextCompat.getColor(context, R.color.button_border_enabled), PorterDuff.Mode.SRC_IN);
            } else {
                // INVISIBLE rather than GONE keeps the icon's space in the layout. With no attrs
                // at all this whole branch is skipped, and the icon keeps whatever the inflated
                // layout gives it.
                ivIcon.setVisibility(View.INVISIBLE);
            }
        }
    }

    public void setTypeface(Typeface typeface) {
        btnButton.setTypeface(typeface);
    }

    public void setText(String text) {
        btnButton.setText(text);
    }
}
