/*
 * Robolectric tests for OfflineAdActivity, the screen that shows a house ad. setUp syncs from the
 * server, takes the first row of the ads table and builds the activity from that ad's start
 * intent, so each test works on one resumed screen. One test checks that the cover is shown at the
 * stored file's aspect ratio, and that following the link lets back finish the screen. The other
 * checks that back is ignored until the close icon appears at the end of the countdown.
 */
package com.torbetia.alexandrov.library.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ImageView;

import com.torbetia.alexandrov.library.R;
import com.torbetia.alexandrov.library.db.AdDbHelper;
import com.torbetia.alexandrov.library.manager.FileManager;
import com.torbetia.alexandrov.library.model.data.Ad;
import com.torbetia.alexandrov.testing.AppTestSupport;
import com.torbetia.alexandrov.testing.Screens;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The house ad (OfflineAdChannel's screen) with the ad the data sync stored from the stand-in
 * server's file db ("ads": one ad, its cover downloaded by the sync).
 */
@RunWith(RobolectricTestRunner.class)
public class OfflineAdActivityTest {

    /**
     * First ad in the table after the sync; its fileCover names the image file the screen is
     * compared with.
     */
    private Ad m_ad;
    private OfflineAdActivity m_screen;

    @Before
    public void setUp() {
        Screens.startApp();
        // Without a finished sync the ads table would be empty, and get(0) below would throw.
        assertTrue("the sync did not end", AppTestSupport.syncFromServer());
        m_ad = new AdDbHelper().getAll().get(0);
        // the intent OfflineAdChannel.showAd starts
        Intent intent = OfflineAdActivity.getStartIntent(RuntimeEnvironment.getApplication(), m_ad);
        // setup brings the activity to the resumed state before either test touches it.
        m_screen = Robolectric.buildActivity(OfflineAdActivity.class, intent).setup().get();
    }

    @Test
    public void houseAdShowsItsCoverAndFollowsItsLink() {
        ImageView ivAd = m_screen.findViewById(R.id.iv_ad);
        // The cover appears after setup, so the check waits until the ImageView holds a
        // BitmapDrawable.
        assertTrue("the cover was not shown", Screens.passTimeUntil(
                () -> ivAd.getDrawable() instanceof BitmapDrawable, 10000));

        // the cover file the sync stored, fitted into the screen
        BitmapFactory.Options cover = new BitmapFactory.Options();
        // inJustDecodeBounds makes decodeFile fill only outWidth and outHeight without decoding
        // pixels, which is all the ratio needs.
        cover.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(FileManager.getInstance().getFile(m_ad.fileCover, FileManager.Location.Internal).getPath(), cover);
        Bitmap shown = ((BitmapDrawable) ivAd.getDrawable()).getBitmap();
        // Only the aspect ratio is compared, within 0.01, since the shown bitmap may be scaled: a
        // 600x400 cover shown at 900x600 gives 1.5 both ways.
        assertEquals((double) cover.outWidth / cover.outHeight, (double) shown.getWidth() / shown.getHeight(), 0.01);

        // Following the link is what lets back close the ad before the countdown ends, as the
        // assertions after it show.
        m_screen.findViewById(R.id.btn_follow).performClick();

        // Robolectric records started activities instead of launching them; the next one must be
        // the view intent for the ad's link.
        Intent link = shadowOf(m_screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, link.getAction());
        assertEquals("market://details?id=org.example.storynotes", link.getDataString());
        // once the link is open, back closes the ad at once
        m_screen.onBackPressed();
        assertTrue(m_screen.isFinishing());
    }

    @Test
    public void backClosesTheAdOnlyAfterItsCountdown() {
        // Back pressed right after the screen opens is swallowed: the activity keeps running and
        // the close icon stays invisible.
        m_screen.onBackPressed();
        assertFalse(m_screen.isFinishing());
        assertEquals(View.INVISIBLE, m_screen.findViewById(R.id.iv_close).getVisibility());

        // five seconds of the screen's timer
        assertTrue("the countdown did not end", AppTestSupport.idleMainLooperUntil(
                () -> m_screen.findViewById(R.id.iv_close).getVisibility() == View.VISIBLE, 10000));
        // Once the countdown ends, the progress view is hidden as the close icon appears; the
        // 10000 wait limit leaves room beyond the five-second timer.
        assertEquals(View.INVISIBLE, m_screen.findViewById(R.id.v_progress).getVisibility());

        // Clicking the now visible close icon finishes the screen.
        m_screen.findViewById(R.id.iv_close).performClick();
        assertTrue(m_screen.isFinishing());
    }
}
