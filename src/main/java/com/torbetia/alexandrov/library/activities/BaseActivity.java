/*
 * Base for the app's screens. It subscribes to the app-wide event bus on create, forwards events
 * to onEvent while the screen is not finishing, and unsubscribes on destroy. It holds at most one
 * progress dialog, which is created lazily and dismissed on destroy. It also switches the global
 * progress dialog on in onResume and off in onPause. Subclasses get override hooks for events, the
 * back key and progress cancellation, plus shortcuts to application-wide helpers.
 */
package com.torbetia.alexandrov.library.activities;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import androidx.appcompat.app.AppCompatActivity;

import com.torbetia.alexandrov.library.LibraryApplication;
import com.torbetia.alexandrov.library.analytics.firebase.FirebaseEventSender;
import com.torbetia.alexandrov.library.content.LibrarySettingsManager;
import com.torbetia.alexandrov.library.db.DbHelper;
import com.torbetia.alexandrov.library.dialog.GlobalProgressDialog;
import com.torbetia.alexandrov.library.events.Event;
import com.torbetia.alexandrov.library.events.EventBus;

import rx.Subscriber;

public class BaseActivity extends AppCompatActivity {
    // Constants
    public static final int RQ_CODE_PROMOTION = 1;
    /**
     * Request codes for activities started for a result; permission requests use their own code
     * set starting at 0.
     */
    public static final int RQ_CODE_LOGIN = 2;
    public static final int RQ_CODE_GALLERY = 3;

    public static final int PERMISSION_RQ_CODE_GALLERY = 0;

    // Variables
    private ProgressDialog m_progress = null;

    // Rx
    protected Subscriber<Event> subscriber = new Subscriber<Event>() {
        @Override public void onCompleted() {
        }

        // Errors from the event stream are ignored and never reach onEvent.
        @Override public void onError(Throwable e) {
        }

        @Override public void onNext(Event event) {
            // Events that arrive while the activity is finishing are dropped, so subclasses don't
            // touch views being torn down.
            if (!isFinishing()) {
                BaseActivity.this.onEvent(event);
            }
        }
    };

    // Life cycle
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The subscription lasts from onCreate to onDestroy, so events are delivered even while
        // the screen is paused or stopped.
        EventBus.observeOn(subscriber);
    }

    @Override
    protected void onResume() {
        super.onResume();
        GlobalProgressDialog.enable(this, true);
    }

    @Override
    protected void onPause() {
        // This mirrors onResume: the global dialog is tied to this activity only while it is in
        // the foreground.
        GlobalProgressDialog.enable(this, false);
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        // The guard avoids unsubscribing a second time when the stream has already ended or been
        // unsubscribed.
        if (!subscriber.isUnsubscribed()) {
            subscriber.unsubscribe();
        }
        destroyProgress();
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        // A subclass returns true from onPreBackPressed to consume the key; false lets the default
        // back handling run.
        if (!onPreBackPressed()) {
            super.onBackPressed();
        }
    }

    protected void hideKeyboard() {
        View view = getCurrentFocus();
        if (view != null) {
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    // Public
    public synchronized ProgressDialog createProgress(String message, boolean cancelable, boolean show) {
        // When a dialog already exists it is returned unchanged. The message, cancelable and show
        // arguments of later calls are ignored until destroyProgress or a cancel clears the field.
        if (m_progress == null) {
            m_progress = new ProgressDialog(this);
            m_progress.setCancelable(cancelable);
            if (cancelable) {
                m_progress.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        // Clearing the field on cancel lets the next createProgress build a fresh
                        // dialog and makes isProgress report false.
                        m_progress = null;
                        onProgressCancelled();
                    }
                });
            }
            m_progress.setMessage(message);
            if (show) {
                m_progress.show();
            }
        }
        return m_progress;
    }

    public void progress(int percentage) {
        try {
            if (m_progress != null) {
                // This does nothing without a dialog, and any failure while setting progress is
                // swallowed.
                m_progress.setProgress(percentage);
            }
        } catch (Exception ex) {
            // We don't care. We are just happy to show progress
        }
    }

    public synchronized void destroyProgress() {
        if (m_progress != null) {
            try {
                // Dismiss failures are ignored; the field is cleared either way, so a new dialog
                // can be created later.
                m_progress.dismiss();
            } catch (Exception ex) {
                // We don't care
            }
            m_progress = null;
        }
    }

    protected boolean isProgress() {
        return (m_progress != null);
    }

    protected DbHelper getDbHelper() {
        return LibraryApplication.getInstance().getDbHelper();
    }

    public LibrarySettingsManager getLibrarySettingsManager() {
        return LibraryApplication.getInstance().getSettingsManager();
    }

    public FirebaseEventSender getFirebaseEventSender() {
        return LibraryApplication.getInstance().getFirebaseEventSender();
    }

    // For override
    protected void onEvent(Event event) {
    }

    protected boolean onPreBackPressed() {
        return false;
    }

    protected void onProgressCancelled() {
    }
}
