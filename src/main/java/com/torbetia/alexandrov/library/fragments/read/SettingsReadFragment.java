/*
 * Shows a reading-settings overlay above a page preview, with a panel that slides up after the
 * first layout and slides down on back before the activity's own back handling runs. The fragment
 * registers as a settings listener in onCreateView and unregisters in onDestroyView. Every change,
 * whether from a control click or from the manager, goes through updateSettings, which keeps the
 * time display at top or bottom but not both, recolors the toolbar, page background and controls
 * for the active theme, and reshows the page. m_settingsUpdating stops nested updates when
 * updateSettings' own writes call back into it, and the brightness slider writes straight to the
 * activity's brightness manager.
 */
package com.torbetia.alexandrov.library.fragments.read;

import android.animation.Animator;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.text.Spanned;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewPropertyAnimator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import com.torbetia.alexandrov.library.LibraryApplication;
import com.torbetia.alexandrov.library.R;
import com.torbetia.alexandrov.library.content.LibrarySettingsManager;
import com.torbetia.alexandrov.library.widget.control.Control;
import com.torbetia.alexandrov.library.widget.control.RadioMultiControl;
import com.torbetia.alexandrov.library.widget.control.StateMultiControl;

public class SettingsReadFragment extends ReadFragment implements LibrarySettingsManager.ISettingsListener
{
  LinearLayout llLayer;
  LinearLayout llPanel;

  LinearLayout llToolbar;

  View vBorder;
  SeekBar sbBrightness;
  ImageView ivBrightnessLow;
  ImageView ivBrightnessHight;

  RadioMultiControl cThemeDay;
  RadioMultiControl cThemeNight;
    
  Control cFontName;
  Control cFontSize;
  Control cFontBold;
  Control cTextAlignment;
  Control cSwipeBrightness;
  Control cOrientation;
  Control cPageTopLine;
  Control cPageBottomLine;

  View vText;

  private static final String ARG_TEXT = "text";

  /**
   * Child page preview found in the inflated layout; updateSettings calls show on it, so it must
   * be found before updateSettings(null) runs at the end of onCreateView.
   */
  PageFragment m_page;

  /**
   * Last text returned by getPageText, kept so onSaveInstanceState can store it and onCreateView
   * can restore it.
   */
  private Spanned m_text = null;

  /**
   * Set while updateSettings runs; any listener callback that arrives meanwhile is dropped rather
   * than nesting a second update.
   */
  private boolean m_settingsUpdating = false;

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
  {
    if(savedInstanceState != null)
      m_text = (Spanned)savedInstanceState.getCharSequence(ARG_TEXT);

    LibrarySettingsManager settings = getLibrarySettingsManager();

    // Paired with the unregister in onDestroyView, so the listener only lives as long as this
    // view.
    settings.registerSettingsListener(this);

    final ViewGroup v = (ViewGroup) inflater.inflate(R.layout.fragment_read_settings, container, false);

    m_page = (PageFragment)getChildFragmentManager().findFragmentById(R.id.fl_fragment);

    // A tap on the page area around the panel closes the settings; returning false leaves the
    // touch unconsumed.
    v.findViewById(R.id.v_page).setOnTouchListener(new View.OnTouchListener()
    {
      @Override
      public boolean onTouch(View v, MotionEvent event)
      {
        if(event.getAction() == MotionEvent.ACTION_DOWN)
          m_activity.onBackPressed();  // close settings menu (return to reading mode)
        return false;
      }
    });

    vText = v.findViewById(R.id.fl_fragment);

    llLayer = (LinearLayout)v.findViewById(R.id.ll_layer);
    llPanel = (LinearLayout)v.findViewById(R.id.ll_panel);

    // Panel height and layer bottom are only known after layout, so the slide-in waits for it and
    // removes the listener so it runs once. For example, with a layer bottom of 1000 and a panel
    // height of 400, the panel starts at y 1000 and animates to 600.
    llLayer.addOnLayoutChangeListener(new View.OnLayoutChangeListener()
    {
      @Override
      public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom)
      {
        llLayer.removeOnLayoutChangeListener(this);

        // The panel is parked below the layer before the layer is made visible, so it appears from
        // the bottom edge instead of flashing in place first.
        llPanel.setY(llLayer.getBottom());
        llLayer.setVisibility(View.VISIBLE);

        ViewPropertyAnimator animator = llPanel.animate().setDuration(300); // 0.3 seconds
        animator.y(llLayer.getBottom() - llPanel.getHeight()); // slide panel up into view
        animator.start();
      }
    });

    llToolbar = (LinearLayout)v.findViewById(R.id.ll_toolbar);

    vBorder = (View)v.findViewById(R.id.v_border);
    sbBrightness = (SeekBar)v.findViewById(R.id.sb_brightness);
    ivBrightnessLow = (ImageView)v.findViewById(R.id.iv_brightness_low);
    ivBrightnessHight = (ImageView)v.findViewById(R.id.iv_brightness_hight);

    cThemeDay = (RadioMultiControl)v.findViewById(R.id.c_theme_day);
    cThemeNight = (RadioMultiControl)v.findViewById(R.id.c_theme_night);
    cFontName = (Control)v.findViewById(R.id.c_font_name);
    cFontSize = (Control)v.findViewById(R.id.c_font_size);
    cFontBold = (Control)v.findViewById(R.id.c_font_bold);
    cTextAlignment = (Control)v.findViewById(R.id.c_text_alignment);
    cSwipeBrightness = (Control)v.findViewById(R.id.c_swipe_brightness);
    cOrientation = (Control)v.findViewById(R.id.c_orientation);
    cPageTopLine = (Control)v.findViewById(R.id.c_page_top_line);
    cPageBottomLine = (Control)v.findViewById(R.id.c_page_bottom_line);

    cThemeDay.setListener(new StateMultiControl.IFlagsMultiControlListener()
    {
      @Override
      public void onStateChanged(StateMultiControl control, int options)
      {
      }

      @Override
      public void onClick(StateMultiControl control, int options)
      {
        updateSettings(LibrarySettingsManager.SETTINGS_NAME_THEME_DAY);
      }
    });

    cThemeNight.setListener(new StateMultiControl.IFlagsMultiControlListener()
    {
      @Override
      public void onStateChanged(StateMultiControl control, int options)
      {
      }

      @Override
      public void onClick(StateMultiControl control, int options)
      {
        updateSettings(LibrarySettingsManager.SETTINGS_NAME_THEME_NIGHT);
      }
    });

      TextView tvMore = (TextView) v.findViewById(R.id.tv_more);

    // The lighting theme is stored as an enum ordinal; it is read here only once, so the More
    // button's color is not updated when updateSettings later switches theme.
    LightingTheme theme = LightingTheme.values()[(Integer)settings.get("lighting_theme")];

      int colorMoreButton = theme == LightingTheme.Day ? R.color.settings_read_more_day : R.color.settings_read_more_night;
      tvMore.setTextColor(ContextCompat.getColor(getContext(),colorMoreButton));

      tvMore.setOnClickListener(new View.OnClickListener() {
          @Override
          public void onClick(View view) {
              LibraryApplication app = LibraryApplication.getInstance();
              app.startCommandActivity(m_activity, 6);
          }
      });

    // The progress is set before the listener is attached, so this initial value is not written
    // back through setBrightness.
    sbBrightness.setProgress(m_activity.getBrightnessManager().getBrightness());

    sbBrightness.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener()
    {
      @Override
      public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser)
      {
        try
        {
          // Exceptions from the brightness manager are printed and ignored, so dragging continues.
          m_activity.getBrightnessManager().setBrightness(progress);
        }
        catch(Exception e)
        {
          e.printStackTrace();
        }
      }

      @Override
      public void onStartTrackingTouch(SeekBar seekBar)
      {
      }

      @Override
      public void onStopTrackingTouch(SeekBar seekBar)
      {
      }
    });

    // A null name makes updateSettings apply every section: theme colors, top and bottom lines,
    // and page refresh.
    updateSettings(null);

    return v;
  }

  @Override
  public void onDestroyView()
  {
    super.onDestroyView();

    getLibrarySettingsManager().unregisterSettingsListener(this);
  }

  @Override
  public boolean onBackPressed()
  {
    // When the panel is shown, back slides it below the layer and returns true. Only when the
    // animation ends is back forwarded to the activity; if that call reaches here again, the
    // panel's y equals the layer bottom, isPanelVisible is false, and this returns false.
    if(isPanelVisible())
    {
      ViewPropertyAnimator animator = llPanel.animate().setDuration(300); // 0.3 seconds
      animator.y(llLayer.getBottom()); // slide panel down out of view
      animator.setListener(new Animator.AnimatorListener()
      {
        @Override
        public void onAnimationStart(Animator animation) { }

        @Override
        public void onAnimationEnd(Animator animation)
        {
          m_activity.onBackPressed();
        }

        @Override
        public void onAnimationCancel(Animator animation) { }

        @Override
        public void onAnimationRepeat(Animator animation) { }
      });
      animator.start();
      return true;
    }

    return false;
  }

  @Override
  public void onSaveInstanceState(Bundle outState)
  {
    super.onSaveInstanceState(outState);

    outState.putCharSequence(ARG_TEXT, m_text);
  }

  @Override
  void onPageAttached(PageFragment page)
  {
    super.onPageAttached(page);

    // A newly attached page is moved to this fragment's current reading position.
    page.setPosition(getCurrentPosition());
  }

  @Override
  public Spanned getPageText(int offset)
  {
    // Each page text fetched is also cached in m_text for state saving.
    return m_text = super.getPageText(offset);
  }

  @Override
  public void onSettingChanged(String name)
  {
    updateSettings(name);
  }

  private void updateSettings(String name)
  {
    if(!m_settingsUpdating)
    {
      m_settingsUpdating = true;

      LibrarySettingsManager settings = getLibrarySettingsManager();

      // time is shown either at the top or at the bottom, never both
      if(name != null)
      {
        if(name.equals(LibrarySettingsManager.SETTINGS_NAME_TIME_SHOW_TOP))
        {
          if((Boolean)settings.get(LibrarySettingsManager.SETTINGS_NAME_TIME_SHOW_TOP))
            settings.set(LibrarySettingsManager.SETTINGS_NAME_TIME_SHOW_BOTTOM, false);
        }
        else if(name.equals(LibrarySettingsManager.SETTINGS_NAME_TIME_SHOW_BOTTOM))
        {
          if((Boolean)settings.get(LibrarySettingsManager.SETTINGS_NAME_TIME_SHOW_BOTTOM))
            settings.set(LibrarySettingsManager.SETTINGS_NAME_TIME_SHOW_TOP, false);
        }
      }

      // The theme section runs on a full update or when either theme control was clicked.
      if(name == null || name.equals(LibrarySettingsManager.SETTINGS_NAME_THEME_DAY) || name.equals(LibrarySettingsManager.SETTINGS_NAME_THEME_NIGHT))
      {
        int value;

        // A click on the day control forces Day even if Night was stored, and the result is saved
        // back as an ordinal. For example, clicking the night control stores Night's ordinal, then
        // value is the night theme setting.
        LightingTheme theme = LightingTheme.values()[(Integer)settings.get("lighting_theme")];

        if(name != null)
        {
          if(name.equals(LibrarySettingsManager.SETTINGS_NAME_THEME_DAY))
            theme = LightingTheme.Day;
          else if(name.equals(LibrarySettingsManager.SETTINGS_NAME_THEME_NIGHT))
            theme = LightingTheme.Night;
        }

        settings.set("lighting_theme", theme.ordinal());

        if(theme == LightingTheme.Day)
        {
          value = (Integer)settings.get(LibrarySettingsManager.SETTINGS_NAME_THEME_DAY);
        }
        else
        {
          value = (Integer)settings.get(LibrarySettingsManager.SETTINGS_NAME_THEME_NIGHT);
        }

        // value indexes ReadTheme and the readPageBack, readToolbarBack and readToolbarFore arrays
        // in parallel, so each array needs one entry per ReadTheme, in the same order.
        ReadTheme readTheme = ReadTheme.values()[value];

        if(readTheme == ReadTheme.DayWallpaper)
        {
          // The wallpaper drawable can be large; on OutOfMemoryError a toast is shown and the view
          // keeps its previous background.
          try
          {
            vText.setBackgroundResource(R.drawable.theme_wallpaper);
          }
          catch(OutOfMemoryError e)
          {
            Toast toast = Toast.makeText(m_activity, R.string.error_out_of_memory_image, Toast.LENGTH_SHORT);
            toast.show();
          }
        }
        else
        {
          int textBackColor = getResources().getIntArray(R.array.readPageBack)[value];

          vText.setBackgroundColor(textBackColor);
        }

        // Toolbar colors come from the same theme index for both the wallpaper and the plain-color
        // themes.
        int toolbarBackColor = getResources().getIntArray(R.array.readToolbarBack)[value];
        int toolbarForeColor = getResources().getIntArray(R.array.readToolbarFore)[value];

        llToolbar.setBackgroundColor(toolbarBackColor);

        vBorder.setBackgroundColor(toolbarForeColor);
        ivBrightnessLow.setColorFilter(toolbarForeColor, PorterDuff.Mode.SRC_IN);
        ivBrightnessHight.setColorFilter(toolbarForeColor, PorterDuff.Mode.SRC_IN);

        // Every control gets the toolbar foreground color so it stays readable on the new toolbar
        // background.
        cThemeDay.setForeColor(toolbarForeColor);
        cThemeNight.setForeColor(toolbarForeColor);
        cFontName.setForeColor(toolbarForeColor);
        cFontSize.setForeColor(toolbarForeColor);
        cFontBold.setForeColor(toolbarForeColor);
        cTextAlignment.setForeColor(toolbarForeColor);
        cSwipeBrightness.setForeColor(toolbarForeColor);
        cOrientation.setForeColor(toolbarForeColor);
        cPageTopLine.setForeColor(toolbarForeColor);
        cPageBottomLine.setForeColor(toolbarForeColor);
      }

      // The top and bottom line previews depend on page number, battery and time settings, so they
      // are refreshed when any of these change.
      if(name == null || name.equals(LibrarySettingsManager.SETTINGS_NAME_READ_PAGE_SHOW_TYPE) ||
         name.equals(LibrarySettingsManager.SETTINGS_NAME_BATTERY_SHOW_TYPE) || name.equals(LibrarySettingsManager.SETTINGS_NAME_TIME_SHOW_TOP) || name.equals(LibrarySettingsManager.SETTINGS_NAME_TIME_SHOW_BOTTOM))
      {
        cPageTopLine.refresh();
        cPageBottomLine.refresh();
      }

      // The page preview is reshown after every update, whichever setting changed.
      m_page.show();

      m_settingsUpdating = false;
    }
  }

  private boolean isPanelVisible()
  {
    // The panel counts as visible while its top is above the layer bottom; rounding absorbs
    // fractional y left by the animation, so a y of 999.6 against a bottom of 1000 counts as
    // hidden.
    return Math.round(llPanel.getY()) < llLayer.getBottom();
  }

  @Override
  public boolean dispatchKeyEvent(KeyEvent event)
  {
    // Reports key events as not handled by this fragment.
    return false;
  }

  @Override
  public boolean dispatchTouchEvent(MotionEvent event)
  {
    // Reports touch events as not handled by this fragment.
    return false;
  }
}
