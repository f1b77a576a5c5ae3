package com.torbetia.alexandrov.start;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import com.torbetia.alexandrov.app.activities.AppAdminActivity;
import com.torbetia.alexandrov.app.activities.LibraryActivity;
import com.torbetia.alexandrov.app.activities.MainActivity;
import com.torbetia.alexandrov.library.R;
import com.torbetia.alexandrov.testing.AppTestSupport;
import com.torbetia.alexandrov.testing.Screens;
import com.torbetia.alexandrov.testing.ShownViews;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;

/**
 * The start of the program under its host, Robolectric (README, "Start"): the launcher
 * AppAdminActivity, with AppApplication from the manifest, runs its splash steps against the
 * stand-in server; the host follows the app to the screen it opens and prints what it shows.
 * The host's part only: idling the loopers, starting the data service from the intent the app
 * recorded, starting the activities the app asked for. Not part of the test run (pom, surefire).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

    private static final long TIMEOUT_MS = 60000;

    @Test
    public void start() throws Exception {
        // Runs before the launcher is built, so no screen sees an earlier test's singletons or
        // misses a provider that Android makes at start.
        Screens.startApp();
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        // setup() takes the splash through create, start and resume, as a launch from the launcher
        // does.
        AppAdminActivity splash = Robolectric.buildActivity(AppAdminActivity.class, launcher).setup().get();
        // The splash finishes once it has started the next screen, and it gets there only after
        // the data services it starts have run.
        hostUntil(splash::isFinishing);

        // Each screen is built from the intent the screen before it asked for, as Android would
        // hand it over.
        MainActivity hub = Screens.openStarted(splash, MainActivity.class).get();
        LibraryActivity library = Screens.openStarted(hub, LibraryActivity.class).get();
        View content = library.getWindow().getDecorView();
        // The titles show only once the data has arrived and the rows are laid out, so wait for
        // the first one.
        hostUntil(() -> !ShownViews.texts(content, R.id.tv_title).isEmpty());

        List<String> titles = ShownViews.texts(content, R.id.tv_title);
        System.out.println("Library (" + library.getClass().getSimpleName() + ") shows " + titles.size() + " books:");
        for (String title : titles)
            System.out.println("  " + title);

        // user.dir is the working directory, so the picture lands in target.
        File shot = new File(System.getProperty("user.dir"), "target/start-library.png");
        shot.getParentFile().mkdirs();
        // The decor view's laid-out size; a width or height of 0 would make createBitmap throw.
        // Real pixels come only from the NATIVE graphics mode on the class.
        Bitmap bitmap = Bitmap.createBitmap(content.getWidth(), content.getHeight(), Bitmap.Config.ARGB_8888);
        content.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream(shot)) {
            // PNG is lossless, so the quality 100 is ignored.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screenshot: " + shot);
    }

    /** Lets the app run, starting the data service whenever it asks for it, until the condition holds. */
    private static void hostUntil(java.util.function.BooleanSupplier condition) {
        // Each pass first runs any data service start that the app recorded, then checks the
        // condition.
        if (!Screens.passTimeUntil(() -> {
            AppTestSupport.runStartedDataService();
            return condition.getAsBoolean();
        }, TIMEOUT_MS))
            throw new AssertionError("the app did not get there in " + TIMEOUT_MS + " ms");
    }
}
