package com.torbetia.alexandrov.library.widget.control;

import android.content.Context;
import android.util.AttributeSet;

/**
 * Control that only reports clicks; it stores no setting.
 */
public class ButtonControl extends SingleControl {

    public ButtonControl(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setText(String text) {
        // tvText is null when the layout has no tv_text view.
        tvText.setText(text);
    }
}
