/*
 * Every value a page shows (text, font, page count, settings) is read from the parent ReadFragment
 * through getReadFragment, so the page itself keeps only its position and its view. The position
 * comes from the arguments in onAttach or from setPosition, and show() redraws the whole page from
 * it. The settings listener lives from onCreateView to onDestroyView, and the broadcast receiver
 * from onResume to onPause. Between views vPage is null, and show, showTime and showBattery check
 * for that before drawing.
 */
package com.torbetia.alexandrov.library.fragments.read;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.BatteryManager;
import android.os.Bundle;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.torbetia.alexandrov.fb2.referance.NoteReference;
import com.torbetia.alexandrov.library.LibraryApplication;
import com.torbetia.alexandrov.library.R;
import com.torbetia.alexandrov.library.content.LibrarySettingsManager;
import com.torbetia.alexandrov.library.dialog.ReadRequestDialog;
import com.torbetia.alexandrov.library.model.Note;
import com.torbetia.alexandrov.library.widget.read.ReadPageTextView;
import com.torbetia.alexandrov.library.widget.read.ReadPageView;

import java.util.Date;

/**
 * One page of the book inside a ReadFragment: the text the parent gives for this position, the
 * page label, clock and battery. Taps go to the parent's left, middle and right handlers by the
 * third of the text width they fall in; a tap on a note link shows the note.
 */
public class PageFragment extends Fragment implements ReadPageTextView.OnClickTextListener,
        LibrarySettingsManager.ISettingsListener {
    /**
     * Key under which newInstance stores the position and onAttach reads it back.
     */
    private static final String ARG_POSITION = "position";

    /**
     * Stays 0 until the arguments or setPosition give a value.
     */
    private int m_position = 0;
    /**
     * Set in onCreateView and cleared in onDestroyView; null means there is no view to draw on.
     */
    private ReadPageView vPage;

    /**
     * Keeps the clock and the battery state of the page up to date while it is resumed.
     */
    private BroadcastReceiver m_receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Battery changes update the battery only; the three time actions all end in showTime.
            if (Intent.ACTION_BATTERY_CHANGED.equals(intent.getAction())) {
                showBattery(intent);
            } else {
                showTime();
            }
        }
    };

    public static PageFragment newInstance(int position) {
        // The position goes into the arguments rather than a field, so it is still there when the
        // system recreates the fragment.
        PageFragment fragment = new PageFragment();
        Bundle bundle = new Bundle();
        bundle.putInt(ARG_POSITION, position);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        // A page made by the pager adapter brings its position; a page inflated from a layout gets
        // it from the parent here.
        Bundle bundle = getArguments();
        // Without arguments m_position keeps its current value.
        if (bundle != null) {
            m_position = bundle.getInt(ARG_POSITION);
        }
        // The parent must be a ReadFragment, since getReadFragment casts without a check.
        getReadFragment().onPageAttached(this);
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater,
                             @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_page, container, false);
        vPage = view.findViewById(R.id.v_page_read);
        vPage.setOnClickTextListener(this);
        // Paired with the unregister in onDestroyView, so setting changes reach the page only
        // while it has a view.
        LibraryApplication.getInstance().getSettingsManager().registerSettingsListener(this);
        // Fills the page from the parent before the view is returned.
        show();
        return view;
    }

    @Override
    public void onDestroyView() {
        // Unregistered before vPage is cleared, so a setting change cannot call show on a page
        // that is being torn down.
        LibraryApplication.getInstance().getSettingsManager().unregisterSettingsListener(this);
        vPage = null;
        super.onDestroyView();
    }

    @Override
    public void onResume() {
        super.onResume();
        // ACTION_TIME_TICK arrives only at the next minute change, so the clock is set at once.
        showTime();
        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_TIME_TICK);
        filter.addAction(Intent.ACTION_TIME_CHANGED);
        filter.addAction(Intent.ACTION_TIMEZONE_CHANGED);
        filter.addAction(Intent.ACTION_BATTERY_CHANGED);
        // The battery broadcast is sticky, so it is delivered at once on registering.
        requireContext().registerReceiver(m_receiver, filter);
    }

    @Override
    public void onPause() {
        // Pairs with the register in onResume; Android throws IllegalArgumentException when a
        // receiver that was never registered is unregistered.
        requireContext().unregisterReceiver(m_receiver);
        super.onPause();
    }

    public void setPosition(int position) {
        // Kept even without a view, so the next onCreateView shows this position.
        m_position = position;
        show();
    }

    /**
     * Applies the current reading settings to the page and shows its text again.
     */
    public void show() {
        // Before onCreateView or after onDestroyView there is nothing to draw.
        if (vPage == null) {
            return;
        }
        ReadFragment parent = getReadFragment();
        vPage.applySettings(getContext(), parent.getFontName(), parent.getFontSize(), parent.getTextAlignment());
        // The readPageFore array holds one text colour per theme, indexed by the theme index of
        // the current lighting.
        vPage.setTextColor(getResources().getIntArray(R.array.readPageFore)[getThemeIndex(parent)]);
        vPage.setText(parent.getPageText(m_position));
        vPage.setReadPage(getReadPageText(parent));
    }

    // LibrarySettingsManager.ISettingsListener: a page shows the reading settings (theme, font)
    @Override
    public void onSettingChanged(String settingName) {
        // Any setting change redraws the page, whatever its name.
        show();
    }

    // ReadPageTextView.OnClickTextListener
    @Override
    public void onClickText(ReadPageTextView v, int x, int y) {
        ReadFragment parent = getReadFragment();
        int width = v.getWidth();
        // Thirds use integer division. With a width of 900, x 0 to 299 goes left, 300 to 599
        // middle, and 600 up right.
        if (x < width / 3) {
            parent.onLeftButtonClick(v);
        } else if (x < width * 2 / 3) {
            parent.onMiddleButtonClick(v);
        } else {
            parent.onRightButtonClick(v);
        }
    }

    @Override
    public void onClickTextNote(NoteReference noteReference) {
        // A link whose href names no note in the book opens nothing.
        final Note note = getReadFragment().getBook().getNote(noteReference.getHref());
        if (note == null) {
            return;
        }
        // foreColor and setTextStyle come from ReadRequestDialog, so the note matches the reading
        // style.
        new ReadRequestDialog(R.layout.dialog_note) {
            @Override
            protected void initView(View dialogView) {
                super.initView(dialogView);
                TextView tvTitle = dialogView.findViewById(R.id.tv_title);
                tvTitle.setTextColor(foreColor);
                tvTitle.setText(note.title);
                TextView tvText = dialogView.findViewById(R.id.tv_text);
                setTextStyle(tvText);
                tvText.setText(note.text);
            }
        }.show(getActivity(), true);
    }

    private ReadFragment getReadFragment() {
        return (ReadFragment) getParentFragment();
    }

    private int getThemeIndex(ReadFragment parent) {
        LibrarySettingsManager settings = parent.getLibrarySettingsManager();
        // The lighting setting holds a LightingTheme ordinal. Day picks the day theme index, and
        // any other theme picks the night one.
        ReadFragment.LightingTheme theme = ReadFragment.LightingTheme.values()[(Integer) settings.get(LibrarySettingsManager.SETTINGS_NAME_LIGHTING_THEME)];
        if (theme == ReadFragment.LightingTheme.Day) {
            return (Integer) settings.get(LibrarySettingsManager.SETTINGS_NAME_THEME_DAY);
        } else {
            return (Integer) settings.get(LibrarySettingsManager.SETTINGS_NAME_THEME_NIGHT);
        }
    }

    /**
     * The page label: the page number with the page count, or a percentage, as the read page
     * setting asks; while the book is still being laid out the count is unknown, so only the
     * number is shown.
     */
    private String getReadPageText(ReadFragment parent) {
        int pagesCount = parent.getPagesCount();
        // The count is fetched first but used only once the book is loaded.
        if (!parent.isBookLoaded()) {
            return getString(R.string.format_read_page_undefined, m_position);
        }
        int showType = (Integer) parent.getLibrarySettingsManager().get(LibrarySettingsManager.SETTINGS_NAME_READ_PAGE_SHOW_TYPE);
        // Only the masked bits of the setting choose the label kind.
        int value = showType & getResources().getInteger(R.integer.read_page_value_mask);
        if (value == getResources().getInteger(R.integer.read_page_show_percent)) {
            // Integer percent of the position. Position 45 of 300 pages gives 45*100/300 = 15; a
            // count of 0 gives 0, so there is no division by zero.
            int percent = (pagesCount > 0) ? m_position * 100 / pagesCount : 0;
            return getString(R.string.format_read_page_percent, percent);
        }
        // Every masked value other than percent falls back to "number of count".
        return getString(R.string.format_read_page_number, m_position, pagesCount);
    }

    private void showTime() {
        if (vPage != null) {
            // getTimeFormat follows the device's 12- or 24-hour preference.
            vPage.setTime(DateFormat.getTimeFormat(getContext()).format(new Date()));
        }
    }

    private void showBattery(Intent intent) {
        if (vPage == null) {
            return;
        }
        int level = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
        int scale = intent.getIntExtra(BatteryManager.EXTRA_SCALE, -1);
        // -1 marks a missing extra, and a scale of 0 would divide by zero, so such an intent
        // leaves the battery as it was.
        if ((level < 0) || (scale <= 0)) {
            return;
        }
        // Truncating division. Level 57 of scale 100 gives 57; level 3 of scale 4 gives 75.
        int percent = level * 100 / scale;
        int status = intent.getIntExtra(BatteryManager.EXTRA_STATUS, -1);
        // A full battery still on the charger reports FULL and also gets the charging image.
        boolean charging = (status == BatteryManager.BATTERY_STATUS_CHARGING) || (status == BatteryManager.BATTERY_STATUS_FULL);
        vPage.setBattery(percent + "%", getBatteryImage(percent, charging));
    }

    /**
     * Picks the battery image of the nearest level at or below the charge.
     */
    private static int getBatteryImage(int percent, boolean charging) {
        // Checked from the top down, so the first threshold met wins. 72 gives the 60 image, 95 to
        // 100 the full one, and anything under 30, even 5, the 20 image.
        if (percent >= 95) {
            return charging ? R.drawable.ic_battery_charging_full_24px : R.drawable.ic_battery_full_24px;
        } else if (percent >= 90) {
            return charging ? R.drawable.ic_battery_charging_90_24px : R.drawable.ic_battery_90_24px;
        } else if (percent >= 80) {
            return charging ? R.drawable.ic_battery_charging_80_24px : R.drawable.ic_battery_80_24px;
        } else if (percent >= 60) {
            return charging ? R.drawable.ic_battery_charging_60_24px : R.drawable.ic_battery_60_24px;
        } else if (percent >= 50) {
            return charging ? R.drawable.ic_battery_charging_50_24px : R.drawable.ic_battery_50_24px;
        } else if (percent >= 30) {
            return charging ? R.drawable.ic_battery_charging_30_24px : R.drawable.ic_battery_30_24px;
        } else {
            return charging ? R.drawable.ic_battery_charging_20_24px : R.drawable.ic_battery_20_24px;
        }
    }
}
