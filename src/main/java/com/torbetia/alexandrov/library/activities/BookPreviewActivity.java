package com.torbetia.alexandrov.library.activities;

import com.torbetia.alexandrov.library.manager.GraphicsManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.torbetia.alexandrov.library.LibraryApplication;
import com.torbetia.alexandrov.library.LibraryDefines;
import com.torbetia.alexandrov.library.R;
import com.torbetia.alexandrov.library.adapters.tag.TagAdapter;
import com.torbetia.alexandrov.library.adapters.tag.TagItemDecoration;
import com.torbetia.alexandrov.library.adapters.tag.TagViewHolder;
import com.torbetia.alexandrov.library.db.BookInfoDbHelper;
import com.torbetia.alexandrov.library.manager.StyleManager;
import com.torbetia.alexandrov.library.model.data.AppInfo;
import com.torbetia.alexandrov.library.model.data.BookInfo;
import com.torbetia.alexandrov.library.model.data.BookInfoArray;
import com.torbetia.alexandrov.library.tasks.BookInfoSearchTask.SearchType;
import com.torbetia.alexandrov.library.tasks.BooksDownloadTask;
import com.torbetia.alexandrov.library.utils.BookUtils;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

import java.util.List;
import java.util.Random;

/**
 * Shows one book's details; downloads it or opens it in the reader, and hands a search by its
 * author, cycle, genre or tag back to the list that opened it.
 */
public class BookPreviewActivity extends TitlebarWallpaperActivity implements BooksDownloadTask.IBooksDownloadListener {

    /**
     * The same key carries the book in the start intent and back out in the result.
     */
    protected static final String INTENT_PARAM_BOOK_INFO = "book_info";

    /**
     * Replaced after each download by the row read again from the database.
     */
    protected BookInfo m_bookInfo;

    /**
     * Picasso keeps its Target only weakly, so this field holds it until the cover arrives.
     */
    private Target m_coverTarget;

    private ImageView ivCover;
    private Button btnDownload;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The parcel copy may be stale, so the book is read again from the database.
        BookInfo bookInfo = getIntent().getExtras().getParcelable(INTENT_PARAM_BOOK_INFO);
        m_bookInfo = new BookInfoDbHelper().get(bookInfo);

        // The list reloads the returned book whatever the result, so a download made here shows
        // there even when the user just goes back.
        setResult(RESULT_CANCELED, createResultIntent());

        setContentView(R.layout.activity_book_preview);

        setTitlebarTitle(R.string.title_preview_book);

        StyleManager styleManager = StyleManager.getInstance(this);
        Typeface typeface = styleManager.getTypeface(StyleManager.FONT_ID_FORM_FIELD);
        Typeface linkTypeface = styleManager.getTypeface(StyleManager.FONT_ID_PREVIEW_SEARCH);

        TextView tvTitle = (TextView) findViewById(R.id.tv_title);
        tvTitle.setTypeface(typeface);
        tvTitle.setText(m_bookInfo.title);

        // Each author is a link of its own: "Surname Name, Surname2 Name2" gives two searches.
        SpannableStringBuilder authors = new SpannableStringBuilder();
        // TextUtils.split gives an empty array for an empty string, so a book without authors gets
        // no link; blank parts between commas are skipped below.
        for (String author : TextUtils.split(m_bookInfo.authors, ",")) {
            final String name = author.trim();
            if (name.isEmpty()) {
                continue;
            }
            if (authors.length() > 0) {
                authors.append(", ");
            }
            int start = authors.length();
            authors.append(name);
            // EXCLUSIVE_EXCLUSIVE keeps the span on this name alone, so the ", " appended next is
            // not part of the link.
            authors.setSpan(new ClickableSpan() {
                @Override
                public void onClick(View widget) {
                    search(name, SearchType.Author);
                }
            }, start, authors.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        TextView tvInfoAuthor = (TextView) findViewById(R.id.tv_info_author);
        tvInfoAuthor.setTypeface(linkTypeface);
        tvInfoAuthor.setText(authors);
        // Without LinkMovementMethod the ClickableSpans get no taps.
        tvInfoAuthor.setMovementMethod(LinkMovementMethod.getInstance());
        // The whole author row hides when no name is left after trimming.
        findViewById(R.id.ll_info_author).setVisibility(authors.length() > 0 ? View.VISIBLE : View.GONE);

        View llInfoCycle = findViewById(R.id.ll_info_cycle);
        // cycle must not be null; an empty string hides the row together with the number in the
        // cycle.
        if (m_bookInfo.cycle.isEmpty()) {
            llInfoCycle.setVisibility(View.GONE);
        } else {
            TextView tvInfoCycle = (TextView) findViewById(R.id.tv_info_cycle);
            tvInfoCycle.setTypeface(linkTypeface);
            tvInfoCycle.setText(m_bookInfo.cycle);
            tvInfoCycle.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The field is read at click time, so the search uses the book as reloaded
                    // after a download.
                    search(m_bookInfo.cycle, SearchType.Cycle);
                }
            });

            TextView tvNumberInCycle = (TextView) findViewById(R.id.tv_number_in_cycle);
            tvNumberInCycle.setText(getString(R.string.book_preview_cycle_text, m_bookInfo.cycleNumber));
        }

        // Genres and tags share one layout; each row hides when its list is null or empty.
        setTags(R.id.ll_info_genre, R.id.rv_info_genre, m_bookInfo.genres, SearchType.Genre);
        setTags(R.id.ll_info_tag, R.id.rv_info_tag, m_bookInfo.tags, SearchType.Tag);

        TextView tvDescription = (TextView) findViewById(R.id.tv_description);
        tvDescription.setTypeface(styleManager.getTypeface(StyleManager.FONT_ID_PREVIEW_DESCRIPTION));
        tvDescription.setText(m_bookInfo.description);

        ivCover = (ImageView) findViewById(R.id.iv_cover);
        m_coverTarget = new Target() {
            @Override
            public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
                ivCover.setImageBitmap(bitmap);
            }

            @Override
            public void onBitmapFailed(Exception e, Drawable errorDrawable) {
            }

            @Override
            public void onPrepareLoad(Drawable placeHolderDrawable) {
            }
        };
        // The bitmap reaches the view only through the target; a failed load leaves the cover as
        // the layout sets it.
        BookUtils.loadBookCover(this, m_bookInfo, ivCover, true, GraphicsManager.BLUR_RADIUS_NO, m_coverTarget);

        btnDownload = (Button) findViewById(R.id.btn_download);
        btnDownload.setTypeface(typeface);
        btnDownload.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onClickDownload(v);
            }
        });
        // The label depends on whether the book is downloaded, so it is set here and again after
        // every download.
        updateDownloadButton();

        // Group 3 holds the ads of the book info screen; it is popped with the same id in
        // onDestroy, so the two must stay paired.
        LibraryApplication.getChannelAdManager().pushActiveGroup(LibraryDefines.AD_GROUP_ID_BOOK_INFO);
    }

    @Override
    protected void onDestroy() {
        LibraryApplication.getChannelAdManager().popActiveGroup(LibraryDefines.AD_GROUP_ID_BOOK_INFO);
        super.onDestroy();
    }

    /**
     * One button both downloads the book and, once it is downloaded, opens it in the reader.
     */
    public void onClickDownload(View view) {
        if (BookUtils.isBookDownloaded(m_bookInfo)) {
            startActivity(BookReadActivity.getStartIntent(this, m_bookInfo, true));
            getFirebaseEventSender().sendEventBookOpen(m_bookInfo);
        } else {
            // The ad is drawn before the download starts, on each press that lands in the share.
            if (isAdOnDownload()) {
                LibraryApplication.getChannelAdManager().showNow();
            }

            // The task takes a list; here it holds this one book.
            BookInfoArray bookInfos = new BookInfoArray();
            bookInfos.add(m_bookInfo);
            new BooksDownloadTask(this).execute(bookInfos);
        }
    }

    /**
     * The app info gives the share of downloads, in percent, that show an ad.
     */
    protected boolean isAdOnDownload() {
        AppInfo appInfo = getLibrarySettingsManager().getObject("app_info", AppInfo.class, true);
        // nextInt(100) gives 0 to 99, so a share of 30 shows an ad on 30 of 100 presses; 0 never
        // shows one and 100 or more always does.
        return new Random().nextInt(100) < appInfo.adSetting.bookDownloadPercent;
    }

    // BooksDownloadTask.IBooksDownloadListener
    @Override
    public void onBooksDownloadBegin() {
        // The progress stays up until onDownloadFinished removes it, on end or on cancel.
        createProgress(getString(R.string.download_book_title), false, true);
    }

    /**
     * Nothing to do per book: only one is downloaded here, and the end reloads it.
     */
    @Override
    public void onBookDownloaded(int count, BookInfo bookInfo) {
    }

    /**
     * The task reports success through the same message as a failure, so the toast shows either.
     */
    @Override
    public void onBooksDownloadEnd(String message) {
        onDownloadFinished(message);
    }

    /**
     * A cancel ends the same way, so the progress goes away and the button matches the database
     * row.
     */
    @Override
    public void onBooksDownloadCancel(int count, String message) {
        onDownloadFinished(message);
    }

    // Private
    private void onDownloadFinished(String message) {
        destroyProgress();

        // The task wrote the file names and download time to the database row.
        m_bookInfo = new BookInfoDbHelper().get(m_bookInfo);
        updateDownloadButton();

        if (message != null) {
            Toast.makeText(this, message, Toast.LENGTH_LONG).show();
        }
    }

    private void updateDownloadButton() {
        // Decided by the row last read, so it must be called after each reload.
        btnDownload.setText(BookUtils.isBookDownloaded(m_bookInfo) ?
                R.string.button_book_read : R.string.button_download);
    }

    /**
     * Hides the row when there is nothing to show; a tap on a genre or tag searches for it.
     */
    private void setTags(int layoutResId, int listResId, List<String> tags, final SearchType searchType) {
        // A null list is treated like an empty one.
        if (tags == null || tags.isEmpty()) {
            findViewById(layoutResId).setVisibility(View.GONE);
            return;
        }

        TagAdapter adapter = new TagAdapter(new TagViewHolder.OnItemClickListener() {
            @Override
            public void onItemClick(String tag) {
                search(tag, searchType);
            }
        });
        adapter.setData(tags);

        RecyclerView rvTags = (RecyclerView) findViewById(listResId);
        // Horizontal, so the tags of a row sit on one scrolling line.
        rvTags.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        // setTags runs once per row from onCreate, so the decoration is added only once.
        rvTags.addItemDecoration(new TagItemDecoration());
        rvTags.setAdapter(adapter);
    }

    /**
     * Returns the search to the list screen, which reads these extras in onActivityResult.
     */
    private void search(String text, SearchType searchType) {
        Intent intent = createResultIntent();
        intent.putExtra(BooksListActivity.PARAM_SEARCH_TEXT, text);
        // The type goes as its enum name, so renaming a SearchType constant changes what the list
        // receives.
        intent.putExtra(BooksListActivity.PARAM_SEARCH_TYPE, searchType.name());
        // RESULT_OK replaces the RESULT_CANCELED set in onCreate; both results carry the book.
        setResult(RESULT_OK, intent);
        finish();
    }

    private Intent createResultIntent() {
        Bundle bundle = new Bundle();
        bundle.putParcelable(INTENT_PARAM_BOOK_INFO, m_bookInfo);
        Intent intent = new Intent();
        intent.putExtras(bundle);
        return intent;
    }

    // Static
    protected static Bundle createStartIntentData(BookInfo bookInfo) {
        Bundle bundle = new Bundle();
        bundle.putParcelable(INTENT_PARAM_BOOK_INFO, bookInfo);
        return bundle;
    }

    public static Intent getStartIntent(Context context, BookInfo bookInfo) {
        Intent intent = new Intent(context, BookPreviewActivity.class);
        intent.putExtras(createStartIntentData(bookInfo));
        return intent;
    }
}
