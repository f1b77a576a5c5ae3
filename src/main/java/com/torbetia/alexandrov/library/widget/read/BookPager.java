/*
 * A ViewPager for reading pages, whose swiping can be switched off and whose background follows
 * the reading theme, both taken from the application's settings manager. Both constructors apply
 * every setting once by calling updateSettings with a null key. While attached to a window, the
 * pager is registered as a settings listener, and each change notification re-runs updateSettings
 * with the changed key. Detaching unregisters it.
 */
package com.torbetia.alexandrov.library.widget.read;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.viewpager.widget.ViewPager;

import com.torbetia.alexandrov.library.LibraryApplication;
import com.torbetia.alexandrov.library.R;
import com.torbetia.alexandrov.library.content.LibrarySettingsManager;
import com.torbetia.alexandrov.library.fragments.read.ReadFragment;

public class BookPager extends ViewPager implements LibrarySettingsManager.ISettingsListener
{
    /**
     * False only when the page scroll mode equals the tap mode; both touch handlers then turn
     * every event away.
     */
    private boolean m_allowScroll;

    public BookPager(Context context)
    {
        super(context);

        updateSettings(null);
    }

    public BookPager(Context context, AttributeSet attrs)
    {
        super(context, attrs);

        updateSettings(null);
    }

    @Override
    protected void onAttachedToWindow()
    {
        super.onAttachedToWindow();

        LibraryApplication.getInstance().getSettingsManager().registerSettingsListener(this);
    }

    @Override
    protected void onDetachedFromWindow()
    {
        super.onDetachedFromWindow();

        LibraryApplication.getInstance().getSettingsManager().unregisterSettingsListener(this);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event)
    {
        if (!m_allowScroll)
        {
            // Returning false without calling super means the ViewPager's drag handling never sees
            // the gesture.
            return false;
        }

        return super.onTouchEvent(event);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event)
    {
        if (!m_allowScroll)
        {
            // Not intercepting leaves every touch to the child views, so taps on the page still
            // work while swiping is off.
            return false;
        }

        return super.onInterceptTouchEvent(event);
    }

    @Override
    public void onSettingChanged(String key)
    {
        updateSettings(key);
    }

    /**
     * A null key refreshes everything; any other key refreshes only the parts that depend on it.
     */
    private void updateSettings(String key)
    {
        // Get settings manager
        LibrarySettingsManager settingsManager = LibraryApplication.getInstance().getSettingsManager();

        // scroll mode
        if (key == null || key.equals(LibrarySettingsManager.SETTINGS_NAME_PAGE_SCROLL_MODE))
        {
            int pageScrollMode = (Integer) settingsManager.get(LibrarySettingsManager.SETTINGS_NAME_PAGE_SCROLL_MODE);
            m_allowScroll = (pageScrollMode != getResources().getInteger(R.integer.page_scroll_tap));
        }

        // theme
        ReadFragment.LightingTheme lightingTheme = ReadFragment.LightingTheme.values()[(Integer) settingsManager.get("lighting_theme")];
        // The lighting theme is read before the test because the test needs it. A change to the
        // theme of the inactive lighting, such as the night theme during Day, is skipped.
        if (key == null || key.equals("lighting_theme") ||
                (lightingTheme == ReadFragment.LightingTheme.Day && key.equals(LibrarySettingsManager.SETTINGS_NAME_THEME_DAY)) ||
                (lightingTheme == ReadFragment.LightingTheme.Night && key.equals(LibrarySettingsManager.SETTINGS_NAME_THEME_NIGHT)))
        {
            int readThemeIndex;
            // Any lighting other than Day uses the night theme setting.
            if (lightingTheme == ReadFragment.LightingTheme.Day)
            {
                readThemeIndex = (Integer) settingsManager.get(LibrarySettingsManager.SETTINGS_NAME_THEME_DAY);
            }
            else
            {
                readThemeIndex = (Integer) settingsManager.get(LibrarySettingsManager.SETTINGS_NAME_THEME_NIGHT);
            }
            ReadFragment.ReadTheme readTheme = ReadFragment.ReadTheme.values()[readThemeIndex];
            if (readTheme == ReadFragment.ReadTheme.DayWallpaper)
            {
                setBackgroundResource(R.drawable.theme_wallpaper);
            }
            else
            {
                // The color array is indexed with the same number used for ReadTheme.values(), so
                // its order must match the enum's order. For example, theme index 2 takes the
                // third color.
                int bgColor = getResources().getIntArray(R.array.readPageBack)[readThemeIndex];
                setBackgroundColor(bgColor);
            }
        }
    }
}
