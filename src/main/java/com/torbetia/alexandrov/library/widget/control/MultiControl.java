package com.torbetia.alexandrov.library.widget.control;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.PorterDuff;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * Control made of items: every view of its layout that has a tag is an item, and the tag is the
 * integer value that a click on the item hands to onClickItem.
 */
public abstract class MultiControl extends Control implements View.OnClickListener {

    /**
     * Items in layout order, found depth first.
     */
    protected List<View> m_items;

    public MultiControl(Context context) {
        super(context);
    }

    public MultiControl(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MultiControl(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @TargetApi(21)
    public MultiControl(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    protected void init(Context context, AttributeSet attrs) {
        super.init(context, attrs);

        // Created here and not in a field initializer, since init runs from the Control
        // constructor; the refresh that follows already walks m_items.
        m_items = new ArrayList<>();
        addItems(this);
    }

    @Override
    public void onClick(View v) {
        // Only items get this listener, so v always has a tag.
        onClickItem(getItemValue(v));
    }

    @Override
    protected void update() {
        super.update();

        for (View v : m_items) {
            if (v instanceof StateControlItem) {
                ((StateControlItem) v).setForeColor(m_foreColor);
            } else if (v instanceof TextView) {
                ((TextView) v).setTextColor(m_foreColor);
            } else if (v instanceof ImageView) {
                ((ImageView) v).setColorFilter(m_foreColor, PorterDuff.Mode.SRC_IN);
            }
        }
    }

    /**
     * Tags are decoded as integers, so "2", "-1" and "0x10" are all valid item values.
     */
    protected int getItemValue(View v) {
        // A tag that is not a decodable integer throws NumberFormatException; a tag that is not a
        // String is read through its toString.
        return Integer.decode(v.getTag().toString());
    }

    protected abstract void onClickItem(int val);

    private void addItems(ViewGroup group) {
        for (int i = 0; i < group.getChildCount(); i++) {
            View v = group.getChildAt(i);
            if (v.getTag() != null) {
                // A tagged view is an item as a whole; its children are not searched.
                m_items.add(v);
                // Each item reports its own click to this control.
                v.setOnClickListener(this);
            } else if (v instanceof ViewGroup) {
                addItems((ViewGroup) v);
            }
        }
    }
}
