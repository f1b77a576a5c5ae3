/*
 * A row of item views whose selection is stored as bits of an integer setting. refresh splits the
 * stored integer into an id part outside m_valueMask, which must equal m_valueId, and a value part
 * inside the mask. onClickItem toggles the clicked item's bits, applies the SelectionType rule,
 * saves m_valueId | m_value, and repaints the items through updateItems, which asks the subclass's
 * isItemSelected for each item. Listeners get onStateChanged when the value changed and onClick
 * when the click left it unchanged.
 */
package com.torbetia.alexandrov.library.widget.control;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.PorterDuff;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.torbetia.alexandrov.library.LibraryApplication;
import com.torbetia.alexandrov.library.R;

public abstract class StateMultiControl extends MultiControl {

    public enum SelectionType {
        Any(0),
        NoOne(1),
        Single(2),
        NotEmpty(3),
        SingleOrEmpty(4);

        private int m_id;

        SelectionType(int id) {
            m_id = id;
        }

        public int toInt() {
            return m_id;
        }

        /**
         * Returns null when no constant has the given id.
         */
        public static SelectionType fromInt(int id) {
            for (SelectionType se : values()) {
                if (se.m_id == id) {
                    return se;
                }
            }

            return null;
        }
    }

    public interface IFlagsMultiControlListener {
        void onClick(StateMultiControl control, int value);
        void onStateChanged(StateMultiControl control, int value);
    }

    protected SelectionType m_selectionType;
    protected int m_value;
    /**
     * Defaults to ~0, meaning all bits, so the whole setting is the value and m_valueId must be 0
     * for it to be accepted.
     */
    protected int m_valueMask;
    protected int m_valueId;
    protected int m_foreColorSelected;

    protected IFlagsMultiControlListener m_listener;

    public StateMultiControl(Context context) {
        super(context);
    }

    public StateMultiControl(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public StateMultiControl(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @TargetApi(21)
    public StateMultiControl(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    public void setListener(IFlagsMultiControlListener listener) {
        m_listener = listener;
    }

    @Override
    protected void init(Context context, AttributeSet attrs) {
        super.init(context, attrs);

        m_valueMask = ~0;
        m_valueId = 0;
        m_listener = null;
        m_selectionType = SelectionType.Any;

        if (attrs != null) {
            // read attributes
            TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.StateMultiControl, 0, 0);
            m_selectionType = SelectionType.fromInt(a.getInteger(R.styleable.StateMultiControl_selectionType, SelectionType.Any.toInt()));
            m_valueMask = a.getInteger(R.styleable.StateMultiControl_valueMask, ~0);
            m_valueId = a.getInteger(R.styleable.StateMultiControl_valueId, 0);
            m_foreColorSelected = a.getColor(R.styleable.StateMultiControl_foreColorSelected, ContextCompat.getColor(context, R.color.textColor));
            a.recycle();
        }
    }

    @Override
    public void refresh() {
        // The cast assumes the setting under m_settingsKey holds an Integer.
        int val = (Integer) LibraryApplication.getInstance().getSettingsManager().get(m_settingsKey);
        // With mask 0x0F and id 0x20, a stored 0x25 gives value 5. A stored 0x35 has id bits 0x30,
        // so the value resets to 0.
        if ((val & ~m_valueMask) == m_valueId) {
            m_value = (val & m_valueMask);
        }
        else {
            m_value = 0;
        }

        super.refresh();
    }

    @Override
    public void update() {
        super.update();
        updateItems();
    }

    @Override
    protected void onClickItem(int val) {
        // XOR toggles the clicked item's bits. With Any this is the result, so a click on 4 turns
        // value 6 into 2.
        int newValue = m_value ^ val;
        switch (m_selectionType) {
            case Single:
                // select the clicked item
                newValue = val;
                break;

            case SingleOrEmpty:
                // m_value ^ val is 0 only when val was the whole current value. With value 2,
                // clicking 2 clears it and clicking 4 gives 4.
                if (newValue != 0) {
                    // select the clicked item, clicking the selected one clears it
                    newValue = val;
                }
                break;

            // NoOne always yields 0, so once the value is empty every click reaches only onClick.
            case NoOne:
                // unselect all
                newValue = 0;
                break;

            case NotEmpty:
                // Blocks the click that would leave nothing selected, so that click ends up in the
                // unchanged branch below.
                if (newValue == 0) {
                    // revert
                    newValue = m_value;
                }
                break;
        }

        if (m_value != newValue) {
            // value was changed
            m_value = newValue;
            // The id bits are put back so the next refresh accepts the stored value.
            LibraryApplication.getInstance().getSettingsManager().set(m_settingsKey, m_valueId | m_value);

            updateItems();

            if (m_listener != null) {
                m_listener.onStateChanged(this, m_value);
            }
        }
        else {
            // Reached for clicks that changed nothing, such as clicking the selected item with
            // Single; newValue equals m_value here.
            if (m_listener != null) {
                m_listener.onClick(this, newValue);
            }
        }
    }

    protected void updateItems() {
        // StateControlItem views get select. Plain TextView and ImageView items are colored with
        // the selected or normal foreground color. Other views are left as they are.
        for (View v : m_items) {
            boolean selected = isItemSelected(getItemValue(v));

            if (v instanceof StateControlItem) {
                StateControlItem item = (StateControlItem) v;
                item.select(selected);
            } else if (v instanceof TextView) {
                TextView tv = (TextView) v;
                tv.setTextColor(selected ? m_foreColorSelected : m_foreColor);
            } else if (v instanceof ImageView) {
                ImageView iv = (ImageView) v;
                iv.setColorFilter(selected ? m_foreColorSelected : m_foreColor, PorterDuff.Mode.SRC_IN);
            }
        }
    }

    /**
     * Decides from an item's value whether the item shows as selected. RadioMultiControl, for
     * example, compares by equality.
     */
    protected abstract boolean isItemSelected(int val);
}
