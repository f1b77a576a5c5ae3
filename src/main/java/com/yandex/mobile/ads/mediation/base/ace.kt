/*
 * Pulls ad identifiers, sizes and user flags out of local and server extras maps. a() prefers
 * separate app_id and zone_id entries and otherwise splits a composite_id, returning null unless
 * both ids resolve. The size getters return null rather than throwing on bad values.
 */
package com.yandex.mobile.ads.mediation.base

class ace(
    private val localExtras: Map<String, Any?>,
    private val serverExtras: Map<String, String?>
) {
    fun a(): acd? {
        var appId = serverExtras["app_id"]
        var zoneId = serverExtras["zone_id"]

        // The composite fallback is tried only when zone_id is absent; an app_id given alone is
        // kept if the split is short.
        if (zoneId == null) {
            val compositeId = serverExtras["composite_id"]
            if (compositeId != null) {
                // For example, "app/zone" yields both ids. "/zone" leaves a blank first part, so
                // appId becomes null and a() returns null.
                val compositeIds = compositeId.split("/").toTypedArray()
                if (compositeIds.size >= 2) {
                    appId = compositeIds[0].ifBlank { null }
                    zoneId = compositeIds[1].ifBlank { null }
                }
            }
        }

        if (appId == null || zoneId == null) {
            return null
        }

        return acd(appId, zoneId)
    }

    fun d(): Int? {
        return try {
            // A value that is not an Int makes this cast throw, and the catch turns that into
            // null.
            localExtras["width"] as Int?
        } catch (ignored: Exception) {
            null
        }
    }

    fun c(): Int? {
        return try {
            localExtras["height"] as Int?
        } catch (ignored: Exception) {
            null
        }
    }

    fun f(): Int? {
        return try {
            // Text such as "300px" makes toInt throw, which yields null.
            serverExtras["width"]?.toInt()
        } catch (ignored: Exception) {
            null
        }
    }

    fun e(): Int? {
        return try {
            serverExtras["height"]?.toInt()
        } catch (ignored: Exception) {
            null
        }
    }

    fun b(): Boolean? {
        return localExtras["age_restricted_user"] as? Boolean
    }

    fun g(): Boolean? {
        return localExtras["user_consent"] as? Boolean
    }
}
