/*
 * A radio-style toggle for one sort order. init reads the sortType attribute and, when the label
 * is empty, sets a default label string for that order. check(sortType) turns the control on only
 * when the given order is its own. setState swaps the checked and unchecked radio icons on top of
 * the state change from StateSingleControl.
 */
package com.torbetia.alexandrov.library.widget.control;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;

import com.torbetia.alexandrov.library.R;
import com.torbetia.alexandrov.library.content.SortType;

public class SortControl extends StateSingleControl {

    private SortType m_sortType;

    public SortControl(Context context) {
        super(context);
    }

    public SortControl(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SortControl(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @TargetApi(21)
    public SortControl(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    protected void init(Context context, AttributeSet attrs) {
        super.init(context, attrs);

        // Stays SortType.no when no attributes are given.
        m_sortType = SortType.no;

        if (attrs != null) {
            // read attributes
            TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.SortControl, 0, 0);
            m_sortType = SortType.fromInt(a.getInteger(R.styleable.SortControl_sortType, SortType.no.toInt()));

            // A label already set by the layout or attributes wins; the default label is filled in
            // only when the text is empty.
            String text = tvText.getText().toString();
            if (text.isEmpty()) {
                // Sort types without a case here, such as no, leave the label empty.
                switch (m_sortType) {
                    case Date:
                        text = context.getString(R.string.menu_sort_date);
                        break;

                    case Title:
                        text = context.getString(R.string.menu_sort_title);
                        break;

                    case Author:
                        text = context.getString(R.string.menu_sort_author);
                        break;

                    case Cycle:
                        text = context.getString(R.string.menu_sort_cycle);
                        break;

                    case Downloading:
                        text = context.getString(R.string.menu_sort_downloading);
                        break;

                    case Opening:
                        text = context.getString(R.string.menu_sort_opening);
                        break;
                }

                tvText.setText(text);
            }

            a.recycle();
        }
    }

    @Override
    protected void setState(boolean on) {
        super.setState(on);
        // The image view keeps the color filter set by update, so the new icon is drawn in the on
        // or normal color as well.
        setImage(on ? R.drawable.ic_radio_button_checked_black_24px : R.drawable.ic_radio_button_unchecked_black_24px);
    }

    public SortType getSortType() {
        return m_sortType;
    }

    public void check(SortType sortType) {
        // Passing the same sort type to several SortControls turns on the one whose type matches
        // and turns the others off. With SortType.Title, only a Title control shows as checked.
        setState(m_sortType == sortType);
    }
}
