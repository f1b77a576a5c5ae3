/*
 * Binds one book to a list item. The constructor finds the child views and sends item and menu
 * taps to the owning BookListAdapter. setContent fills the title, authors, cycle, flags and cover
 * at once, then loads the Book on a background task to get the page count and progress.
 * refreshBook updates an item that is already bound. Flags from the adapter's fillViewFlags drive
 * both setFlags and the blur choice in setCover, so they are refilled before either runs.
 * m_bookInfo is read by every method and both click handlers, so setContent has to run first.
 */
package com.torbetia.alexandrov.library.adapters.holders.book;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.torbetia.alexandrov.library.LibraryApplication;
import com.torbetia.alexandrov.library.R;
import com.torbetia.alexandrov.library.adapters.BookListAdapter;
import com.torbetia.alexandrov.library.adapters.holders.ListViewHolder;
import com.torbetia.alexandrov.library.model.Book;
import com.torbetia.alexandrov.library.model.data.BookInfo;
import com.torbetia.alexandrov.library.manager.GraphicsManager;
import com.torbetia.alexandrov.library.utils.BookUtils;
import com.torbetia.alexandrov.library.widget.ProgressView;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

public class BookViewHolder extends ListViewHolder {

    protected FrameLayout flItem;

    protected ImageView ivCover;
    protected TextView tvTitle;
    protected TextView tvAuthors;
    protected ImageView ivNew;
    protected TextView tvCycle;
    protected TextView tvPages;
    protected View vHalo;
    protected TextView tvNumberInCycle;
    protected ProgressView vProgress;
    protected ImageView ivRead;
    protected ImageView ivMenu;

    protected BookListAdapter m_adapter;

    protected BookInfo m_bookInfo = null;
    /**
     * Passed back to fillViewFlags on every fill, and replaced by whatever that call returns.
     */
    protected BookViewFlags m_bookViewFlags = new BookViewFlags();
    /**
     * The pending Book load, kept so that the next setContent can cancel it; set back to null when
     * a load completes.
     */
    protected AsyncTask m_setContentAsyncTask = null;

    public BookViewHolder(View itemView, BookListAdapter adapter) {
        super(itemView);
        m_adapter = adapter;

        flItem = (FrameLayout) itemView.findViewById(R.id.fl_item);
        flItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // push runs before the adapter hears of the tap, so a subclass hook acts first;
                // the base push does nothing.
                push(v.getContext());
                m_adapter.onBookSelected(m_bookInfo);
            }
        });

        ivCover = (ImageView) itemView.findViewById(R.id.iv_cover);
        ivNew = (ImageView) itemView.findViewById(R.id.iv_new);
        tvTitle = (TextView) itemView.findViewById(R.id.tv_title);
        tvAuthors = (TextView) itemView.findViewById(R.id.tv_authors);
        tvCycle = (TextView) itemView.findViewById(R.id.tv_cycle);
        tvPages = (TextView) itemView.findViewById(R.id.tv_pages);

        tvTitle.setTypeface(m_adapter.m_typefaceTitle);
        // Authors and cycle views are optional: every use of them is null-checked, while title and
        // pages are not.
        if (tvAuthors != null)
            tvAuthors.setTypeface(m_adapter.m_typefaceText);
        if (tvCycle != null)
            tvCycle.setTypeface(m_adapter.m_typefaceText);
        tvPages.setTypeface(m_adapter.m_typefaceText);

        vHalo = itemView.findViewById(R.id.v_halo);
        tvNumberInCycle = (TextView) itemView.findViewById(R.id.tv_number_in_cycle);
        vProgress = (ProgressView) itemView.findViewById(R.id.v_progress);
        ivRead = (ImageView) itemView.findViewById(R.id.iv_read);
        ivMenu = (ImageView) itemView.findViewById(R.id.iv_menu);
        ivMenu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                m_adapter.onBookMenuOpen(ivMenu, m_bookInfo);
            }
        });
    }

    @Override
    public void refreshBook(BookInfo bookInfo) {
        // A null argument re-renders the book already bound. An equal book first copies its
        // parameters into the bound BookInfo. A different book leaves the text and flags alone,
        // and only the cover is reloaded.
        if (bookInfo == null || m_bookInfo.equals(bookInfo)) {
            if (bookInfo != null)
                m_bookInfo.copyParams(bookInfo);
            // Flags are refilled before setFlags and the cover reload read them, so a change such
            // as the book becoming read shows up. Here the Book is fetched on the calling thread,
            // unlike in setContent.
            m_bookViewFlags = m_adapter.fillViewFlags(m_bookInfo, m_bookViewFlags);
            setFlags();
            setProgress(BookUtils.getBook(m_bookInfo));
        }
        // Runs in every case, using the context of one of the item's own views.
        setCover(ivRead.getContext());
    }

    public BookInfo getBookInfo() {
        return m_bookInfo;
    }

    public void setContent(final Context context, final BookInfo bookInfo, int expectedWidth, int expectedHeight) {
        m_bookInfo = bookInfo;

        // A size of zero or less keeps the width or height given by the layout.
        if (expectedWidth > 0)
            itemView.getLayoutParams().width = expectedWidth;
        if (expectedHeight > 0)
            itemView.getLayoutParams().height = expectedHeight;

        // Flags must be filled before setCover and setFlags, because both of them read them.
        m_bookViewFlags = m_adapter.fillViewFlags(m_bookInfo, m_bookViewFlags);
        setCover(context);
        setFlags();

        tvTitle.setText(m_bookInfo.title);

        // cancel(false) lets a running load finish, but AsyncTask then skips onPostExecute. A
        // holder recycled to another book therefore never receives the old book's pages.
        if (m_setContentAsyncTask != null)
            m_setContentAsyncTask.cancel(false);

        m_setContentAsyncTask = new AsyncTask<BookInfo, Void, Book>() {
            @Override
            protected Book doInBackground(BookInfo... bookInfos) {
                // Reads the field, not the passed argument, when the task runs.
                return BookUtils.getBook(m_bookInfo);
            }

            @Override
            protected void onPostExecute(Book book) {
                super.onPostExecute(book);
                // Cleared before the callback so that a later setContent does not cancel a task
                // that has already finished.
                m_setContentAsyncTask = null;
                setContentAsync(book);
            }
        }.execute(m_bookInfo);

        if (tvAuthors != null)
            tvAuthors.setText(m_bookInfo.authors);

        // This runs after setFlags, so a book with no cycle and no series hides the number even if
        // ShowCycleNumber showed it. When both names are set, the cycle name wins over the series.
        if (m_bookInfo.cycle.isEmpty() && m_bookInfo.series.isEmpty()) {
            tvNumberInCycle.setVisibility(View.INVISIBLE);
            if (tvCycle != null)
                tvCycle.setVisibility(View.GONE);
        } else {
            tvNumberInCycle.setText(String.valueOf(m_bookInfo.cycleNumber));

            if (tvCycle != null) {
                tvCycle.setVisibility(View.VISIBLE);
                if (!m_bookInfo.cycle.isEmpty())
                    tvCycle.setText(m_bookInfo.cycle);
                else
                    tvCycle.setText(m_bookInfo.series);
            }
        }
    }

    protected void push(Context context) {

    }

    /**
     * Called on the main thread with the loaded Book, which may be null; subclasses can override
     * it to show more.
     */
    protected void setContentAsync(Book book) {
        setProgress(book);
    }

    protected void setProgress(final Book book) {
        String pages = "";

        // Page numbers are zero-based, so a start offset on page index 4 of a 200-page book reads
        // "5" of 200. A null book hides the pages text.
        if (book != null) {
            pages = String.format(
                    LibraryApplication.getInstance().getResources().getString(R.string.book_pages_format),
                    book.getPageNumber(book.getStartOffset()) + 1,
                    book.getPagesCount());
            tvPages.setText(pages);
            tvPages.setVisibility(View.VISIBLE);
        } else {
            tvPages.setVisibility(View.GONE);
        }

        float value = 0.0f;
        if (book != null) {
            // The same numbers give a fill of 5 / 200 = 0.025; a null book gives 0.
            value = (float) (book.getPageNumber(book.getStartOffset()) + 1) / (float) book.getPagesCount();
        }
        vProgress.setValue(value);
    }

    protected void setCover(final Context context) {
        // Shows the plain background until the cover arrives, so a recycled view never keeps the
        // previous book's image.
        ivCover.setImageResource(R.drawable.item_v1_image_background);

        // The cover is blurred to mark it: downloaded books whenever MarkRead is set, others only
        // when also read.
        int blurRadius = GraphicsManager.BLUR_RADIUS_NO;
        if (BookUtils.isBookDownloaded(m_bookInfo)) {
            if (m_bookViewFlags.is(BookViewFlags.F.MarkRead))
                blurRadius = GraphicsManager.BLUR_RADIUS_DEFAULT;
        } else {
            if (m_bookViewFlags.is(BookViewFlags.F.MarkRead) && m_bookInfo.isRead())
                blurRadius = GraphicsManager.BLUR_RADIUS_DEFAULT;
        }

        BookUtils.loadBookCover(context, m_bookInfo, ivCover, true, blurRadius, new Target() {
            @Override
            public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
                try {
                    // The background drawable is drawn first as a mask. SRC_IN then keeps the
                    // cover only where the mask has pixels, so the cover takes the mask's shape
                    // and alpha.
                    Bitmap maskedBitmap = Bitmap.createBitmap(
                            bitmap.getWidth(),
                            bitmap.getHeight(),
                            bitmap.getConfig()
                    );
                    Canvas canvas = new Canvas(maskedBitmap);
                    Paint paint = new Paint();

                    Drawable mask = context.getResources()
                            .getDrawable(R.drawable.item_v1_image_background);
                    mask.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
                    mask.draw(canvas);

                    paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
                    canvas.drawBitmap(bitmap, 0, 0, paint);
                    bitmap = maskedBitmap;
                } catch (OutOfMemoryError error) {
                    // just pass
                }

                // If building the masked copy runs out of memory, the unmasked bitmap is shown
                // instead.
                ivCover.setImageBitmap(bitmap);
            }

            // A failed load leaves the plain background set at the start of setCover.
            @Override
            public void onBitmapFailed(Exception e, Drawable errorDrawable) {

            }

            @Override
            public void onPrepareLoad(Drawable placeHolderDrawable) {

            }
        });
    }

    protected void setFlags() {
        // The halo follows isGold directly, not the view flags; every other indicator follows
        // m_bookViewFlags.
        vHalo.setVisibility(m_bookInfo.isGold() ? View.VISIBLE : View.INVISIBLE);

        ivNew.setVisibility(
                m_bookViewFlags.is(BookViewFlags.F.New) ? View.VISIBLE : View.INVISIBLE);

        tvNumberInCycle.setVisibility(
                m_bookViewFlags.is(BookViewFlags.F.ShowCycleNumber) ? View.VISIBLE : View.INVISIBLE);

        if (m_bookViewFlags.is(BookViewFlags.F.ShowMenu)) {
            ivMenu.setVisibility(View.VISIBLE);
        } else {
            ivMenu.setVisibility(View.INVISIBLE);
        }

        // With MarkRead set, a read book shows the read icon instead of progress, and an unread
        // book shows progress only if it is downloaded. Without MarkRead both are hidden.
        if (m_bookViewFlags.is(BookViewFlags.F.MarkRead)) {
            if (m_bookInfo.isRead()) {
                vProgress.setVisibility(View.INVISIBLE);
                ivRead.setVisibility(View.VISIBLE);
            } else {
                vProgress.setVisibility(BookUtils.isBookDownloaded(m_bookInfo) ? View.VISIBLE : View.INVISIBLE);
                ivRead.setVisibility(View.INVISIBLE);
            }
        } else {
            vProgress.setVisibility(View.INVISIBLE);
            ivRead.setVisibility(View.INVISIBLE);
        }
    }
}
