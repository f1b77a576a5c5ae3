package com.torbetia.alexandrov.app.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.torbetia.alexandrov.library.R;
import com.torbetia.alexandrov.library.activities.BookshelfActivity;
import com.torbetia.alexandrov.testing.ScreenTestSupport;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

/**
 * The hub and the side panel: a screen opened by MainActivity hands back the command of the
 * side-panel item picked, and MainActivity opens that screen.
 */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    private ActivityController<MainActivity> m_main;
    private ActivityController<LibraryActivity> m_library;
    private Intent m_libraryIntent;

    @Before
    public void setUp() {
        ScreenTestSupport.installManifestProviders();

        m_main = ScreenTestSupport.startMain(2);
        m_libraryIntent = ScreenTestSupport.startedScreen(m_main.get());
        m_library = ScreenTestSupport.open(LibraryActivity.class, m_libraryIntent);
        // the hub is covered by the screen it opened
        m_main.pause().stop();
    }

    @After
    public void tearDown() {
        m_library.pause().stop().destroy();
        m_main.destroy();
    }

    @Test
    public void sidePanelItemSwitchesScreensThroughTheHub() {
        LibraryActivity library = m_library.get();
        library.findViewById(R.id.di_bookshelf).performClick();

        // the Library ends, handing back command 4
        assertTrue(library.isFinishing());
        ShadowActivity shadowLibrary = shadowOf(library);
        assertEquals(Activity.RESULT_OK, shadowLibrary.getResultCode());
        assertEquals(4, shadowLibrary.getResultIntent().getIntExtra("command", 0));

        // Android delivers the result to the hub as it comes back, and the hub opens the Bookshelf
        returnToMain(shadowLibrary.getResultCode(), shadowLibrary.getResultIntent());
        Intent next = ScreenTestSupport.startedScreen(m_main.get());
        assertEquals(BookshelfActivity.class.getName(), next.getComponent().getClassName());
        assertFalse(m_main.get().isFinishing());
    }

    @Test
    public void backFromTheScreenEndsTheApp() {
        LibraryActivity library = m_library.get();
        library.onBackPressed();

        assertTrue(library.isFinishing());
        ShadowActivity shadowLibrary = shadowOf(library);
        assertEquals(Activity.RESULT_CANCELED, shadowLibrary.getResultCode());

        returnToMain(shadowLibrary.getResultCode(), shadowLibrary.getResultIntent());
        assertEquals(null, ScreenTestSupport.startedScreen(m_main.get()));
        assertTrue(m_main.get().isFinishing());
    }

    private void returnToMain(int resultCode, Intent data) {
        shadowOf(m_main.get()).receiveResult(m_libraryIntent, resultCode, data);
        m_main.restart().start().resume();
    }
}
