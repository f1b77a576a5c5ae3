package com.torbetia.alexandrov.testing;

import android.app.Activity;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;

/**
 * Robolectric's ShadowActivity.setResult(code) keeps the data of an earlier setResult(code,
 * data); Android's Activity.setResult(code) clears it. Tests that read what a screen returns use
 * this shadow (@Config(shadows = ResultShadowActivity.class)) to get Android's result.
 */
@Implements(Activity.class)
public class ResultShadowActivity extends ShadowActivity {

    /**
     * With this shadow configured, Robolectric calls this instead of Activity.setResult(int).
     */
    @Implementation
    @Override
    protected void setResult(int resultCode) {
        // Null data makes the code-only form drop the data of an earlier setResult, as Android
        // does.
        super.setResult(resultCode, null);
    }
}
