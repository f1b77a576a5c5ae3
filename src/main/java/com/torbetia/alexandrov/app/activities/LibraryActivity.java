/*
 * Four-tab library list, with books, cycles, authors and genres tabs, plus a bulk download. It
 * reads stored books when offline, starts a DownloadBooks task, and re-reads the list on the
 * matching event. Each list update recounts the books not yet downloaded into
 * m_notDownloadedBooksCount, which sizes the confirmation message and the progress dialog. A
 * download click from a promoted user runs a BooksDownloadTask after confirmation. The task's
 * callbacks drive the progress dialog, then refresh the list from the task's books and clear the
 * task reference. New-marks use db_version_shown_books, which is advanced only when the screen
 * finishes.
 */
package com.torbetia.alexandrov.app.activities;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.Toast;

import com.torbetia.alexandrov.app.AppApplication;
import com.torbetia.alexandrov.app.content.SettingsManager;
import com.torbetia.alexandrov.app.data.AppDataEngine;
import com.torbetia.alexandrov.library.R;
import com.torbetia.alexandrov.library.activities.PromotionActivity;
import com.torbetia.alexandrov.library.activities.TabBooksListActivity;
import com.torbetia.alexandrov.library.adapters.holders.book.BookViewFlags;
import com.torbetia.alexandrov.library.data.DataTaskData;
import com.torbetia.alexandrov.library.db.BookInfoDbHelper;
import com.torbetia.alexandrov.library.events.Event;
import com.torbetia.alexandrov.library.fragments.book.ListFragment;
import com.torbetia.alexandrov.library.manager.NetworkManager;
import com.torbetia.alexandrov.library.model.data.BookInfo;
import com.torbetia.alexandrov.library.model.data.BookInfoArray;
import com.torbetia.alexandrov.library.tasks.BooksDownloadTask;
import com.torbetia.alexandrov.library.utils.BookUtils;

public class LibraryActivity extends TabBooksListActivity implements BooksDownloadTask.IBooksDownloadListener {
    private ImageView ivDownload;
    /**
     * Non-null only while a bulk download runs. It is set on confirm and cleared in both end
     * callbacks, and those callbacks read it before clearing it.
     */
    private BooksDownloadTask m_booksDownloadTask = null;
    /**
     * Recomputed on every list update, so it reflects the last list shown and not the list at
     * click time.
     */
    private int m_notDownloadedBooksCount = 0;

    public LibraryActivity()
    {
        // The tab count of 4 matches the four tabs added in onCreate and the four fragment types.
        super(4, true);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        addTab(getString(R.string.tab_books));
        addTab(getString(R.string.tab_cycles));
        addTab(getString(R.string.tab_authors));
        addTab(getString(R.string.tab_genres));

        ivDownload = findViewById(R.id.iv_download);
        ivDownload.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View w) {
                onDownloadClick(w);
            }
        });

        showListFragment(ListFragment.FragmentType.Book);

        NetworkManager n = NetworkManager.getInstance();
        // Offline, the stored books are shown right away. Online, the list is filled when the
        // DownloadBooks event arrives.
        if(!n.isNetworkConnected(this)){
            startBookInfoArrayRead(BookInfoDbHelper.BookInfoType.Books);
        }

        AppDataEngine.startDataTask(new DataTaskData(DataTaskData.TaskType.DownloadBooks));
    }

    @Override
    protected void onPause() {
        // Only on a real close: a running download is asked to stop, and the current books version
        // is marked as seen, which clears the new-marks next time.
        if(isFinishing()){
            if(m_booksDownloadTask != null){
                m_booksDownloadTask.cancel(false);
            }

            SettingsManager s = (SettingsManager) AppApplication.getInstance().getSettingsManager();
            Integer updated_version_books = (Integer) s.get("db_version_books");
            s.set("db_version_shown_books", updated_version_books);

            s.set("new_books", false);
        }

        super.onPause();
    }

    @Override
    protected void onProgressCancelled(){
        super.onProgressCancelled();
        // The null check covers a progress cancel when no bulk download is running.
        if(m_booksDownloadTask != null){
            m_booksDownloadTask.cancel(false);
        }
    }

    @Override
    protected void setFragmentTypes() {
        m_pagerAdapter.setFragmentTypes(new ListFragment.FragmentType[]{
                ListFragment.FragmentType.Book, ListFragment.FragmentType.Cycle, ListFragment.FragmentType.Author,
                ListFragment.FragmentType.Genre});
    }

    @Override
    public void onEvent(Event event) {
        switch (event.getTaskType()){
            case DownloadBooks:{
                startBookInfoArrayRead(BookInfoDbHelper.BookInfoType.Books);
            }break;
        }
        super.onEvent(event);
    }

    @Override
    protected int getMenuId() {
        return R.id.di_library;
    }

    @Override
    public void onBooksDownloadBegin(){
        ProgressDialog progress = createProgress(getString(R.string.download_books_title), true, false);
        // The dialog's maximum is the number of missing books from the last recount. For example,
        // 12 missing books set the maximum to 12.
        progress.setMax(m_notDownloadedBooksCount);
        progress.setProgress(0);
        progress.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        progress.show();
    }

    @Override
    public void onBookDownloaded(int percent, BookInfo book){
        progress(percent);
    }

    @Override
    public void onBooksDownloadEnd(String err){
        // The task's books must be read before the reference is cleared on the next lines. This
        // callback relies on the task still being set.
        BookInfoArray bookInfos = m_booksDownloadTask.getBookInfos();
        destroyProgress();
        m_booksDownloadTask = null;

        updateBookList(bookInfos);

        if(err != null) {
            Toast.makeText(this, err, Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public void onBooksDownloadCancel(int percent, String msg){
        BookInfoArray bookInfos = m_booksDownloadTask.getBookInfos();
        destroyProgress();
        m_booksDownloadTask = null;

        updateBookList(bookInfos);
        // Without a message, the fallback text is formatted with the percent reached. For example,
        // 40 fills the download_books_progress string with 40.
        Toast.makeText(this, msg != null ? msg : getString(R.string.download_books_progress, percent), Toast.LENGTH_LONG).show();
    }

    @Override
    public BookViewFlags fillViewFlags(ListFragment from, BookInfo book, BookViewFlags flags) {
        flags = super.fillViewFlags(from, book, flags);

        // Same rule as the fanfic list. Library rows also show the authors and the cycle.
        if(book != null &&
                BookUtils.isBookNew(book, (Integer) AppApplication.getInstance().getSettingsManager().get("db_version_shown_books")))
        {
            flags.set(BookViewFlags.F.New);
        }

        flags.set(BookViewFlags.F.MarkRead);
        flags.set(BookViewFlags.F.ShowMenu);
        flags.set(BookViewFlags.F.ShowAuthors);
        flags.set(BookViewFlags.F.ShowCycle);

        return flags;
    }

    @Override
    protected int getTitleResId() {
        return R.string.title_library;
    }

    @Override
    protected int getFragmentContainerResId() {
        return R.id.pager;
    }

    @Override
    protected ViewGroup inflatePopupMenu() {
        return (ViewGroup) getLayoutInflater().inflate(R.layout.popup_menu_library, null);
    }

    @Override
    protected void updateBookList(BookInfoArray array){
        // The base update runs first, so the recount sees the new list.
        super.updateBookList(array);

        updateDownloadButton();
    }

    /**
     * Counts the books not yet downloaded. For example, 10 books with 3 already downloaded give 7,
     * and an empty list gives 0.
     */
    private void updateDownloadButton(){
        m_notDownloadedBooksCount = 0;
        for(BookInfo book : m_bookInfos)
        {
            if(!BookUtils.isBookDownloaded(book)){
                m_notDownloadedBooksCount++;
            }
        }
        final SettingsManager settings = (SettingsManager) AppApplication.getInstance().getSettingsManager();

        // the download-all button is always hidden
        ivDownload.setVisibility(View.GONE);
    }

    private void onDownloadClick(View w)
    {
        final SettingsManager s = (SettingsManager) AppApplication.getInstance().getSettingsManager();

        // An unset "promoted" value counts as false.
        Boolean promoted = s.get("promoted", false);
        if(promoted) {

            AlertDialog.Builder b = new AlertDialog.Builder(this);
            b.setMessage(getString(R.string.message_download_all, m_notDownloadedBooksCount));
            b.setPositiveButton(R.string.button_download, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    dialog.dismiss();
                    // The download list is rebuilt from m_bookInfos when the user confirms, so it
                    // matches the list at that moment rather than the earlier count.
                    BookInfoArray toDownload = new BookInfoArray();
                    for (BookInfo book : m_bookInfos) {
                        if (!BookUtils.isBookDownloaded(book)) {
                            toDownload.add(book);
                        }
                    }
                    m_booksDownloadTask = new BooksDownloadTask(LibraryActivity.this);
                    m_booksDownloadTask.execute(toDownload);
                }
            });

            b.setNegativeButton(R.string.button_cancel, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
            b.setOnCancelListener(new DialogInterface.OnCancelListener() {
                public void onCancel(DialogInterface dialog) {
                    dialog.dismiss();
                }
            });
            b.setCancelable(true);
            b.show();
        } else {
            // Users who are not promoted are sent to the promotion screen instead. Its result
            // comes back under RQ_CODE_PROMOTION.
            startActivityForResult(new Intent(this, PromotionActivity.class), RQ_CODE_PROMOTION);
        }
    }

    @Override
    protected boolean isNativeAdAllowed() {
        return true;
    }
}
