/*
 * Robolectric tests for the promo code screen reached from Settings, where failed tries are
 * counted per day. Each opening goes the way a user would: MainActivity command 6 to
 * SettingsActivity, its promo button, then a wait until the enter fragment shows its retries
 * label. One test spends all three tries on refused codes and checks that the entry row disappears
 * and stays gone when the screen is reopened. The other seeds the three stored try timestamps, two
 * older than 24 hours, and expects two tries back. The tries live in the settings manager, so they
 * carry over between openings within a test.
 */
package com.torbetia.alexandrov.library.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.torbetia.alexandrov.library.LibraryApplication;
import com.torbetia.alexandrov.library.R;
import com.torbetia.alexandrov.library.content.LibrarySettingsManager;
import com.torbetia.alexandrov.testing.AppTestSupport;
import com.torbetia.alexandrov.testing.Screens;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.concurrent.TimeUnit;

/**
 * The Promotion job: entering a promo code from Settings against the codes in the Realtime
 * Database of the stand-in server (stubs/server/rtdb.json: "promo" is empty, so every code is
 * refused), with 3 failed tries per 24 hours.
 */
@RunWith(RobolectricTestRunner.class)
public class PromotionActivityTest {

    @Before
    public void setUp() {
        // Starts the app before each test, so the settings manager and the screens used below
        // exist.
        Screens.startApp();
    }

    @Test
    public void codeIsRefusedAndTheFourthTryWithinADayIsBlocked() {
        PromotionActivity promotion = openFromSettings();
        // A fresh start has three tries left, formatted through label_promo_remains_retry_count.
        assertEquals(promotion.getString(R.string.label_promo_remains_retry_count, 3), retries(promotion));

        // Each refused code lowers the remaining count, to 2 after the first and 1 after the
        // second, and the toast must be the declined message each time.
        for (int tries = 2; tries >= 1; tries--) {
            enter(promotion, "SPRING-2024");
            assertEquals(promotion.getString(R.string.promo_declined), ShadowToast.getTextOfLatestToast());
            assertEquals(promotion.getString(R.string.label_promo_remains_retry_count, tries), retries(promotion));
        }
        // A different code is used for the third try; its refusal switches the label to the
        // no-tries text and makes the entry row GONE.
        enter(promotion, "SPRING-2025");
        assertEquals(promotion.getString(R.string.label_promo_no_remains_retry_count), retries(promotion));
        assertEquals(View.GONE, promotion.findViewById(R.id.ll_promo_enter).getVisibility());

        // opened again the same day: still no field to try a fourth code
        promotion.finish();
        // The new activity reads the tries back from settings, so the block survives reopening the
        // screen.
        PromotionActivity again = openFromSettings();
        assertEquals(View.GONE, again.findViewById(R.id.ll_promo_enter).getVisibility());
        assertEquals(again.getString(R.string.label_promo_no_remains_retry_count), retries(again));
    }

    @Test
    public void failedTriesOlderThanADayAreGivenBack() {
        // the times are stored as EnterPromoFragment stores them
        SimpleDateFormat format = new SimpleDateFormat("d-MMM-yyyy HH:mm:ss aaa");
        // Timestamps are relative to now: 25 and 30 hours ago fall outside the 24-hour window and
        // 1 hour ago falls inside, so one try is spent and 3 - 1 = 2 remain.
        long now = System.currentTimeMillis();
        LibrarySettingsManager settings = LibraryApplication.getInstance().getSettingsManager();
        // The recent try sits in the middle slot, between the two stale ones.
        settings.set("promo_try_0", format.format(new Date(now - TimeUnit.HOURS.toMillis(25))));
        settings.set("promo_try_1", format.format(new Date(now - TimeUnit.HOURS.toMillis(1))));
        settings.set("promo_try_2", format.format(new Date(now - TimeUnit.HOURS.toMillis(30))));

        PromotionActivity promotion = openFromSettings();

        assertEquals(promotion.getString(R.string.label_promo_remains_retry_count, 2), retries(promotion));
        // With tries remaining, the entry row is visible again.
        assertEquals(View.VISIBLE, promotion.findViewById(R.id.ll_promo_enter).getVisibility());
    }

    /** Settings' promo button, then the enter fragment once the database has been asked. */
    private static PromotionActivity openFromSettings() {
        // Command 6 makes MainActivity open Settings.
        SettingsActivity settings = Screens.openFromMain(6, SettingsActivity.class).get();
        settings.findViewById(R.id.bc_promo_transfer).performClick();
        // The click only starts PromotionActivity; openStarted takes the activity started from the
        // settings screen.
        PromotionActivity promotion = Screens.openStarted(settings, PromotionActivity.class).get();
        // The retries label belongs to the enter fragment, so its presence marks the screen as
        // ready for input.
        assertTrue("the enter fragment was not shown", AppTestSupport.idleMainLooperUntil(
                () -> promotion.findViewById(R.id.tv_promo_retries) != null, 10000));
        return promotion;
    }

    private static void enter(PromotionActivity promotion, String code) {
        // Clearing the toasts first makes the wait below see only the toast produced by this
        // click.
        ShadowToast.reset();
        ((EditText) promotion.findViewById(R.id.et_promo_enter)).setText(code);
        promotion.findViewById(R.id.btn_promo_enter).performClick();
        // The wait ends as soon as any toast appears; callers then compare its text.
        assertTrue("the code was not checked", AppTestSupport.idleMainLooperUntil(
                () -> ShadowToast.getLatestToast() != null, 10000));
    }

    private static String retries(PromotionActivity promotion) {
        // Current text of the retries label in the given screen.
        return ((TextView) promotion.findViewById(R.id.tv_promo_retries)).getText().toString();
    }
}
