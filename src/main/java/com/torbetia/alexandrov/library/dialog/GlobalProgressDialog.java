/*
 * Process-wide, non-cancelable progress spinner driven by two static flags: it is visible only
 * while both enabled and active are true. enable and activate are synchronized, change their own
 * flag only when the value differs, then show the dialog if the other flag also holds, or hide it
 * when their flag turns false. For example, enable(true) while inactive shows nothing; a later
 * activate(true) shows the spinner. Hiding clears the stored dialog, so the next show builds a new
 * one.
 */
package com.torbetia.alexandrov.library.dialog;

import android.app.Activity;
import android.graphics.PorterDuff;
import android.view.View;
import android.widget.ProgressBar;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import com.torbetia.alexandrov.library.R;

public class GlobalProgressDialog {
    private static boolean m_enabled = false;
    private static boolean m_active = false;

    private static AlertDialog m_dialog;

    public static synchronized void enable(AppCompatActivity activity, boolean enabled) {
        if (m_enabled != enabled) {
            m_enabled = enabled;
            if (enabled) {
                if (m_active) {
                    show(activity, true);
                }
            } else {
                show(activity, false);
            }
        }
    }

    public static synchronized void activate(AppCompatActivity activity, boolean active) {
        if (m_active != active) {
            m_active = active;
            if (active) {
                if (m_enabled) {
                    show(activity, true);
                }
            } else {
                show(activity, false);
            }
        }
    }

    private static boolean isShown() {
        return m_dialog != null && m_dialog.isShowing();
    }

    /**
     * Both branches check isShown first, so a repeated request neither stacks a second dialog nor
     * dismisses one twice.
     */
    private static void show(AppCompatActivity activity, boolean visible) {
        if (visible) {
            if (!isShown()) {
                show(activity);
            }
        } else {
            if (isShown()) {
                hide();
            }
        }
    }

    private static void show(Activity activity) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setCancelable(false);
        View view = activity.getLayoutInflater().inflate(R.layout.dialog_progress, null);
        builder.setView(view);
        ProgressBar progressBar = (ProgressBar) view.findViewById(R.id.progress_bar);
        progressBar.getIndeterminateDrawable().setColorFilter(
                ContextCompat.getColor(activity, R.color.overlay_progress),
                PorterDuff.Mode.SRC_IN);
        m_dialog = builder.create();
        m_dialog.show();
        // A transparent window background leaves only the tinted spinner from the layout visible
        // instead of the dialog frame.
        m_dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
    }

    private static void hide() {
        m_dialog.dismiss();
        m_dialog = null;
    }
}
