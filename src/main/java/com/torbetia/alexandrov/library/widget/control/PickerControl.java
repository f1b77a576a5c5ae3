/*
 * A stepper control that keeps a float setting inside a configured range. init fills min, max and
 * step from the PickerControl attributes, with defaults 0, 1 and 1. refresh loads the stored value
 * through boundValue. Each item click moves the value one step up or down, clamps it, and writes
 * it back to the settings manager under m_settingsKey.
 */
package com.torbetia.alexandrov.library.widget.control;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;

import com.torbetia.alexandrov.library.LibraryApplication;
import com.torbetia.alexandrov.library.R;

public class PickerControl extends MultiControl {

    protected float m_valueMin;
    protected float m_valueMax;
    protected float m_valueStep;
    protected float m_value;

    public PickerControl(Context context) {
        super(context);
    }

    public PickerControl(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PickerControl(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @TargetApi(21)
    public PickerControl(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    protected void init(Context context, AttributeSet attrs) {
        super.init(context, attrs);

        m_valueMin = 0;
        m_valueMax = 1;
        m_valueStep = 1;
        m_value = 0;

        if (attrs != null) {
            // read attributes
            TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.PickerControl, 0, 0);
            m_valueMin = a.getFloat(R.styleable.PickerControl_valueMin, 0);
            m_valueMax = a.getFloat(R.styleable.PickerControl_valueMax, 1);
            m_valueStep = a.getFloat(R.styleable.PickerControl_valueStep, 1);
            a.recycle();
        }
    }

    @Override
    public void refresh() {
        // The stored value is clamped on load, so a setting saved outside the current range shows
        // as the nearest bound. A missing setting falls back to 0f.
        m_value = boundValue(LibraryApplication.getInstance().getSettingsManager().get(m_settingsKey, 0f));
        super.refresh();
    }

    @Override
    protected void onClickItem(int val) {
        float value = m_value;
        float newValue;
        // Any positive item value steps up; zero and negative values step down.
        if (val > 0) {
            newValue = boundValue(value + m_valueStep);
        }
        else {
            newValue = boundValue(value - m_valueStep);
        }

        // update value if it was changed enough
        if (Math.abs(m_value - newValue) > (m_valueStep / 2) ) {
            m_value = newValue;
            LibraryApplication.getInstance().getSettingsManager().set(m_settingsKey, m_value);
        }
    }

    protected float boundValue(float value) {
        // Clamps into the range [m_valueMin, m_valueMax]. With the defaults 0 and 1, 1.5 becomes 1
        // and -0.2 becomes 0.
        if (value < m_valueMin) {
            value = m_valueMin;
        } else if (value > m_valueMax) {
            value = m_valueMax;
        }

        return value;
    }
}
