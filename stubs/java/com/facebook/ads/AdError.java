// Stand-in for the Facebook Audience Network SDK, which no registry serves: the error of a failed load; the stand-in's loads all end in NO_FILL.
package com.facebook.ads;

public class AdError {
    public static final AdError NO_FILL = new AdError("No fill");

    private final String m_errorMessage;

    private AdError(String errorMessage) {
        m_errorMessage = errorMessage;
    }

    public String getErrorMessage() {
        return m_errorMessage;
    }
}
