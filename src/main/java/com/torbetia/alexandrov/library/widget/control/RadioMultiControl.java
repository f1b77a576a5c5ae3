/*
 * Turns StateMultiControl into a one-of-many selector. After the base init reads the attributes,
 * the selection type is forced to Single, and an item counts as selected only when its value
 * equals the stored value.
 */
package com.torbetia.alexandrov.library.widget.control;

import android.annotation.TargetApi;
import android.content.Context;
import android.util.AttributeSet;

public class RadioMultiControl extends StateMultiControl {

    public RadioMultiControl(Context context) {
        super(context);
    }

    public RadioMultiControl(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public RadioMultiControl(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @TargetApi(21)
    public RadioMultiControl(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    protected void init(Context context, AttributeSet attrs) {
        super.init(context, attrs);

        // Set after super.init, so this overrides any selectionType given in the layout.
        m_selectionType = SelectionType.Single;
    }

    @Override
    protected boolean isItemSelected(int val) {
        // This is exact equality, not a bit test, so an item with value 2 is not selected when the
        // value is 6.
        return val == m_value;
    }
}
