/*
 * An edit text that applies one of FontProvider's typefaces when it is created, chosen by the
 * fontType XML attribute and defaulting to RobotoRegular.
 */
package com.torbetia.alexandrov.library.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatEditText;

import com.torbetia.alexandrov.library.R;
import com.torbetia.alexandrov.library.manager.FontProvider;

public class StyledEditText extends AppCompatEditText {

    public StyledEditText(Context context) {
        super(context);
        init(context, null);
    }

    public StyledEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public StyledEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs);
    }

    protected void init(Context context, AttributeSet attrs) {
        FontProvider.FontType fontType = FontProvider.FontType.RobotoRegular;

        if (attrs != null) {
            TypedArray ta = getContext().obtainStyledAttributes(attrs, R.styleable.StyledEditText, 0, 0);

            // The attribute value indexes FontType by declaration order, so that order must match
            // the integers the attribute defines.
            fontType = FontProvider.FontType.values()[ta.getInt(R.styleable.StyledEditText_fontType, fontType.ordinal())];

            ta.recycle();
        }

        // Runs after the superclass constructor, so it replaces any typeface set through the
        // view's style or text appearance.
        setTypeface(FontProvider.getTypeface(fontType));
    }

}
