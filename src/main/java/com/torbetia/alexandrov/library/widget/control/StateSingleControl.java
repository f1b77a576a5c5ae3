/*
 * Adds an on/off state to SingleControl. setState stores the flag and calls update, which first
 * applies the base tint and then replaces it with m_foreColorOn when on or m_foreColor when off.
 * Subclasses such as SortControl change state through setState, and getSettingsKey exposes the
 * key.
 */
package com.torbetia.alexandrov.library.widget.control;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.PorterDuff;
import android.util.AttributeSet;

import androidx.core.content.ContextCompat;

import com.torbetia.alexandrov.library.R;

public abstract class StateSingleControl extends SingleControl {

    protected boolean m_on;
    protected int m_foreColorOn;

    public StateSingleControl(Context context) {
        super(context);
    }

    public StateSingleControl(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public StateSingleControl(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @TargetApi(21)
    public StateSingleControl(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    protected void init(Context context, AttributeSet attrs) {
        super.init(context, attrs);

        m_on = false;

        if (attrs != null) {
            // read attributes
            TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.StateSingleControl, 0, 0);
            // Defaults to the textColor resource; this line runs only when attributes are given.
            m_foreColorOn = a.getColor(R.styleable.StateSingleControl_foreColorOn, ContextCompat.getColor(context, R.color.textColor));
            a.recycle();
        }
    }

    @Override
    protected void update() {
        super.update();

        // Replaces the tint set by super.update, so only this color shows.
        ivImage.setColorFilter(m_on ? m_foreColorOn : m_foreColor, PorterDuff.Mode.SRC_IN);
    }

    public String getSettingsKey() {
        return m_settingsKey;
    }

    protected void setState(boolean on) {
        m_on = on;
        update();
    }
}
