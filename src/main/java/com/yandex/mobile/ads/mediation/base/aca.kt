/*
 * Factory for AdRequestError values, each pairing a fixed numeric code with a message.
 * Invalid-parameter, load-failure and AdColony-context errors all use 2. The eligibility message
 * uses 4, and a(message) wraps a caller's text with 1.
 */
package com.yandex.mobile.ads.mediation.base

import com.yandex.mobile.ads.common.AdRequestError

class aca {
    fun b(errorMessage: String = "Invalid ad request parameters"): AdRequestError {
        return AdRequestError(2, errorMessage)
    }

    fun c(errorMessage: String = "No ads are currently eligible for your device and location"): AdRequestError {
        return AdRequestError(4, errorMessage)
    }

    fun a(): AdRequestError {
        return AdRequestError(
            2,
            "AdColony SDK requires an Activity context to initialize"
        )
    }

    fun loadFailedError(errorMessage: String = "Failed to load ad"): AdRequestError {
        return AdRequestError(2, errorMessage)
    }

    fun a(message: String?): AdRequestError {
        return AdRequestError(1, message)
    }
}
