/*
 * Edit-mode bookmark row that adds a check mark to the base binding. After the base fills the text
 * fields, the check image follows the bookmark's checked flag.
 */
package com.torbetia.alexandrov.library.adapters.bookmark;

import android.content.Context;
import android.graphics.Typeface;
import android.view.View;
import android.widget.ImageView;

import com.torbetia.alexandrov.library.R;
import com.torbetia.alexandrov.library.model.Bookmark;

public class EditBookmarkViewHolder extends BookmarksViewHolder {

    ImageView ivCheck;

    public EditBookmarkViewHolder(View convertView, Typeface typeface, Typeface bookTypeface) {
        super(convertView, typeface, bookTypeface);

        ivCheck = (ImageView) convertView.findViewById(R.id.iv_check);
    }

    @Override
    public void setBookmark(Context context, Bookmark bookmark) {
        super.setBookmark(context, bookmark);

        // INVISIBLE rather than GONE keeps the check's space, so the row layout is the same
        // whether or not the bookmark is checked.
        ivCheck.setVisibility(bookmark.isChecked() ? View.VISIBLE : View.INVISIBLE);
    }
}
