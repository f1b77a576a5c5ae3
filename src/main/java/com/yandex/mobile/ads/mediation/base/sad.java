/*
 * Reads mediation settings from a typed map and a string map. k() assembles an account id, app id
 * and tag into an sac, falling back to a slash-separated composite id. Typed values are returned
 * only if they have the expected type, and string values are parsed with null or false on failure.
 */
package com.yandex.mobile.ads.mediation.base;

import android.location.Location;

import java.util.List;
import java.util.Map;

public class sad {
    private final Map<String, Object> a;
    private final Map<String, String> b;

    /**
     * Only String values are accepted, so an Integer age gives null.
     */
    String a() {
        final Object age = a.get("age");
        return age instanceof String ? String.valueOf(age) : null;
    }

    /**
     * When either id is missing, the composite id overwrites all three values, and empty segments
     * are kept as empty strings. "acc/app/t" gives tag "t", while "acc/app" and "acc/app/" give a
     * null tag because split drops trailing empty strings. An sac is returned even if every value
     * is null.
     */
    public sac k() {
        String accountId = b.get("account_id");
        String appId = b.get("app_id");
        String tag = b.get("tag");

        if (accountId == null || appId == null) {
            // the composite id holds the account id, the app id and an optional tag separated by slashes
            final String compositeId = b.get("composite_id");
            if (compositeId != null) {
                final String[] segments = compositeId.split("/");
                if (segments.length >= 2) {
                    accountId = segments[0];
                    appId = segments[1];
                    tag = segments.length > 2 ? segments[2] : null;
                }
            }
        }

        return new sac(accountId, appId, tag);
    }

    String b() {
        final Object gender = a.get("gender");
        return gender instanceof String ? String.valueOf(gender) : null;
    }

    @SuppressWarnings("unchecked")
    List<String> c() {
        final Object contextTags = a.get("context_tags");
        return contextTags instanceof List<?> ? (List<String>) contextTags : null;
    }

    public Integer d() {
        Integer value = null;
        try {
            value = (Integer) a.get("height");
            value.intValue(); // fails on a missing value
        } catch (Exception ignored) {
        }
        return value;
    }

    public Integer e() {
        Integer value = null;
        try {
            value = (Integer) a.get("width");
            value.intValue(); // fails on a missing value
        } catch (Exception ignored) {
        }
        return value;
    }

    Location f() {
        return a.get("location") instanceof Location ? (Location) a.get("location") : null;
    }

    /**
     * Double.valueOf throws on a missing value or on text such as "abc", and either case yields
     * null; "0.25" gives 0.25.
     */
    Double g() {
        final String minCpmValue = b.get("min_cpm");
        final Double minCpmDouble;
        try {
            minCpmDouble = Double.valueOf(minCpmValue);
        } catch (Exception exception) {
            return null;
        }
        return minCpmDouble;
    }

    /**
     * Always returns the constant c, which is 4.
     */
    Integer h() {
        return c;
    }

    public Integer i() {
        Integer value = null;
        try {
            value = Integer.valueOf(b.get("height"));
        } catch (Exception ignored) {
        }
        return value;
    }

    public Integer j() {
        Integer value = null;
        try {
            value = Integer.valueOf(b.get("width"));
        } catch (Exception ignored) {
        }
        return value;
    }


    public sad(final Map<String, Object> a, final Map<String, String> b) {
        this.a = a;
        this.b = b;
    }

    public Boolean l() {
        final Object userConsent = a.get("user_consent");
        return userConsent instanceof Boolean ? (Boolean) userConsent : null;
    }

    /**
     * parseBoolean is true only for "true" in any letter case, so a missing key gives false.
     */
    boolean m() {
        final String videoAvailable = b.get("video_available");
        return Boolean.parseBoolean(videoAvailable);
    }

    private static final Integer c = 4;
}
