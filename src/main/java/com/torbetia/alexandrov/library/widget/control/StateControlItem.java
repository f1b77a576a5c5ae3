/*
 * Base frame for item views that a StateMultiControl can mark as selected. Each constructor calls
 * init, which inflates the subclass's layout through inflateView. select and setForeColor do
 * nothing here; subclasses override them.
 */
package com.torbetia.alexandrov.library.widget.control;

import android.annotation.TargetApi;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

public abstract class StateControlItem extends FrameLayout {

    public StateControlItem(Context context) {
        super(context);
        init(context, null);
    }

    public StateControlItem(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public StateControlItem(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs);
    }

    @TargetApi(21)
    public StateControlItem(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init(context, attrs);
    }

    /**
     * Called from the constructors, so a subclass override runs before that subclass's field
     * initializers. A field with an initializer would overwrite what init set.
     */
    protected void init(Context context, AttributeSet attrs) {
        inflateView(context, attrs);
    }

    protected abstract View inflateView(Context context, AttributeSet attrs);

    public void setForeColor(int color) {
    }

    public void select(boolean value) {
    }
}
