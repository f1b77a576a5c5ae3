/*
 * Checks the hub pattern: MainActivity started with command 2 opens LibraryActivity, and what the
 * Library hands back decides the hub's next step. setUp keeps the intent the hub started so the
 * result can be delivered against it, then pauses and stops the hub as the covered activity would
 * be. returnToMain delivers the finished Library's result and brings the hub back through restart,
 * start and resume. A side-panel pick then opens the Bookshelf and stores command 4, while back
 * starts nothing and finishes the hub.
 */
package com.torbetia.alexandrov.app.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.torbetia.alexandrov.app.content.SettingsManager;
import com.torbetia.alexandrov.library.R;
import com.torbetia.alexandrov.library.activities.BookshelfActivity;
import com.torbetia.alexandrov.testing.Screens;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/**
 * The hub and the side panel: the screen MainActivity opened hands back the command of the
 * side-panel item picked, and MainActivity opens that screen.
 */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    private ActivityController<MainActivity> m_main;
    private ActivityController<LibraryActivity> m_library;
    private Intent m_libraryIntent;

    @Before
    public void setUp() {
        Screens.startApp();
        m_main = Robolectric.buildActivity(MainActivity.class,
                MainActivity.getStartIntent(RuntimeEnvironment.getApplication(), 2)).setup();
        // peek leaves the intent queued, so openStarted on the next line can still take it.
        m_libraryIntent = shadowOf(m_main.get()).peekNextStartedActivity();
        m_library = Screens.openStarted(m_main.get(), LibraryActivity.class);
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
        // The side-panel click finishes the Library; its result is what carries the pick to the
        // hub.
        assertTrue(library.isFinishing());

        // the hub gets the Library's result as it comes back, and opens the Bookshelf
        returnToMain(library);
        Intent next = shadowOf(m_main.get()).getNextStartedActivity();
        assertEquals(BookshelfActivity.class.getName(), next.getComponent().getClassName());
        // kept for AppApplication.startCommandActivity(-1), which reopens the last screen
        assertEquals(4, (int) SettingsManager.getInstance(RuntimeEnvironment.getApplication()).get("previous_command"));
        assertFalse(m_main.get().isFinishing());
    }

    @Test
    public void backFromTheScreenEndsTheApp() {
        LibraryActivity library = m_library.get();
        library.onBackPressed();
        assertTrue(library.isFinishing());

        returnToMain(library);
        // Back hands the hub nothing to start, so no activity follows.
        assertNull(shadowOf(m_main.get()).getNextStartedActivity());
        assertTrue(m_main.get().isFinishing());
    }

    private void returnToMain(LibraryActivity library) {
        // The intent saved in setUp goes with the finished Library to deliverResult, then the hub
        // runs through the calls a stopped activity gets when it returns to the front.
        Screens.deliverResult(library, m_main.get(), m_libraryIntent);
        m_main.restart().start().resume();
    }
}
