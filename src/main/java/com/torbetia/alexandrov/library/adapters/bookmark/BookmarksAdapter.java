/*
 * Shared BaseAdapter for bookmark lists: it reads two typefaces once from StyleManager, reports
 * the BookmarkArray size as its count, and binds each row through a holder found in the view's
 * tag. Subclasses must inflate the row and attach a BookmarksViewHolder tag before calling getView
 * here, because this method only rebinds. Row clicks go through one shared holder listener that
 * passes the holder's bookmark to the IBookmarksListener, if one is set.
 */
package com.torbetia.alexandrov.library.adapters.bookmark;

import android.content.Context;
import android.graphics.Typeface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.torbetia.alexandrov.library.manager.StyleManager;
import com.torbetia.alexandrov.library.model.Bookmark;
import com.torbetia.alexandrov.library.model.BookmarkArray;

public abstract class BookmarksAdapter extends BaseAdapter {

    public interface IBookmarksListener {
        void onBookmarkClick(Bookmark bookmark);
    }

    protected Context m_context = null;
    protected BookmarkArray m_bookmarks = null;
    protected IBookmarksListener m_listener = null;

    protected Typeface mTypeface;
    protected Typeface mBookTypeface;

    /**
     * One listener object serves every row and reads m_listener at click time, so a listener set
     * after rows exist still receives clicks.
     */
    private BookmarksViewHolder.OnClickListener m_onClickListener = new BookmarksViewHolder.OnClickListener() {
        @Override
        public void onClick(BookmarksViewHolder holder) {
            if (m_listener != null) {
                m_listener.onBookmarkClick(holder.getBookmark());
            }
        }
    };
    
    public BookmarksAdapter(Context context, BookmarkArray bookmarks) {
        m_context = context;
        m_bookmarks = bookmarks;

        mTypeface = StyleManager.getInstance(context).getTypeface(StyleManager.FONT_ID_BOOKMARK_TEXT);
        mBookTypeface = StyleManager.getInstance(context).getTypeface(StyleManager.FONT_ID_BOOKMARK_TITLE);
    }
    
    @Override
    public int getCount() {
        return m_bookmarks.size();
    }

    @Override
    public Object getItem(int position) {
        return m_bookmarks.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Every row reports id 0.
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Expects a non-null convertView that the subclass has already tagged with a holder; the
        // click listener is reassigned on each bind.
        BookmarksViewHolder holder = (BookmarksViewHolder)convertView.getTag();
        holder.setOnClickListener(m_onClickListener);

        Bookmark bookmark = m_bookmarks.get(position);
        holder.setBookmark(m_context, bookmark);

        return convertView;
    }

    public void setListener(IBookmarksListener listener) {
        m_listener = listener;
    }

}
