/*
 * Shows a CharSequence message, so styled text is allowed, with one OK button that dismisses the
 * dialog and then calls the overridable onOk hook.
 */
package com.torbetia.alexandrov.library.dialog;

import android.app.Activity;
import android.content.DialogInterface;

import androidx.appcompat.app.AlertDialog;

import com.torbetia.alexandrov.library.R;

public class HintDialog extends BaseDialog {
    private CharSequence m_message;

    public HintDialog(CharSequence message) {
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
                // Only pressing OK triggers onOk; cancelling by back press or an outside tap goes
                // to BaseDialog.cancel instead.
                onOk();
            }
        });
    }

    protected void onOk() {

    }
}
