/*
 * Turns an FB2 book into one styled SpannableStringBuilder plus a list of notes, then saves the
 * result with BookUtils.writeBook. format resets the shared member buffers and appends the book
 * title and authors. It then walks the body sections recursively and builds each notes section
 * into a separate Note. The title and each author are also stored as start-text filters. While any
 * filter remains, leading section titles and paragraphs that contain a filter's words are dropped,
 * so a title page repeated inside the body is not shown twice. The first text that matches no
 * filter ends filtering for the rest of the book.
 */
package com.torbetia.alexandrov.library.text.formatter;

import android.graphics.Typeface;
import android.text.Layout;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.AlignmentSpan;
import android.text.style.RelativeSizeSpan;
import android.text.style.StyleSpan;

import com.torbetia.alexandrov.fb2.Body;
import com.torbetia.alexandrov.fb2.Element;
import com.torbetia.alexandrov.fb2.EmptyLine;
import com.torbetia.alexandrov.fb2.FictionBook;
import com.torbetia.alexandrov.fb2.P;
import com.torbetia.alexandrov.fb2.Person;
import com.torbetia.alexandrov.fb2.Section;
import com.torbetia.alexandrov.fb2.Title;
import com.torbetia.alexandrov.fb2.font.EmphasisFontStyle;
import com.torbetia.alexandrov.fb2.font.StrongFontStyle;
import com.torbetia.alexandrov.fb2.referance.NoteReference;
import com.torbetia.alexandrov.fb2.referance.Reference;
import com.torbetia.alexandrov.library.model.Book;
import com.torbetia.alexandrov.library.model.ContentMark;
import com.torbetia.alexandrov.library.model.Note;
import com.torbetia.alexandrov.library.model.TextMarkArray;
import com.torbetia.alexandrov.library.text.NoteSpan;
import com.torbetia.alexandrov.library.utils.BookUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class Fb2TextFormatter extends TextFormatter {
    /**
     * Each entry holds the normalized words of one title or one author. A text matches an entry
     * only when it contains every word of that entry. The list is emptied as soon as any checked
     * text matches no entry.
     */
    ArrayList<String[]> m_startTextFilters;
    /**
     * Table-of-contents marks, one per emitted section title. They reach the book only after
     * writeBook succeeds.
     */
    TextMarkArray m_textMarks;
    SpannableStringBuilder m_text;
    ArrayList<Note> m_notes;

    public Fb2TextFormatter() {
        m_startTextFilters = new ArrayList<>();
        m_textMarks = new TextMarkArray();
        m_text = new SpannableStringBuilder();
        m_notes = new ArrayList<>();
    }

    @Override
    public boolean format(Book book) {
        // All four buffers are members and are reused between calls, so they are reset first;
        // otherwise the previous book's text, spans, marks and filters would leak into this one.
        m_startTextFilters.clear();
        m_textMarks.clear();
        m_text.clear();
        m_text.clearSpans();
        m_notes.clear();

        boolean bSuccess = false;

        try {
            File fileBook = BookUtils.getBookTextFile(book);
            FictionBook fb2 = new FictionBook(fileBook, "windows-1251");

            // title
            formatTitle(fb2);

            // author
            formatAuthor(fb2);

            // book
            Body body = fb2.getBody();
            if (body != null) {
                ArrayList<Section> sections = body.getSections();
                for (int studySection = 0; studySection < sections.size(); ++studySection) {
                    formatSection(sections.get(studySection));
                }
            }

            // notes
            Body notes = fb2.getNotes();
            if (notes != null) {
                ArrayList<Section> sections = notes.getSections();
                for (int noteSection = 0; noteSection < sections.size(); ++noteSection) {
                    formatNote(sections.get(noteSection));
                }
            }

            // update book
            book.setText(m_text);
            // Text and notes are set on the book before writeBook runs. The text marks are
            // attached only when the write reports success.
            book.setNotes(m_notes);

            if (BookUtils.writeBook(book)) {
                book.setTextMarks(m_textMarks);

                bSuccess = true;
            }
        }
        catch (Exception e) {
            // Any exception, including a parse failure, leaves the result false. Text and notes
            // may already have been set on the book by then.
            e.printStackTrace();
        }

        return bSuccess;
    }

    /**
     * Emits one section and then, depth-first, all of its subsections. Every section after the
     * first is separated by a newline.
     */
    private void formatSection(Section section) {
        if (m_text.length() > 0) {
            m_text.append("\n");
        }

        // title
        StringBuilder titleText = new StringBuilder();
        // Only the first title of a section is used; further titles are ignored.
        if (section.getTitles().size() > 0) {
            Title ttl = (Title) section.getTitles().get(0);
            List<Element> content = ttl.getParagraphs();

            for (Element el : content) {
                String text = el.getText();
                // Each title line is checked on its own, so matching lines are dropped while the
                // remaining lines are kept. A non-matching line also clears all filters.
                if (!filterStartText(text)) {
                    if (titleText.length() > 0) {
                        titleText.append("\n");
                    }

                    titleText.append(text);
                }
            }
        }

        // An empty title still produces a content mark once filtering has ended. While filtering
        // is active, an untitled section adds nothing here.
        if ((titleText.length() > 0) || !isStartTextFiltering()) {
            int startIdx = 0;
            // The first mark always gets offset 0, so the first contents entry points at the very
            // start of the book. The bold, size and centre spans of that first title then also
            // cover the book title and author lines already in m_text.
            if (m_textMarks.size() != 0) {
                startIdx = m_text.length();
            }

            m_textMarks.add(new ContentMark(titleText.toString(), startIdx));
            m_text.append(titleText);

            // Exclusive-exclusive spans do not grow when the newline below is appended, so the
            // styling stops at the end of the title.
            m_text.setSpan(new StyleSpan(Typeface.BOLD), startIdx, m_text.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            m_text.setSpan(new RelativeSizeSpan(CHAPTER_ENLARGE_COEFF), startIdx, m_text.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            m_text.setSpan(new AlignmentSpan.Standard(Layout.Alignment.ALIGN_CENTER), startIdx, m_text.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            m_text.append("\n");
        }

        // paragraphs
        List<Element> content = section.getElements();
        for (Element el : content) {
            // Blank lines are dropped while filtering is active, so skipped front matter does not
            // leave empty lines at the start.
            if (el instanceof EmptyLine) {
                if (!isStartTextFiltering()) {
                    m_text.append("\n");
                }
            }
            else if (el instanceof P) {
                P para = (P) el;
                String text = para.getText();

                if (!filterStartText(text)) {
                    m_text.append("\n");
                    m_text.append(PARAGRAPH_INDENT);

                    // The style and reference offsets from P are relative to the paragraph text,
                    // so they are shifted by startIdx. Example: m_text has length 100, the newline
                    // and the 4-char indent bring it to 105, and a strong range 3..7 becomes the
                    // span 108..112.
                    int startIdx = m_text.length();

                    // text
                    m_text.append(text);

                    // strong text
                    List<StrongFontStyle> strongs = para.getStrongs();
                    for (StrongFontStyle strong : strongs) {
                        m_text.setSpan(new StyleSpan(Typeface.BOLD), startIdx+strong.getStartIndex(), startIdx+strong.getEndIndex(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    }

                    // emphasis
                    List<EmphasisFontStyle> emphasiss = para.getEmphasis();
                    for (EmphasisFontStyle italic : emphasiss) {
                        m_text.setSpan(new StyleSpan(Typeface.ITALIC), startIdx+italic.getStartIndex(), startIdx+italic.getEndIndex(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    }

                    // notes
                    List<Reference> references = para.getReferences();
                    for (Reference ref : references) {
                        // Only note references get a NoteSpan; other kinds of reference are left
                        // unstyled.
                        if (ref instanceof NoteReference) {
                            m_text.setSpan(new NoteSpan((NoteReference) ref), startIdx+ref.getStartIndex(), startIdx+ref.getEndIndex(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                        }
                    }
                }
            }
        }

        // subsection
        List<Section> subsections= section.getSections();
        for (Section subsection : subsections) {
            formatSection(subsection);
        }
    }

    /**
     * Builds one Note from a notes section, keyed by the section id, in buffers separate from the
     * main text. No start-text filtering is applied. Empty lines and references are ignored.
     * Paragraphs are concatenated with no separator between them.
     */
    private void formatNote(Section section) {
        // title
        StringBuilder titleText = new StringBuilder();
        if (section.getTitles().size() > 0) {
            Title ttl = (Title) section.getTitles().get(0);
            List<Element> content = ttl.getParagraphs();

            for (Element el : content) {
                if (titleText.length() > 0) {
                    titleText.append("\n");
                }

                titleText.append(el.getText());
            }
        }

        SpannableStringBuilder noteTitle = new SpannableStringBuilder(titleText);
        noteTitle.setSpan(new StyleSpan(Typeface.BOLD), 0, noteTitle.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        // paragraphs
        SpannableStringBuilder noteText = new SpannableStringBuilder();

        List<Element> content = section.getElements();
        for (Element el : content) {
            if (el instanceof P) {
                P para = (P) el;

                // The offsets here are relative to noteText, not to m_text.
                int startIdx = noteText.length();

                // text
                noteText.append(para.getText());

                // bold
                List<StrongFontStyle> strongs = para.getStrongs();
                for (StrongFontStyle strong : strongs) {
                    noteText.setSpan(new StyleSpan(Typeface.BOLD), startIdx+strong.getStartIndex(), startIdx+strong.getEndIndex(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                }

                // italic
                List<EmphasisFontStyle> emphasiss = para.getEmphasis();
                for (EmphasisFontStyle italic : emphasiss) {
                    noteText.setSpan(new StyleSpan(Typeface.ITALIC), startIdx+italic.getStartIndex(), startIdx+italic.getEndIndex(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
            }
        }

        m_notes.add(new Note(section.getId(), noteTitle, noteText));
    }

    /**
     * Any exception in the description lookup chain skips the title silently and adds no filter
     * for it.
     */
    private void formatTitle(FictionBook fb2) {
        try {
            int startIdx = m_text.length();
            String title = fb2.getDescription().getTitleInfo().getBookTitle();

            m_text.append(title);
            m_text.setSpan(new AlignmentSpan.Standard(Layout.Alignment.ALIGN_CENTER), startIdx, m_text.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            m_text.append("\n");

            // The whole title becomes a single filter entry. After normalization it is one word,
            // for example "War, and Peace!" becomes "warandpeace".
            ArrayList<String> filterParts = new ArrayList<>();
            filterParts.add(title);

            addStartTextFilter(filterParts);
        }
        catch (Exception e) {}
    }

    /**
     * Builds a centred line "Last First, Last First" and registers a separate filter for each
     * author made of that author's last and first names. An exception stops the loop but keeps the
     * authors collected so far.
     */
    private void formatAuthor(FictionBook fb2) {
        StringBuilder authorsText = new StringBuilder();

        try {
            ArrayList<String> filterParts = new ArrayList<>();

            List<Person> authors = fb2.getDescription().getTitleInfo().getAuthors();
            for (Person author : authors) {
                if (authorsText.length() > 0) {
                    authorsText.append(", ");
                }

                filterParts.clear();
                String text;

                text = author.getLastName();
                authorsText.append(text);
                filterParts.add(text);

                if (!TextUtils.isEmpty(author.getFirstName())) {
                    if (!TextUtils.isEmpty(author.getLastName())) {
                        authorsText.append(" ");
                    }

                    text = author.getFirstName();
                    authorsText.append(text);
                    filterParts.add(text);
                }

                addStartTextFilter(filterParts);
            }
        }
        catch (Exception e) {}

        if (authorsText.length() > 0) {
            int startIdx = m_text.length();

            m_text.append(authorsText);
            m_text.setSpan(new AlignmentSpan.Standard(Layout.Alignment.ALIGN_CENTER), startIdx, m_text.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            m_text.append("\n");
        }
    }

    private boolean isStartTextFiltering() {
        return m_startTextFilters.size() != 0;
    }

    /**
     * Normalizes the caller's list in place and removes any entry that becomes empty. The --i step
     * re-checks the index that the removal shifted into. Example: ["A.B.", "--"] becomes ["ab"],
     * and a list that ends up empty adds no filter.
     */
    private void addStartTextFilter(ArrayList<String> filters) {
        for (int i = 0; i < filters.size(); ++i) {
            String filter = normalizeFilterText(filters.get(i));
            if (!TextUtils.isEmpty(filter)) {
                filters.set(i, filter);
            }
            else {
                filters.remove(i);
                --i;
            }
        }

        if (filters.size() > 0) {
            String[] filterArray = filters.toArray(new String[0]);
            m_startTextFilters.add(filterArray);
        }
    }

    /**
     * Returns true when the normalized text contains, as substrings, every word of at least one
     * filter. The check is a substring test, so the title "warandpeace" also matches "Chapter: War
     * and Peace". If no filter matches, all filters are cleared, and from then on this method
     * always returns false for the current book.
     */
    private boolean filterStartText(String text) {
        if (isStartTextFiltering()) {
            String cleanText = normalizeFilterText(text);
            for (String[] filter : m_startTextFilters) {
                int i = 0;
                for ( ; i < filter.length; ++i) {
                    if (!cleanText.contains(filter[i])) {
                        break;
                    }
                }

                if (i >= filter.length) {
                    return true;
                }
            }

            m_startTextFilters.clear();
        }

        return false;
    }

    /**
     * Keeps only Unicode letters and digits, then lowercases the result with the default locale.
     */
    private String normalizeFilterText(String text) {
        // remove punctuation marks and spaces, change case to lower
        return text.replaceAll("[^\\p{L}\\p{N}]+", "").toLowerCase();
    }
}
