package com.torbetia.alexandrov.library.fragments.admin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Dialog;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Environment;

import androidx.fragment.app.Fragment;

import com.torbetia.alexandrov.app.activities.AppAdminActivity;
import com.torbetia.alexandrov.library.LibraryApplication;
import com.torbetia.alexandrov.library.R;
import com.torbetia.alexandrov.library.model.data.AppInfo;
import com.torbetia.alexandrov.testing.Screens;
import com.torbetia.alexandrov.testing.AppTestSupport;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowDownloadManager;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * The restore job when the app this one replaces left no saved data: on the first start the
 * splash (AppAdminActivity) offers to get that app's version that saves its data; CopyAppDataFragment
 * downloads it (the app info's linkPereezd, through DownloadManager) and hands it to the package
 * installer. The stand-in server (stubs/server/Server.java) must be running.
 */
@RunWith(RobolectricTestRunner.class)
public class CopyAppDataFragmentTest {

    private ActivityController<AppAdminActivity> m_splash;

    @Before
    public void setUp() {
        Screens.startApp();
        // on a device the public folders (Download) lie in the external storage; Robolectric
        // keeps them apart unless told
        ShadowEnvironment.setExternalStoragePublicDirectory(Environment.getExternalStorageDirectory().toPath());
    }

    @After
    public void tearDown() {
        // Null when the test failed before building the splash.
        if (m_splash != null)
            m_splash.pause().stop().destroy();
    }

    @Test
    public void noSavedDataDownloadsTheOldAppAndInstallsIt() throws IOException {
        // the replaced app is installed; the user allows storage access
        installRestorePackage(RuntimeEnvironment.getApplication().getString(
                com.torbetia.alexandrov.app.R.string.restore_package_name));
        // Granted before the splash is built, so it already holds them when it starts.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        m_splash = Robolectric.buildActivity(AppAdminActivity.class).setup();
        AppAdminActivity splash = m_splash.get();

        // no saved data: the splash asks, the user wants it restored
        assertTrue(AppTestSupport.idleMainLooperUntil(() -> ShadowDialog.getLatestDialog() != null, 10000));
        // Waits up to 10 s for the splash's question.
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        dialog.findViewById(R.id.btn_positive).performClick();
        assertTrue(AppTestSupport.idleMainLooperUntil(() -> fragment(splash) instanceof CopyAppDataFragment, 5000));

        // the fragment has the data service bring the app info, which names the download
        Fragment fragment = fragment(splash);
        // Runs the data service that the fragment started; the app info it stores gives
        // linkPereezd.
        assertTrue(AppTestSupport.runStartedDataService());
        AppInfo appInfo = splash.getAppInfo();
        assertNotNull(appInfo);

        fragment.requireView().findViewById(R.id.btn_download).performClick();
        DownloadManager downloads = (DownloadManager) splash.getSystemService(Context.DOWNLOAD_SERVICE);
        // One click must enqueue exactly one download.
        assertEquals(1, shadowOf(downloads).getRequestCount());
        // the only download enqueued (Robolectric numbers them from 0)
        ShadowDownloadManager.ShadowRequest request = shadowOf(shadowOf(downloads).getRequest(0));
        assertEquals(appInfo.linkPereezd, request.getUri().toString());
        String restorePackage = splash.getRestoreAppPackageName();
        File apk = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS),
                restorePackage + ".apk");
        // The APK goes to the public Downloads folder, named after the restore package.
        assertEquals(apk.getAbsolutePath(), request.getDestination().getPath());

        // the host: the download lands there and DownloadManager announces it
        apk.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(apk)) {
            // Two bytes, the start of a ZIP signature as an APK has; the install hand-off only
            // needs the file to exist.
            out.write(new byte[] {'P', 'K'});
        }
        // Plays DownloadManager's completion broadcast.
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE));
        // The splash finishes once it has handed the APK to the installer.
        assertTrue(AppTestSupport.idleMainLooperUntil(splash::isFinishing, 5000));

        Intent install = shadowOf(splash).getNextStartedActivity();
        assertNotNull(install);
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertEquals("content", install.getData().getScheme());
        // The APK is shared through the app's own content provider, not a file URI; the read grant
        // lets the installer open it.
        assertEquals(LibraryApplication.getInstance().getPackageName() + ".provider", install.getData().getAuthority());
        assertTrue(install.getData().getPath().endsWith("/" + restorePackage + ".apk"));
        assertTrue((install.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
    }

    /**
     * The app this one replaces is installed: the host's package list has its package (this
     * package itself has, when the restore package names it).
     */
    private static void installRestorePackage(String restorePackage) {
        Application application = RuntimeEnvironment.getApplication();
        // When the restore package is this package, it is installed already and adding it again is
        // skipped.
        if (!restorePackage.equals(application.getPackageName())) {
            PackageInfo info = new PackageInfo();
            info.packageName = restorePackage;
            shadowOf(application.getPackageManager()).installPackage(info);
        }
    }

    private static Fragment fragment(AppAdminActivity splash) {
        return splash.getSupportFragmentManager().findFragmentById(R.id.fl_fragment);
    }
}
