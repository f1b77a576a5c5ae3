/*
 * Shows a dialog whose body is inflated from the layout resource passed to the constructor.
 */
package com.torbetia.alexandrov.library.dialog;

import android.app.Activity;
import android.view.View;

import androidx.appcompat.app.AlertDialog;

public abstract class CustomBaseDialog extends BaseDialog {
    private View m_view;
    private int m_layoutId;

    public CustomBaseDialog(int layoutId) {
        m_layoutId = layoutId;
    }

    @Override
    public void show(Activity activity, boolean cancelable) {
        super.show(activity, cancelable);
        // initView runs after super.show, so m_view is already inflated and the dialog created
        // when subclasses wire it up.
        initView(m_view);
    }

    @Override
    protected void initBuilder(final Activity activity, AlertDialog.Builder builder) {
        m_view = activity.getLayoutInflater().inflate(m_layoutId, null);
        builder.setView(m_view);
    }

    protected void initView(View view) {

    }
}
