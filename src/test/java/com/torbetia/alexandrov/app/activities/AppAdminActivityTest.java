package com.torbetia.alexandrov.app.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.torbetia.alexandrov.library.LibraryApplication;
import com.torbetia.alexandrov.library.R;
import com.torbetia.alexandrov.library.content.LibrarySettingsManager;
import com.torbetia.alexandrov.library.data.DataTaskData;
import com.torbetia.alexandrov.library.model.data.AppInfo;
import com.torbetia.alexandrov.library.utils.SoftUtils;
import com.torbetia.alexandrov.testing.AppTestSupport;
import com.torbetia.alexandrov.testing.Screens;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/**
 * The splash (the launcher activity) against the stand-in server: its steps, then command 2 to
 * MainActivity, which opens the Library.
 */
@RunWith(RobolectricTestRunner.class)
public class AppAdminActivityTest {

    /** The splash runs for LibraryDefines.SPLASH_DURATION (6 s) on a real timer. */
    private static final long SPLASH_TIMEOUT_MS = 20000;

    /**
     * Every test must call startSplash, since tearDown destroys this controller without a null
     * check.
     */
    private ActivityController<AppAdminActivity> m_splash;

    @Before
    public void setUp() {
        Screens.startApp();
    }

    @After
    public void tearDown() {
        m_splash.pause().stop().destroy();
    }

    @Test
    public void runsItsStepsAndOpensTheLibraryThroughMain() {
        // Without this flag the splash first asks about restoring the old app's data (see the
        // third test), and that question would hold up the steps checked here.
        dataQuestionAnswered();
        AppAdminActivity splash = startSplash();

        // the database step ends in the app info download, which starts the data service
        assertTrue(Screens.passTimeUntil(AppTestSupport::runStartedDataService, 10000));
        // The app info download stores its result under "app_info", so a stored object proves the
        // download ran.
        assertNotNull(settings().getObject("app_info", AppInfo.class));

        // the checks pass (no new app, not registered, not moved, up to date) and the bar fills
        assertTrue(Screens.passTimeUntil(splash::isFinishing, SPLASH_TIMEOUT_MS));
        assertEquals("100%", ((TextView) splash.findViewById(R.id.tv_progress_text)).getText().toString());

        // peek leaves the intent queued, so the hub can still be opened from it below.
        Intent main = shadowOf(splash).peekNextStartedActivity();
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        // Command 2 is the Library: the hub answers it by starting LibraryActivity, checked next.
        assertEquals(2, main.getIntExtra("command", 0));

        ActivityController<MainActivity> hub = Screens.openStarted(splash, MainActivity.class);
        assertEquals(LibraryActivity.class.getName(),
                shadowOf(hub.get()).getNextStartedActivity().getComponent().getClassName());
        hub.pause().stop().destroy();
    }

    @Test
    public void offlineItWarnsThenStillOpensTheLibrary() {
        dataQuestionAnswered();
        ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network is how the splash sees the device as offline.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        AppAdminActivity splash = startSplash();

        // no app info download is asked for: the warning comes instead
        assertTrue(Screens.passTimeUntil(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog, 10000));
        Intent started;
        // Drains every queued service start; none of them may be the app info download.
        while ((started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
            DataTaskData task = started.getParcelableExtra("task_data");
            assertNotEquals(DataTaskData.TaskType.DownloadAppInfo, task.getTaskType());
        }
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        assertTrue(Screens.passTimeUntil(splash::isFinishing, SPLASH_TIMEOUT_MS));
        // Confirming the warning lets the steps run to the end, so the Library still opens.
        assertEquals(2, shadowOf(splash).getNextStartedActivity().getIntExtra("command", 0));
    }

    @Test
    public void withTheOldAppInstalledItOffersItsDataAndNeverAsksAgain() {
        Context context = RuntimeEnvironment.getApplication();
        String oldApp = context.getString(com.torbetia.alexandrov.app.R.string.restore_package_name);
        // The package is installed only when the runtime doesn't already report it, so the splash
        // finds the old app either way.
        if (!SoftUtils.isPackageInstalled(context, oldApp)) {
            PackageInfo info = new PackageInfo();
            info.packageName = oldApp;
            shadowOf(context.getPackageManager()).installPackage(info);
        }
        AppAdminActivity splash = startSplash();

        // Android asks for the storage; the user allows it
        assertEquals(Manifest.permission.READ_EXTERNAL_STORAGE,
                shadowOf(splash).getLastRequestedPermission().requestedPermissions[0]);
        // Robolectric never answers a permission request, so the grant is made in the shadow and
        // the callback is delivered by hand.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        splash.onRequestPermissionsResult(0, new String[] {Manifest.permission.READ_EXTERNAL_STORAGE},
                new int[] {PackageManager.PERMISSION_GRANTED});

        // no backup of the old app: the splash offers to get it; "no" ends the question for good
        Dialog question = ShadowDialog.getLatestDialog();
        assertNotNull(question.findViewById(R.id.tv_title));
        // The flag is false before the answer and true after it; "no" sets it so later launches
        // skip the question.
        assertFalse(settings().get("app_data_copied", false));
        question.findViewById(R.id.btn_negative).performClick();
        assertTrue(settings().get("app_data_copied", false));

        // and the steps go on to the app info download
        assertTrue(Screens.passTimeUntil(AppTestSupport::runStartedDataService, 10000));
    }

    /** The restore question of a first launch was answered on an earlier one. */
    private static void dataQuestionAnswered() {
        // The same key the restore question sets on "no"; setting it skips that question.
        settings().set("app_data_copied", true);
    }

    private AppAdminActivity startSplash() {
        // setup() runs create, start, resume and visible, so the splash's steps begin at once.
        m_splash = Robolectric.buildActivity(AppAdminActivity.class).setup();
        return m_splash.get();
    }

    private static LibrarySettingsManager settings() {
        return LibraryApplication.getInstance().getSettingsManager();
    }
}
