/*
 * Drives the applications list under Robolectric after a sync. Each test opens the list from the
 * main screen with command 1, makes the ListView build its rows, and finds a row by its title
 * text. The first test checks how many rows the sync gave and what the preview shows for a tapped
 * row. The second test downloads from the preview and passes the preview's result back to the
 * list. It then checks that only that row loses its new mark.
 */
package com.torbetia.alexandrov.library.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.torbetia.alexandrov.library.R;
import com.torbetia.alexandrov.testing.AppTestSupport;
import com.torbetia.alexandrov.testing.ResultShadowActivity;
import com.torbetia.alexandrov.testing.Screens;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * The Applications job: the list of the server's applications (side panel command 1) and the
 * preview of the one tapped.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ResultShadowActivity.class)
public class ApplicationsListActivityTest {

    @Before
    public void setUp() {
        // Each test starts from a fresh app and a sync that has finished, so the list already
        // holds the server's entries. A sync that never ends fails here rather than showing up
        // later as an empty list.
        Screens.startApp();
        assertTrue("the sync did not end", AppTestSupport.syncFromServer());
    }

    @Test
    public void listShowsServerApplicationsAndTapOpensPreview() {
        ApplicationsListActivity list = Screens.openFromMain(1, ApplicationsListActivity.class).get();
        ListView lvApps = list.findViewById(R.id.lv_apps);
        // populateItems makes the shadow create the child rows; without it getChildCount is zero
        // and itemOf finds nothing.
        shadowOf(lvApps).populateItems();

        // stubs/server/file_db.json: apps
        assertEquals(2, lvApps.getAdapter().getCount());
        View item = itemOf(lvApps, "Logic Puzzles");
        assertEquals(View.VISIBLE, item.findViewById(R.id.iv_new).getVisibility());

        // The click goes to the row's ll_item view, and openStarted then builds the activity from
        // the intent the list started.
        item.findViewById(R.id.ll_item).performClick();
        ApplicationPreviewActivity preview = Screens.openStarted(list, ApplicationPreviewActivity.class).get();
        assertEquals("Logic Puzzles", ((TextView) preview.findViewById(R.id.tv_title)).getText().toString());
        assertEquals("Small deduction puzzles for a train ride.",
                ((TextView) preview.findViewById(R.id.tv_description)).getText().toString());
    }

    @Test
    public void downloadFromPreviewClearsTheNewMark() {
        ApplicationsListActivity list = Screens.openFromMain(1, ApplicationsListActivity.class).get();
        ListView lvApps = list.findViewById(R.id.lv_apps);
        shadowOf(lvApps).populateItems();
        itemOf(lvApps, "Story Notes").findViewById(R.id.ll_item).performClick();
        // The intent is peeked rather than taken, so openStarted can still consume it; it is kept
        // so the preview's result can answer that request.
        Intent previewIntent = shadowOf(list).peekNextStartedActivity();
        ApplicationPreviewActivity preview = Screens.openStarted(list, ApplicationPreviewActivity.class).get();

        preview.findViewById(R.id.btn_download).performClick();

        // the store page of the application is asked for, and the preview closes with OK
        Intent market = shadowOf(preview).getNextStartedActivity();
        assertEquals("market://details?id=org.example.storynotes", market.getDataString());
        assertTrue(preview.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(preview).getResultCode());
        // The OK result is handed to the list as the answer to previewIntent, and the rows are
        // populated again so itemOf reads the redrawn views.
        Screens.deliverResult(preview, list, previewIntent);
        shadowOf(lvApps).populateItems();

        assertEquals(View.INVISIBLE, itemOf(lvApps, "Story Notes").findViewById(R.id.iv_new).getVisibility());
        // The other row keeps its mark, so the download clears only the application it was made
        // from.
        assertEquals(View.VISIBLE, itemOf(lvApps, "Logic Puzzles").findViewById(R.id.iv_new).getVisibility());
    }

    /**
     * Searches only the rows the ListView currently has as children and compares tv_title text
     * exactly. A title not among them fails with an AssertionError that names it.
     */
    private static View itemOf(ListView listView, String title) {
        for (int i = 0; i < listView.getChildCount(); i++) {
            View child = listView.getChildAt(i);
            if (title.equals(((TextView) child.findViewById(R.id.tv_title)).getText().toString()))
                return child;
        }
        throw new AssertionError("no item " + title);
    }
}
