/*
 * Coordinates MBridge SDK initialization and fans its outcome out to waiting listeners. a(...)
 * queues the listener and calls init while b is false; once b is true it notifies the listener at
 * once. The callback object e sets b under lock c, takes the queued listeners and clears the
 * queue, then notifies them.
 */
package com.yandex.mobile.ads.mediation.base

import android.content.Context
import com.mbridge.msdk.out.MBridgeSDKFactory
import com.mbridge.msdk.out.SDKInitStatusListener

/**
 * MBridge SDK initialization is asynchronous — listeners are queued until the result is known.
 */
@Suppress("MemberVisibilityCanBePrivate")
object mie {

    private val c = Any()

    private val d = mutableListOf<mia>()

    @Volatile
    private var b: Boolean = false
        private set(value) {
            field = value
        }
    private val e = object : SDKInitStatusListener {
        override fun onInitFail(message: String) {
            val listenersToFail: List<mia>

            synchronized(c) {
                // On failure b stays false, so the next a(...) call starts init again.
                b = false
                // Snapshotting before clearing lets the listener callbacks run without holding c.
                listenersToFail = d.toList()
                d.clear()
            }

            listenersToFail.forEach { it.a(message) }
        }

        override fun onInitSuccess() {
            val listenersToNotify: List<mia>
            synchronized(c) {
                b = true
                listenersToNotify = d.toList()
                d.clear()
            }

            listenersToNotify.forEach { it.a() }
        }
    }

    fun a(
        appContext: Context,
        appId: String,
        appKey: String,
        userConsent: Boolean?,
        listener: mia
    ) {
        val isDelayed: Boolean = synchronized(c) {
            val isDelayed = !b

            // A listener already queued is not added twice, but every call made before success
            // still issues its own init.
            if (isDelayed && listener !in d) {
                d += listener
            }

            isDelayed
        }

        if (isDelayed) {
            val sdkInstance = MBridgeSDKFactory.getMBridgeSDK()
            val config: Map<String, String> = sdkInstance.getMBConfigurationMap(appId, appKey)

            sdkInstance.setConsentStatus(
                appContext,
                if (userConsent == true)
                    1
                else
                    0
            )
            sdkInstance.init(config, appContext, e)
        } else {
            listener.a()
        }
    }

    /**
     * Removes a listener so it is not notified when a pending init completes.
     */
    fun a(listener: mia) {
        synchronized(c) {
            d -= listener
        }
    }

    interface mia {
        fun a()
        fun a(message: String)
    }
}
