/*
 * Spaces a row of tags: every item gets the screen margin on its right, and only the first item
 * also gets it on its left.
 */
package com.torbetia.alexandrov.library.adapters.tag;

import android.graphics.Rect;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.torbetia.alexandrov.library.R;

public class TagItemDecoration extends RecyclerView.ItemDecoration
{
	@Override
	public void getItemOffsets(@NonNull Rect outRect, @NonNull View view,
							   @NonNull RecyclerView parent, @NonNull RecyclerView.State state)
	{
		super.getItemOffsets(outRect, view, parent, state);

		int screenMargin = view.getResources().getDimensionPixelSize(R.dimen.dimenScreenMargin);
		int itemCount = state.getItemCount();

		int left = 0;
		if (parent.getChildAdapterPosition(view) == 0)
		{
			left = screenMargin;
		}
		// With a 16 px margin and three tags, the row reads 16, tag, 16, tag, 16, tag, 16.
		outRect.set(left, 0, screenMargin, 0);
	}
}
