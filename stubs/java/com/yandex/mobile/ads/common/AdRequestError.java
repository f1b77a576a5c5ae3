// Stand-in for the Yandex Mobile Ads SDK, which no registry serves: the error of a failed load; the stand-in's loads all end in NO_FILL.
package com.yandex.mobile.ads.common;

import androidx.annotation.NonNull;

public class AdRequestError {
    public static final AdRequestError NO_FILL = new AdRequestError("No fill");

    private final String m_description;

    private AdRequestError(String description) {
        m_description = description;
    }

    @NonNull
    @Override
    public String toString() {
        return m_description;
    }
}
