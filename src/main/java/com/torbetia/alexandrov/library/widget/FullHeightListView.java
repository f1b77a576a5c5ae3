package com.torbetia.alexandrov.library.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

public class FullHeightListView extends ListView {

    private int m_count = 0;
    private int m_itemHeight = 0;

    public FullHeightListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }


    /**
     * Resizes the list to the full height of all its items so that it does not scroll.
     * Items that are not laid out yet are counted with the height of the first item.
     */
    @Override
    protected void onDraw(Canvas canvas) {

        int targetCount = getCount();

        if(m_count != targetCount){
            // The item height is sampled from the first child only when the item count changes. If
            // there are no children yet, it stays 0 until the count changes again.
            m_count = targetCount;
            View firstChild = getChildAt(0);
            m_itemHeight = firstChild != null ? firstChild.getHeight() : 0;
        }
        int height = getPaddingTop();
        height += getPaddingBottom();
        //Since dividers ListView thin line between list items
        height += getDividerHeight() * Math.max(0, m_count - 1);

        int itemCount = getChildCount();

        for (int i = 0; i < itemCount; i++) {
            height += getChildAt(i).getMeasuredHeight();
        }

        //Adjust height only for target items that are not present in our view now
        height += (m_count - itemCount) * m_itemHeight;

        ViewGroup.LayoutParams params = getLayoutParams();

        // Changing the layout params from onDraw triggers a new layout pass. The check avoids a
        // redraw loop once the height is stable.
        if (params.height != height) {
            // if the size is not correct
            // change it and set it
            params.height = height;
            setLayoutParams(params);
        }

        super.onDraw(canvas);
    }

}
