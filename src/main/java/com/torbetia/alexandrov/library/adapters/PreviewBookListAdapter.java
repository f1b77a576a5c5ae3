/*
 * Sizes preview book cells from dimension resources, picking the height by the m_showAuthors and
 * m_showCycle flags. When 2.2 cells would not fit the list's inner width, both sides shrink in
 * proportion.
 */
package com.torbetia.alexandrov.library.adapters;

import android.content.Context;
import android.content.res.Resources;
import android.view.View;

import com.torbetia.alexandrov.library.R;

public class PreviewBookListAdapter extends BookListAdapter {

	public PreviewBookListAdapter(Context context, IBookListAdapterListener listener) {
		super(context, listener, -1, -1);
	}

	@Override
	public int getItemCount() {
		// No items are reported until calculate has set a non-negative width.
		if (m_itemWidth < 0) return 0;
		return m_books.size();
	}

	@Override
	protected boolean calculate(View view, int left, int top, int right, int bottom) {
		Resources res = m_context.getResources();
		m_itemWidth = res.getDimensionPixelSize(R.dimen.itemBookWidth);
		if (m_showAuthors) {
			if (m_showCycle) {
				m_itemHeight = res.getDimensionPixelSize(R.dimen.itemBookHeight_as);
			} else {
				m_itemHeight = res.getDimensionPixelSize(R.dimen.itemBookHeight_a);
			}
		} else {
			if (m_showCycle) {
				m_itemHeight = res.getDimensionPixelSize(R.dimen.itemBookHeight_s);
			} else {
				m_itemHeight = res.getDimensionPixelSize(R.dimen.itemBookHeight);
			}
		}

		int availableWidth = (right - left) - view.getPaddingLeft() - view.getPaddingRight();
		// For example, with width 200, height 300 and 400 px available, 440 exceeds 400. Width
		// then becomes 182 and height 300 × 182 / 200 = 273.
		if (Math.round(m_itemWidth * 2.2f) > availableWidth) {
			int oldItemWidth = m_itemWidth;
			m_itemWidth = Math.round(availableWidth / 2.2f);
			m_itemHeight = m_itemHeight * m_itemWidth / oldItemWidth;
		}

		// Returning true makes the base adapter post a redraw once sizes are known.
		return true;
	}
}
