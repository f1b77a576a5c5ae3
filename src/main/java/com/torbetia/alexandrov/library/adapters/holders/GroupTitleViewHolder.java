/*
 * Header row of a book group: it shows the name as an endlessly scrolling single-line marquee,
 * switches the arrow icon between down and right for expanded and collapsed, and flashes the
 * pressed background on click. The owner drives it: setContent sets the name and arrow, onClick
 * must be called from outside because the holder registers no click listener, and onExpanded and
 * onCollapsed update the arrow on toggles.
 */
package com.torbetia.alexandrov.library.adapters.holders;

import com.torbetia.alexandrov.library.LibraryDefines;
import android.graphics.Typeface;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.torbetia.alexandrov.library.R;
import com.torbetia.alexandrov.library.fragments.book.ListFragment;
import com.torbetia.alexandrov.library.utils.WidgetUtils;

public class GroupTitleViewHolder {

    private int m_colorBack;

    private LinearLayout llItem;
    private TextView tvName;
    private ImageView ivArrow;

    public GroupTitleViewHolder(ListFragment fragment, View convertView, Typeface typeface, boolean wideTitle) {

        llItem = (LinearLayout)convertView.findViewById(R.id.ll_item);
        tvName = (TextView)convertView.findViewById(R.id.tv_name);
        ivArrow = (ImageView)convertView.findViewById(R.id.iv_arrow);

        // Background captured at construction so onClick can restore it after the flash.
        m_colorBack = WidgetUtils.getBackgroundColor(llItem);

        tvName.setTypeface(typeface);

        // Wide titles get a left padding of itemGroupTitlePadding, and the other three sides are
        // set to zero.
        if (wideTitle) {
            int padding = fragment.getResources().getDimensionPixelSize(R.dimen.itemGroupTitlePadding);
            tvName.setPadding(padding, 0, 0, 0);
        }

        tvName.setEllipsize(TextUtils.TruncateAt.MARQUEE);
        tvName.setSingleLine(true);
        // A limit of -1 repeats the marquee forever, and setSelected(true) is needed because a
        // TextView scrolls its marquee only while selected.
        tvName.setMarqueeRepeatLimit(-1);
        tvName.setSelected(true);
    }

    public void setContent(String name, boolean visibleBooks) {
        tvName.setText(name);

        if (visibleBooks) {
            onExpanded();
        } else {
            onCollapsed();
        }
    }

    public void onClick(View v) {
        llItem.setBackgroundColor(ContextCompat.getColor(v.getContext(), R.color.itemBackPushedV0));
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                llItem.setBackgroundColor(m_colorBack);
            }
        }, LibraryDefines.TIME_PUSH_DISPLAY_MS);
    }

    public void onExpanded() {
        ivArrow.setImageResource(R.drawable.ic_keyboard_arrow_down_white_36dp);
    }

    public void onCollapsed() {
        ivArrow.setImageResource(R.drawable.ic_keyboard_arrow_right_white_36dp);
    }
}
