/*
 * Tracks the app's current Activity by registering for activity lifecycle callbacks, which gives
 * subclasses a host for loading and showing ads. AdActivity instances from the Mobile Ads SDK are
 * never recorded, so an ad's own screen does not replace the host. The reference is cleared when
 * the recorded activity is destroyed.
 */
package com.torbetia.alexandrov.ad;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.android.gms.ads.AdActivity;

public abstract class AdManager implements Application.ActivityLifecycleCallbacks
{
    protected Activity m_activity = null;
    protected Application m_application;

    /**
     * Static, so every AdManager instance shares this one opened flag.
     */
    protected static boolean m_adOpened;

    protected AdManager(@NonNull Application application)
    {
        m_application = application;

        m_application.registerActivityLifecycleCallbacks(this);
    }

    @Override
    public void onActivityCreated(@NonNull Activity activity, @Nullable Bundle savedInstanceState) {
        if (!(activity instanceof AdActivity))
            setActivity(activity);
    }

    @Override
    public void onActivityStarted(@NonNull Activity activity) {
        // The identity check avoids setting the same activity again, which matters to subclasses
        // that override setActivity.
        if (!(activity instanceof AdActivity)  &&  m_activity != activity)
            setActivity(activity);
    }

    @Override
    public void onActivityResumed(@NonNull Activity activity) {

    }

    @Override
    public void onActivityPaused(@NonNull Activity activity) {
    }

    @Override
    public void onActivityStopped(@NonNull Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(@NonNull Activity activity, @NonNull Bundle outState) {

    }

    @Override
    public void onActivityDestroyed(@NonNull Activity activity) {
        if (activity == m_activity)
            m_activity = null;
    }

    public boolean isAdOpened() {
        return m_adOpened;
    }

    public Application getApplication() {
        return m_application;
    }

    public Activity getActivity() {
        return m_activity;
    }

    protected void setActivity(@NonNull Activity activity) {
        m_activity = activity;
    }
}
