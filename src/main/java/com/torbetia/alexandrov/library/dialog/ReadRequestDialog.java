/*
 * Request dialog styled like the reading page: after the base view setup it reads the current
 * lighting theme and font settings, stores the resulting typeface, bold flag, size and colours in
 * fields, and paints the dialog background. Subclasses call setTextStyle on their own TextViews to
 * apply the same look.
 */
package com.torbetia.alexandrov.library.dialog;

import android.content.res.Resources;
import android.graphics.Typeface;
import android.view.View;
import android.widget.TextView;

import com.torbetia.alexandrov.library.LibraryApplication;
import com.torbetia.alexandrov.library.R;
import com.torbetia.alexandrov.library.content.LibrarySettingsManager;
import com.torbetia.alexandrov.library.fragments.read.ReadFragment;
import com.torbetia.alexandrov.library.manager.StyleManager;

public class ReadRequestDialog extends RequestDialog {
    protected Typeface typeface;
    protected int style;
    protected int foreColor;
    protected int backColor;
    protected float size;

    public ReadRequestDialog(int layoutId) {
        super(layoutId);
    }

    @Override
    protected void initView(View view) {
        super.initView(view);
        // get style
        LibrarySettingsManager m_settings = LibraryApplication.getInstance().getSettingsManager();
        int theme;
        // The stored lighting_theme value is an ordinal into LightingTheme; any theme other than
        // Day selects the night theme setting.
        ReadFragment.LightingTheme lightingTheme = ReadFragment.LightingTheme
                .values()[(Integer) m_settings.get("lighting_theme")];
        if (lightingTheme == ReadFragment.LightingTheme.Day) {
            theme = (Integer) m_settings.get(LibrarySettingsManager.SETTINGS_NAME_THEME_DAY);
        } else {
            theme = (Integer) m_settings.get(LibrarySettingsManager.SETTINGS_NAME_THEME_NIGHT);
        }
        typeface = StyleManager.getInstance(view.getContext()).getTypeface(StyleManager.FONT_ID_SETTINGS_BOOK_FONT);
        style = (boolean) m_settings.get(LibrarySettingsManager.SETTINGS_NAME_BOOK_FONT_BOLD)
                ? Typeface.BOLD : Typeface.NORMAL;
        size = (float) (m_settings.get(LibrarySettingsManager.SETTINGS_NAME_BOOK_FONT_SIZE));
        Resources myResources = view.getResources();
        // The theme setting is an index into parallel colour arrays, so readPageFore and
        // readPageBack must both hold an entry at that index.
        foreColor = myResources.getIntArray(R.array.readPageFore)[theme];
        backColor = myResources.getIntArray(R.array.readPageBack)[theme];
        setBackground(view);
    }

    protected void setBackground(View view) {
        view.setBackgroundColor(backColor);
    }

    protected void setTextStyle(TextView textView) {
        textView.setTypeface(typeface, style);
        textView.setTextColor(foreColor);
        // The single-argument setTextSize treats size as scaled pixels (sp).
        textView.setTextSize(size);
    }
}
