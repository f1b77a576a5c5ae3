/*
 * Writes a small FB2 document to a file in the app's files directory, wraps it in a Book with
 * fresh view params, and runs Fb2TextFormatter.format on it. The first test checks everything the
 * formatter puts into the Book: the plain text, the contents marks, the bold and italic spans, the
 * note span and the notes. The second test checks that a broken document makes format return false
 * and leaves the Book empty.
 */
package com.torbetia.alexandrov.library.text.formatter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Typeface;
import android.text.Spanned;
import android.text.style.StyleSpan;

import com.torbetia.alexandrov.library.manager.FileManager;
import com.torbetia.alexandrov.library.model.Book;
import com.torbetia.alexandrov.library.model.BookViewParams;
import com.torbetia.alexandrov.library.model.ContentMark;
import com.torbetia.alexandrov.library.model.Note;
import com.torbetia.alexandrov.library.model.data.BookInfo;
import com.torbetia.alexandrov.library.text.NoteSpan;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.FileOutputStream;
import java.io.IOException;
import java.util.UUID;

/**
 * Formats FB2 files the way BookLoadTask does: the text file named by BookInfo.fileText in the
 * app's files directory, a Book over that info and fresh view params, then format().
 */
@RunWith(RobolectricTestRunner.class)
public class Fb2TextFormatterTest {
    /**
     * The main body has two sections, each with a title, a subtitle and paragraphs, and a separate
     * notes body holds the one footnote. The XML declaration names windows-1251, which must match
     * the bytes bookOf writes.
     */
    private static final String BOOK =
            "<?xml version=\"1.0\" encoding=\"windows-1251\"?>\n"
            + "<FictionBook xmlns=\"http://www.gribuser.ru/xml/fictionbook/2.0\" xmlns:l=\"http://www.w3.org/1999/xlink\">\n"
            + " <description>\n"
            + "  <title-info>\n"
            + "   <author><first-name>Иван</first-name><last-name>Петров</last-name></author>\n"
            + "   <author><first-name>Анна</first-name><last-name>Сидорова</last-name></author>\n"
            + "   <book-title>Тестовая книга</book-title>\n"
            + "  </title-info>\n"
            + " </description>\n"
            + " <body>\n"
            + "  <section id=\"c1\">\n"
            + "   <title><p>Глава первая</p></title>\n"
            + "   <subtitle>Утро</subtitle>\n"
            + "   <p>Он был <strong>смел</strong> и <emphasis>умён</emphasis>.</p>\n"
            + "   <empty-line/>\n"
            + "   <p>Сноска<a l:href=\"#n1\" type=\"note\">[1]</a> здесь.</p>\n"
            + "  </section>\n"
            + "  <section id=\"c2\">\n"
            + "   <title><p>Глава вторая</p></title>\n"
            + "   <subtitle>Вечер</subtitle>\n"
            + "   <p>Конец.</p>\n"
            + "  </section>\n"
            + " </body>\n"
            + " <body name=\"notes\">\n"
            + "  <section id=\"n1\"><title><p>1</p></title><p>Текст сноски.</p></section>\n"
            + " </body>\n"
            + "</FictionBook>\n";

    /**
     * Each call writes a new file under a random UUID name, so files from earlier calls or tests
     * in the shared files directory are never picked up. The bytes are encoded as windows-1251 to
     * match the declaration; with any other encoding the Cyrillic text would be decoded wrongly.
     */
    private static Book bookOf(String fb2) throws IOException {
        BookInfo bookInfo = new BookInfo();
        bookInfo.fileText = UUID.randomUUID().toString() + ".txt";

        try (FileOutputStream out = new FileOutputStream(FileManager.getInstance().getFile(bookInfo.fileText))) {
            out.write(fb2.getBytes("windows-1251"));
        }

        return new Book(bookInfo, new BookViewParams());
    }

    /**
     * Takes the first occurrence of run as the expected position, so run must be unique in the
     * text or appear first where the span is. A run that is missing gives -1 and fails the start
     * check.
     */
    private static void assertSpan(Spanned text, Object span, String run) {
        int start = text.toString().indexOf(run);
        assertEquals(run, start, text.getSpanStart(span));
        assertEquals(run, start + run.length(), text.getSpanEnd(span));
    }

    @Test
    public void formatsTitleAuthorsSectionsStylesAndNotes() throws IOException {
        Book book = bookOf(BOOK);

        assertTrue(new Fb2TextFormatter().format(book));

        // title, author line, then both sections in order; subtitles are plain paragraphs
        Spanned text = book.getText();
        // Title and author lines come first, with authors given as last name then first name and
        // joined by ", ". Each section heading has a blank line before it, and each paragraph
        // starts with a newline and four spaces. The empty-line element turns into a bare newline.
        assertEquals("Тестовая книга\n"
                + "Петров Иван, Сидорова Анна\n"
                + "\nГлава первая\n"
                + "\n    Утро"
                + "\n    Он был смел и умён."
                + "\n"
                + "\n    Сноска[1] здесь."
                + "\nГлава вторая\n"
                + "\n    Вечер"
                + "\n    Конец.", text.toString());

        // one contents mark per section; the first one points at the start of the text
        assertEquals(2, book.getTextMarks().size());
        assertEquals("Глава первая", ((ContentMark) book.getTextMarks().get(0)).getText());
        // The first mark is expected at offset 0, not at its heading, while the second mark is
        // expected exactly where its heading appears.
        assertEquals(0, book.getTextMarks().get(0).getOffset());
        assertEquals("Глава вторая", ((ContentMark) book.getTextMarks().get(1)).getText());
        assertEquals(text.toString().indexOf("Глава вторая"), book.getTextMarks().get(1).getOffset());

        // bold and italic runs of the paragraph (chapter headings carry bold spans too)
        StyleSpan bold = null;
        StyleSpan italic = null;
        int paragraph = text.toString().indexOf("Он был");
        // getSpans also returns spans that only overlap the range, such as a bold heading span
        // that starts earlier. The check that follows skips any span that starts before the
        // paragraph, and the last bold and italic spans found are kept.
        for (StyleSpan span : text.getSpans(paragraph, paragraph + "Он был смел и умён.".length(), StyleSpan.class)) {
            if (text.getSpanStart(span) < paragraph) {
                continue;
            }
            if (span.getStyle() == Typeface.BOLD) {
                bold = span;
            }
            else if (span.getStyle() == Typeface.ITALIC) {
                italic = span;
            }
        }
        assertSpan(text, bold, "смел");
        assertSpan(text, italic, "умён");

        // the note link and the note it points to
        NoteSpan[] noteSpans = text.getSpans(0, text.length(), NoteSpan.class);
        assertEquals(1, noteSpans.length);
        assertSpan(text, noteSpans[0], "[1]");
        // The source link is "#n1", but the reference is expected without the leading '#', so it
        // matches the id of the note section.
        assertEquals("n1", noteSpans[0].getNoteReference().getHref());

        assertEquals(1, book.getNotes().size());
        Note note = book.getNote("n1");
        assertEquals("1", note.title.toString());
        assertEquals("Текст сноски.", note.text.toString());
    }

    @Test
    public void malformedFileIsNotFormatted() throws IOException {
        // The paragraph is never closed before </section>, and FictionBook is never closed, so
        // parsing fails.
        Book book = bookOf("<?xml version=\"1.0\" encoding=\"windows-1251\"?>\n"
                + "<FictionBook><body><section><p>Оборванный текст</section></body>");

        // the parse error is caught inside format(): no text, notes or marks reach the book
        assertFalse(new Fb2TextFormatter().format(book));
        assertEquals(0, book.getText().length());
        assertTrue(book.getNotes().isEmpty());
        // The marks are expected to stay null rather than become an empty list, because format
        // failed before any marks were set.
        assertEquals(null, book.getTextMarks());
    }
}
