/*
 * Translates Pangle error codes into AdRequestError codes and builds generic invalid-request and
 * load errors. a(code, message) checks exact codes first, then the two ranges, and maps anything
 * unmatched to 0. It keeps the original code in the message.
 */
package com.yandex.mobile.ads.mediation.base

import com.yandex.mobile.ads.common.AdRequestError

/**
 * Maps Pangle SDK error codes to [AdRequestError].
 */
class paa {

    private val a = 101..109
    private val b = 40001..40029

    fun a(code: Int, pangleErrorMessage: String): AdRequestError {
        // For example, 40010 falls in b and maps to 2, with the message "Pangle error code: 40010.
        // " followed by the SDK text.
        val adRequestErrorCode = when (code) {
            20001 ->
                4
            50001 ->
                3
            -1 ->
                1
            -2 ->
                3
            in a ->
                1
            in b ->
                2
            else ->
                0
        }
        return AdRequestError(
            adRequestErrorCode,
            "Pangle error code: $code. $pangleErrorMessage"
        )
    }

    fun b(
        errorMessage: String = "Invalid ad request parameters"
    ): AdRequestError = AdRequestError(2, errorMessage)

    fun a(
        errorMessage: String = "Failed to load ad"
    ): AdRequestError = AdRequestError(2, errorMessage)
}
