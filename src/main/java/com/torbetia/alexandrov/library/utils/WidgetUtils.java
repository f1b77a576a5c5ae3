package com.torbetia.alexandrov.library.utils;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.text.Html;
import android.text.Layout;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.URLSpan;
import android.view.View;
import android.widget.TextView;

public class WidgetUtils {

    public interface ITextLinkListener {
        /**
         * link is the href of the tapped link as written in the text, such as "uri" or "email".
         */
        void onClickTextLink(View view, String link);
    }

    /**
     * Lays text out the same way on every API level: with StaticLayout.Builder from API 23, which
     * by default breaks lines as the old constructor does.
     */
    public static StaticLayout createStaticLayout(CharSequence text, TextPaint paint, int width,
            Layout.Alignment alignment, float spacingMultiplier, float spacingExtra, boolean includePadding) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // Builder.setLineSpacing takes the extra spacing first and the multiplier second, the
            // reverse of the constructor's order below.
            return StaticLayout.Builder.obtain(text, 0, text.length(), paint, width)
                    .setAlignment(alignment)
                    .setLineSpacing(spacingExtra, spacingMultiplier)
                    .setIncludePad(includePadding)
                    .build();
        }
        // This constructor is deprecated from API 23 and is used only below it.
        return new StaticLayout(text, paint, width, alignment, spacingMultiplier, spacingExtra, includePadding);
    }

    /**
     * The colour of a plain colour background; any other background, or none, gives
     * Color.TRANSPARENT.
     */
    public static int getBackgroundColor(View view) {
        Drawable background = view.getBackground();
        if (background instanceof ColorDrawable) {
            // The colour includes its alpha.
            return ((ColorDrawable) background).getColor();
        }
        return Color.TRANSPARENT;
    }

    /**
     * Shows html in the text view. With a listener, each link calls it with its href instead of
     * opening it; with null the text is shown and its links do nothing.
     */
    public static void setTextViewHtml(TextView textView, String html, final ITextLinkListener listener) {
        Spanned spanned;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            // FROM_HTML_MODE_LEGACY matches what the one-argument fromHtml does before API 24,
            // where only that one exists.
            spanned = Html.fromHtml(html, Html.FROM_HTML_MODE_LEGACY);
        } else {
            spanned = Html.fromHtml(html);
        }

        if (listener == null) {
            textView.setText(spanned);
            return;
        }

        // Spanned has no setSpan, so the links are replaced in a changeable copy.
        SpannableStringBuilder builder = new SpannableStringBuilder(spanned);
        // getSpans returns an array, so removing and adding spans inside the loop does not disturb
        // it.
        for (final URLSpan urlSpan : builder.getSpans(0, builder.length(), URLSpan.class)) {
            int start = builder.getSpanStart(urlSpan);
            int end = builder.getSpanEnd(urlSpan);
            // Start, end and flags are kept so the new span covers exactly the text of the link.
            int flags = builder.getSpanFlags(urlSpan);
            // Left in place, the URLSpan could open the link itself instead of calling the
            // listener.
            builder.removeSpan(urlSpan);
            builder.setSpan(new ClickableSpan() {
                @Override
                public void onClick(View widget) {
                    listener.onClickTextLink(widget, urlSpan.getURL());
                }
            }, start, end, flags);
        }

        textView.setText(builder);
        // Taps reach a ClickableSpan only through LinkMovementMethod; without it the listener is
        // never called.
        textView.setMovementMethod(LinkMovementMethod.getInstance());
    }

}
