/*
 * Builds the MediatedAdapterInfo for the Pangle network with a fixed adapter version.
 */
package com.yandex.mobile.ads.mediation.base

import com.bytedance.sdk.openadsdk.TTAdSdk

class pab {

    private val a = pah()

    fun a(): MediatedAdapterInfo {
        val mediatedAdapterInfo = MediatedAdapterInfo.Builder()
            .setAdapterVersion("4.8.1.0.0")
            .setNetworkName("pangle")

        // The network SDK version is set only when the call returns a non-blank string; any throw
        // leaves it unset.
        var sdkVersion: String? = try {
            TTAdSdk.getAdManager().getSDKVersion()
        } catch (ignored: Throwable) {
            null
        }
        if (sdkVersion.isNullOrBlank()) {
            sdkVersion = null
        }
        sdkVersion?.let(mediatedAdapterInfo::setNetworkSdkVersion)
        return mediatedAdapterInfo.build()
    }
}
