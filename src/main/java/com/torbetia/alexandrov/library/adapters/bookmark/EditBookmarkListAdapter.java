/*
 * Bookmark adapter for the edit screen that inflates item_bookmark_edit rows tagged with an
 * EditBookmarkViewHolder. It then relies on the base getView for binding and click forwarding, and
 * attaches no long-press handling.
 */
package com.torbetia.alexandrov.library.adapters.bookmark;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.torbetia.alexandrov.library.R;
import com.torbetia.alexandrov.library.model.BookmarkArray;

public class EditBookmarkListAdapter extends BookmarksAdapter {

	public EditBookmarkListAdapter(Context context, BookmarkArray bookmarks) {
		super(context, bookmarks);
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Recycled rows keep their holder tag, so only new rows are inflated.
		if (convertView == null) {
			LayoutInflater inflater = LayoutInflater.from(m_context);
			convertView = inflater.inflate(R.layout.item_bookmark_edit, parent, false);
			EditBookmarkViewHolder holder = new EditBookmarkViewHolder(convertView, mTypeface, mBookTypeface);
			convertView.setTag(holder);
		}
		return super.getView(position,convertView, parent);
	}
}
