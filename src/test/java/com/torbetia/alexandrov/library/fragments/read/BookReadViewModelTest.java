package com.torbetia.alexandrov.library.fragments.read;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import androidx.lifecycle.ViewModelProvider;
import androidx.lifecycle.ViewModelStore;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * The rules of the in-read ad countdown, on the ViewModel as BookReadFragment gets it (from the
 * activity's ViewModelStore) and reads it (startedTimer, countdownTimerValue observed on the main
 * thread). The main looper's clock stands in for the seconds.
 */
@RunWith(RobolectricTestRunner.class)
public class BookReadViewModelTest {

    private ViewModelStore m_store;
    private BookReadViewModel m_viewModel;
    private final List<Integer> m_values = new ArrayList<>();

    @Before
    public void setUp() {
        m_store = new ViewModelStore();
        m_viewModel = new ViewModelProvider(m_store, new ViewModelProvider.NewInstanceFactory())
                .get(BookReadViewModel.class);
        m_viewModel.getCountdownTimerValue().observeForever(m_values::add);
    }

    @Test
    public void countdownPublishesTheLastFiveSecondsOncePerSecondAndEndsAtZero() {
        m_viewModel.startTimer(8);
        assertTrue(m_viewModel.getStartedTimer());

        // 7 and 6 are not published
        advanceSeconds(2);
        assertEquals(Collections.emptyList(), m_values);
        advanceSeconds(1);
        assertEquals(Arrays.asList(5), m_values);
        advanceSeconds(4);
        assertEquals(Arrays.asList(5, 4, 3, 2, 1), m_values);
        assertTrue(m_viewModel.getStartedTimer());
        advanceSeconds(1);
        assertEquals(Arrays.asList(5, 4, 3, 2, 1, 0), m_values);
        assertFalse(m_viewModel.getStartedTimer());

        advanceSeconds(10);
        assertEquals(6, m_values.size());
    }

    @Test
    public void noTimeLeftEndsTheTimerWithoutPublishing() {
        m_viewModel.startTimer(0);

        advanceSeconds(10);
        assertFalse(m_viewModel.getStartedTimer());
        assertEquals(Collections.emptyList(), m_values);
    }

    @Test
    public void clearingTheViewModelStopsTheCountdown() {
        m_viewModel.startTimer(6);
        advanceSeconds(2);
        assertEquals(Arrays.asList(5, 4), m_values);

        // the activity is finished: its store clears the ViewModel
        m_store.clear();
        advanceSeconds(10);
        assertEquals(Arrays.asList(5, 4), m_values);
    }

    private static void advanceSeconds(int seconds) {
        for (int i = 0; i < seconds; i++)
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }
}
