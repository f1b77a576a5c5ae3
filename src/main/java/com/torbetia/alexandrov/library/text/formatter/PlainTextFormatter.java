/*
 * Converts a cp1251 plain-text book into a SpannableStringBuilder with content and page marks,
 * classifying each line by heuristics. A line can be an author name after a blank or space-led
 * line, the book title, a localized chapter, part, annotation or prologue heading, a "digit."
 * heading, or an indented or blank paragraph start. Any other line either joins the paragraph just
 * started or opens a new indented one. On an I/O error the book's cover and text files are
 * deleted. The constructor reads the heading words from the running LibraryApplication's
 * resources.
 */
package com.torbetia.alexandrov.library.text.formatter;

import android.content.Context;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;

import com.torbetia.alexandrov.library.LibraryApplication;
import com.torbetia.alexandrov.library.R;
import com.torbetia.alexandrov.library.manager.FileManager;
import com.torbetia.alexandrov.library.model.Book;
import com.torbetia.alexandrov.library.model.ContentMark;
import com.torbetia.alexandrov.library.model.PageMark;
import com.torbetia.alexandrov.library.model.TextMarkArray;
import com.torbetia.alexandrov.library.model.data.BookInfo;
import com.torbetia.alexandrov.library.utils.BookUtils;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;

public class PlainTextFormatter extends TextFormatter {
    /**
     * Lines are lowercased and trimmed before being compared with these prefixes, so a prefix can
     * match only if its resource value is lowercase.
     */
    private String m_annotationTitle;
    private String m_prologueTitle;
    private String m_chapterTitle;
    private String m_partTitle;

    public PlainTextFormatter() {
        Context context = LibraryApplication.getInstance();
        m_annotationTitle = context.getString(R.string.book_text_title_annotation);
        m_prologueTitle = context.getString(R.string.book_text_title_prologue);
        m_chapterTitle = context.getString(R.string.book_text_title_chapter);
        m_partTitle = context.getString(R.string.book_text_title_part);
    }

    @Override
    public boolean format(Book book) {
        boolean bFormatted = false;

        FileManager fileManager = FileManager.getInstance();

        BookInfo bookInfo = book.getBookInfo();
        // The title is compared as a prefix of each lowercased line. An empty title would match
        // every line that reaches that test.
        String bookCaption = bookInfo.title.toLowerCase();
        ArrayList<String> filterNames = combineAuthorsNames(book);

        try {
            FileInputStream fis = fileManager.openFileInputStream(bookInfo.fileText);
            BufferedReader breader = new BufferedReader(new InputStreamReader(fis, "cp1251"));

            // The initial value is neither empty nor space-led, so the first line is never checked
            // against author names.
            String prevString = "something";
            SpannableStringBuilder sb = new SpannableStringBuilder();
            TextMarkArray textMarks = new TextMarkArray();

            boolean isParagraph = false;

            while (true) {
                String string = breader.readLine();
                if (string == null) {
                    break;
                }

                String stringLowerCase = string.toLowerCase();

                boolean tested = false;
                // Author names are tried only after a blank line or a line starting with a space.
                // A matching line gets a page mark placed just before it.
                if (prevString.equals("") || prevString.startsWith(" ")) {
                    for (String filterName : filterNames) {
                        if (!TextUtils.isEmpty(filterName) && stringLowerCase.startsWith(filterName)) {
                            sb.append("\n");
                            textMarks.add(new PageMark(sb.length()));
                            sb.append(string);
                            sb.append("\n");

                            prevString = string;

                            tested = true;
                            break;
                        }
                    }
                }

                if (!tested) {
                    if (stringLowerCase.startsWith(bookCaption)) {
                        sb.append("\n");
                        sb.append(string);
                        sb.append("\n");

                        prevString = string;

                        tested = true;
                    } else {
                        // The tests run in order (chapter, part, annotation, prologue, indented,
                        // blank, numbered), and the first match wins.
                        if (isChapter(stringLowerCase)) {
                            sb.append("\n");
                            textMarks.add(new ContentMark(string, sb.length()));
                            sb.append(string);

                            prevString = string;

                            tested = true;
                        } else if (isPart(stringLowerCase)) {
                            sb.append("\n");
                            textMarks.add(new ContentMark(string, sb.length()));
                            sb.append(string);
                            sb.append("\n");
                            // A part heading gets both a content mark and a page mark placed right
                            // after its line.
                            textMarks.add(new PageMark(sb.length()));

                            prevString = string;

                            tested = true;
                        } else if (isAnnotation(stringLowerCase)) {
                            sb.append("\n");
                            textMarks.add(new PageMark(sb.length()));
                            sb.append(string);

                            prevString = string;

                            tested = true;
                        } else if (isPrologue(stringLowerCase)) {
                            sb.append("\n");
                            textMarks.add(new ContentMark(string, sb.length()));
                            sb.append(string);

                            prevString = string;

                            tested = true;
                        } else if (string.startsWith("   ")) {
                            sb.append("\n");
                            sb.append(string);

                            prevString = string;
                            isParagraph = true;

                            tested = true;
                        } else if (string.equals("") || string.isEmpty()) {
                            sb.append("\n").append(PARAGRAPH_INDENT);

                            prevString = string;
                            isParagraph = true;

                            tested = true;
                        } else if (string.length() > 1 && Character.isDigit(string.charAt(0)) && string.charAt(1) == '.') {
                            sb.append("\n");
                            textMarks.add(new ContentMark(string, sb.length()));
                            sb.append(string);

                            prevString = string;

                            tested = true;
                        }
                    }
                }

                if (!tested) {
                    // Example: the lines "   First", "second" and "third" give "\n   Firstsecond\n
                    // third". The join adds no space, and isParagraph is reset, so each further
                    // plain line starts its own indented paragraph.
                    if (isParagraph) {
                        sb.append(string);
                    } else {
                        sb.append("\n").append(PARAGRAPH_INDENT);
                        sb.append(string);
                    }

                    prevString = string;
                    isParagraph = false;

                    tested = true;
                }
            }

            // The reader is closed only on the normal path.
            breader.close();

            // update book
            book.setText(sb);

            if (BookUtils.writeBook(book)) {
                book.setTextMarks(textMarks);

                bFormatted = true;
            }
        } catch (IOException e) {
            e.printStackTrace();

            // delete broken files
            if(fileManager.deleteFile(bookInfo.fileCover)) {
                bookInfo.fileCover = "";
            }

            if(fileManager.deleteFile(bookInfo.fileText)) {
                bookInfo.fileText = "";
            }
        }

        return bFormatted;
    }

    /**
     * Splits the authors string on commas and each author on single spaces. A one-word name is
     * added as is, and a two-word name is added in both orders. Other word counts add nothing.
     * Example: "a b, c d" gives "a b" and "b a", but " c d" splits into three parts (a leading
     * empty one) and is skipped.
     */
    private ArrayList<String> combineAuthorsNames(Book book) {
        ArrayList<String> filterNames = new ArrayList<>();

        String bookAuthors = book.getBookInfo().authors.toLowerCase();
        String[] authors = bookAuthors.split(",");
        for (String author : authors) {
            String[] authorNames = author.split(" ");
            switch (authorNames.length) {
                case 1:
                    filterNames.add(authorNames[0]);
                    break;

                case 2:
                    filterNames.add(authorNames[0] + " " + authorNames[1]);
                    filterNames.add(authorNames[1] + " " + authorNames[0]);
                    break;
            }
        }

        return filterNames;
    }

    /**
     * trim lets an indented heading line still match its prefix.
     */
    private boolean isAnnotation(String string) {
        return string.trim().startsWith(m_annotationTitle);
    }

    private boolean isPrologue(String string) {
        return string.trim().startsWith(m_prologueTitle);
    }

    private boolean isChapter(String string) {
        return string.trim().startsWith(m_chapterTitle);
    }

    private boolean isPart(String string) {
        return string.trim().startsWith(m_partTitle);
    }
}
