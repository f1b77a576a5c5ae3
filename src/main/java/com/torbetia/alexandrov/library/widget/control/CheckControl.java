package com.torbetia.alexandrov.library.widget.control;

import android.content.Context;
import android.util.AttributeSet;

import com.torbetia.alexandrov.library.LibraryApplication;
import com.torbetia.alexandrov.library.R;

/**
 * Check box bound to the boolean setting m_settingsKey: it shows the stored value, and a click
 * flips it and stores it before the listener hears of the click.
 */
public class CheckControl extends StateSingleControl {

    public CheckControl(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void inflateView(Context context, AttributeSet attrs) {
        // Always this layout: the layoutId attribute is not read for a check box.
        inflate(context, R.layout.control_checkbox, this);
    }

    @Override
    public void refresh() {
        // A missing setting shows as unchecked.
        m_on = LibraryApplication.getInstance().getSettingsManager().get(m_settingsKey, false);
        // Runs from the Control constructor, after init has set m_settingsKey.
        super.refresh();
    }

    @Override
    protected void update() {
        super.update();
        setImage(m_on ? R.drawable.ic_check_box_black_24px : R.drawable.ic_check_box_outline_blank_black_24px);
    }

    @Override
    protected void onClick() {
        setState(!m_on);
        // The settings listeners are notified here, so they and the control listener below both
        // read the new value.
        LibraryApplication.getInstance().getSettingsManager().set(m_settingsKey, m_on);

        // Called last, so the control listener runs after the new value is stored.
        super.onClick();
    }

    public boolean isChecked() {
        // The value of the last refresh or click; the setting is not read again here.
        return m_on;
    }
}
