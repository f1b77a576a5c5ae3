package com.torbetia.alexandrov.library.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.torbetia.alexandrov.library.LibraryApplication;
import com.torbetia.alexandrov.library.R;
import com.torbetia.alexandrov.library.content.LibrarySettingsManager;
import com.torbetia.alexandrov.library.db.BookInfoDbHelper;
import com.torbetia.alexandrov.library.db.BookmarkDbHelper;
import com.torbetia.alexandrov.library.manager.FileManager;
import com.torbetia.alexandrov.library.fragments.read.BookReadFragment;
import com.torbetia.alexandrov.library.fragments.read.PageFragment;
import com.torbetia.alexandrov.library.fragments.read.ReadFragment;
import com.torbetia.alexandrov.library.fragments.read.SettingsReadFragment;
import com.torbetia.alexandrov.library.fragments.read.TutorialReadFragment;
import com.torbetia.alexandrov.library.model.Book;
import com.torbetia.alexandrov.library.model.Bookmark;
import com.torbetia.alexandrov.library.model.data.BookInfo;
import com.torbetia.alexandrov.library.utils.BookUtils;
import com.torbetia.alexandrov.library.utils.Utils;
import com.torbetia.alexandrov.library.widget.read.BookPager;
import com.torbetia.alexandrov.testing.AppTestSupport;
import com.torbetia.alexandrov.testing.Screens;
import com.torbetia.alexandrov.testing.ShownViews;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.Arrays;
import java.util.List;

/**
 * The reading job on an FB2 book of the stand-in server (stubs/server/Server.java, which must be
 * running): the book is opened as the preview's Read button and the Library's last-opened-book
 * button open it, laid out into pages on a 360x640 dp screen and read by taps. Native graphics
 * give the pager real text measures.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class BookReadActivityTest {
    private static final String BOOK_FILE = "clockmakers_alibi.fb2";
    private static final String BOOK_TITLE = "The Clockmaker\u2019s Alibi";
    private static final long LOAD_TIMEOUT_MS = 30_000;

    private BookInfo m_bookInfo;
    private ActivityController<BookReadActivity> m_controller;
    private BookReadActivity m_activity;

    @Before
    public void syncBooks() {
        Screens.startApp();
        assertTrue("sync with the stand-in server", AppTestSupport.syncFromServer());
        for (BookInfo bookInfo : new BookInfoDbHelper().getAll()) {
            if (bookInfo.urlText != null && bookInfo.urlText.endsWith(BOOK_FILE)) {
                m_bookInfo = bookInfo;
            }
        }
        assertNotNull(m_bookInfo);
        assertFalse(BookUtils.isBookDownloaded(m_bookInfo));
    }

    @Test
    public void readsPagesAddsBookmarkAndSwitchesToNight() {
        openFromPreview();

        // the first book ever read shows the tutorial once it is laid out; Back leaves it
        assertTrue(idleUntil(() -> m_activity.getReadFragment() instanceof TutorialReadFragment));
        m_activity.onBackPressed();
        waitReading();
        assertTrue(settings().get("tutorial_read_shown", false));

        // a book never read has no saved page and opens before page 1; page 1 is the start of
        // the book, page 2 goes on where page 1 ends
        assertEquals(0, pager().getCurrentItem());
        tap(pager(), 0.9f, 0.5f);
        assertEquals(1, pager().getCurrentItem());
        String page1 = pageText().toString();
        assertTrue(page1, page1.startsWith(BOOK_TITLE));
        tap(pager(), 0.9f, 0.5f);
        assertEquals(2, pager().getCurrentItem());
        String page2 = pageText().toString();
        assertFalse(page2.isEmpty());
        assertTrue(book().getText().toString().startsWith(page1 + page2));

        // the toolbars' bookmark button adds a bookmark at this page
        openToolbars();
        m_activity.findViewById(R.id.iv_bookmark).performClick();
        clickDialogButton(R.id.btn_positive);
        List<Bookmark> bookmarks = new BookmarkDbHelper().getAll(m_bookInfo);
        assertEquals(1, bookmarks.size());
        assertEquals(2, book().getPageNumber(bookmarks.get(0)) + 1);

        // night: the lighting setting, the page background and the page text take the night theme
        m_activity.findViewById(R.id.iv_lighting).performClick();
        idle(Duration.ofMillis(100));
        assertEquals(ReadFragment.LightingTheme.Night.ordinal(), (int) (Integer) settings().get(LibrarySettingsManager.SETTINGS_NAME_LIGHTING_THEME));
        int night = (Integer) settings().get(LibrarySettingsManager.SETTINGS_NAME_THEME_NIGHT);
        assertEquals(themeColor(R.array.readPageBack, night), ((ColorDrawable) pager().getBackground()).getColor());
        assertEquals(themeColor(R.array.readPageFore, night), pageTextView().getCurrentTextColor());
    }

    @Test
    public void settingsFontSizeAndNameRepageTheBook() {
        settings().set("tutorial_read_shown", true);
        openFromPreview();
        waitReading();
        int pages = book().getPagesCount();
        float fontSize = (Float) settings().get(LibrarySettingsManager.SETTINGS_NAME_BOOK_FONT_SIZE);

        // the toolbars' settings button closes the toolbars and opens the settings
        openToolbars();
        m_activity.findViewById(R.id.iv_settings).performClick();
        assertTrue(idleUntil(() -> m_activity.getReadFragment() instanceof SettingsReadFragment));
        idle(Duration.ofSeconds(1));

        // A+ (four times) stores a larger font; back in the reader the book is laid out again in it
        View larger = m_activity.findViewById(R.id.c_font_size).findViewWithTag("1");
        for (int i = 0; i < 4; i++) {
            larger.performClick();
        }
        assertEquals(fontSize + 8, (Float) settings().get(LibrarySettingsManager.SETTINGS_NAME_BOOK_FONT_SIZE), 0.01);

        // the font control lists the font names; the chosen one is stored and shown
        TextView fontName = m_activity.findViewById(R.id.c_font_name).findViewById(R.id.tv_value);
        assertEquals(settings().get(LibrarySettingsManager.SETTINGS_NAME_BOOK_FONT_NAME), fontName.getText().toString());
        String serif = m_activity.getString(R.string.font_name_droid_serif);
        m_activity.findViewById(R.id.c_font_name).performClick();
        AlertDialog fonts = (AlertDialog) ShadowDialog.getLatestDialog();
        int serifAt = Arrays.asList(m_activity.getResources().getStringArray(R.array.font_names)).indexOf(serif);
        fonts.getListView().performItemClick(null, serifAt, serifAt);
        idle(Duration.ofMillis(100));
        assertFalse(fonts.isShowing());
        assertEquals(serif, settings().get(LibrarySettingsManager.SETTINGS_NAME_BOOK_FONT_NAME));
        assertEquals(serif, fontName.getText().toString());
        m_activity.onBackPressed();
        assertTrue(idleUntil(() -> m_activity.getReadFragment() instanceof BookReadFragment));
        waitReading();
        assertEquals(fontSize + 8, book().getBookViewParams().m_fontSize, 0.01);
        assertEquals(serif, book().getBookViewParams().m_fontName);
        assertTrue(book().getPagesCount() > pages);
    }

    @Test
    public void leavingFromTheLastPageMarksTheBookRead() {
        settings().set("tutorial_read_shown", true);
        openFromPreview();
        waitReading();

        for (int i = 0; i < 20 && pager().getCurrentItem() < book().getPagesCount(); i++) {
            tap(pager(), 0.9f, 0.5f);
        }
        assertEquals(book().getPagesCount(), pager().getCurrentItem());
        m_activity.onBackPressed();
        clickDialogButton(R.id.btn_positive);
        assertTrue(m_activity.isFinishing());
        m_controller.pause().stop().destroy();

        assertTrue(new BookInfoDbHelper().get(m_bookInfo).isRead());
        assertEquals(Activity.RESULT_OK, shadowOf(m_activity).getResultCode());
        assertEquals(2, shadowOf(m_activity).getResultIntent().getIntExtra("command", 0));

        // the Profile of the user nobody logged in as shows the statistics the reader recorded:
        // one book read, one page for each move, the time the reader was open
        ProfileActivity profile = Screens.openFromMain(8, ProfileActivity.class).get();
        List<String> statistics = ShownViews.texts(profile.findViewById(R.id.rv_list), R.id.tv_value);
        assertEquals(Arrays.asList("1", String.valueOf(book().getPagesCount())), statistics.subList(0, 2));
        assertTrue(statistics.get(2), statistics.get(2).matches("\\d+ pages per hour"));
    }

    @Test
    public void readerRecreatedAfterItsAdKeepsTheBookAndAsksNoOtherAd() {
        settings().set("tutorial_read_shown", true);
        openFromPreview();
        waitReading();
        // an ad was shown over the book; no other ad is asked for this book
        m_activity.onAdOpened("read");
        m_activity.onAdClosed("read", true);

        // Android recreates the reader, as after a rotation
        m_controller.recreate();
        m_activity = m_controller.get();
        assertFalse(m_activity.isShowAd());
        waitReading();
        assertEquals(m_bookInfo.getId(), book().getBookInfo().getId());
    }

    @Test
    public void lastOpenedBookNotDownloadedIsDownloadedAndShown() {
        // the Library's last-opened-book button opens the book named by the setting, even when
        // its text is not on the device
        settings().set("tutorial_read_shown", true);
        settings().set(LibrarySettingsManager.SETTINGS_NAME_LAST_OPENED_BOOK, m_bookInfo.getId());
        start(BookReadActivity.getStartIntent(LibraryApplication.getInstance(), Utils.getLastReadBook(), true));
        waitReading();

        assertTrue(BookUtils.isBookDownloaded(new BookInfoDbHelper().get(m_bookInfo)));
        assertTrue(book().getPagesCount() > 1);
        tap(pager(), 0.9f, 0.5f);
        assertEquals(1, pager().getCurrentItem());
        assertTrue(pageText().toString().startsWith(BOOK_TITLE));
    }

    @Test
    public void justifiedTextIsLaidOutAndDrawn() {
        settings().set("tutorial_read_shown", true);
        settings().set(LibrarySettingsManager.SETTINGS_NAME_BOOK_TEXT_ALIGNMENT,
                LibraryApplication.getInstance().getResources().getInteger(R.integer.alignment_justify));
        openFromPreview();
        waitReading();

        tap(pager(), 0.9f, 0.5f);
        tap(pager(), 0.9f, 0.5f);
        drawFrames();
        assertEquals(2, pager().getCurrentItem());
        assertFalse(pageText().toString().isEmpty());
    }

    @Test
    public void bookInAnUnknownFormatIsReportedAndLeft() throws IOException {
        settings().set("tutorial_read_shown", true);
        BookInfo book = AppTestSupport.downloadBook(BOOK_TITLE);
        try (FileOutputStream out = FileManager.getInstance().openFileOutputStream(book.fileText)) {
            out.write("<?xml version=\"1.0\"?>\n<FictionBook><body><p>".getBytes(StandardCharsets.US_ASCII));
        }
        start(BookReadActivity.getStartIntent(LibraryApplication.getInstance(), book, true));

        assertTrue(idleUntil(m_activity::isFinishing));
        assertEquals(m_activity.getString(R.string.error_book_load_format), ShadowToast.getTextOfLatestToast());
        assertFalse(m_activity.getReadFragment() instanceof TutorialReadFragment);
    }

    // The preview downloads the book with its button, which then reads "Read" and starts the reader.
    private void openFromPreview() {
        Intent previewIntent = LibraryApplication.getInstance().getBookPreviewActivityStartIntent(m_bookInfo, 0);
        ActivityController<Activity> preview = Robolectric.buildActivity(activityClass(previewIntent), previewIntent).setup();
        View download = preview.get().findViewById(R.id.btn_download);
        download.performClick();
        assertTrue(idleUntil(() -> BookUtils.isBookDownloaded(new BookInfoDbHelper().get(m_bookInfo))));
        idle(Duration.ofMillis(100));
        download.performClick();
        Intent readIntent = shadowOf(preview.get()).getNextStartedActivity();
        assertEquals(BookReadActivity.class.getName(), readIntent.getComponent().getClassName());
        start(readIntent);
    }

    @SuppressWarnings("unchecked")
    private static Class<Activity> activityClass(Intent intent) {
        try {
            return (Class<Activity>) Class.forName(intent.getComponent().getClassName());
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    private void start(Intent intent) {
        m_controller = Robolectric.buildActivity(BookReadActivity.class, intent).setup();
        m_activity = m_controller.get();
    }

    /** Waits until the book is laid out and the reader shows its pages. */
    private void waitReading() {
        assertTrue("the book is laid out", idleUntil(() -> {
            ReadFragment fragment = m_activity.getReadFragment();
            return fragment instanceof BookReadFragment && fragment.getView() != null && fragment.isBookLoaded()
                    && pageTextView() != null;
        }));
        idle(Duration.ofSeconds(1));
    }

    /** A middle tap opens the toolbars (after the system bars, or 500 ms, and a 300 ms slide). */
    private void openToolbars() {
        tap(pager(), 0.5f, 0.5f);
        idle(Duration.ofSeconds(1));
        assertTrue(m_activity.m_toolbarVisible);
    }

    /** A tap as the user makes it: down and up at one point of the view, through the activity. */
    private void tap(View view, float fx, float fy) {
        int[] location = new int[2];
        view.getLocationInWindow(location);
        float x = location[0] + view.getWidth() * fx;
        float y = location[1] + view.getHeight() * fy;
        long time = SystemClock.uptimeMillis();
        MotionEvent down = MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, x, y, 0);
        m_activity.dispatchTouchEvent(down);
        MotionEvent up = MotionEvent.obtain(time, time + 50, MotionEvent.ACTION_UP, x, y, 0);
        m_activity.dispatchTouchEvent(up);
        down.recycle();
        up.recycle();
        idle(Duration.ofSeconds(1));
        drawFrames();
    }

    /**
     * Draws the window as the screen does after each change: the pager moves to its page while
     * it is drawn (ViewPager.computeScroll), which Robolectric does not do by itself.
     */
    private void drawFrames() {
        View decor = m_activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        for (int i = 0; i < 2; i++) {
            decor.draw(new Canvas(bitmap));
            idle(Duration.ofMillis(20));
        }
    }

    private void clickDialogButton(int id) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertNotNull(dialog);
        assertTrue(dialog.isShowing());
        dialog.findViewById(id).performClick();
        idle(Duration.ofMillis(100));
    }

    private BookPager pager() {
        return m_activity.findViewById(R.id.pager);
    }

    /** The text view of the page the pager stands on. */
    private TextView pageTextView() {
        Fragment reader = m_activity.getReadFragment();
        if (!(reader instanceof BookReadFragment) || reader.getView() == null) {
            return null;
        }
        for (Fragment page : reader.getChildFragmentManager().getFragments()) {
            if (page instanceof PageFragment && page.getView() != null
                    && page.requireArguments().getInt("position") == pager().getCurrentItem()) {
                return page.getView().findViewById(R.id.tv_text);
            }
        }
        return null;
    }

    private CharSequence pageText() {
        return pageTextView().getText();
    }

    private Book book() {
        return m_activity.m_book;
    }

    private int themeColor(int arrayId, int theme) {
        return m_activity.getResources().getIntArray(arrayId)[theme];
    }

    private static LibrarySettingsManager settings() {
        return LibraryApplication.getInstance().getSettingsManager();
    }

    private static void idle(Duration duration) {
        shadowOf(Looper.getMainLooper()).idleFor(duration);
    }

    private static boolean idleUntil(java.util.function.BooleanSupplier condition) {
        return AppTestSupport.idleMainLooperUntil(condition, LOAD_TIMEOUT_MS);
    }
}
