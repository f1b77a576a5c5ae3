package com.torbetia.alexandrov.library.utils;

import android.app.ActivityManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Point;
import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.WindowManager;

import java.security.SecureRandom;
import java.util.Locale;
import java.util.UUID;

public class DeviceUtils {

    private static final String DEVICE_PREFERENCES = "device";
    private static final String DEVICE_ID_KEY = "device_id";

    private static final String PROMO_CODE_CHARS = "ABCDEFGHJKLMNPQRSTUVWXYZ23456789";
    private static final int PROMO_CODE_GROUPS = 3;
    private static final int PROMO_CODE_GROUP_LENGTH = 4;

    /**
     * Codes come from SecureRandom rather than Random, so earlier codes do not reveal the next
     * ones.
     */
    private static final SecureRandom m_random = new SecureRandom();

    /**
     * The key of this device in the database nodes "devices" and "promo". ANDROID_ID stays the
     * same across a reinstall, so a promoted device finds its entry again. Where the system gives
     * none, a random id is made once and kept in a preferences file of its own, which a restore
     * of the app settings does not replace.
     */
    public static String getDeviceId(Context context) {
        String deviceId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        if (TextUtils.isEmpty(deviceId)) {
            SharedPreferences preferences = context.getSharedPreferences(DEVICE_PREFERENCES, Context.MODE_PRIVATE);
            deviceId = preferences.getString(DEVICE_ID_KEY, null);
            // An id is made only when none was stored; after that the stored one is reused.
            if (deviceId == null) {
                // Dashes are dropped so the id looks like ANDROID_ID and is a valid database key.
                deviceId = UUID.randomUUID().toString().replace("-", "");
                // commit writes before returning, so every later call reads this same id.
                preferences.edit().putString(DEVICE_ID_KEY, deviceId).commit();
            }
        }
        return deviceId;
    }

    /**
     * A random code, such as "K7QM-2XTA-9PLD", recorded for a device that was already promoted
     * before it was registered. It is not derived from anything and nothing checks its form:
     * a code is only accepted when the server's "promo" list holds it.
     */
    public static String generatePromoCode() {
        StringBuilder builder = new StringBuilder();
        for (int group = 0; group < PROMO_CODE_GROUPS; group++) {
            if (group > 0) {
                builder.append('-');
            }
            for (int i = 0; i < PROMO_CODE_GROUP_LENGTH; i++) {
                builder.append(PROMO_CODE_CHARS.charAt(m_random.nextInt(PROMO_CODE_CHARS.length())));
            }
        }
        return builder.toString();
    }

    /**
     * The size in pixels of the area the app can draw in, without the system bars the display
     * keeps for itself.
     */
    public static Point getAppUsableScreenSize(Context context) {
        WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        Point size = new Point();
        windowManager.getDefaultDisplay().getSize(size);
        return size;
    }

    public static String getDeviceManufacturer() {
        return Build.MANUFACTURER;
    }

    public static String getDeviceModel() {
        return Build.MODEL;
    }

    /**
     * Total RAM, for example "3.6 GB" or "512 MB".
     */
    public static String getDeviceMemorySize(Context context) {
        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        ActivityManager.MemoryInfo memoryInfo = new ActivityManager.MemoryInfo();
        activityManager.getMemoryInfo(memoryInfo);

        // Integer division drops the rest below 1 MB: 3,865,051,136 bytes give 3686 MB, printed as
        // "3.6 GB".
        long megabytes = memoryInfo.totalMem / (1024 * 1024);
        if (megabytes >= 1024) {
            // Locale.US keeps a dot as the decimal separator whatever the device locale. Exactly
            // 1024 MB prints "1.0 GB".
            return String.format(Locale.US, "%.1f GB", megabytes / 1024f);
        }
        return megabytes + " MB";
    }

    /**
     * For example "14 (API 34)".
     */
    public static String getOsVersion() {
        return Build.VERSION.RELEASE + " (API " + Build.VERSION.SDK_INT + ")";
    }

}
