/*
 * Reads native ad settings from a typed map and a string map, turning named options from the
 * string map into integer codes through three static lookup tables. Each table has its own default
 * for a missing or unknown name. Typed values are returned only when they have the expected type,
 * and numeric strings are parsed, with null on failure.
 */
package com.yandex.mobile.ads.mediation.base;

import android.view.Gravity;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class amc {

    private final Map<String, Object> a;
    private final Map<String, String> b;

    /**
     * A missing or unrecognized name falls back to c, top plus right gravity; for example
     * "bottom_left" gives BOTTOM | LEFT.
     */
    public Integer a() {
        final String adChoicesPosition = b.get("ad_choices");
        final Integer adCHoicesGravity = d.get(adChoicesPosition);

        return adCHoicesGravity != null ? adCHoicesGravity : c;
    }

    /**
     * Reads the same option key as a() but maps it to a corner index instead. The default 1 is the
     * top_right index, so both methods fall back to the same corner.
     */
    public Integer b() {
        final String adChoicesPosition = b.get("ad_choices");
        final Integer adCHoicesCorner = f.get(adChoicesPosition);

        return adCHoicesCorner != null ? adCHoicesCorner : e;
    }

    public String c() {
        return b.get("ad_unit_id");
    }

    public Boolean d() {
        final Object ageRestrictedUser = a.get("age_restricted_user");
        return ageRestrictedUser instanceof Boolean ? (Boolean) ageRestrictedUser : null;
    }

    public String e() {
        final Object contentUrl = a.get("admob_content_url");
        return contentUrl instanceof String ? (String) contentUrl : null;
    }

    /**
     * Only the list itself is type-checked; its elements are not inspected before the unchecked
     * cast.
     */
    @SuppressWarnings("unchecked")
    List<String> f() {
        final Object contextTags = a.get("context_tags");
        return contextTags instanceof List<?> ? (List<String>) contextTags : null;
    }

    public Integer g() {
        Integer value = null;
        try {
            value = (Integer) a.get("height");
            value.intValue(); // fails on a missing value
        } catch (Exception ignored) {
        }
        return value;
    }

    public Integer h() {
        Integer value = null;
        try {
            value = (Integer) a.get("width");
            value.intValue(); // fails on a missing value
        } catch (Exception ignored) {
        }
        return value;
    }

    /**
     * "portrait" gives 3, while a missing or unknown value gives g, which is 0, a code the table
     * never uses.
     */
    public Integer i() {
        final String asoectRatio = b.get("media_aspect_ratio");
        final Integer mediaAspectRatio = h.get(asoectRatio);

        return mediaAspectRatio != null ? mediaAspectRatio : g;
    }

    /**
     * A missing key or non-numeric text makes Integer.valueOf throw, which is caught, so the
     * result is null; "250" gives 250.
     */
    public Integer j() {
        Integer value = null;
        try {
            value = Integer.valueOf(b.get("height"));
        } catch (Exception ignored) {
        }
        return value;
    }

    public Integer k() {
        Integer value = null;
        try {
            value = Integer.valueOf(b.get("width"));
        } catch (Exception ignored) {
        }
        return value;
    }

    public amc(final Map<String, Object> a, Map<String, String> b) {
        this.a = a;
        this.b = b;
    }

    public Boolean l() {
        final Object userConsent = a.get("user_consent");
        return userConsent instanceof Boolean ? (Boolean) userConsent : null;
    }

    private static final Integer c = Gravity.TOP | Gravity.RIGHT;
    private static final Map<String, Integer> d = new HashMap<String, Integer>() {{
        put("top_left", Gravity.TOP | Gravity.LEFT);
        put("top_right", Gravity.TOP | Gravity.RIGHT);
        put("bottom_left", Gravity.BOTTOM | Gravity.LEFT);
        put("bottom_right", Gravity.BOTTOM | Gravity.RIGHT);
    }};

    private static final Integer e = 1;
    /**
     * Corner indexes run clockwise from the top left: 0 top_left, 1 top_right, 2 bottom_right, 3
     * bottom_left.
     */
    private static final Map<String, Integer> f = new HashMap<String, Integer>() {{
        put("top_left", 0);
        put("top_right", 1);
        put("bottom_left", 3);
        put("bottom_right", 2);
    }};

    private static final Integer g = 0;
    private static final Map<String, Integer> h = new HashMap<String, Integer>() {{
        put("any", 1);
        put("landscape", 2);
        put("portrait", 3);
        put("square", 4);
    }};
}
