package com.torbetia.alexandrov.library.utils;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.text.TextUtils;

/**
 * Helpers around other software: app versions, installed packages, links.
 */
public class SoftUtils {

    /**
     * Compares versions such as "2.6.2" part by part as numbers: negative when version1 is older,
     * 0 when equal, positive when newer. A missing part counts as 0 ("2.6" equals "2.6.0"), so do
     * a null or empty version and a part without leading digits.
     */
    public static int compareAppVersion(String version1, String version2) {
        // The dot is escaped because split takes a regular expression. Compared as numbers, "2.10"
        // is newer than "2.9", where a string comparison would say older.
        String[] parts1 = version1 == null ? new String[0] : version1.trim().split("\\.");
        String[] parts2 = version2 == null ? new String[0] : version2.trim().split("\\.");

        int count = Math.max(parts1.length, parts2.length);
        for (int i = 0; i < count; i++) {
            long part1 = i < parts1.length ? parseVersionPart(parts1[i]) : 0;
            long part2 = i < parts2.length ? parseVersionPart(parts2[i]) : 0;
            if (part1 != part2) {
                // Only -1, 0 or 1 are returned, never the difference of the parts.
                return part1 < part2 ? -1 : 1;
            }
        }

        return 0;
    }

    public static boolean isPackageInstalled(Context context, String packageName) {
        // Null and empty names give false without asking the package manager.
        if (TextUtils.isEmpty(packageName)) {
            return false;
        }

        try {
            // Flags 0 ask only whether the package exists; an unknown name throws
            // NameNotFoundException.
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * Opens the link in whatever app handles it. Returns false when the link is empty or no app
     * takes it.
     */
    public static boolean openUri(Context context, String uri) {
        if (TextUtils.isEmpty(uri)) {
            return false;
        }

        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(uri));
        // Starting an activity from a context that is not an activity needs a new task; without
        // the flag startActivity fails from such contexts.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }

        try {
            context.startActivity(intent);
            return true;
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
            return false;
        }
    }

    // Leading digits of the part ("3-beta" gives 3); none gives 0
    private static long parseVersionPart(String part) {
        int end = 0;
        String trimmed = part.trim();
        while (end < trimmed.length() && Character.isDigit(trimmed.charAt(end))) {
            end++;
        }
        // Digits past what a long holds make parseLong throw NumberFormatException.
        return end == 0 ? 0 : Long.parseLong(trimmed.substring(0, end));
    }
}
