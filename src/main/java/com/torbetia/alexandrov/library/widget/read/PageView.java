/*
 * A reading page inflated from view_page: a header row and a footer row around the main text view.
 * Each row can show a page indicator, a clock and a battery indicator as text, icon or both. The
 * constructors call the overridable initViews, which inflates the layout and looks up each child,
 * so applySettings can only run after construction. applySettings sets fonts and sizes, then uses
 * settings and resource integers to choose which row shows each indicator. Last, it collapses any
 * row with nothing visible.
 */
package com.torbetia.alexandrov.library.widget.read;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.torbetia.alexandrov.library.LibraryApplication;
import com.torbetia.alexandrov.library.R;
import com.torbetia.alexandrov.library.content.LibrarySettingsManager;
import com.torbetia.alexandrov.library.manager.StyleManager;

public class PageView extends LinearLayout
{
    protected RelativeLayout rlLineTop;
    protected TextView tvReadPageTop;
    protected TextView tvClockTop;
    protected LinearLayout llBatteryTop;
    protected TextView tvBatteryTop;
    protected ImageView ivBatteryTop;
    protected ReadPageTextView tvText;
    protected RelativeLayout rlLineBottom;
    protected TextView tvReadPageBottom;
    protected TextView tvClockBottom;
    protected LinearLayout llBatteryBottom;
    protected TextView tvBatteryBottom;
    protected ImageView ivBatteryBottom;

    public PageView(Context context)
    {
        super(context);

        // Subclass overrides of initViews run here, before the subclass's own field initializers
        // execute.
        initViews(context, null);
    }

    public PageView(Context context, AttributeSet attrs)
    {
        super(context, attrs);

        initViews(context, attrs);
    }

    public PageView(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);

        initViews(context, attrs);
    }

    public PageView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes)
    {
        super(context, attrs, defStyleAttr, defStyleRes);

        initViews(context, attrs);
    }

    /**
     * fontName applies only to the body text; the captions use the fixed page-info font but share
     * fontSize.
     */
    public void applySettings(Context context, String fontName, float fontSize, TextAlignment alignment)
    {
        LibrarySettingsManager settingsManager = LibraryApplication.getInstance().getSettingsManager();
        StyleManager styleManager = StyleManager.getInstance(context);

        Typeface typeface = styleManager.getTypeface(fontName);
        // Only the body text honors the bold setting.
        int bookFontBold = (Boolean) settingsManager.get(LibrarySettingsManager.SETTINGS_NAME_BOOK_FONT_BOLD) ? Typeface.BOLD : Typeface.NORMAL;
        tvText.setTypeface(typeface, bookFontBold);

        Typeface captionTypeface = styleManager.getTypeface(StyleManager.FONT_ID_BOOK_PAGE_INFO);
        tvReadPageTop.setTypeface(captionTypeface);
        tvClockTop.setTypeface(captionTypeface);
        tvBatteryTop.setTypeface(captionTypeface);
        tvReadPageBottom.setTypeface(captionTypeface);
        tvClockBottom.setTypeface(captionTypeface);
        tvBatteryBottom.setTypeface(captionTypeface);

        // setTextSize(float) takes scaled pixels (sp), so the captions and body grow with the
        // system font scale.
        tvReadPageTop.setTextSize(fontSize);
        tvClockTop.setTextSize(fontSize);
        tvBatteryTop.setTextSize(fontSize);
        tvText.setTextSize(fontSize);
        tvReadPageBottom.setTextSize(fontSize);
        tvClockBottom.setTextSize(fontSize);
        tvBatteryBottom.setTextSize(fontSize);

        tvText.setAlignment(alignment);

        // page top / bottom
        Resources resources = context.getResources();
        int readPageShowType = (Integer) settingsManager.get(LibrarySettingsManager.SETTINGS_NAME_READ_PAGE_SHOW_TYPE);
        int readPageHide = resources.getInteger(R.integer.read_page_hide);
        int readPageValueMask = resources.getInteger(R.integer.read_page_value_mask);
        int readPageTopId = resources.getInteger(R.integer.read_page_top_id);
        // The show-type setting packs a position in the bits outside the value mask and a display
        // value inside it. A position equal to the top id selects the header; any other position
        // selects the footer.
        if ((~readPageValueMask & readPageShowType) == readPageTopId)
        {
            // INVISIBLE rather than GONE keeps the slot's space, so the row's other items don't
            // shift.
            tvReadPageTop.setVisibility((readPageShowType & readPageValueMask) != readPageHide ? VISIBLE : INVISIBLE);
            // The other row's copy is always hidden, so the page indicator appears in at most one
            // place.
            tvReadPageBottom.setVisibility(INVISIBLE);
        }
        else
        {
            tvReadPageTop.setVisibility(INVISIBLE);
            tvReadPageBottom.setVisibility((readPageShowType & readPageValueMask) != readPageHide ? VISIBLE : INVISIBLE);
        }

        // clock
        boolean timeShowTop = (Boolean) settingsManager.get(LibrarySettingsManager.SETTINGS_NAME_TIME_SHOW_TOP);
        // If both time flags are set, the top one wins, so the clock is never shown twice.
        if (timeShowTop)
        {
            tvClockTop.setVisibility(VISIBLE);
            tvClockBottom.setVisibility(INVISIBLE);
        }
        else if ((Boolean) settingsManager.get(LibrarySettingsManager.SETTINGS_NAME_TIME_SHOW_BOTTOM))
        {
            tvClockTop.setVisibility(INVISIBLE);
            tvClockBottom.setVisibility(VISIBLE);
        }
        else
        {
            tvClockTop.setVisibility(INVISIBLE);
            tvClockBottom.setVisibility(INVISIBLE);
        }

        // battery
        int batteryShowType = (Integer) settingsManager.get(LibrarySettingsManager.SETTINGS_NAME_BATTERY_SHOW_TYPE);
        int batteryHide = resources.getInteger(R.integer.battery_hide);
        int batteryShowText = resources.getInteger(R.integer.battery_show_text);
        int batteryShowImage = resources.getInteger(R.integer.battery_show_image);
        int batteryValueMask = resources.getInteger(R.integer.battery_value_mask);
        int batteryTopId = resources.getInteger(R.integer.battery_top_id);
        // Battery uses the same packing; within the value, the text and image bits are tested
        // separately, so text, icon or both can appear.
        if ((~batteryValueMask & batteryShowType) == batteryTopId)
        {
            int value = batteryShowType & batteryValueMask;

            llBatteryTop.setVisibility(value != batteryHide ? VISIBLE : INVISIBLE);
            tvBatteryTop.setVisibility((value & batteryShowText) != 0 ? VISIBLE : INVISIBLE);
            // A hidden icon is GONE so its space collapses, while hidden text stays INVISIBLE and
            // keeps its width.
            ivBatteryTop.setVisibility((value & batteryShowImage) != 0 ? VISIBLE : GONE);

            llBatteryBottom.setVisibility(INVISIBLE);
        }
        else
        {
            llBatteryTop.setVisibility(INVISIBLE);

            // The footer group is visible unless the masked value equals the hide value.
            llBatteryBottom.setVisibility((batteryShowType & batteryValueMask) != batteryHide ? VISIBLE : INVISIBLE);
            tvBatteryBottom.setVisibility((batteryShowType & batteryShowText) != 0 ? VISIBLE : INVISIBLE);
            ivBatteryBottom.setVisibility((batteryShowType & batteryShowImage) != 0 ? VISIBLE : GONE);
        }

        // line
        boolean topVisible = tvReadPageTop.getVisibility() == VISIBLE || tvClockTop.getVisibility() == VISIBLE ||
                llBatteryTop.getVisibility() == VISIBLE;
        boolean bottomVisible = tvReadPageBottom.getVisibility() == VISIBLE || tvClockBottom.getVisibility() == VISIBLE ||
                llBatteryBottom.getVisibility() == VISIBLE;

        // These reads depend on the visibilities set just above, so this step must stay last. A
        // row becomes GONE only when none of its three items is VISIBLE, and the text view then
        // gets its height. Battery counts through its container, not its text or icon.
        rlLineTop.setVisibility(topVisible ? VISIBLE : GONE);
        rlLineBottom.setVisibility(bottomVisible ? VISIBLE : GONE);
    }

    public void setOnClickTextListener(ReadPageTextView.OnClickTextListener onClickTextListener)
    {
        tvText.setOnClickTextListener(onClickTextListener);
    }

    protected void initViews(Context context, AttributeSet attrs)
    {
        // Passing this as the root attaches the inflated views as children, which lets the
        // findViewById calls below find them.
        inflate(getContext(), R.layout.view_page, this);

        rlLineTop = (RelativeLayout) findViewById(R.id.rl_line_top);
        tvReadPageTop = (TextView) findViewById(R.id.tv_read_page_top);
        tvClockTop = (TextView) findViewById(R.id.tv_clock_top);
        llBatteryTop = (LinearLayout) findViewById(R.id.ll_battery_top);
        tvBatteryTop = (TextView) findViewById(R.id.tv_battery_top);
        ivBatteryTop = (ImageView) findViewById(R.id.iv_battery_top);

        tvText = (ReadPageTextView) findViewById(R.id.tv_text);

        rlLineBottom = (RelativeLayout) findViewById(R.id.rl_line_bottom);
        tvReadPageBottom = (TextView) findViewById(R.id.tv_read_page_bottom);
        tvClockBottom = (TextView) findViewById(R.id.tv_clock_bottom);
        llBatteryBottom = (LinearLayout) findViewById(R.id.ll_battery_bottom);
        tvBatteryBottom = (TextView) findViewById(R.id.tv_battery_bottom);
        ivBatteryBottom = (ImageView) findViewById(R.id.iv_battery_bottom);
    }

    /**
     * Each value carries a fixed id, starting at 1, used to store and restore the choice as an
     * int.
     */
    public enum TextAlignment
    {
        Left(1),
        Justify(2);

        private int m_id;

        TextAlignment(int id)
        {
            m_id = id;
        }

        public int toInt()
        {
            return m_id;
        }

        public static TextAlignment fromInt(int id)
        {
            // Linear search over the values. An unknown id such as 0 or 3 returns null, so callers
            // must handle null.
            TextAlignment[] values = TextAlignment.values();
            for (TextAlignment textAlignment : values)
            {
                if (textAlignment.m_id == id)
                {
                    return textAlignment;
                }
            }
            return null;
        }
    }
}
