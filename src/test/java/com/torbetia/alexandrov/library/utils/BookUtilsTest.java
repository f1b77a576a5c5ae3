/*
 * Robolectric tests of BookUtils against the application's settings and files. They cover how
 * checkNewBooks compares book db versions with a shown version and stores a per-kind flag, and how
 * isBookDownloaded and isBookFormatted depend on the text file and its text marks. They also check
 * that writeBook then readBook brings back the same text, spans and notes, and that loadBookCover
 * hands a bitmap to a Picasso Target. Each test starts in setUp, then writes settings or files and
 * reads them back through BookUtils. Files get random UUID names so that tests never reuse a name.
 */
package com.torbetia.alexandrov.library.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.StyleSpan;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.torbetia.alexandrov.fb2.referance.NoteReference;
import com.torbetia.alexandrov.fb2.referance.Reference;
import com.torbetia.alexandrov.library.LibraryApplication;
import com.torbetia.alexandrov.library.content.LibrarySettingsManager;
import com.torbetia.alexandrov.library.manager.FileManager;
import com.torbetia.alexandrov.library.manager.GraphicsManager;
import com.torbetia.alexandrov.library.model.Book;
import com.torbetia.alexandrov.library.model.BookViewParams;
import com.torbetia.alexandrov.library.model.Note;
import com.torbetia.alexandrov.library.model.TextMarkArray;
import com.torbetia.alexandrov.library.model.data.BookInfo;
import com.torbetia.alexandrov.library.model.data.BookInfoArray;
import com.torbetia.alexandrov.library.text.NoteSpan;
import com.torbetia.alexandrov.testing.AppTestSupport;
import com.torbetia.alexandrov.testing.Screens;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.w3c.dom.Element;

import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicReference;

import javax.xml.parsers.DocumentBuilderFactory;

/**
 * The "new" flags the side panel and the list screens read after a sync (checkNewBooks, from
 * BookInfoArrayDownloadTask), and the file state BookLoadTask opens a book by: download when not
 * downloaded, format when not formatted, else read the formatted file back; and a book's cover as
 * loadBookCover loads it.
 */
@RunWith(RobolectricTestRunner.class)
public class BookUtilsTest {

    /**
     * Settings manager that the tests write inputs to and read the stored new-book flags from.
     */
    private LibrarySettingsManager m_settings;

    @Before
    public void setUp() {
        // Runs before the settings manager is fetched, so the manager is taken from the
        // application only after this call.
        AppTestSupport.forgetEarlierTests();
        m_settings = LibraryApplication.getInstance().getSettingsManager();
    }

    /**
     * One fresh BookInfo per argument, in argument order, with only dbVersion set; no arguments
     * give an empty array.
     */
    private static BookInfoArray booksOfDbVersions(int... dbVersions) {
        BookInfoArray books = new BookInfoArray();
        for (int dbVersion : dbVersions) {
            BookInfo bookInfo = new BookInfo();
            bookInfo.dbVersion = dbVersion;
            books.add(bookInfo);
        }
        return books;
    }

    @Test
    public void newBooksFlagFollowsTheShownDbVersion() {
        // With the shown version at 3, the array (3, 4) holds book 4 above it, so the call returns
        // true and stores TRUE under new_books.
        m_settings.set("db_version_shown_books", 3);

        assertTrue(BookUtils.checkNewBooks(booksOfDbVersions(3, 4), false));
        assertEquals(Boolean.TRUE, m_settings.get("new_books"));

        // a book of the shown version is not new, and the next sync clears the flag again
        assertFalse(BookUtils.checkNewBooks(booksOfDbVersions(2, 3), false));
        assertEquals(Boolean.FALSE, m_settings.get("new_books"));
    }

    @Test
    public void fanficsUseTheirOwnKeys() {
        // With the fanfic argument true, the fanfic shown version 3 is the one compared, so book 4
        // counts as new; against the books value of 5 it would not. new_books stays FALSE, so a
        // fanfic check leaves the book flag alone.
        m_settings.set("db_version_shown_books", 5);
        m_settings.set("db_version_shown_fanfics", 3);
        m_settings.set("new_books", false);

        assertTrue(BookUtils.checkNewBooks(booksOfDbVersions(4), true));
        assertEquals(Boolean.TRUE, m_settings.get("new_fanfics"));
        assertEquals(Boolean.FALSE, m_settings.get("new_books"));
    }

    @Test
    public void downloadedNeedsTheFileAndFormattedTheTextMarksToo() throws IOException {
        BookInfo bookInfo = new BookInfo();
        // The book wraps this same bookInfo, and the test relies on it seeing the later field
        // changes without being rebuilt.
        Book book = new Book(bookInfo, new BookViewParams());

        // what PlainTextFormatter leaves after deleting a broken file
        bookInfo.fileText = "";
        assertFalse(BookUtils.isBookDownloaded(bookInfo));

        // named, but the file is gone: marks left over do not make it formatted
        bookInfo.fileText = UUID.randomUUID().toString() + ".txt";
        bookInfo.textMarks = new TextMarkArray();
        assertFalse(BookUtils.isBookDownloaded(bookInfo));
        assertFalse(BookUtils.isBookFormatted(book));

        // Creates the named file through FileManager so the name resolves to an existing file; any
        // content will do.
        try (FileOutputStream out = new FileOutputStream(FileManager.getInstance().getFile(bookInfo.fileText))) {
            out.write("Text".getBytes("windows-1251"));
        }
        // With the file present but marks null, the book counts as downloaded but not formatted,
        // so formatted needs both.
        bookInfo.textMarks = null;
        assertTrue(BookUtils.isBookDownloaded(bookInfo));
        assertFalse(BookUtils.isBookFormatted(book));

        // a plain text without chapters gets empty marks: formatted all the same, never formatted twice
        bookInfo.textMarks = new TextMarkArray();
        assertTrue(BookUtils.isBookFormatted(book));
    }

    @Test
    public void aWrittenBookReadsBack() throws Exception {
        // Offsets into this string: "Bold" spans 0 to 4 and "[1]" spans 15 to 18, end exclusive,
        // as the spans below use.
        String plain = "Bold and a note[1].";
        // A standalone DOM element shaped like an FB2 note link, which Reference.create turns into
        // the NoteReference cast below.
        Element link = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument().createElement("a");
        link.setAttribute("l:href", "#n1");
        link.setAttribute("type", "note");
        link.setTextContent("[1]");

        SpannableStringBuilder text = new SpannableStringBuilder(plain);
        text.setSpan(new StyleSpan(Typeface.BOLD), 0, 4, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        text.setSpan(new NoteSpan((NoteReference) Reference.create(link, plain)), 15, 18, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        ArrayList<Note> notes = new ArrayList<>();
        // The note id n1 matches the link target, so readBook can pair the span with this note.
        notes.add(new Note("n1", new SpannableStringBuilder("1"), new SpannableStringBuilder("The note.")));

        BookInfo bookInfo = new BookInfo();
        bookInfo.fileText = UUID.randomUUID().toString() + ".txt";
        Book written = new Book(bookInfo, new BookViewParams());
        written.setText(text);
        written.setNotes(notes);
        assertTrue(BookUtils.writeBook(written));

        // A second Book over the same bookInfo, so readBook finds the file written above by
        // bookInfo.fileText.
        Book read = new Book(bookInfo, new BookViewParams());
        BookUtils.readBook(read);

        Spanned readText = read.getText();
        assertEquals(plain, readText.toString());
        StyleSpan[] bold = readText.getSpans(0, readText.length(), StyleSpan.class);
        // Exactly one StyleSpan after reading, so the round trip neither dropped nor duplicated
        // the bold span.
        assertEquals(1, bold.length);
        assertEquals(Typeface.BOLD, bold[0].getStyle());
        assertEquals(0, readText.getSpanStart(bold[0]));
        assertEquals(4, readText.getSpanEnd(bold[0]));
        NoteSpan[] noteSpans = readText.getSpans(0, readText.length(), NoteSpan.class);
        assertEquals(1, noteSpans.length);
        // The link was written with href #n1, and the span read back reports the bare note id n1.
        assertEquals("n1", noteSpans[0].getNoteReference().getHref());
        assertEquals(15, readText.getSpanStart(noteSpans[0]));
        assertEquals(18, readText.getSpanEnd(noteSpans[0]));

        assertEquals(1, read.getNotes().size());
        Note note = read.getNote("n1");
        assertEquals("1", note.title.toString());
        assertEquals("The note.", note.text.toString());
    }

    @Test
    public void coverLoadedWithoutTheDiskCacheReachesItsTarget() throws IOException {
        // The application is started before the cover is requested.
        Screens.startApp();
        BookInfo bookInfo = new BookInfo();
        bookInfo.fileCover = UUID.randomUUID().toString() + ".png";
        try (FileOutputStream out = new FileOutputStream(FileManager.getInstance().getFile(bookInfo.fileCover))) {
            // A small 4 by 6 PNG written where FileManager resolves bookInfo.fileCover.
            Bitmap.createBitmap(4, 6, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        ImageView imageView = new ImageView(RuntimeEnvironment.getApplication());
        // Gives the view a fixed 40 by 60 size.
        imageView.setLayoutParams(new ViewGroup.LayoutParams(40, 60));

        // An AtomicReference lets the anonymous Target store the bitmap and the wait condition
        // below read it.
        AtomicReference<Bitmap> loaded = new AtomicReference<>();
        BookUtils.loadBookCover(RuntimeEnvironment.getApplication(), bookInfo, imageView, false, GraphicsManager.BLUR_RADIUS_NO, new Target() {
            @Override
            public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
                loaded.set(bitmap);
            }

            // Failure records nothing, so a failed load leaves loaded null and the wait below runs
            // out.
            @Override
            public void onBitmapFailed(Exception e, Drawable errorDrawable) {
            }

            @Override
            public void onPrepareLoad(Drawable placeHolderDrawable) {
            }
        });
        // The cover arrives asynchronously, so time is passed until the target holds a bitmap or
        // the 10000 limit is reached.
        assertTrue("the cover was not loaded", Screens.passTimeUntil(() -> loaded.get() != null, 10000));
    }
}
