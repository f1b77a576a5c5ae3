package com.torbetia.alexandrov.library.ad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.torbetia.alexandrov.ad.AdChannel;
import com.torbetia.alexandrov.ad.AdChannelGroupParam;
import com.torbetia.alexandrov.library.LibraryApplication;
import com.torbetia.alexandrov.library.LibraryDefines;
import com.torbetia.alexandrov.library.activities.BookReadActivity;
import com.torbetia.alexandrov.library.activities.OfflineAdActivity;
import com.torbetia.alexandrov.library.content.LibrarySettingsManager;
import com.torbetia.alexandrov.library.data.DataTaskData;
import com.torbetia.alexandrov.library.fragments.read.ReadFragment;
import com.torbetia.alexandrov.library.db.AdDbHelper;
import com.torbetia.alexandrov.library.db.BookInfoDbHelper;
import com.torbetia.alexandrov.library.model.data.Ad;
import com.torbetia.alexandrov.library.model.data.AppInfo;
import com.torbetia.alexandrov.library.model.data.BookInfo;
import com.torbetia.alexandrov.testing.Screens;
import com.torbetia.alexandrov.testing.AppTestSupport;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The ad job: the channels that LibraryApplication.initAd builds from the app info's ad scenario
 * (the stand-in server's app_info.json: an Appodeal interstitial for the splash, the book preview
 * and reading, and the house ads of OfflineAdChannel for reading), as the splash sets them up and
 * the reading screen (BookReadActivity, which pushes the reading group) asks for an ad. The
 * Appodeal stand-in reports no fill; the house ad comes from the synced ads table. The stand-in
 * server (stubs/server/Server.java) must be running.
 */
@RunWith(RobolectricTestRunner.class)
public class LibraryChannelAdManagerTest {
    private static final String APPODEAL_KEY = "stand-in-appodeal-key";
    private static final String BOOK_FILE = "clockmakers_alibi.fb2";
    private static final String HOUSE_AD_LINK = "market://details?id=org.example.storynotes";

    private LibraryChannelAdManager m_manager;

    @Before
    public void setUp() {
        Screens.startApp();
        assertTrue("sync with the stand-in server", AppTestSupport.syncFromServer());
        settings().set("tutorial_read_shown", true);
        m_manager = LibraryApplication.getChannelAdManager();
    }

    @Test
    public void appodealHasNoFillAndTheReadingGroupServesTheHouseAd() {
        AppInfo appInfo = settings().getObject("app_info", AppInfo.class);
        assertEquals(APPODEAL_KEY, appInfo.adSetting.scenario.read.get(0).id);

        // the splash sets the ads up (AdminActivity.initAd)
        LibraryApplication.getInstance().initAd();
        m_manager.pushActiveGroup(LibraryDefines.AD_GROUP_ID_SPLASH);
        runStartedDataServices();

        // the reading screen: Appodeal is set up for it and reports no fill
        ActivityController<BookReadActivity> reader = openReader();
        AppTestSupport.idleMainLooperUntil(() -> !ShadowLog.getLogsForTag(APPODEAL_KEY).isEmpty(), 5000);
        assertEquals("AD failed to load", ShadowLog.getLogsForTag(APPODEAL_KEY).get(0).msg);

        // at the end of the in-read countdown the reading group is asked for an ad: Appodeal has
        // none, the house ad is shown
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(appInfo.adSetting.inReadModeTimer));
        Intent started = shadowOf(reader.get()).getNextStartedActivity();
        assertNotNull(started);
        assertEquals(OfflineAdActivity.class.getName(), started.getComponent().getClassName());
        Ad ad = started.getExtras().getParcelable("ad");
        assertEquals(HOUSE_AD_LINK, ad.link);

        // the house ad's screen tells the reader it is open
        ActivityController<OfflineAdActivity> adScreen = Robolectric.buildActivity(OfflineAdActivity.class, started).setup();
        assertTrue(m_manager.isAdOpened());
        adScreen.pause().stop().destroy();
        assertFalse(m_manager.isAdOpened());
        reader.pause().stop().destroy();
    }

    @Test
    public void promotedUserGetsNoAds() {
        settings().set("promoted", true);

        LibraryApplication.getInstance().initAd();
        runStartedDataServices();
        ActivityController<Activity> screen = Robolectric.buildActivity(Activity.class).setup();
        m_manager.pushActiveGroup(LibraryDefines.AD_GROUP_ID_BOOK_READ);

        assertFalse(m_manager.showNow());
        assertNull(shadowOf(screen.get()).getNextStartedActivity());
        assertTrue(ShadowLog.getLogsForTag(APPODEAL_KEY).isEmpty());
        screen.pause().stop().destroy();
    }

    @Test
    public void withoutHouseAdsTheReadingGroupShowsNothing() {
        AdDbHelper adDbHelper = new AdDbHelper();
        for (Ad ad : adDbHelper.getAll())
            adDbHelper.delete(ad);

        LibraryApplication.getInstance().initAd();
        runStartedDataServices();
        ActivityController<Activity> screen = Robolectric.buildActivity(Activity.class).setup();
        m_manager.pushActiveGroup(LibraryDefines.AD_GROUP_ID_BOOK_READ);

        assertFalse(m_manager.showNow());
        assertNull(shadowOf(screen.get()).getNextStartedActivity());
        screen.pause().stop().destroy();
    }

    @Test
    public void houseAdsGoneAfterOneWasReadyShowNothing() {
        LibraryApplication.getInstance().initAd();
        runStartedDataServices();
        AdDbHelper adDbHelper = new AdDbHelper();
        for (Ad ad : adDbHelper.getAll())
            adDbHelper.delete(ad);
        // the next DownloadAds event makes the house-ad channel read the now empty table
        assertTrue(AppTestSupport.runDataTask(new DataTaskData(DataTaskData.TaskType.DownloadAds)));
        AppTestSupport.idleMainLooperUntil(() -> false, 1000);
        ActivityController<Activity> screen = Robolectric.buildActivity(Activity.class).setup();
        m_manager.pushActiveGroup(LibraryDefines.AD_GROUP_ID_BOOK_READ);

        assertFalse(m_manager.showNow());
        assertNull(shadowOf(screen.get()).getNextStartedActivity());
        screen.pause().stop().destroy();
    }

    @Test
    public void channelsHearOfEachNewActivityOnceWithThePreviousOne() {
        LibraryApplication.getInstance().initAd();
        List<Activity> previous = new ArrayList<>();
        m_manager.addChannel(new AdChannel(0, "probe", Collections.singletonList(
                new AdChannelGroupParam(LibraryDefines.AD_GROUP_ID_BOOK_READ, 0, 0, 0))) {
            @Override
            protected void onActivityChanged(Activity oldActivity) {
                previous.add(oldActivity);
            }

            @Override
            protected void requestAd() {
            }

            @Override
            protected boolean isAdReady() {
                return false;
            }

            @Override
            protected boolean showAd() {
                return false;
            }
        });

        Activity first = Robolectric.buildActivity(Activity.class).setup().get();
        Robolectric.buildActivity(Activity.class).setup();
        assertEquals(2, previous.size());
        assertSame(first, previous.get(1));
    }

    /**
     * Opens the reader on a book of the library as the book preview's Read button does; with ads
     * on, it makes the reading group the active one.
     */
    private static ActivityController<BookReadActivity> openReader() {
        BookInfo book = null;
        for (BookInfo bookInfo : new BookInfoDbHelper().getAllBooks()) {
            if (bookInfo.urlText.endsWith(BOOK_FILE))
                book = bookInfo;
        }
        Intent intent = BookReadActivity.getStartIntent(RuntimeEnvironment.getApplication(), book, true);
        ActivityController<BookReadActivity> reader = Robolectric.buildActivity(BookReadActivity.class, intent).setup();
        assertTrue("the book is downloaded and laid out", AppTestSupport.idleMainLooperUntil(() -> {
            ReadFragment fragment = reader.get().getReadFragment();
            return fragment != null && fragment.isBookLoaded();
        }, 30000));
        return reader;
    }

    /**
     * Android starts the DataService that the app asked for (the house-ad channel's DownloadAds);
     * the DownloadAds event then makes that channel read the ads table.
     */
    private static void runStartedDataServices() {
        assertTrue(AppTestSupport.runStartedDataService());
        AppTestSupport.idleMainLooperUntil(() -> false, 1000);
    }

    private static LibrarySettingsManager settings() {
        return LibraryApplication.getInstance().getSettingsManager();
    }
}
