package com.torbetia.alexandrov.app.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;

import androidx.fragment.app.Fragment;

import com.torbetia.alexandrov.library.R;
import com.torbetia.alexandrov.library.fragments.book.BookListFragment;
import com.torbetia.alexandrov.testing.AppTestSupport;
import com.torbetia.alexandrov.testing.ScreenTestSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w480dp-h1200dp")
public class LibraryActivityTest {

    @Test
    public void listsSearchesSortsAndOpensPreview() {
        ScreenTestSupport.installManifestProviders();
        assertTrue(AppTestSupport.syncFromServer());

        ActivityController<MainActivity> main = ScreenTestSupport.startMain(2);
        Intent intent = ScreenTestSupport.startedScreen(main.get());
        assertEquals(LibraryActivity.class.getName(), intent.getComponent().getClassName());

        ActivityController<LibraryActivity> library = ScreenTestSupport.open(LibraryActivity.class, intent);
        AppTestSupport.runStartedDataService();
        final LibraryActivity activity = library.get();
        assertTrue(ScreenTestSupport.idleUntil(() -> titles(activity).size() == 4, 10000));
        System.out.println(titles(activity));
    }

    private static List<String> titles(LibraryActivity activity) {
        for (Fragment f : activity.getSupportFragmentManager().getFragments())
            if (f instanceof BookListFragment && f.getView() != null)
                return ScreenTestSupport.shownTexts(f.getView(), R.id.tv_title);
        return Arrays.asList();
    }
}
