/*
 * Wraps single Android platform calls in static helpers: setting a window's display-cutout mode,
 * starting a foreground work service with a notification and service type, and building job
 * content triggers, web messages, media capability builders and keystore key specs. None of the
 * helpers keeps state, and each argument goes straight to the platform call.
 */
package com.adcolony.sdk;

import android.app.Notification;
import android.app.job.JobInfo;
import android.media.ApplicationMediaCapabilities;
import android.net.Uri;
import android.security.keystore.KeyGenParameterSpec;
import android.view.WindowManager;
import android.webkit.WebMessage;

import androidx.work.impl.foreground.SystemForegroundService;

public final /* synthetic */ class q$$ExternalSyntheticApiModelOutline0 {
    public static /* synthetic */ void m_4() {
    }

    /**
     * Changes the caller's params object in place and returns nothing, so the caller must still
     * apply those params to a window.
     */
    public static /* synthetic */ void m(WindowManager.LayoutParams layoutParams, int i) {
        layoutParams.layoutInDisplayCutoutMode = i;
    }

    /**
     * i is the notification id and i2 the foreground service type, both handed to startForeground.
     */
    public static /* synthetic */ void m(SystemForegroundService systemForegroundService, int i, Notification notification, int i2) {
        systemForegroundService.startForeground(i, notification, i2);
    }

    /**
     * The int is the flags value for the content trigger URI.
     */
    public static /* synthetic */ JobInfo.TriggerContentUri m(Uri uri, int i) {
        return new JobInfo.TriggerContentUri(uri, i);
    }

    public static /* synthetic */ WebMessage m(String str) {
        return new WebMessage(str);
    }

    public static /* synthetic */ void m$1() {
    }

    public static /* synthetic */ ApplicationMediaCapabilities.Builder m() {
        return new ApplicationMediaCapabilities.Builder();
    }

    /**
     * str is the keystore alias, and i is the purposes bit mask for the new key spec.
     */
    public static /* synthetic */ KeyGenParameterSpec.Builder m(String str, int i) {
        return new KeyGenParameterSpec.Builder(str, i);
    }
}
