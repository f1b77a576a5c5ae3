package com.torbetia.alexandrov.library.tasks;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.DialogInterface;
import android.content.pm.PackageInfo;
import android.os.Environment;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.torbetia.alexandrov.app.activities.AppAdminActivity;
import com.torbetia.alexandrov.library.LibraryApplication;
import com.torbetia.alexandrov.library.content.LibrarySettingsManager;
import com.torbetia.alexandrov.library.db.BookInfoDbHelper;
import com.torbetia.alexandrov.library.manager.FileManager;
import com.torbetia.alexandrov.library.model.data.BookInfo;
import com.torbetia.alexandrov.testing.AppState;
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

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.HashSet;
import java.util.concurrent.TimeUnit;

/**
 * Backup and restore of the app's data: the data an app saved when it moved (AppDataCopyTask
 * to the shared folder named after its package, as MoveAppFragment starts it) comes back on the
 * first start of the app that replaces it, in the splash's RestoreAppData step. The stand-in
 * server (stubs/server/Server.java) must be running.
 */
@RunWith(RobolectricTestRunner.class)
public class AppDataCopyTaskTest {

    private ActivityController<AppAdminActivity> m_splash;
    /**
     * The error given to onAppDataCopyEnd; the tests take "" to mean the copy went through.
     */
    private String m_result;
    /**
     * The step count announced when the copy begins.
     */
    private int m_steps;

    /**
     * Records how a copy ends. migrateSetting hands back every value unchanged, so the saved
     * settings are copied as they are.
     */
    private final AppDataCopyTask.IAppDataCopyListener m_listener = new AppDataCopyTask.IAppDataCopyListener() {
        @Override
        public void onAppDataCopyBegin(int steps) {
            m_steps = steps;
        }

        @Override
        public void onAppDataCopied(int step) {
        }

        @Override
        public void onAppDataCopyEnd(String error) {
            m_result = error;
        }

        @Override
        public Object migrateSetting(String key, Object value) {
            return value;
        }
    };

    @Before
    public void setUp() {
        Screens.startApp();
    }

    @After
    public void tearDown() {
        if (m_splash != null)
            m_splash.pause().stop().destroy();
    }

    @Test
    public void splashRestoresTheDataOfTheAppItReplaces() throws Exception {
        // the app this one replaces: its library, a book read with its files, reading settings;
        // it saved them when it moved
        assertTrue("sync with the stand-in server", AppTestSupport.syncFromServer());
        // The font size and the rated flag are set here so they can be checked after the restore.
        settings().set(LibrarySettingsManager.SETTINGS_NAME_BOOK_FONT_SIZE, 21.0f);
        settings().set("rated", true);
        BookInfo book = readBookWithFiles("book-cover.jpg");
        // The backup folder is named after this package from the resources; the splash restores
        // from that folder.
        String restorePackage = RuntimeEnvironment.getApplication().getString(
                com.torbetia.alexandrov.app.R.string.restore_package_name);
        save(restorePackage);
        assertEquals("", m_result);
        File backup = new File(Environment.getExternalStorageDirectory(), restorePackage);
        assertTrue(backup.isDirectory());

        // this app on its first start: nothing of its own yet
        freshInstall();
        // freshInstall has emptied the database, so any book found later came from the backup.
        assertEquals(0, new BookInfoDbHelper().getAll().size());

        // the replaced app is installed; the user allows reading storage
        installRestorePackage(restorePackage);
        // The restore reads external storage, so it needs this permission.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        m_splash = Robolectric.buildActivity(AppAdminActivity.class).setup();
        // after the restore the splash goes on: the database step, then the app info download
        assertTrue(AppTestSupport.idleMainLooperUntil(
                () -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedService() != null, 20000));

        // app_data_copied marks that the restore completed.
        assertTrue(settings().get("app_data_copied", false));
        assertEquals(21.0f, (Float) settings().get(LibrarySettingsManager.SETTINGS_NAME_BOOK_FONT_SIZE), 0.01);
        assertTrue(settings().get("rated", false));
        // The book is looked up by the info that was saved, which carries the read flag and file
        // name.
        BookInfo restored = new BookInfoDbHelper().get(book);
        assertNotNull(restored);
        assertTrue(restored.isRead());
        assertEquals("book-text.txt", restored.fileText);
        // The text file comes back with its contents.
        assertEquals("The text of the book", read(FileManager.getInstance().getFile("book-text.txt")));
        assertTrue(FileManager.getInstance().getFile("book-cover.jpg").exists());
        // a restore that went through leaves no backup behind
        assertFalse(backup.exists());
    }

    @Test
    public void bookWithoutCoverIsSavedWithItsText() throws Exception {
        // BooksDownloadTask keeps a book whose cover failed to download, without a cover file
        assertTrue("sync with the stand-in server", AppTestSupport.syncFromServer());
        readBookWithFiles(null);

        // Saving under this app's own package name needs no installed restore package.
        save(LibraryApplication.getInstance().getAppPackageName());

        assertEquals("", m_result);
        // Three steps go with the three files in the listing below: settings, database and the
        // book text.
        assertEquals(3, m_steps);
        File backup = new File(Environment.getExternalStorageDirectory(), LibraryApplication.getInstance().getAppPackageName());
        // There is no cover file, and no entry stands in its place.
        assertEquals(new HashSet<>(Arrays.asList("settings.sav", "db.sav", "book-text.txt")),
                new HashSet<>(Arrays.asList(backup.list())));
    }

    @Test
    public void brokenBackupIsReportedKeptForAnotherTryAndTheSplashGoesOn() throws Exception {
        settings().set(LibrarySettingsManager.SETTINGS_NAME_BOOK_FONT_SIZE, 21.0f);
        String restorePackage = RuntimeEnvironment.getApplication().getString(
                com.torbetia.alexandrov.app.R.string.restore_package_name);
        File backup = new File(Environment.getExternalStorageDirectory(), restorePackage);
        // mkdirs returning true shows the folder did not exist before.
        assertTrue(backup.mkdirs());
        try (FileOutputStream out = new FileOutputStream(new File(backup, "settings.sav"))) {
            // Content that cannot load as settings.
            out.write("not a settings file".getBytes(StandardCharsets.UTF_8));
        }
        installRestorePackage(restorePackage);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);

        m_splash = Robolectric.buildActivity(AppAdminActivity.class).setup();
        // Waits up to 10000 ms of looper time for the error dialog.
        assertTrue(AppTestSupport.idleMainLooperUntil(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog, 10000));
        AlertDialog error = (AlertDialog) ShadowDialog.getLatestDialog();
        TextView message = error.findViewById(android.R.id.message);
        // Only the start of the message is checked.
        assertTrue(message.getText().toString().startsWith("The settings could not be loaded from "));
        // The positive button dismisses the error and lets the splash go on.
        error.getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        // the splash goes on to the database step and the app info download
        assertTrue(AppTestSupport.idleMainLooperUntil(
                () -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedService() != null, 20000));
        // the backup stays for the next start, which tries again; the settings are untouched
        assertTrue(new File(backup, "settings.sav").exists());
        // The flag stays false, which is what makes the next start try again.
        assertFalse(settings().get("app_data_copied", false));
        assertEquals(21.0f, (Float) settings().get(LibrarySettingsManager.SETTINGS_NAME_BOOK_FONT_SIZE), 0.01);
    }

    /**
     * The app this one replaces is installed: the host's package list has its package (this
     * package itself has, when the restore package names it).
     */
    private static void installRestorePackage(String restorePackage) {
        Application application = RuntimeEnvironment.getApplication();
        // When the restore package is this package, it is already in the package list, so it is
        // not installed again.
        if (!restorePackage.equals(application.getPackageName())) {
            PackageInfo info = new PackageInfo();
            info.packageName = restorePackage;
            shadowOf(application.getPackageManager()).installPackage(info);
        }
    }

    /** A book of the library that was read, with its text (and cover, if named) downloaded. */
    private static BookInfo readBookWithFiles(String cover) throws IOException {
        // Takes the first book, so the library must not be empty. Both callers sync first.
        BookInfo book = new BookInfoDbHelper().getAllBooks().get(0);
        book.fileText = "book-text.txt";
        book.fileCover = cover;
        book.setRead();
        // Writes the changed file names and read flag back to the database.
        new BookInfoDbHelper().set(book);
        write(book.fileText, "The text of the book");
        if (cover != null)
            write(cover, "cover");
        return book;
    }

    /** Saves the app's data to the shared folder, as MoveAppFragment does before the app moves. */
    private void save(String folder) throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        AppDataCopyTask task = new AppDataCopyTask(folder, true, m_listener);
        // get blocks for up to 30 seconds and throws TimeoutException if the copy has not
        // finished.
        task.execute();
        task.get(30, TimeUnit.SECONDS);
        // Runs the callbacks posted to the main thread, so m_result and m_steps are set before the
        // caller checks them.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** What a newly installed app has: no database, no settings, no book files. */
    private static void freshInstall() {
        Application application = RuntimeEnvironment.getApplication();
        application.deleteDatabase("database.db");
        // commit, not apply, so the preferences are cleared before the next step runs.
        PreferenceManager.getDefaultSharedPreferences(application).edit().clear().commit();
        for (File file : application.getFilesDir().listFiles())
            file.delete();
        AppState.reset();
    }

    private static void write(String fileName, String text) throws IOException {
        // The files are written through FileManager, so they land where FileManager.getFile looks
        // for them.
        try (FileOutputStream out = FileManager.getInstance().openFileOutputStream(fileName)) {
            out.write(text.getBytes(StandardCharsets.UTF_8));
        }
    }

    private static String read(File file) throws IOException {
        return new String(java.nio.file.Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
    }

    private static LibrarySettingsManager settings() {
        return LibraryApplication.getInstance().getSettingsManager();
    }
}
