package com.torbetia.alexandrov.library.utils;

import android.content.Context;
import android.content.res.Configuration;
import android.os.Build;

import java.util.Locale;

public class LocalizationUtils {

    /**
     * The lower-case ISO 639 code of the language the app's resources are shown in, for example
     * "en" or "ru".
     */
    public static String getLanguageCode(Context context) {
        Configuration configuration = context.getResources().getConfiguration();
        Locale locale;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            // From Android N the configuration holds a locale list, and its first entry is the one
            // resources use. Earlier versions hold a single locale.
            locale = configuration.getLocales().get(0);
        } else {
            locale = configuration.locale;
        }
        if (locale == null) {
            // Falls back to the default locale when the configuration has none.
            locale = Locale.getDefault();
        }
        return locale.getLanguage();
    }

}
