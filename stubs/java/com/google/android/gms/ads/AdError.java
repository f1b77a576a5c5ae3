// Stand-in for the Google Mobile Ads SDK, which no registry serves: an error handed to the app's callbacks.
package com.google.android.gms.ads;

import androidx.annotation.NonNull;

public class AdError {
    private final String m_message;

    public AdError(@NonNull String message) {
        m_message = message;
    }

    @NonNull
    @Override
    public String toString() {
        // The SDK's toString gives JSON with code, message and domain; this gives the bare
        // message.
        return m_message;
    }
}
