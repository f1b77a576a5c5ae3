package com.torbetia.alexandrov.testing;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.squareup.picasso.PicassoProvider;
import com.torbetia.alexandrov.app.activities.MainActivity;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/**
 * Host helpers for tests that open the app's screens: the hub (MainActivity) with a command, as
 * AppApplication.startCommandActivity does, and idling until a screen shows what a test waits for.
 */
public final class ScreenTestSupport {

    private ScreenTestSupport() {
    }

    /**
     * Does what Android does before the application starts and this Robolectric leaves out:
     * creates the content provider the manifest declares for Picasso (the screens load their
     * wallpaper and covers through Picasso.get()).
     */
    public static void installManifestProviders() {
        Robolectric.setupContentProvider(PicassoProvider.class,
                RuntimeEnvironment.getApplication().getPackageName() + ".com.squareup.picasso");
    }

    /**
     * Starts MainActivity with the command and returns its controller; the screen it opens is the
     * next activity it started (startedScreen).
     */
    public static ActivityController<MainActivity> startMain(int command) {
        Intent intent = MainActivity.getStartIntent(RuntimeEnvironment.getApplication(), command);
        return Robolectric.buildActivity(MainActivity.class, intent).setup();
    }

    /** The intent of the next activity the given one started (null if none). */
    public static Intent startedScreen(Activity activity) {
        return shadowOf(activity).getNextStartedActivity();
    }

    /**
     * Creates and shows the screen a hub started, with that intent.
     */
    public static <T extends Activity> ActivityController<T> open(Class<T> screen, Intent intent) {
        return Robolectric.buildActivity(screen, intent).setup();
    }

    /**
     * Idles the main looper, moving its clock on so that frames (layout) and posted work run, and
     * lets background threads (AsyncTask) work in between, until the condition holds.
     *
     * @return true if the condition held within timeoutMs of real time
     */
    public static boolean idleUntil(BooleanSupplier condition, long timeoutMs) {
        long deadline = System.currentTimeMillis() + timeoutMs;
        while (true) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            if (condition.getAsBoolean())
                return true;
            if (System.currentTimeMillis() > deadline)
                return false;
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return false;
            }
        }
    }

    /** Texts of the shown TextViews with the given id under root, in layout order. */
    public static List<String> shownTexts(View root, int id) {
        List<String> texts = new ArrayList<>();
        collect(root, id, texts);
        return texts;
    }

    /** The shown views with the given id under root, in layout order. */
    public static List<View> shownViews(View root, int id) {
        List<View> views = new ArrayList<>();
        if (!root.isShown())
            return views;
        if (root.getId() == id)
            views.add(root);
        if (root instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) root;
            for (int i = 0; i < group.getChildCount(); i++)
                views.addAll(shownViews(group.getChildAt(i), id));
        }
        return views;
    }

    /** The shown TextView with the given id and text under root (null if none). */
    public static TextView findText(View root, int id, String text) {
        if (!root.isShown())
            return null;
        if (root.getId() == id && root instanceof TextView && text.contentEquals(((TextView) root).getText()))
            return (TextView) root;
        if (root instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) root;
            for (int i = 0; i < group.getChildCount(); i++) {
                TextView found = findText(group.getChildAt(i), id, text);
                if (found != null)
                    return found;
            }
        }
        return null;
    }

    private static void collect(View view, int id, List<String> texts) {
        if (!view.isShown())
            return;
        if (view.getId() == id && view instanceof TextView)
            texts.add(((TextView) view).getText().toString());
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++)
                collect(group.getChildAt(i), id, texts);
        }
    }
}
