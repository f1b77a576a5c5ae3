/*
 * Lifecycle adapter following the androidx GeneratedAdapter contract: it ignores the ON_ANY pass
 * and forwards only ON_START to the receiver's onStart. When a MethodCallsLogger is given, the
 * call is made only if the logger approves it.
 */
package com.torbetia.alexandrov.ad.yandex;

import androidx.lifecycle.GeneratedAdapter;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.MethodCallsLogger;

public class YandexOpenAdManager_LifecycleAdapter implements GeneratedAdapter {
    final YandexOpenAdManager mReceiver;

    YandexOpenAdManager_LifecycleAdapter(YandexOpenAdManager receiver) {
        this.mReceiver = receiver;
    }

    @Override
    public void callMethods(LifecycleOwner owner, Lifecycle.Event event, boolean onAny, MethodCallsLogger logger) {
        boolean hasLogger = logger != null;
        if (onAny) {
            return;
        }
        if (event == Lifecycle.Event.ON_START) {
            if (!hasLogger || logger.approveCall("onStart", 1)) {
                mReceiver.onStart();
            }
        }
    }
}
