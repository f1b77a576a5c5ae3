package com.torbetia.alexandrov.library.widget.button;

import android.content.Context;
import android.util.AttributeSet;

import com.torbetia.alexandrov.library.R;

/**
 * Button of a form or an ad: login, register, call to action.
 */
public class ActionButtonWidget extends ButtonWidget {

    public ActionButtonWidget(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void inflateView(Context context) {
        // Called from the ButtonWidget constructor; the layout must have tv_text, and iv_icon as
        // well.
        inflate(context, R.layout.widget_button_action, this);
    }
}
