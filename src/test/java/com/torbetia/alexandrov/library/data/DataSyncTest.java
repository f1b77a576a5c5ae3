package com.torbetia.alexandrov.library.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;

import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.torbetia.alexandrov.library.LibraryApplication;
import com.torbetia.alexandrov.library.content.LibrarySettingsManager;
import com.torbetia.alexandrov.library.db.AdDbHelper;
import com.torbetia.alexandrov.library.db.ApplicationDbHelper;
import com.torbetia.alexandrov.library.db.BookInfoDbHelper;
import com.torbetia.alexandrov.library.events.ApplicationEvent;
import com.torbetia.alexandrov.library.events.BookInfoEvent;
import com.torbetia.alexandrov.library.events.Event;
import com.torbetia.alexandrov.library.events.EventBus;
import com.torbetia.alexandrov.library.manager.FileManager;
import com.torbetia.alexandrov.library.manager.NetworkManager;
import com.torbetia.alexandrov.library.model.data.Ad;
import com.torbetia.alexandrov.library.model.data.AppInfo;
import com.torbetia.alexandrov.library.model.data.Application;
import com.torbetia.alexandrov.library.model.data.BookInfo;
import com.torbetia.alexandrov.library.utils.HttpUtils;
import com.torbetia.alexandrov.testing.AppTestSupport;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

import rx.Subscriber;
import rx.Subscription;

/**
 * The data sync job (DataEngine through DataService) against the stand-in server
 * stubs/server/Server.java, which must be running on 127.0.0.1:8089.
 */
@RunWith(RobolectricTestRunner.class)
public class DataSyncTest {

    /**
     * The same file db the sync downloads, fetched again directly so the tables are compared with
     * the server's data and not with the app's copy.
     */
    private static final String FILE_DB_URL = "http://127.0.0.1:8089/file_db.json";

    /**
     * Synchronized list, so adding from the subscriber and reading from the test need no other
     * locking.
     */
    private final List<Event> m_events = Collections.synchronizedList(new ArrayList<>());
    /**
     * Kept so tearDown can detach the subscriber from the EventBus.
     */
    private Subscription m_subscription;

    @Before
    public void setUp() {
        // subscribed like the app's screens (BaseActivity)
        m_subscription = EventBus.observeOn(new Subscriber<Event>() {
            @Override
            public void onCompleted() {
            }

            // Errors are ignored; a missing event then shows up as a failed count or order
            // assertion.
            @Override
            public void onError(Throwable e) {
            }

            @Override
            public void onNext(Event event) {
                // Events of every task type are recorded in the order they are delivered.
                m_events.add(event);
            }
        });
    }

    @After
    public void tearDown() {
        // Without this, a finished test's subscriber would stay on the bus and keep recording.
        m_subscription.unsubscribe();
    }

    @Test
    public void firstSyncFillsTablesFromFileDb() {
        assertTrue("the sync did not end", AppTestSupport.syncFromServer());

        // app info first, then the file db, then the four contents, each a success
        assertEquals(DataTaskData.TaskType.DownloadAppInfo, m_events.get(0).getTaskType());
        // Only the first two positions are fixed; the four content tasks are compared as a
        // TreeSet, so any order among them passes.
        assertEquals(DataTaskData.TaskType.DownloadFileDb, m_events.get(1).getTaskType());
        assertEquals(new TreeSet<>(Arrays.asList(DataTaskData.TaskType.DownloadAppInfo, DataTaskData.TaskType.DownloadFileDb,
                        DataTaskData.TaskType.DownloadBooks, DataTaskData.TaskType.DownloadFanfics,
                        DataTaskData.TaskType.DownloadApplications, DataTaskData.TaskType.DownloadAds)),
                eventTypes());
        // Exactly six events means one per task type with no duplicates, which the set comparison
        // alone would not catch.
        assertEquals(6, m_events.size());
        for (Event event : m_events)
            assertEquals(event.getTaskType().name(), DataTaskData.TaskResult.Success, event.getTaskResult());
        // A first sync into empty tables must flag books, fanfics and apps as new.
        assertTrue(((BookInfoEvent) event(DataTaskData.TaskType.DownloadBooks)).newBooks);
        assertTrue(((BookInfoEvent) event(DataTaskData.TaskType.DownloadFanfics)).newBooks);
        assertTrue(((ApplicationEvent) event(DataTaskData.TaskType.DownloadApplications)).newApps);

        LibrarySettingsManager settings = LibraryApplication.getInstance().getSettingsManager();
        AppInfo appInfo = settings.getObject("app_info", AppInfo.class);
        assertNotNull(appInfo);
        String fileDbName = settings.get("file_db");
        assertNotNull(fileDbName);
        assertTrue(FileManager.getInstance().getFile(fileDbName).exists());
        // Each stored table version equals the one in the app info; the ads version is compared
        // with moreApps, the same field as the apps version.
        assertEquals(appInfo.dbVersion.books, (int) settings.get("db_version_books"));
        assertEquals(appInfo.dbVersion.fanfics, (int) settings.get("db_version_fanfics"));
        assertEquals(appInfo.dbVersion.moreApps, (int) settings.get("db_version_apps"));
        assertEquals(appInfo.dbVersion.moreApps, (int) settings.get("db_version_ads"));
        // Both flags are read with a default of false, so true shows the sync set them.
        assertTrue(settings.get(LibrarySettingsManager.SETTINGS_NAME_NEW_BOOKS, false));
        assertTrue(settings.get(LibrarySettingsManager.SETTINGS_NAME_NEW_FANFICS, false));

        JsonObject fileDb = readFileDb();

        // books: id from the key ("1books12" -> b1012), authors turned to "Name Surname"
        Map<String, BookInfo> books = byId(new BookInfoDbHelper().getAllBooks());
        JsonObject fileBooks = fileDb.getAsJsonObject("books");
        // Sizes are compared on the id map, then each key is looked up, so no book is missing and
        // none is extra.
        assertEquals(fileBooks.size(), books.size());
        for (Map.Entry<String, JsonElement> entry : fileBooks.entrySet()) {
            // The row id comes from the JSON key through bookId; a key with no digit before the
            // marker, such as books7, gives b7.
            BookInfo book = books.get(bookId(entry.getKey(), "books", "b"));
            assertNotNull(entry.getKey(), book);
            JsonObject json = entry.getValue().getAsJsonObject();
            assertEquals(json.get("title").getAsString(), book.title);
            // The file lists each author surname first; swapNames rebuilds the table's name-first
            // form.
            assertEquals(swapNames(json.get("author").getAsString()), book.authors);
            assertEquals(json.get("url").getAsString(), book.urlText);
            assertEquals(json.get("cover").getAsString(), book.urlCover);
            // gold is numeric in the file, and any nonzero value must set the Gold flag.
            assertEquals(json.get("gold").getAsInt() != 0, BookInfo.Flags.Gold.isSet(book.flags));
            assertFalse(book.isFanfic());
            // Each book row carries the books version from the app info.
            assertEquals(appInfo.dbVersion.books, book.dbVersion);
        }

        Map<String, BookInfo> fanfics = byId(new BookInfoDbHelper().getAllFanfics());
        JsonObject fileFanfics = fileDb.getAsJsonObject("fanfics");
        assertEquals(fileFanfics.size(), fanfics.size());
        for (Map.Entry<String, JsonElement> entry : fileFanfics.entrySet()) {
            // Fanfic keys use the marker fan and the prefix f: fan8 has the marker at 0, so no
            // group is added and it gives f8.
            BookInfo fanfic = fanfics.get(bookId(entry.getKey(), "fan", "f"));
            assertNotNull(entry.getKey(), fanfic);
            assertEquals(entry.getValue().getAsJsonObject().get("title").getAsString(), fanfic.title);
            assertTrue(fanfic.isFanfic());
            assertEquals(appInfo.dbVersion.fanfics, fanfic.dbVersion);
        }

        // Applications are keyed by url, the field each file db entry is looked up by below.
        Map<String, Application> applications = new HashMap<>();
        for (Application application : new ApplicationDbHelper().getAll())
            applications.put(application.url, application);
        JsonObject fileApps = fileDb.getAsJsonObject("apps");
        assertEquals(fileApps.size(), applications.size());
        for (Map.Entry<String, JsonElement> entry : fileApps.entrySet()) {
            JsonObject json = entry.getValue().getAsJsonObject();
            Application application = applications.get(json.get("url").getAsString());
            assertNotNull(entry.getKey(), application);
            assertEquals(json.get("name").getAsString(), application.name);
            assertEquals(json.get("cover").getAsString(), application.cover);
        }

        // an ad is stored once its cover is downloaded
        List<Ad> ads = new AdDbHelper().getAll();
        JsonObject fileAds = fileDb.getAsJsonObject("ads");
        assertEquals(fileAds.size(), ads.size());
        for (Ad ad : ads) {
            // Each ad row must name a non-empty cover file in internal storage.
            assertNotNull(ad.fileCover);
            assertTrue(FileManager.getInstance().getFile(ad.fileCover, FileManager.Location.Internal).length() > 0);
        }
        // Links are compared as sets against the file db's url fields, so order and the file's
        // keys do not matter.
        Set<String> adLinks = new TreeSet<>();
        for (Ad ad : ads)
            adLinks.add(ad.link);
        Set<String> fileAdLinks = new TreeSet<>();
        for (Map.Entry<String, JsonElement> entry : fileAds.entrySet())
            fileAdLinks.add(entry.getValue().getAsJsonObject().get("url").getAsString());
        assertEquals(fileAdLinks, adLinks);
    }

    @Test
    public void secondRunWithSameVersionsDownloadsNothing() {
        // The first sync sets up the state the second must leave untouched; settings, the file
        // listing, book ids and the ad cover are captured before the events are cleared.
        assertTrue(AppTestSupport.syncFromServer());
        LibrarySettingsManager settings = LibraryApplication.getInstance().getSettingsManager();
        String fileDbName = settings.get("file_db");
        Object appInfoJson = settings.get("app_info");
        List<String> files = filesDirNames();
        Set<String> bookIds = byId(new BookInfoDbHelper().getAll()).keySet();
        String adCover = new AdDbHelper().getAll().get(0).fileCover;
        // Clearing here leaves only the second round's events to check.
        m_events.clear();

        // the splash's start, then MainActivity's three
        assertTrue(AppTestSupport.syncFromServer());
        // The three content tasks run one at a time, so here their events are asserted in a fixed
        // order as a list.
        assertTrue(AppTestSupport.runDataTask(new DataTaskData(DataTaskData.TaskType.DownloadApplications)));
        assertTrue(AppTestSupport.runDataTask(new DataTaskData(DataTaskData.TaskType.DownloadBooks)));
        assertTrue(AppTestSupport.runDataTask(new DataTaskData(DataTaskData.TaskType.DownloadFanfics)));

        // The expected list holds five types, and DownloadAds is not among them.
        assertEquals(Arrays.asList(DataTaskData.TaskType.DownloadAppInfo, DataTaskData.TaskType.DownloadFileDb,
                        DataTaskData.TaskType.DownloadApplications, DataTaskData.TaskType.DownloadBooks,
                        DataTaskData.TaskType.DownloadFanfics),
                eventTypeList());
        // Every one of the five events must carry Unnecessary rather than Success.
        for (Event event : m_events)
            assertEquals(event.getTaskType().name(), DataTaskData.TaskResult.Unnecessary, event.getTaskResult());

        // no new file db, cover or app info; the rows are the same
        assertEquals(fileDbName, settings.get("file_db"));
        assertEquals(appInfoJson, settings.get("app_info"));
        // The sorted listing of the files directory must be unchanged, since any new download
        // would add a name.
        assertEquals(files, filesDirNames());
        assertEquals(bookIds, byId(new BookInfoDbHelper().getAll()).keySet());
        assertEquals(adCover, new AdDbHelper().getAll().get(0).fileCover);
    }

    @Test
    public void listenerThatStopsOnTheNetworkNewsLeavesTheOthersHearingIt() {
        // the data engine stops listening as soon as it hears that the network is back
        Context context = RuntimeEnvironment.getApplication();
        // Both listeners append to this one list, so two entries mean each was told once.
        List<NetworkInfo.DetailedState> heard = new ArrayList<>();
        NetworkManager.INetworkListener once = new NetworkManager.INetworkListener() {
            @Override
            public void onNetworkStateChanged(NetworkInfo.DetailedState state) {
                heard.add(state);
                // The listener removes itself from inside its own callback, while the manager is
                // still delivering the change.
                NetworkManager.getInstance().stopListen(context, this);
            }
        };
        // A second listener that stays registered through the broadcast.
        NetworkManager.INetworkListener other = heard::add;
        NetworkManager.getInstance().startListen(context, once);
        NetworkManager.getInstance().startListen(context, other);

        // The receiver only runs when the main looper is idled on the next line.
        context.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        shadowOf(Looper.getMainLooper()).idle();

        // Two CONNECTED entries show that both listeners heard the one broadcast, even though the
        // first removed itself during delivery.
        assertEquals(Arrays.asList(NetworkInfo.DetailedState.CONNECTED, NetworkInfo.DetailedState.CONNECTED), heard);
        // Removes the remaining listener so it does not outlive the test.
        NetworkManager.getInstance().stopListen(context, other);
    }

    @Test
    @Config(shadows = DataSyncTest.ShadowRemoteConfigServerDown.class,
            instrumentedPackages = "com.google.firebase.remoteconfig")
    public void serverDownFailsAppInfoAndEndsTheJob() throws IOException {
        // Set before the sync, so the app info request goes to a port where nothing accepts
        // connections.
        ShadowRemoteConfigServerDown.s_url = "http://127.0.0.1:" + closedPort() + "/app_info.json";

        // The job must still end despite the failed download.
        assertTrue("the job did not end", AppTestSupport.syncFromServer());

        // the failed app info is dropped while online: nothing follows it
        assertEquals(1, m_events.size());
        assertEquals(DataTaskData.TaskType.DownloadAppInfo, m_events.get(0).getTaskType());
        // The only event is the app info task, with the result Fail.
        assertEquals(DataTaskData.TaskResult.Fail, m_events.get(0).getTaskResult());

        LibrarySettingsManager settings = LibraryApplication.getInstance().getSettingsManager();
        // Nothing was stored: no app info, no file db name, empty tables and no new-books flag.
        assertNull(settings.get("app_info"));
        assertNull(settings.get("file_db"));
        assertTrue(new BookInfoDbHelper().getAll().isEmpty());
        assertTrue(new ApplicationDbHelper().getAll().isEmpty());
        assertTrue(new AdDbHelper().getAll().isEmpty());
        assertFalse(settings.get(LibrarySettingsManager.SETTINGS_NAME_NEW_BOOKS, false));
        // a later start asks for the app info again
        assertTrue(DataEngine.isAppInfoDownloadNecessary());
    }

    /**
     * Remote Config serving another ad_settings value: the app info URL on a port nobody listens on.
     */
    @Implements(value = FirebaseRemoteConfig.class, isInAndroidSdk = false)
    public static class ShadowRemoteConfigServerDown {
        /**
         * Static because Robolectric creates the shadow instance itself; the test sets it before
         * the sync runs.
         */
        static String s_url;

        @Implementation
        public String getString(String key) {
            // Only the ad_settings key gets the URL; every other key gets an empty string.
            return "ad_settings".equals(key) ? s_url : "";
        }
    }

    /**
     * Port 0 lets the system pick a free loopback port; try-with-resources closes the socket on
     * return, leaving a port with no listener.
     */
    private static int closedPort() throws IOException {
        try (ServerSocket socket = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            return socket.getLocalPort();
        }
    }

    private static JsonObject readFileDb() {
        // Reads the file db over HTTP; null means the server did not answer.
        String text = HttpUtils.readHttp(FILE_DB_URL);
        assertNotNull("the server does not answer " + FILE_DB_URL, text);
        return JsonParser.parseString(text).getAsJsonObject();
    }

    /** "2books5" -> "b2005", "books7" -> "b7" (the digit before the marker is the thousands). */
    private static String bookId(String key, String marker, String prefix) {
        // at is the marker's position. A key with a character before the marker uses that first
        // character as a thousands group: 3books40 has at 1, group 3000, and 3000 + 40 gives
        // b3040.
        int at = key.indexOf(marker);
        int group = at > 0 ? Character.getNumericValue(key.charAt(0)) * 1000 : 0;
        return prefix + (group + Integer.parseInt(key.substring(at + marker.length())));
    }

    /** "Marlow Edith, Keane Arthur" -> "Edith Marlow, Arthur Keane" */
    private static String swapNames(String authors) {
        List<String> swapped = new ArrayList<>();
        // Each comma-separated author is trimmed and all its words reversed, so a three-word name
        // A B C becomes C B A.
        for (String author : authors.split(",")) {
            List<String> words = Arrays.asList(author.trim().split(" "));
            Collections.reverse(words);
            swapped.add(String.join(" ", words));
        }
        return String.join(", ", swapped);
    }

    /**
     * A later book with the same id replaces an earlier one in the map.
     */
    private static Map<String, BookInfo> byId(List<BookInfo> books) {
        Map<String, BookInfo> map = new HashMap<>();
        for (BookInfo book : books)
            map.put(book.id, book);
        return map;
    }

    private static List<String> filesDirNames() {
        // list returns null when the directory is missing, which becomes an empty list.
        String[] names = LibraryApplication.getInstance().getFilesDir().list();
        List<String> list = new ArrayList<>(Arrays.asList(names != null ? names : new String[0]));
        // Sorted so that two listings compare equal whatever order the file system returns.
        Collections.sort(list);
        return list;
    }

    /**
     * Returns the first recorded event of the type, and fails the test if there is none.
     */
    private Event event(DataTaskData.TaskType type) {
        for (Event event : m_events) {
            if (event.getTaskType() == type)
                return event;
        }
        throw new AssertionError("no event " + type);
    }

    private Set<DataTaskData.TaskType> eventTypes() {
        // TreeSet orders the enum types by declaration order and drops duplicates.
        return new TreeSet<>(eventTypeList());
    }

    private List<DataTaskData.TaskType> eventTypeList() {
        List<DataTaskData.TaskType> types = new ArrayList<>();
        for (Event event : m_events)
            types.add(event.getTaskType());
        return types;
    }
}
