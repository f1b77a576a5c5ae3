/*
 * Reads mediation settings from two maps given at construction: a typed map whose values are
 * checked with instanceof or casts, and a string map whose values are parsed. Each accessor
 * returns null instead of throwing when a key is missing or holds the wrong type or format. The
 * ale built by b() needs a zone id, taken directly or split out of a composite id.
 */
package com.yandex.mobile.ads.mediation.base;

import android.text.TextUtils;

import java.util.Collections;
import java.util.Map;

import org.json.JSONObject;

public class alf {

    private final Map<String, Object> a;
    private final Map<String, String> b;

    public alf(final Map<String, Object> a, Map<String, String> b) {
        this.a = a;
        this.b = b;
    }

    public Boolean a() {
        final Object ageRestrictedUser = a.get("age_restricted_user");
        return ageRestrictedUser instanceof Boolean ? (Boolean) ageRestrictedUser : null;
    }

    /**
     * The composite id is consulted only when zone_id is absent, and then it replaces sdk_key as
     * well. For example "k1/z9" gives sdk key "k1" and zone "z9", "/z9" gives a null sdk key, and
     * "k1" alone has one segment, so nothing changes and null is returned.
     */
    public ale b() {
        String sdkKey = b.get("sdk_key");
        String zoneId = b.get("zone_id");
        if (zoneId == null) {
            // the composite id holds the sdk key and the zone id separated by a slash
            final String compositeId = b.get("composite_id");
            if (compositeId != null) {
                final String[] segments = compositeId.split("/");
                if (segments.length >= 2) {
                    sdkKey = TextUtils.isEmpty(segments[0]) ? null : segments[0];
                    zoneId = TextUtils.isEmpty(segments[1]) ? null : segments[1];
                }
            }
        }

        return zoneId != null ? new ale(sdkKey, zoneId) : null;
    }

    /**
     * Any JSON error, a missing bid_id, or an id that is empty or the literal text "null" leaves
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

    Boolean h() {
        return a.get("user_consent") instanceof Boolean ? (Boolean) a.get("user_consent") : null;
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

    /**
     * Integer.valueOf throws on a null or non-numeric string, and the exception is caught: "320"
     * gives 320, while "320px" or a missing key gives null.
     */
    public Integer f() {
        Integer value = null;
        try {
            value = Integer.valueOf(b.get("height"));
        } catch (Exception ignored) {
        }
        return value;
    }

    public Integer g() {
        Integer value = null;
        try {
            value = Integer.valueOf(b.get("width"));
        } catch (Exception ignored) {
        }
        return value;
    }

    /**
     * With an empty typed map, a(), h(), d() and e() always return null.
     */
    public alf(Map<String, String> b) {
        this.a = Collections.emptyMap();
        this.b = b;
    }
}
