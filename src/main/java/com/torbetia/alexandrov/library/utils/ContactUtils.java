package com.torbetia.alexandrov.library.utils;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.torbetia.alexandrov.library.R;
import com.torbetia.alexandrov.library.dialog.RequestDialog;
import com.torbetia.alexandrov.library.manager.StyleManager;

public class ContactUtils {

    /**
     * Opens a social network link (a group or a contact page) in whatever app takes it: the
     * network's own app or a browser.
     */
    public static void contactSocial(Activity activity, String link) {
        SoftUtils.openUri(activity, link);
    }

    /**
     * The contact choice of dialog_choose_mail: write a mail to the app's contact address, or
     * open socialLink.
     */
    public static void showContactDialog(Activity activity, String socialLink) {
        showContactDialog(activity, socialLink, R.layout.dialog_choose_mail, null);
    }

    /**
     * The same choice in another layout that holds the views email_layout and vk_layout.
     * dismissListener, when not null, is told when the dialog closes, by a choice or by back.
     */
    public static void showContactDialog(final Activity activity, final String socialLink, int layoutId,
            final DialogInterface.OnDismissListener dismissListener) {
        new RequestDialog(layoutId) {
            @Override
            protected void initView(View view) {
                super.initView(view);

                if (dismissListener != null) {
                    // Set on the dialog itself, so it runs for back as well as for the two choices
                    // below, which dismiss before acting.
                    m_dialog.setOnDismissListener(dismissListener);
                }

                Typeface typeface = StyleManager.getInstance(activity).getTypeface(StyleManager.FONT_ID_FORM_FIELD);
                // setTextTypeface skips ids a layout lacks, so another layout needs only
                // email_layout and vk_layout.
                setTextTypeface(view, R.id.dialog_mail_text, typeface);
                setTextTypeface(view, R.id.dialog_vk_text, typeface);

                view.findViewById(R.id.email_layout).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Dismissed first, so dismissListener runs before the mail dialog opens.
                        m_dialog.dismiss();
                        // The address comes from the string resource email_contact.
                        writeEmail(activity, activity.getString(R.string.email_contact));
                    }
                });
                view.findViewById(R.id.vk_layout).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        m_dialog.dismiss();
                        contactSocial(activity, socialLink);
                    }
                });
            }
        }.show(activity);
    }

    /**
     * Asks for a subject and a message in dialog_write_mail, then hands them to the mail app.
     * The dialog stays open while either field is empty.
     */
    public static void writeEmail(final Activity activity, final String email) {
        new RequestDialog(R.layout.dialog_write_mail) {
            @Override
            protected void initView(View view) {
                super.initView(view);

                Typeface typeface = StyleManager.getInstance(activity).getTypeface(StyleManager.FONT_ID_FORM_FIELD);
                setTextTypeface(view, R.id.dialog_mes_sub_text, typeface);
                setTextTypeface(view, R.id.dialog_mes_mes_text, typeface);

                final EditText etSubject = view.findViewById(R.id.dialog_mes_sub_edit);
                final EditText etMessage = view.findViewById(R.id.dialog_mes_mes_edit);
                etSubject.setTypeface(typeface);
                etMessage.setTypeface(typeface);

                Button btnSend = view.findViewById(R.id.dialog_send_btn);
                btnSend.setTypeface(typeface);
                btnSend.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Trimmed first, so a field holding only spaces counts as empty.
                        String subject = etSubject.getText().toString().trim();
                        String message = etMessage.getText().toString().trim();
                        if (subject.isEmpty() || message.isEmpty()) {
                            ToastUtils.showToast(activity, R.string.error_email_fields_empty, Toast.LENGTH_SHORT);
                            return;
                        }
                        m_dialog.dismiss();
                        // The mail gets the trimmed subject and message.
                        sendEmail(activity, new String[] { email }, subject, message);
                    }
                });
            }
        }.show(activity);
    }

    /**
     * Opens a new mail to the given addresses in the mail app, with subject and text filled in;
     * the user sends it there. Without a mail app a toast says so.
     */
    public static void sendEmail(Activity activity, String[] emails, String subject, String text) {
        String[] addresses = new String[emails.length];
        for (int i = 0; i < emails.length; i++) {
            // Each address is trimmed; a null element throws NullPointerException.
            addresses[i] = emails[i].trim();
        }

        // mailto: limits the choice to mail apps; the extras fill the new mail.
        Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:" + TextUtils.join(",", addresses)));
        intent.putExtra(Intent.EXTRA_EMAIL, addresses);
        intent.putExtra(Intent.EXTRA_SUBJECT, subject);
        intent.putExtra(Intent.EXTRA_TEXT, text);
        try {
            activity.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            // Thrown when no installed app handles mailto.
            ToastUtils.showToast(activity, R.string.error_email_client_absent, Toast.LENGTH_LONG);
        }
    }

    private static void setTextTypeface(View root, int textViewId, Typeface typeface) {
        // Null when the layout has no view with this id; nothing is then changed.
        TextView textView = root.findViewById(textViewId);
        if (textView != null) {
            textView.setTypeface(typeface);
        }
    }

}
