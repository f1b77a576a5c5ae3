package com.torbetia.alexandrov.testing;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.PicassoProvider;
import com.torbetia.alexandrov.app.activities.MainActivity;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

/**
 * Host helpers for opening the app's screens as the app does: the hub MainActivity with a command
 * (as AppApplication.startCommandActivity starts it), and then the screen the hub starts.
 */
public final class Screens {

    private Screens() {
    }

    /**
     * What a fresh start of the process gives the screens: the app's singletons made anew
     * (AppState.reset) and the content provider that Android creates at start and Robolectric
     * does not: Picasso's, which hands Picasso.get() the application; Picasso's singleton of an
     * earlier test (made over that test's application) is dropped.
     */
    public static void startApp() {
        AppState.reset();
        ReflectionHelpers.setStaticField(Picasso.class, "singleton", null);
        Robolectric.setupContentProvider(PicassoProvider.class);
    }

    /**
     * Starts MainActivity.getStartIntent(command) and, as Android would, the screen it starts for
     * its result.
     */
    public static <T extends Activity> ActivityController<T> openFromMain(int command, Class<T> screen) {
        Intent hubIntent = MainActivity.getStartIntent(RuntimeEnvironment.getApplication(), command);
        MainActivity hub = Robolectric.buildActivity(MainActivity.class, hubIntent).setup().get();
        return openStarted(hub, screen);
    }

    /** Starts the activity that the given one asked Android to start last. */
    public static <T extends Activity> ActivityController<T> openStarted(Activity from, Class<T> screen) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertNotNull("nothing was started", intent);
        return Robolectric.buildActivity(screen, intent).setup();
    }
}
