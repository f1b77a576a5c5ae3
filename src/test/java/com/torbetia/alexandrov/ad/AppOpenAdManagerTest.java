package com.torbetia.alexandrov.ad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.ProcessLifecycleOwner;

import com.torbetia.alexandrov.library.LibraryApplication;
import com.torbetia.alexandrov.library.activities.PromotionActivity;
import com.torbetia.alexandrov.library.activities.authorization.LoginActivity;
import com.torbetia.alexandrov.testing.Screens;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;

/**
 * The app-open ad job on the Google Mobile Ads stand-in, where every load reports no fill: the
 * manager that LibraryApplication.initAd makes follows the app's screens and its coming to the
 * foreground (ProcessLifecycleOwner), and never shows an ad.
 */
@RunWith(RobolectricTestRunner.class)
public class AppOpenAdManagerTest {

    @Before
    public void setUp() {
        Screens.startApp();
    }

    @Test
    public void noFillShowsNothingWhenTheAppComesBackToTheForeground() {
        // a screen of the app is in the foreground when the splash's step sets the ads up
        ActivityController<LoginActivity> first = Robolectric.buildActivity(LoginActivity.class).setup();
        // The manager is created only here, after a screen is already in the foreground.
        LibraryApplication.getInstance().initAd();
        AppOpenAdManager manager = LibraryApplication.getAppOpenAdManager();

        // the next screen opens: the manager loads for it, the stand-in has no fill
        ActivityController<PromotionActivity> screen = Robolectric.buildActivity(PromotionActivity.class).setup();
        // The first screen goes only after the next one is up, as in normal navigation.
        first.pause().stop().destroy();
        // Lets the lifecycle callbacks and the failed load run.
        idleSeconds(1);
        // The manager follows the screen that is now in front.
        assertSame(screen.get(), manager.getActivity());

        // the user leaves the app and comes back
        screen.pause().stop();
        // ProcessLifecycleOwner reports the stop only after a short delay; a second is enough for
        // it.
        idleSeconds(1);
        // CREATED means the whole app counts as in the background.
        assertEquals(Lifecycle.State.CREATED, ProcessLifecycleOwner.get().getLifecycle().getCurrentState());
        screen.start().resume();
        assertTrue(ProcessLifecycleOwner.get().getLifecycle().getCurrentState().isAtLeast(Lifecycle.State.STARTED));
        // A minute lets every pending load and retry run.
        idleSeconds(60);

        assertFalse(manager.isAdOpened());
        assertSame(screen.get(), manager.getActivity());
        // The screen must not have been closed in favour of an ad.
        assertFalse(screen.get().isFinishing());
        Intent started = shadowOf(screen.get()).getNextStartedActivity();
        // No ad screen or other activity was started.
        assertNull(started);
        screen.pause().stop().destroy();
    }

    @Test
    public void eachNoFillIsRetriedAfterTwiceTheWait() {
        // Built without initAd, so only the constructor has to make it follow the screens.
        new AppOpenAdManager(LibraryApplication.getInstance(), "app-open-unit");
        // the first screen makes it load; the stand-in's no fill arrives on the main looper
        ActivityController<Activity> screen = Robolectric.buildActivity(Activity.class).setup();
        shadowOf(Looper.getMainLooper()).idle();

        // The retry times are counted from the moment the no fill was handled.
        long failed = SystemClock.uptimeMillis();
        long retry = failed;
        // Waits of 3000, 6000 and 12000 ms put the retries at failed + 3000, + 9000 and + 21000.
        for (long wait = 3000; wait <= 12000; wait *= 2) {
            retry += wait;
            // One millisecond short, the retry is still pending and must be due at exactly that
            // time.
            idleUntil(retry - 1);
            assertEquals(retry, nextTaskTime());
            // the retry loads again, and the stand-in again has no fill
            idleUntil(retry);
        }
        screen.pause().stop().destroy();
    }

    private static long nextTaskTime() {
        return shadowOf(Looper.getMainLooper()).getNextScheduledTaskTime().toMillis();
    }

    private static void idleUntil(long uptime) {
        // idleFor takes a span from now, so the absolute uptime is turned into one.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(uptime - SystemClock.uptimeMillis()));
    }

    private static void idleSeconds(int seconds) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }
}
