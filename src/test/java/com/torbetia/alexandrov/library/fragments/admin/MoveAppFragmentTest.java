package com.torbetia.alexandrov.library.fragments.admin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.os.Environment;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.torbetia.alexandrov.app.activities.AppAdminActivity;
import com.torbetia.alexandrov.library.LibraryApplication;
import com.torbetia.alexandrov.library.R;
import com.torbetia.alexandrov.library.content.LibrarySettingsManager;
import com.torbetia.alexandrov.library.data.DataTaskData;
import com.torbetia.alexandrov.library.db.BookInfoDbHelper;
import com.torbetia.alexandrov.library.events.Event;
import com.torbetia.alexandrov.library.events.EventBus;
import com.torbetia.alexandrov.library.manager.FileManager;
import com.torbetia.alexandrov.library.model.data.AppInfo;
import com.torbetia.alexandrov.library.model.data.BookInfo;
import com.torbetia.alexandrov.library.utils.SingletonGson;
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

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

/**
 * The backup job of a moved app: the splash (AppAdminActivity) learns from the app info that the
 * app has moved to another package, shows MoveAppFragment, and its download button saves the
 * app's data (AppDataCopyTask) to the shared folder named after the app's package, then hands the
 * user to the new app's page. The stand-in server (stubs/server/Server.java) must be running.
 */
@RunWith(RobolectricTestRunner.class)
public class MoveAppFragmentTest {
    private static final String NEW_APP_URL = "https://example.org/new-library";

    private ActivityController<AppAdminActivity> m_splash;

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
    public void movedAppSavesItsDataAndOpensTheNewApp() throws IOException {
        Fragment fragment = showMoveAppFragment();
        AppAdminActivity splash = m_splash.get();

        // the user saves the data; the host grants the storage permission the app asks for
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        fragment.requireView().findViewById(R.id.btn_download).performClick();
        // The splash finishes after the copy and the hand-off to the new app.
        assertTrue(AppTestSupport.idleMainLooperUntil(splash::isFinishing, 10000));

        Set<String> saved = new HashSet<>(Arrays.asList(backupDirectory().list()));
        // Exactly the settings, the database and the read book's two files; any other file in the
        // folder fails this.
        assertEquals(new HashSet<>(Arrays.asList("settings.sav", "db.sav", "book-text.txt", "book-cover.jpg")), saved);
        // The text file is copied whole: same length as the original.
        assertEquals(new File(FileManager.getInstance().getFile("book-text.txt").getPath()).length(),
                new File(backupDirectory(), "book-text.txt").length());
        assertTrue(new File(backupDirectory(), "db.sav").length() > 0);

        Intent newApp = shadowOf(splash).getNextStartedActivity();
        assertNotNull(newApp);
        assertEquals(Intent.ACTION_VIEW, newApp.getAction());
        assertEquals(NEW_APP_URL, newApp.getDataString());
    }

    @Test
    public void splashLeftWhileTheDataIsSavedEndsTheCopyQuietly() throws IOException {
        Fragment fragment = showMoveAppFragment();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        fragment.requireView().findViewById(R.id.btn_download).performClick();
        // The splash is torn down right after the click, while the copy runs.
        m_splash.pause().stop().destroy();
        // Cleared so tearDown does not destroy it twice.
        m_splash = null;

        // the copy goes on without the screen and reports its progress and end to the fragment
        assertTrue(AppTestSupport.idleMainLooperUntil(() -> new File(backupDirectory(), "book-cover.jpg").exists(), 10000));
        // Lets the copy's last callbacks run for 1 s; the condition never holds, so the timeout is
        // expected and the result ignored.
        AppTestSupport.idleMainLooperUntil(() -> false, 1000);
        // The fragment must be detached; its progress and end reports arrive with no activity.
        assertNull(fragment.getActivity());
    }

    /**
     * Shows MoveAppFragment on the splash as a moved app's info makes it, with a library, a read
     * book with its files and a reading setting to save.
     */
    private Fragment showMoveAppFragment() throws IOException {
        // what the app holds: the library, a book read with its files, a reading setting
        assertTrue("sync with the stand-in server", AppTestSupport.syncFromServer());
        LibrarySettingsManager settings = settings();
        // A non-default reading setting, so the saved settings carry something to restore.
        settings.set(LibrarySettingsManager.SETTINGS_NAME_BOOK_FONT_SIZE, 21.0f);
        settings.set("app_data_copied", true);
        BookInfo book = new BookInfoDbHelper().getAllBooks().get(0);
        book.fileText = "book-text.txt";
        book.fileCover = "book-cover.jpg";
        // Marked read and stored with both file names, so the files written below belong to the
        // data to save.
        book.setRead();
        new BookInfoDbHelper().set(book);
        write(book.fileText, "The text of the book");
        write(book.fileCover, "cover");
        AppInfo moved = movedAppInfo(settings);

        // the splash runs its steps up to the app info download
        m_splash = Robolectric.buildActivity(AppAdminActivity.class).setup();
        AppAdminActivity splash = m_splash.get();
        // The splash has reached the app info download once it has started a service.
        assertTrue(AppTestSupport.idleMainLooperUntil(
                () -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedService() != null, 10000));
        // the app info arrives, as the data service stores and announces it: the app has moved
        settings.setObject("app_info", moved);
        // Sent after the app info is stored, so it is already in place by the time anyone hears of
        // it.
        DataTaskData downloaded = new DataTaskData(DataTaskData.TaskType.DownloadAppInfo);
        downloaded.setTaskResult(DataTaskData.TaskResult.Success);
        EventBus.send(new Event(downloaded));
        assertTrue(AppTestSupport.idleMainLooperUntil(() -> fragment(splash) instanceof MoveAppFragment, 5000));
        Fragment fragment = fragment(splash);
        // The text is the messageText of the moved app info.
        assertEquals("The library has moved",
                ((TextView) fragment.requireView().findViewById(R.id.tv_move_text)).getText().toString());
        return fragment;
    }

    /** The shared folder named after the app's package, where the data is saved. */
    private static File backupDirectory() {
        // Same folder the copy writes to; the saved files are checked there.
        return new File(Environment.getExternalStorageDirectory(), LibraryApplication.getInstance().getAppPackageName());
    }

    /**
     * The app info of the stand-in server as the app parsed and stored it, with the moved app's
     * fields that the server's file leaves out: another package name and the new app's link.
     */
    private static AppInfo movedAppInfo(LibrarySettingsManager settings) {
        // The app info is stored as a JSON string, hence the cast.
        JsonObject json = JsonParser.parseString((String) settings.get("app_info")).getAsJsonObject();
        // A package name other than the installed one is what marks the app as moved.
        json.addProperty("packageName", "org.example.newlibrary");
        JsonObject block = new JsonObject();
        block.addProperty("newAppLink", NEW_APP_URL);
        block.addProperty("messageText", "The library has moved");
        json.add("blockSetting", block);
        // Parsed with the app's own Gson so the fields map as in the stored object.
        return SingletonGson.getInstance().fromJson(json, AppInfo.class);
    }

    private static Fragment fragment(AppAdminActivity splash) {
        return splash.getSupportFragmentManager().findFragmentById(R.id.fl_fragment);
    }

    private static void write(String fileName, String text) throws IOException {
        try (FileOutputStream out = FileManager.getInstance().openFileOutputStream(fileName)) {
            out.write(text.getBytes(StandardCharsets.UTF_8));
        }
    }

    private static LibrarySettingsManager settings() {
        return LibraryApplication.getInstance().getSettingsManager();
    }
}
