package com.torbetia.alexandrov.app.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.torbetia.alexandrov.library.R;
import com.torbetia.alexandrov.library.content.SortType;
import com.torbetia.alexandrov.library.fragments.book.BookListFragment;
import com.torbetia.alexandrov.library.model.data.BookInfo;
import com.torbetia.alexandrov.library.widget.control.SortControl;
import com.torbetia.alexandrov.testing.AppTestSupport;
import com.torbetia.alexandrov.testing.ScreenTestSupport;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * The Library as the splash opens it: MainActivity with command 2, over the data the stand-in
 * server serves (stubs/server/Server.java, running on 127.0.0.1:8089).
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w480dp-h1200dp") // room for every book row of the stand-in's file db
public class LibraryActivityTest {

    private ActivityController<MainActivity> m_main;
    private ActivityController<LibraryActivity> m_library;

    @Before
    public void setUp() {
        ScreenTestSupport.installManifestProviders();
        assertTrue(AppTestSupport.syncFromServer());

        m_main = ScreenTestSupport.startMain(2);
        m_library = ScreenTestSupport.open(LibraryActivity.class, ScreenTestSupport.startedScreen(m_main.get()));
        // the Library's own DownloadBooks start, then its read of the table
        assertTrue(AppTestSupport.runStartedDataService());
    }

    @After
    public void tearDown() {
        m_library.pause().stop().destroy();
        m_main.pause().stop().destroy();
    }

    @Test
    public void listsSearchesSortsAndAsksForPreview() {
        LibraryActivity activity = m_library.get();
        List<String> byDate = Arrays.asList("A Ledger of Small Debts", "The Clockmaker’s Alibi",
                "The Lantern at Gull Point", "Rain on Harrow Street");
        assertTrue(ScreenTestSupport.idleUntil(() -> byDate.equals(titles(activity)), 10000));

        // sort by title from the sort popup
        activity.findViewById(R.id.iv_sort).performClick();
        ViewGroup popup = (ViewGroup) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        sortControl(popup, SortType.Title).performClick();
        List<String> byTitle = Arrays.asList("A Ledger of Small Debts", "Rain on Harrow Street",
                "The Clockmaker’s Alibi", "The Lantern at Gull Point");
        assertTrue(ScreenTestSupport.idleUntil(() -> byTitle.equals(titles(activity)), 10000));

        // search: the title bar gives way to the search bar, and the list narrows
        activity.findViewById(R.id.iv_search).performClick();
        assertEquals(View.GONE, activity.findViewById(R.id.ll_title_bar).getVisibility());
        ((EditText) activity.findViewById(R.id.et_search)).setText("gull point");
        assertTrue(ScreenTestSupport.idleUntil(
                () -> Collections.singletonList("The Lantern at Gull Point").equals(titles(activity)), 10000));

        // a tap asks for the book's preview
        bookItem(activity, "The Lantern at Gull Point").performClick();
        ShadowActivity.IntentForResult preview = shadowOf(activity).getNextStartedActivityForResult();
        assertNotNull(preview);
        assertEquals(AppBookPreviewActivity.class.getName(), preview.intent.getComponent().getClassName());
        assertEquals(1, preview.requestCode);
        BookInfo book = preview.intent.getParcelableExtra("book_info");
        assertEquals("The Lantern at Gull Point", book.title);
    }

    private static List<String> titles(LibraryActivity activity) {
        View list = bookList(activity);
        return list != null ? ScreenTestSupport.shownTexts(list, R.id.tv_title) : Collections.emptyList();
    }

    private static View bookList(LibraryActivity activity) {
        for (Fragment f : activity.getSupportFragmentManager().getFragments())
            if (f instanceof BookListFragment)
                return f.getView();
        return null;
    }

    private static View bookItem(LibraryActivity activity, String title) {
        View view = ScreenTestSupport.findText(bookList(activity), R.id.tv_title, title);
        while (view.getId() != R.id.fl_item)
            view = (View) view.getParent();
        return view;
    }

    private static SortControl sortControl(ViewGroup popup, SortType type) {
        for (int i = 0; i < popup.getChildCount(); i++) {
            View child = popup.getChildAt(i);
            if (child instanceof SortControl && ((SortControl) child).getSortType() == type)
                return (SortControl) child;
        }
        throw new AssertionError("no sort by " + type);
    }
}
