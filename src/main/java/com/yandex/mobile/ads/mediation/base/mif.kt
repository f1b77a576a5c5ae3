/*
 * Extracts four ad identifiers, sizes, consent and a bid id from local and server extras. d() uses
 * the separate server entries and falls back to a four-part composite_id when any of them is
 * blank. It returns null if any id is still null. The getters return null instead of throwing on
 * missing or mistyped values.
 */
package com.yandex.mobile.ads.mediation.base

import org.json.JSONObject

class mif(
    private val localExtras: Map<String, Any?>,
    private val serverExtras: Map<String, String?>
) {

    fun b(): Int? = localExtras["height"] as? Int

    fun c(): Int? = localExtras["width"] as? Int

    fun d(): mid? {
        var appId: String? = serverExtras["app_id"]
        var appSignature: String? = serverExtras["app_key"]
        var placementId: String? = serverExtras["placement_id"]
        var unitId: String? = serverExtras["unit_id"]

        // A composite with fewer than four parts leaves the separately read values unchanged.
        if (appId.isNullOrBlank() ||
            appSignature.isNullOrBlank() ||
            placementId.isNullOrBlank() ||
            unitId.isNullOrBlank()
        ) {
            val compositeId = serverExtras["composite_id"]
            if (compositeId != null) {
                val compositeIds = compositeId.split("/").toTypedArray()
                if (compositeIds.size >= 4) {
                    // For example, "a/k/p/u" fills all four ids. "a//p/u" makes the key null, so
                    // d() returns null.
                    appId = compositeIds[0].a()
                    appSignature = compositeIds[1].a()
                    placementId = compositeIds[2].a()
                    unitId = compositeIds[3].a()
                }
            }
        }

        if (appId == null ||
            appSignature == null ||
            placementId == null ||
            unitId == null
        ) {
            return null
        }

        return mid(appId, appSignature, placementId, unitId)
    }

    fun f(): Int? = serverExtras["width"]?.toIntOrNull()

    fun e(): Int? = serverExtras["height"]?.toIntOrNull()

    fun g(): Boolean? = localExtras["user_consent"] as? Boolean

    fun a(): String? {
        return try {
            val encodeInfo = serverExtras["bidding_data"] ?: ""
            if (encodeInfo.isNotEmpty()) {
                val encodeInfoJson = JSONObject(encodeInfo)
                // getString throws on a missing bid_id, and malformed JSON also throws; both cases
                // end in the catch as null.
                val bidId: String? = encodeInfoJson.getString("bid_id")
                // Android's JSONObject returns a JSON null as the text "null", so that text is
                // treated as absent too.
                if (bidId.isNullOrEmpty() || bidId == "null") null else bidId
            } else {
                null
            }
        } catch (ignored: Exception) {
            null
        }
    }

    /**
     * Turns blank composite parts into null so that the null check in d() rejects them.
     */
    private fun String?.a(): String? {
        return if (isNullOrBlank()) null else this
    }
}
