package com.torbetia.alexandrov.app.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;

import androidx.fragment.app.Fragment;

import com.torbetia.alexandrov.library.LibraryApplication;
import com.torbetia.alexandrov.library.R;
import com.torbetia.alexandrov.library.content.LibrarySettingsManager;
import com.torbetia.alexandrov.library.fragments.book.BookListFragment;
import com.torbetia.alexandrov.testing.AppTestSupport;
import com.torbetia.alexandrov.testing.ScreenTestSupport;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * Fanfics as the side panel opens it: MainActivity with command 3, over the stand-in server's data.
 */
@RunWith(RobolectricTestRunner.class)
public class FanficsActivityTest {

    private static final List<String> FANFICS = Arrays.asList(
            "Gull Point: The Keeper’s Winter", "Inspector Vale Takes a Holiday");

    private ActivityController<MainActivity> m_main;
    private ActivityController<FanficsActivity> m_fanfics;

    @Before
    public void setUp() {
        ScreenTestSupport.installManifestProviders();
        assertTrue(AppTestSupport.syncFromServer());
        m_main = ScreenTestSupport.startMain(3);
    }

    @After
    public void tearDown() {
        m_fanfics.pause().stop().destroy();
        m_main.pause().stop().destroy();
    }

    @Test
    public void listsTheFanficsMarkedNew() {
        FanficsActivity activity = openFanfics();

        assertTrue(ScreenTestSupport.idleUntil(() -> FANFICS.equals(shown(activity, R.id.tv_title)), 10000));
        // nothing of the books
        assertFalse(shown(activity, R.id.tv_title).contains("The Lantern at Gull Point"));
        // first time after the sync: every fanfic carries the "new" mark
        assertEquals(2, shownViews(activity, R.id.iv_new));
    }

    @Test
    public void leavingTheScreenClearsTheNewMarks() {
        FanficsActivity activity = openFanfics();
        assertTrue(ScreenTestSupport.idleUntil(() -> FANFICS.equals(shown(activity, R.id.tv_title)), 10000));

        activity.finish();
        m_fanfics.pause().stop().destroy();
        LibrarySettingsManager settings = LibraryApplication.getInstance().getSettingsManager();
        assertFalse(settings.get(LibrarySettingsManager.SETTINGS_NAME_NEW_FANFICS, true));

        FanficsActivity again = openFanfics();
        assertTrue(ScreenTestSupport.idleUntil(() -> FANFICS.equals(shown(again, R.id.tv_title)), 10000));
        assertEquals(0, shownViews(again, R.id.iv_new));
    }

    private FanficsActivity openFanfics() {
        m_fanfics = ScreenTestSupport.open(FanficsActivity.class, ScreenTestSupport.startedScreen(m_main.get()));
        // the hub's and the screen's data starts
        assertTrue(AppTestSupport.runStartedDataService());
        return m_fanfics.get();
    }

    private static View bookList(FanficsActivity activity) {
        for (Fragment f : activity.getSupportFragmentManager().getFragments())
            if (f instanceof BookListFragment)
                return f.getView();
        return null;
    }

    private static List<String> shown(FanficsActivity activity, int id) {
        View list = bookList(activity);
        return list != null ? ScreenTestSupport.shownTexts(list, id) : Collections.emptyList();
    }

    private static int shownViews(FanficsActivity activity, int id) {
        return ScreenTestSupport.shownViews(bookList(activity), id).size();
    }
}
