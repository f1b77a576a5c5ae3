/*
 * Template for AlertDialog-based dialogs: show builds a fresh builder, applies the cancelable flag
 * and a cancel hook, lets subclasses customise it through initBuilder, then creates and displays
 * the dialog and keeps it in m_dialog for later dismissal.
 */
package com.torbetia.alexandrov.library.dialog;

import android.app.Activity;
import android.content.DialogInterface;

import androidx.appcompat.app.AlertDialog;

public abstract class BaseDialog {
    protected AlertDialog m_dialog;

    BaseDialog() {
    }

    public void show(final Activity activity) {
        show(activity, true);
    }

    public void show(final Activity activity, boolean cancelable) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setCancelable(cancelable);
        builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                BaseDialog.this.cancel();
            }
        });
        initBuilder(activity, builder);
        m_dialog = builder.create();
        m_dialog.show();
    }

    /**
     * Reached from the cancel listener set in show, so m_dialog is already assigned by then.
     */
    protected void cancel() {
        m_dialog.dismiss();
    }

    protected void initBuilder(final Activity activity, AlertDialog.Builder builder) {

    }
}
