/*
 * Custom-layout dialog with an optional title and up to three buttons found by fixed IDs
 * (tv_title, btn_positive, btn_negative, btn_neutral). Each one present gets the form-field
 * typeface, and each button dismisses the dialog, then calls its matching overridable hook.
 */
package com.torbetia.alexandrov.library.dialog;

import android.graphics.Typeface;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.torbetia.alexandrov.library.R;
import com.torbetia.alexandrov.library.manager.StyleManager;

public class RequestDialog extends CustomBaseDialog {
    public RequestDialog(int layoutId) {
        super(layoutId);
    }

    @Override
    protected void initView(View view) {
        super.initView(view);
        Typeface typeface = StyleManager.getInstance(view.getContext()).getTypeface(StyleManager.FONT_ID_FORM_FIELD);

        TextView textView = view.findViewById(R.id.tv_title);
        // Layouts may omit any of these views; findViewById then returns null and that view is
        // skipped.
        if (textView != null) {
            textView.setTypeface(typeface);
        }
        Button button = view.findViewById(R.id.btn_positive);
        if (button != null) {
            button.setTypeface(typeface);
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // m_dialog is set by now because initView runs after BaseDialog.show has
                    // created the dialog.
                    m_dialog.dismiss();
                    onClickPositiveButton();
                }
            });
        }
        button = view.findViewById(R.id.btn_negative);
        if (button != null) {
            button.setTypeface(typeface);
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    m_dialog.dismiss();
                    onClickNegativeButton();
                }
            });
        }
        button = view.findViewById(R.id.btn_neutral);
        if (button != null) {
            button.setTypeface(typeface);
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    m_dialog.dismiss();
                    onClickNeutralButton();
                }
            });
        }
    }

    /**
     * The three hooks are empty by default, so a button without an override just closes the
     * dialog.
     */
    protected void onClickPositiveButton() {

    }

    protected void onClickNegativeButton() {

    }

    protected void onClickNeutralButton() {

    }
}
