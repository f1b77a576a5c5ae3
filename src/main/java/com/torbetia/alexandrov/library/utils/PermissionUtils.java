package com.torbetia.alexandrov.library.utils;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

public class PermissionUtils {

    public enum AcquirePermissionResult {
        /** The permission is held; the caller goes on at once. */
        Granted,
        /** A request was shown; the answer comes to onRequestPermissionsResult with the code. */
        Requested,
        /** Not held, and a negative request code asked for no request. */
        Denied
    }

    /**
     * A negative requestCode only checks: it never asks again, so a caller that retries after
     * onRequestPermissionsResult cannot loop.
     */
    public static AcquirePermissionResult acquirePermission(Activity activity, String permission, int requestCode) {
        if (isGranted(activity, permission)) {
            return AcquirePermissionResult.Granted;
        }
        if (requestCode < 0) {
            return AcquirePermissionResult.Denied;
        }
        // The answer goes to the activity's onRequestPermissionsResult, not to a fragment's.
        ActivityCompat.requestPermissions(activity, new String[] { permission }, requestCode);
        return AcquirePermissionResult.Requested;
    }

    /**
     * Asks through the fragment, so that the answer reaches the fragment's own
     * onRequestPermissionsResult.
     */
    public static AcquirePermissionResult acquirePermission(Fragment fragment, String permission, int requestCode) {
        // requireContext throws IllegalStateException when the fragment is not attached.
        if (isGranted(fragment.requireContext(), permission)) {
            return AcquirePermissionResult.Granted;
        }
        if (requestCode < 0) {
            return AcquirePermissionResult.Denied;
        }
        fragment.requestPermissions(new String[] { permission }, requestCode);
        return AcquirePermissionResult.Requested;
    }

    private static boolean isGranted(Context context, String permission) {
        return ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED;
    }

}
