/*
 * Builds the settings screen. It has controls to move downloaded book files between internal and
 * external storage, open the promotion screen, contact support, delete all downloaded books after
 * a confirmation, and open the privacy policy. Moving and deleting run as background tasks that
 * report back through the listener methods here. Each gets a horizontal progress dialog whose
 * maximum comes from m_progressMax, set just before the task starts. The begin callbacks open the
 * dialog, per-book callbacks advance it, and end or cancel callbacks close it and toast any error.
 */
package com.torbetia.alexandrov.library.activities;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

import com.torbetia.alexandrov.library.LibraryApplication;
import com.torbetia.alexandrov.library.R;
import com.torbetia.alexandrov.library.content.LibrarySettingsManager;
import com.torbetia.alexandrov.library.db.BookInfoDbHelper;
import com.torbetia.alexandrov.library.model.data.AppInfo;
import com.torbetia.alexandrov.library.model.data.BookInfo;
import com.torbetia.alexandrov.library.model.data.BookInfoArray;
import com.torbetia.alexandrov.library.tasks.BooksDeleteTask;
import com.torbetia.alexandrov.library.tasks.BooksFilesMoveTask;
import com.torbetia.alexandrov.library.utils.BookUtils;
import com.torbetia.alexandrov.library.utils.ContactUtils;
import com.torbetia.alexandrov.library.utils.SoftUtils;
import com.torbetia.alexandrov.library.widget.control.ButtonControl;
import com.torbetia.alexandrov.library.widget.control.CheckControl;
import com.torbetia.alexandrov.library.widget.control.SingleControl;

public class SettingsActivity extends SidePanelActivity
        implements
        BooksFilesMoveTask.IBooksFilesMoveListener,
        BooksDeleteTask.IBooksDeleteListener {

    /**
     * Number of downloaded books handed to the latest move or delete task; the begin callbacks
     * read it as the progress bar maximum, so it must be set before the task is executed.
     */
    private int m_progressMax;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.content_settings);
        setTitlebarTitle(R.string.title_settings);

        CheckControl ccUseExternaMemory = findViewById(R.id.fc_use_external_memory);
        ccUseExternaMemory.setListener(new SingleControl.ISingleControlListener() {
            @Override
            public void onControlClick(SingleControl control) {
                boolean checked = ((CheckControl)control).isChecked();
                // The checkbox's new state is the target location: checked moves files to external
                // memory, unchecked back to internal.
                moveAllBooksFiles(checked);
            }
        });

        ButtonControl bcUpdateCode = findViewById(R.id.bc_promo_transfer);
        boolean isPromoted = getLibrarySettingsManager().get("promoted", false);
        // A promoted device gets the transfer label; otherwise the button keeps the text from the
        // layout.
        if (isPromoted) {
            bcUpdateCode.setText(getString(R.string.settings_promo_transfer));
        }
        bcUpdateCode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent promoIntent = new Intent(SettingsActivity.this, PromotionActivity.class);
                startActivityForResult(promoIntent, RQ_CODE_PROMOTION);
            }
        });

        ButtonControl bcContact = findViewById(R.id.bc_contact);
        bcContact.setListener(new SingleControl.ISingleControlListener() {
            @Override
            public void onControlClick(SingleControl control) {
                ContactUtils.showContactDialog(SettingsActivity.this, LibraryApplication.getInstance().getContactLink());
            }
        });

        ButtonControl bcDeleteAllBooks = findViewById(R.id.bc_delete_all_books);
        bcDeleteAllBooks.setListener(new SingleControl.ISingleControlListener() {
            @Override
            public void onControlClick(SingleControl control) {
                AlertDialog.Builder builder = new AlertDialog.Builder(SettingsActivity.this);
                builder.setMessage(R.string.delete_all_books_confirm);
                builder.setPositiveButton(R.string.button_ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Deletion starts only from the OK button of this confirmation; Cancel
                        // just closes the dialog.
                        deleteAllBooks();
                    }
                });
                builder.setNegativeButton(R.string.button_cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });

                AlertDialog dialog = builder.create();
                dialog.show();
            }
        });

        ButtonControl bcPrivacyPolicy = findViewById(R.id.bc_privacy_policy);
        bcPrivacyPolicy.setListener(new SingleControl.ISingleControlListener() {
            @Override
            public void onControlClick(SingleControl control) {
                openPrivacyPolicy();
            }
        });
    }

    @Override
    protected int getMenuId() {
        return R.id.di_settings;
    }

    @Override
    public void onBooksFilesMoveBegin(boolean toExternalStorage) {
        String title = toExternalStorage ?
                getResources().getString(R.string.move_books_files_to_external_title) :
                getResources().getString(R.string.move_books_files_to_internal_title);
        ProgressDialog progressDialog = createProgress(title, false, false);
        // The bar runs from 0 to the number of downloaded books; with 5 books, onBookFilesMoved
        // reports values up to 5.
        progressDialog.setMax(m_progressMax);
        progressDialog.setProgress(0);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        progressDialog.show();
    }

    @Override
    public void onBookFilesMoved(int progress, BookInfo bookInfo) {
        progress(progress);
    }

    @Override
    public void onBooksFilesMoveEnd(String errorMsg) {
        destroyProgress();

        // A null or empty message means the move finished without error, so no toast is shown.
        if (errorMsg != null && !errorMsg.isEmpty()) {
            String msg = getString(R.string.move_books_files_error) + errorMsg;
            Toast.makeText(this, msg, Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public void onBooksDeleteBegin() {
        String title = getResources().getString(R.string.delete_books_title);
        // Unlike the move dialog, the delete progress dialog is created with its first flag set to
        // true.
        ProgressDialog progressDialog = createProgress(title, true, false);
        progressDialog.setMax(m_progressMax);
        progressDialog.setProgress(0);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        progressDialog.show();
    }

    @Override
    public void onBookDeleted(int progress, BookInfo bookInfo) {
        progress(progress);
    }

    @Override
    public void onBooksDeleteEnd(String errorMsg) {
        destroyProgress();

        if (errorMsg != null && !errorMsg.isEmpty()) {
            String msg = getString(R.string.delete_books_error) + errorMsg;
            Toast.makeText(this, msg, Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public void onBooksDeleteCancel(int causeProgress, String causeMsg) {
        destroyProgress();

        // The task's own cause message wins; otherwise the text is formatted with how far deletion
        // got, e.g. a cancel after 3 books fills 3 into delete_books_progress.
        String msg = causeMsg != null ?
                causeMsg :
                getString(R.string.delete_books_progress, causeProgress);
        Toast.makeText(this, msg, Toast.LENGTH_LONG).show();
    }

    private void moveAllBooksFiles(boolean isUseExternalMemory) {
        BookInfoDbHelper helper = new BookInfoDbHelper();
        BookInfoArray bookInfoArray = new BookInfoArray();

        // Only books whose files are downloaded are moved; for example, 10 books in the database
        // with 4 downloaded gives a task over those 4 and m_progressMax of 4.
        for (BookInfo bookInfo: helper.getAll()) {
            if (BookUtils.isBookDownloaded(bookInfo)) {
                bookInfoArray.add(bookInfo);
            }
        }

        m_progressMax = bookInfoArray.size();
        // With nothing downloaded no task starts, so no progress dialog or callbacks appear.
        if (m_progressMax > 0) {
            BooksFilesMoveTask task = new BooksFilesMoveTask(isUseExternalMemory, this);
            task.execute(bookInfoArray);
        }
    }

    private void deleteAllBooks() {
        BookInfoDbHelper helper = new BookInfoDbHelper();
        BookInfoArray bookInfoArray = new BookInfoArray();

        // Same selection as the move: only downloaded books are handed to the delete task, and
        // m_progressMax is reused for its progress bar.
        for (BookInfo bookInfo: helper.getAll()) {
            if (BookUtils.isBookDownloaded(bookInfo)) {
                bookInfoArray.add(bookInfo);
            }
        }

        m_progressMax = bookInfoArray.size();
        if (m_progressMax > 0) {
            BooksDeleteTask task = new BooksDeleteTask(this);
            task.execute(bookInfoArray);
        }
    }

    private void openPrivacyPolicy() {
        LibrarySettingsManager librarySettingsManager = getLibrarySettingsManager();
        AppInfo appInfo = librarySettingsManager.getObject("app_info", AppInfo.class, true);

        // A non-empty policy link from the stored app info takes precedence; TextUtils.isEmpty
        // also treats null as empty, so the bundled URI string is the fallback.
        String privacyPolicyLink =
                !TextUtils.isEmpty(appInfo.policy) ?
                        appInfo.policy :
                        getString(R.string.uri_privacy_policy);
        SoftUtils.openUri(this, privacyPolicyLink);
    }

}
