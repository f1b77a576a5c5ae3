package com.torbetia.alexandrov.testing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.Parcel;

import androidx.fragment.app.FragmentActivity;

import com.torbetia.alexandrov.app.activities.MainActivity;
import com.torbetia.alexandrov.library.R;
import com.torbetia.alexandrov.library.activities.BookReadActivity;
import com.torbetia.alexandrov.library.model.data.BookInfo;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.function.BooleanSupplier;

/**
 * Host helpers for opening the app's screens as the app does: the hub MainActivity with a command
 * (as AppApplication.startCommandActivity starts it), and then the screen the hub starts.
 */
public final class Screens {

    private Screens() {
    }

    /**
     * What a fresh start of the process gives the screens: the app's singletons made anew and the
     * content providers that Android creates at start (AppState).
     */
    public static void startApp() {
        // Reset comes first, so the providers created next, and everything after them, use
        // singletons made over this test's application.
        AppState.reset();
        AppState.createProviders();
    }

    /**
     * Starts MainActivity.getStartIntent(command) and, as Android would, the screen it starts for
     * its result.
     */
    public static <T extends Activity> ActivityController<T> openFromMain(int command, Class<T> screen) {
        Intent hubIntent = MainActivity.getStartIntent(RuntimeEnvironment.getApplication(), command);
        // During setup() the hub asks for the screen that openStarted then builds.
        MainActivity hub = Robolectric.buildActivity(MainActivity.class, hubIntent).setup().get();
        return openStarted(hub, screen);
    }

    /**
     * Lets time pass on the main looper's clock, 50 ms at a time, until the condition holds:
     * AppTestSupport.idleMainLooperUntil runs what is due now, while this also runs what was
     * posted with a delay (Picasso delivers its images in batches 200 ms apart).
     *
     * @return true if the condition held within timeoutMs of real time
     */
    public static boolean passTimeUntil(BooleanSupplier condition, long timeoutMs) {
        // Each pass moves the looper clock 50 ms but sleeps only 10 ms of real time, so the looper
        // clock runs ahead of the real-time deadline.
        long deadline = System.currentTimeMillis() + timeoutMs;
        // A condition that already holds returns true without moving the clock.
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > deadline)
                return false;
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return false;
            }
        }
        return true;
    }

    /**
     * Starts the activity that the given one asked Android to start last, with the intent as
     * Android hands it over: parcelled, extras read with the app's class loader.
     */
    public static <T extends Activity> ActivityController<T> openStarted(Activity from, Class<T> screen) {
        // The intent is consumed, so a second call gives the one started before it, or null.
        Intent intent = shadowOf(from).getNextStartedActivity();
        // Fails here rather than building the screen with a null intent.
        assertNotNull("nothing was started", intent);
        // Extras that do not survive parcelling fail here, as they would on a device.
        return Robolectric.buildActivity(screen, parcelled(intent)).setup();
    }

    /**
     * Hands the result that the finished activity set to the activity that started it with
     * startedIntent, parcelled as Android sends it (see ResultShadowActivity for the result a
     * screen sets).
     */
    public static void deliverResult(Activity finished, Activity caller, Intent startedIntent) {
        // Null when the screen set only a result code.
        Intent data = shadowOf(finished).getResultIntent();
        shadowOf(caller).receiveResult(startedIntent, shadowOf(finished).getResultCode(),
                data != null ? parcelled(data) : null);
    }

    /**
     * Clicks the last-opened button of the list screen's book list and returns the book that the
     * reader was then started with (the intent's parcelled book_info), or null when nothing was
     * started.
     */
    public static BookInfo clickLastOpened(FragmentActivity screen) {
        // The list's fragment must be added and its view shown.
        ShownViews.bookList(screen).findViewById(R.id.last_opened_button).performClick();
        Intent intent = shadowOf(screen).getNextStartedActivity();
        if (intent == null)
            return null;
        // The started screen must be the reader, not some other screen.
        assertEquals(BookReadActivity.class.getName(), intent.getComponent().getClassName());
        // A parcelled copy, so the book is a new object and not the one the list holds.
        return parcelled(intent).getParcelableExtra("book_info");
    }

    private static Intent parcelled(Intent intent) {
        Parcel parcel = Parcel.obtain();
        try {
            intent.writeToParcel(parcel, 0);
            // Rewinds to the start before the copy is read.
            parcel.setDataPosition(0);
            Intent copy = Intent.CREATOR.createFromParcel(parcel);
            // Parcelable extras such as BookInfo are read with the app's class loader, which knows
            // their classes.
            copy.setExtrasClassLoader(Screens.class.getClassLoader());
            return copy;
        } finally {
            // The copy is complete before the parcel is recycled.
            parcel.recycle();
        }
    }
}
