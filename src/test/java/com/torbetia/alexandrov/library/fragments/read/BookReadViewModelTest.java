package com.torbetia.alexandrov.library.fragments.read;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.lifecycle.ViewModelProvider;
import androidx.lifecycle.ViewModelStore;

import com.torbetia.alexandrov.library.LibraryApplication;
import com.torbetia.alexandrov.library.R;
import com.torbetia.alexandrov.library.activities.BookReadActivity;
import com.torbetia.alexandrov.library.content.LibrarySettingsManager;
import com.torbetia.alexandrov.library.db.BookInfoDbHelper;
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

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * The in-read ad countdown: BookReadFragment starts it when the reader (with ads) comes to the
 * front, shows the last seconds above the page and asks for the in-read ad at zero; then the rules
 * of the countdown on the ViewModel as BookReadFragment gets it (from the activity's
 * ViewModelStore) and reads it (startedTimer, countdownTimerValue observed on the main thread).
 * The main looper's clock stands in for the seconds. The first test reads a book of the stand-in
 * server (stubs/server/Server.java, which must be running).
 */
@RunWith(RobolectricTestRunner.class)
public class BookReadViewModelTest {

    /**
     * The test owns this store, so a test can clear it the way a finished activity's store would.
     */
    private ViewModelStore m_store;
    private BookReadViewModel m_viewModel;
    /**
     * Every value the countdown publishes, in order. It is filled by the observer registered in
     * setUp.
     */
    private final List<Integer> m_values = new ArrayList<>();

    @Before
    public void setUp() {
        m_store = new ViewModelStore();
        m_viewModel = new ViewModelProvider(m_store, new ViewModelProvider.NewInstanceFactory())
                .get(BookReadViewModel.class);
        // observeForever needs no lifecycle owner, so every published value arrives as soon as the
        // main looper runs it.
        m_viewModel.getCountdownTimerValue().observeForever(m_values::add);
    }

    @Test
    public void readerCountsDownTheLastSecondsAndLocksForTheInReadAd() {
        Screens.startApp();
        assertTrue("sync with the stand-in server", AppTestSupport.syncFromServer());
        LibrarySettingsManager settings = LibraryApplication.getInstance().getSettingsManager();
        settings.set("tutorial_read_shown", true);
        // The countdown length comes from the synced app info, not from the test. The steps below
        // assume it is at least six seconds.
        int timer = settings.getObject("app_info", AppInfo.class).adSetting.inReadModeTimer;
        BookInfo book = null;
        // The book is chosen by the end of its URL. If no book matches, book stays null.
        for (BookInfo bookInfo : new BookInfoDbHelper().getAllBooks()) {
            if (bookInfo.urlText.endsWith("clockmakers_alibi.fb2"))
                book = bookInfo;
        }

        // the book preview's Read button opens the reader with ads
        Intent intent = BookReadActivity.getStartIntent(RuntimeEnvironment.getApplication(), book, true);
        // setup() creates, starts and resumes the reader, so it comes to the front and the
        // fragment starts the countdown.
        ActivityController<BookReadActivity> controller = Robolectric.buildActivity(BookReadActivity.class, intent).setup();
        BookReadActivity reader = controller.get();
        // Waits up to 30000 ms of looper time for the fragment to load and lay out the book.
        assertTrue("the book is laid out", AppTestSupport.idleMainLooperUntil(() -> {
            ReadFragment fragment = reader.getReadFragment();
            return fragment != null && fragment.isBookLoaded();
        }, 30000));
        TextView warning = reader.findViewById(R.id.tv_adPreview);
        assertNotEquals(View.VISIBLE, warning.getVisibility());
        // Before the ad, the user's orientation applies.
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_USER, reader.getRequestedOrientation());

        // the countdown runs from the app info's inReadModeTimer; only its last five seconds show
        advanceSeconds(timer - 6);
        // After timer - 6 seconds, six remain, which is still above what is shown. For example,
        // with a timer of 30: nothing is shown at 24 seconds in, and the warning reads 5 at 25.
        assertNotEquals(View.VISIBLE, warning.getVisibility());
        advanceSeconds(1);
        assertEquals(View.VISIBLE, warning.getVisibility());
        assertEquals(reader.getString(R.string.ad_in_read_warn, "5"), warning.getText().toString());
        advanceSeconds(1);
        assertEquals(reader.getString(R.string.ad_in_read_warn, "4"), warning.getText().toString());
        // Three more seconds take the warning from 4 to 1.
        advanceSeconds(3);
        assertEquals(reader.getString(R.string.ad_in_read_warn, "1"), warning.getText().toString());

        // at zero the warning goes and the in-read ad is asked for, with the screen held still;
        // the countdown is over
        advanceSeconds(1);
        assertEquals(View.GONE, warning.getVisibility());
        // Portrait is requested while the in-read ad is asked for.
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, reader.getRequestedOrientation());
        // This reads the reader's own ViewModel from the activity's store, not the test's
        // m_viewModel.
        assertFalse(new ViewModelProvider(reader).get(BookReadViewModel.class).getStartedTimer());
        // Ten more seconds neither restart the countdown nor bring the warning back.
        advanceSeconds(10);
        assertEquals(View.GONE, warning.getVisibility());
        controller.pause().stop().destroy();
    }

    @Test
    public void noTimeLeftEndsTheTimerWithoutPublishing() {
        // With no time left there is nothing to count down.
        m_viewModel.startTimer(0);

        advanceSeconds(10);
        assertFalse(m_viewModel.getStartedTimer());
        // Not even 0 is published.
        assertEquals(Collections.emptyList(), m_values);
    }

    @Test
    public void clearingTheViewModelStopsTheCountdown() {
        // A six-second countdown publishes the seconds left after each second: 5 after one, 4
        // after two.
        m_viewModel.startTimer(6);
        advanceSeconds(2);
        assertEquals(Arrays.asList(5, 4), m_values);

        // the activity is finished: its store clears the ViewModel
        m_store.clear();
        advanceSeconds(10);
        // Nothing more arrives in ten seconds, so the countdown stops at clear() and does not run
        // to zero.
        assertEquals(Arrays.asList(5, 4), m_values);
    }

    /**
     * Moves the main looper's clock on one whole second at a time, running what falls due in each.
     * With zero or fewer seconds, nothing runs.
     */
    private static void advanceSeconds(int seconds) {
        for (int i = 0; i < seconds; i++)
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }
}
