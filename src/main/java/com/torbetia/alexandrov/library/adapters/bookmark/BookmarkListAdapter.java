/*
 * Bookmark list adapter that inflates item_bookmark rows and adds long-press handling on top of
 * the click binding shared through BookmarksAdapter. Each new row gets a BookmarkListViewHolder
 * stored as the view's tag before the parent getView binds it. Long presses reach the listener
 * only when it implements IBookmarkListListener.
 */
package com.torbetia.alexandrov.library.adapters.bookmark;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.torbetia.alexandrov.library.R;
import com.torbetia.alexandrov.library.model.Bookmark;
import com.torbetia.alexandrov.library.model.BookmarkArray;

public class BookmarkListAdapter extends BookmarksAdapter {

	public BookmarkListAdapter(Context context, BookmarkArray bookmarks) {
		super(context, bookmarks);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Only new rows are inflated and wired; a recycled row already carries its holder in the
		// tag, which the base getView looks up.
		if (convertView == null) {
			LayoutInflater inflater = LayoutInflater.from(m_context);
			convertView = inflater.inflate(R.layout.item_bookmark, parent, false);
			BookmarkListViewHolder holder = new BookmarkListViewHolder(convertView, mTypeface, mBookTypeface);
			holder.setOnLongClickListener(new BookmarkListViewHolder.OnLongClickListener() {
				@Override
				public boolean onLongClick(BookmarkListViewHolder holder) {
					if (m_listener != null) {
						return ((IBookmarkListListener)m_listener).onBookmarkLongClick(holder.getBookmark());
					}
					return false;
				}
			});
			convertView.setTag(holder);
		}
		return super.getView(position,convertView, parent);
	}

	@Override
	public void setListener(IBookmarksListener listener) {
		// A listener without onBookmarkLongClick is ignored and m_listener keeps its previous
		// value, so the cast in the long-click callback above cannot fail.
		if (listener instanceof IBookmarkListListener) {
			super.setListener(listener);
		}
	}

	public interface IBookmarkListListener extends IBookmarksListener {
		boolean onBookmarkLongClick(Bookmark bookmark);
	}
}
