/*
 * Row holder for the bookmark list that adds long-press handling on the ll_item container to the
 * base holder's text and click setup. The view listener hands off to a holder-level listener that
 * the adapter sets later, passing the holder so the callback can read its current bookmark.
 */
package com.torbetia.alexandrov.library.adapters.bookmark;

import android.graphics.Typeface;
import android.view.View;
import android.widget.LinearLayout;

import com.torbetia.alexandrov.library.R;

public class BookmarkListViewHolder extends BookmarksViewHolder {

    public interface OnLongClickListener {
        boolean onLongClick(BookmarkListViewHolder holder);
    }

    private OnLongClickListener m_longClickListener = null;

    public BookmarkListViewHolder (View convertView, Typeface typeface, Typeface bookTypeface) {
        super(convertView, typeface, bookTypeface);

        LinearLayout llItem = (LinearLayout)convertView.findViewById(R.id.ll_item);
        llItem.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                if (m_longClickListener != null) {
                    return m_longClickListener.onLongClick(BookmarkListViewHolder.this);
                }
                // Returning false when no listener is set leaves the long press unconsumed.
                return false;
            }
        });
    }

    public void setOnLongClickListener(OnLongClickListener longClickListener) {
        m_longClickListener = longClickListener;
    }

}
