/*
 * Binds one bookmark row: it caches the text, book title and page views, applies the typefaces
 * once, and reports taps on ll_item to a holder listener, passing the holder itself. setBookmark
 * fills the row and keeps the bookmark so click handlers can read it back through getBookmark.
 */
package com.torbetia.alexandrov.library.adapters.bookmark;

import android.content.Context;
import android.graphics.Typeface;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.torbetia.alexandrov.library.R;
import com.torbetia.alexandrov.library.model.Book;
import com.torbetia.alexandrov.library.model.Bookmark;
import com.torbetia.alexandrov.library.utils.BookUtils;

public class BookmarksViewHolder {

    public interface OnClickListener {
        void onClick(BookmarksViewHolder holder);
    }

    private Bookmark m_bookmark = null;
    private OnClickListener m_listener = null;

    private TextView tvText;
    private TextView tvBookTitle;
    private TextView tvPages;

    public BookmarksViewHolder(View convertView, Typeface typeface, Typeface bookTypeface) {
        tvText = convertView.findViewById(R.id.tv_text);
        tvBookTitle = convertView.findViewById(R.id.tv_book_title);
        tvPages = convertView.findViewById(R.id.tv_pages);

        tvText.setTypeface(typeface);
        tvBookTitle.setTypeface(bookTypeface);
        tvPages.setTypeface(bookTypeface);

        LinearLayout llItem = (LinearLayout)convertView.findViewById(R.id.ll_item);
        llItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (m_listener != null) {
                    m_listener.onClick(BookmarksViewHolder.this);
                }
            }
        });
    }

    public void setOnClickListener(OnClickListener listener) {
        m_listener = listener;
    }

    public Bookmark getBookmark() {
        return m_bookmark;
    }

    public void setBookmark(Context context, Bookmark bookmark) {
        m_bookmark = bookmark;

        tvText.setText(m_bookmark.getText());
        tvBookTitle.setText(m_bookmark.getBookInfo().title);

        // The page label stays empty when BookUtils finds no Book for the bookmark's book info.
        Book book = BookUtils.getBook(m_bookmark.getBookInfo());
        String pages = "";
        if (book != null) {
            // The page number from getPageNumber is shown one-based: an offset on page index 4 of
            // a 120-page book gives page 5 and pagesCount 120 in the bookmark_pages_format string.
            int page = book.getPageNumber(bookmark.getOffset()) + 1;
            int pagesCount = book.getPagesCount();
            pages = String.format(context.getString(R.string.bookmark_pages_format), page, pagesCount);
        }

        tvPages.setText(pages);
    }

}
