/*
 * Layout view that shows the Appodeal banner for the activity hosting it. On construction it
 * inflates ad_banner, reads the adId attribute from XML, registers itself for application-wide
 * activity lifecycle callbacks, and initializes Appodeal for banners with that id, turning on test
 * mode in debuggable builds. Each time the hosting activity starts, the view replaces its children
 * with Appodeal's banner view and shows it. When that activity is destroyed, the view unregisters
 * its callbacks.
 */
package com.torbetia.alexandrov.ad.appodeal;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.pm.ApplicationInfo;
import android.content.res.TypedArray;
import android.os.Bundle;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.appodeal.ads.Appodeal;
import com.appodeal.ads.initializing.ApdInitializationCallback;
import com.appodeal.ads.initializing.ApdInitializationError;
import com.torbetia.alexandrov.ad.R;

import java.util.List;

public class AppodealAdBanner extends FrameLayout implements Application.ActivityLifecycleCallbacks {
    /**
     * Stays null when the view is built from code without attributes, and is passed to
     * Appodeal.initialize as it is.
     */
    private String m_adId;

    public AppodealAdBanner(Context context) {
        super(context);
        init(context, null);
    }

    public AppodealAdBanner(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public AppodealAdBanner(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context, attrs);
    }

    public AppodealAdBanner(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init(context, attrs);
    }

    public void onActivityStarted(Activity activity) {
        // Callbacks arrive for every activity in the app, so only the activity hosting this view
        // is handled.
        if (activity == getActivity()) {
            // Clearing first keeps repeated starts from stacking banner views; it also removes the
            // inflated ad_banner content.
            removeAllViews();
            addView(Appodeal.getBannerView(activity));
            Appodeal.show(activity, Appodeal.BANNER_VIEW);
        }
    }

    private void init(Context context, AttributeSet attrs) {
        inflate(context, R.layout.ad_banner, this);
        if (attrs != null) {
            TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.AppodealAdBanner, 0, 0);
            m_adId = array.getString(R.styleable.AppodealAdBanner_adId);
            array.recycle();
        }

        // Requires the view's context to wrap an Activity, because the lifecycle registration goes
        // through its application.
        Activity activity = getActivity();
        activity.getApplication().registerActivityLifecycleCallbacks(this);
        Appodeal.initialize(activity, m_adId, Appodeal.BANNER, new ApdInitializationCallback() {
            @Override
            public void onInitializationFinished(List<ApdInitializationError> errors) {

            }
        });
        if (isDebug(context))
            Appodeal.setTesting(true);
    }

    private Activity getActivity() {
        Context context = getContext();
        // Unwraps ContextWrapper layers until an Activity is found, returning null if the chain
        // ends without one.
        while (context instanceof ContextWrapper) {
            if (context instanceof Activity)
                return (Activity)context;
            context = ((ContextWrapper)context).getBaseContext();
        }
        return null;
    }

    private boolean isDebug(Context context) {
        ApplicationInfo applicationInfo = context.getApplicationInfo();
        // Debuggable means the FLAG_DEBUGGABLE bit is set in the application's flags.
        return 0 != (applicationInfo.flags & ApplicationInfo.FLAG_DEBUGGABLE);
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle bundle) { }

    @Override
    public void onActivityResumed(Activity activity) { }

    @Override
    public void onActivityPaused(Activity activity) { }

    @Override
    public void onActivityStopped(Activity activity) { }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle bundle) { }

    @Override
    public void onActivityDestroyed(Activity activity) {
        // The view registered on the application, so without this it would stay registered after
        // its activity is gone.
        if (activity == getActivity())
            activity.getApplication().unregisterActivityLifecycleCallbacks(this);
    }
}
