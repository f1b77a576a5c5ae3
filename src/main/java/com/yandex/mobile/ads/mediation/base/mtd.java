/*
 * Reads mediation settings from a typed map of objects and a string map, returning null whenever a
 * value is missing or cannot be converted. Age and gender accept any non-null object and return
 * its string form. Context tags must be a list holding only strings, and the bid id and slot id
 * are parsed from strings.
 */
package com.yandex.mobile.ads.mediation.base;

import android.text.TextUtils;

import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class mtd {

    private final Map<String, Object> a;
    private final Map<String, String> b;

    /**
     * Any non-null value is accepted, so an Integer 30 becomes "30".
     */
    String a() {
        String value = null;
        final Object age = a.get("age");
        if (age != null) {
            value = String.valueOf(age);
        }

        return value;
    }

    public Boolean b() {
        final Object ageRestrictedUser = a.get("age_restricted_user");
        return ageRestrictedUser instanceof Boolean ? (Boolean) ageRestrictedUser : null;
    }

    /**
     * A JSON parse error, a missing bid_id, or an id that is empty or the text "null" all leave
     * the result null.
     */
    public String c() {
        String bidId = null;
        try {
            String adMarkup = b.get("bidding_data");
            if (null != adMarkup) {
                JSONObject markup = new JSONObject(adMarkup);
                String adId = markup.getString("bid_id");
                if (!TextUtils.isEmpty(adId) && !"null".equals(adId)) bidId = adId;
            }
        } catch (Exception ignored) {
        }
        return bidId;
    }

    String d() {
        String value = null;
        final Object gender = a.get("gender");
        if (gender != null) {
            value = String.valueOf(gender);
        }

        return value;
    }

    /**
     * A single non-string or null element rejects the whole list. An empty list passes, because
     * the flag starts true and no element clears it.
     */
    List<String> e() {
        final Object contextTags = a.get("context_tags");
        if (contextTags instanceof List<?>) {
            final List<?> result = (List<?>) contextTags;
            boolean allElementsAreString = true;
            for (Object item : result) {
                allElementsAreString &= item instanceof String;
            }

            @SuppressWarnings("unchecked") final List<String> tags = (List<String>) result;
            return allElementsAreString ? tags : null;
        } else {
            return null;
        }
    }

    public Integer f() {
        Integer value = null;
        try {
            value = (Integer) a.get("height");
            value.intValue(); // fails on a missing value
        } catch (Exception ignored) {
        }
        return value;
    }

    public Integer g() {
        Integer value = null;
        try {
            value = (Integer) a.get("width");
            value.intValue(); // fails on a missing value
        } catch (Exception ignored) {
        }
        return value;
    }

    public Integer h() {
        Integer value = null;
        try {
            value = Integer.valueOf(b.get("height"));
        } catch (Exception ignored) {
        }
        return value;
    }

    public Integer i() {
        Integer value = null;
        try {
            value = Integer.valueOf(b.get("width"));
        } catch (Exception ignored) {
        }
        return value;
    }

    /**
     * parseInt throws on a null or non-numeric slot_id, and the exception is caught: "7" gives 7,
     * while "seven" gives null.
     */
    public Integer j() {
        Integer value = null;
        try {
            value = Integer.parseInt(b.get("slot_id"));
        } catch (Exception ignored) {
        }
        return value;
    }

    public mtd(final Map<String, Object> a, Map<String, String> b) {
        this.a = a;
        this.b = b;
    }

    public Boolean k() {
        final Object userConsent = a.get("user_consent");
        return userConsent instanceof Boolean ? (Boolean) userConsent : null;
    }
}
