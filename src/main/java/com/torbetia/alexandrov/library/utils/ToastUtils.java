package com.torbetia.alexandrov.library.utils;

import android.content.Context;
import android.widget.Toast;

import androidx.annotation.StringRes;

public class ToastUtils {

    /**
     * duration is Toast.LENGTH_SHORT (0) or Toast.LENGTH_LONG. A null context, as a fragment's
     * getContext() gives after it was detached, shows nothing.
     */
    public static void showToast(Context context, String text, int duration) {
        if (context != null) {
            Toast.makeText(context, text, duration).show();
        }
    }

    /**
     * The same as above for a string resource; a null context shows nothing.
     */
    public static void showToast(Context context, @StringRes int textId, int duration) {
        if (context != null) {
            Toast.makeText(context, textId, duration).show();
        }
    }

}
