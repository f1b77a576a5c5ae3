/*
 * Sizes an expandable list to the full height of its content so that the list itself never needs
 * to scroll. The height comes from caller-supplied group header metrics plus the rows of the
 * groups that are currently expanded.
 */
package com.torbetia.alexandrov.library.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ExpandableListView;

import com.torbetia.alexandrov.library.R;
import com.torbetia.alexandrov.library.adapters.GroupListAdapter;

public class BodyExpandableListView extends ExpandableListView {
    /**
     * Number of group header rows and their pixel height, both set from outside. While either one
     * is zero, the headers add nothing to the measured height.
     */
    public int groupRowCount = 0;
    public int groupViewHeight = 0;

    public BodyExpandableListView(Context context) {
        super(context);
    }

    public BodyExpandableListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BodyExpandableListView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public BodyExpandableListView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    //this method alters Book groups to prevent their scroll
    //it changes height of the view according to group rows count and theirs size
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The base measure runs first so that getMeasuredWidth below returns a real value.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        // The adapter must be a GroupListAdapter, or this cast throws.
        GroupListAdapter adapter = (GroupListAdapter) getExpandableListAdapter();

        int rowCount = 0;

        if (adapter != null) {
            for (int i = 0; i < adapter.m_groups.size(); i++) {
                if (isGroupExpanded(i)) {
                    rowCount += adapter.m_groups.get(i).rows.size();
                }
            }
        }

        int rowHeight = getResources().getDimensionPixelSize(R.dimen.itemBookHeight_as);

        // For example, groupRowCount 3 and groupViewHeight 50 with one expanded group of 4 rows at
        // 40 px gives 3*50 + 4*40 = 310 px. The incoming height spec is ignored.
        setMeasuredDimension(getMeasuredWidth(), groupRowCount * groupViewHeight + rowCount * rowHeight);
    }
}
