package com.torbetia.alexandrov.library.widget.control;

import android.annotation.TargetApi;
import android.content.Context;
import android.util.AttributeSet;

/**
 * Control that only reports clicks; it stores no setting.
 */
public class ButtonControl extends SingleControl {

    public ButtonControl(Context context) {
        super(context);
    }

    public ButtonControl(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ButtonControl(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @TargetApi(21)
    public ButtonControl(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    public void setText(String text) {
        tvText.setText(text);
    }
}
