/*
 * Sets up one horizontal row of books inside a RecyclerView. It sizes the items so that maxInRow
 * fit into width, and spaces them with an item decoration. The row's BookListAdapter forwards flag
 * filling, selection and menu events to the activity listener, adding the fragment when it asks
 * for flags. setContent only hands a new book array to that adapter.
 */
package com.torbetia.alexandrov.library.adapters.holders.book;

import android.content.Context;
import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.torbetia.alexandrov.library.R;
import com.torbetia.alexandrov.library.adapters.BookListAdapter;
import com.torbetia.alexandrov.library.fragments.book.ListFragment;
import com.torbetia.alexandrov.library.model.data.BookInfo;
import com.torbetia.alexandrov.library.model.data.BookInfoArray;

public class BookRowGroupViewHolder {

    private int m_rowSpacing;
    private int m_colHalfSpacing;

    public BookListAdapter m_adapter;

    public BookRowGroupViewHolder(final View view, final ListFragment fragment, final ListFragment.IListFragmentActivity listener, int width, int maxInRow) {
        final Context context = fragment.getContext();
        // Example: width 1080, maxInRow 3, itemBookWidth 300. Three items need 900, which fits, so
        // 300 is kept; half spacing is ((1080 − 900) / 3) / 2 = 30. With integer division, any
        // remainder is dropped.
        int itemWidth = calculateItemWidth(context, width, maxInRow);
        m_colHalfSpacing = ((width - itemWidth * maxInRow) / maxInRow) / 2;
        m_rowSpacing = context.getResources().getDimensionPixelSize(R.dimen.listDividerBookRowsInList);

        RecyclerView rvBookRow = view.findViewById(R.id.rv_book_row);
        rvBookRow.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false));
        // Each item gets the half gap on both sides, so neighbours end up a full gap apart, and
        // the bottom offset separates rows.
        rvBookRow.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                outRect.left = m_colHalfSpacing;
                outRect.right = m_colHalfSpacing;
                outRect.bottom = m_rowSpacing;
            }
        });
        rvBookRow.setAdapter(m_adapter = new BookListAdapter(context, new BookListAdapter.IBookListAdapterListener() {
            @Override
            public BookViewFlags fillViewFlags(BookInfo book, BookViewFlags flags) {
                // The fragment is passed along so the listener knows which list is asking for
                // flags.
                return listener.fillViewFlags(fragment, book, flags);
            }

            @Override
            public void onBookSelected(BookInfo book) {
                listener.onBookSelected(book);
            }

            @Override
            public void onBookMenuOpen(View view, BookInfo book) {
                listener.onBookMenuOpen(view, book);
            }
        }, itemWidth, -1));
    }

    public void setContent(BookInfoArray books) {
        m_adapter.setBooks(books);
    }

    private int calculateItemWidth(Context context, int width, int maxInRow) {
        // If the preferred width is too wide for maxInRow items, each item takes an equal share of
        // the width minus the minimum divider. For example, 400 × 3 > 1080, so each becomes 360 −
        // divider.
        int itemWidth = context.getResources().getDimensionPixelSize(R.dimen.itemBookWidth);
        if (itemWidth * maxInRow > width) {
            itemWidth = (width / maxInRow) - context.getResources().getDimensionPixelSize(R.dimen.listDividerBooksInRowMin);
        }
        return itemWidth;
    }
}
