/*
 * List holder whose single row shows either a horizontal strip of books or a native ad. Item width
 * and spacing are computed as in BookRowGroupViewHolder, and the strip's BookListAdapter forwards
 * book events to the activity listener. setBookRow and setAd switch the row between the two modes,
 * and refreshBook passes a single updated book to the adapter.
 */
package com.torbetia.alexandrov.library.adapters.holders.book;

import android.content.Context;
import android.graphics.Rect;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.torbetia.alexandrov.library.R;
import com.torbetia.alexandrov.library.adapters.BookListAdapter;
import com.torbetia.alexandrov.library.adapters.holders.ListViewHolder;
import com.torbetia.alexandrov.library.fragments.book.ListFragment;
import com.torbetia.alexandrov.library.model.data.BookInfo;
import com.torbetia.alexandrov.library.model.data.BookInfoArray;
import com.torbetia.alexandrov.library.utils.AdUtils;

public class BookRowListViewHolder extends ListViewHolder {

    /**
     * These are final because the decoration reads them for every item offset.
     */
    private final int m_colHalfSpacing;
    private final int m_rowSpacing;

    public BookListAdapter m_adapter;
    RecyclerView rvBookRow;
    LinearLayout llAd;
    TextView llAdLabel;
    FrameLayout llAdFrame;

    public BookRowListViewHolder(final View view, final ListFragment fragment, final ListFragment.IListFragmentActivity listener, int width, int maxInRow) {
        super(view);
        final Context context = fragment.getContext();
        int itemWidth = calculateItemWidth(context, width, maxInRow);
        m_colHalfSpacing = ((width - itemWidth * maxInRow) / maxInRow) / 2;
        m_rowSpacing = context.getResources().getDimensionPixelSize(R.dimen.listDividerBookRowsInList);

        // The adapter is built before the RecyclerView is looked up, so the public field and the
        // view share one instance.
        m_adapter = new BookListAdapter(context, new BookListAdapter.IBookListAdapterListener() {
            @Override
            public BookViewFlags fillViewFlags(BookInfo book, BookViewFlags flags) {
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
        }, itemWidth, -1);

        rvBookRow = view.findViewById(R.id.rv_book_row);
        rvBookRow.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false));
        rvBookRow.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                outRect.left = m_colHalfSpacing;
                outRect.right = m_colHalfSpacing;
                outRect.bottom = m_rowSpacing;
            }
        });
        rvBookRow.setAdapter(m_adapter);

        llAd = (LinearLayout) view.findViewById(R.id.ll_ad);
        llAdLabel = (TextView) view.findViewById(R.id.ll_ad_label);
        llAdFrame = (FrameLayout) view.findViewById(R.id.ll_ad_frame);
    }

    @Override
    public void refreshBook(BookInfo book) {
        // Only the adapter redraws the book, so the rest of the row is not rebound.
        m_adapter.refreshBook(book);
    }

    public void setBookRow(BookInfoArray books) {
        // The book strip is shown and the ad frame hidden, because a recycled row may have shown
        // an ad before.
        rvBookRow.setVisibility(View.VISIBLE);
        llAdFrame.setVisibility(View.GONE);
        m_adapter.setBooks(books);
    }

    public void setAd(Object nativeAd) {
        // With a null ad, the strip is hidden and the ad frame keeps its previous visibility, so a
        // row that last held books shows nothing.
        rvBookRow.setVisibility(View.GONE);
        if (nativeAd != null) {
            llAdFrame.setVisibility(View.VISIBLE);
            // The content is filled in through the llAd container and its label, using the context
            // of the row's own view.
            AdUtils.showNativeAd(itemView.getContext(), llAd, llAdLabel, nativeAd);
        }
    }

    private int calculateItemWidth(Context context, int width, int maxInRow) {
        int itemWidth = context.getResources().getDimensionPixelSize(R.dimen.itemBookWidth);
        // Example: width 720, maxInRow 2, itemBookWidth 400. Since 800 > 720, the width becomes
        // 360 minus the minimum divider.
        if (itemWidth * maxInRow > width) {
            itemWidth = (width / maxInRow) - context.getResources().getDimensionPixelSize(R.dimen.listDividerBooksInRowMin);
        }
        return itemWidth;
    }
}
