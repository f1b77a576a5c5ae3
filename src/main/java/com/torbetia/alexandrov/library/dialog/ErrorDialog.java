/*
 * Shows a plain message with one OK button that dismisses the dialog and then calls onOk, which
 * subclasses override to react once the user acknowledges.
 */
package com.torbetia.alexandrov.library.dialog;

import android.app.Activity;
import android.content.DialogInterface;

import androidx.appcompat.app.AlertDialog;

import com.torbetia.alexandrov.library.R;

public class ErrorDialog extends BaseDialog {
    private String m_message;

    public ErrorDialog(String message) {
        m_message = message;
    }

    @Override
    protected void initBuilder(final Activity activity, AlertDialog.Builder builder) {
        super.initBuilder(activity, builder);
        builder.setMessage(m_message);
        builder.setPositiveButton(R.string.button_ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                dialog.dismiss();
                // onOk runs after dismiss, so the dialog is already closed when an override runs.
                onOk();
            }
        });
    }

    protected void onOk() {

    }
}
