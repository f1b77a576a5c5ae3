package com.torbetia.alexandrov.library.utils;

import android.content.Context;
import android.text.TextUtils;
import android.widget.ImageView;

import com.squareup.picasso.Target;
import com.torbetia.alexandrov.library.LibraryApplication;
import com.torbetia.alexandrov.library.content.LibrarySettingsManager;
import com.torbetia.alexandrov.library.db.BookDbHelper;
import com.torbetia.alexandrov.library.db.BookInfoDbHelper;
import com.torbetia.alexandrov.library.manager.FileManager;
import com.torbetia.alexandrov.library.manager.GraphicsManager;
import com.torbetia.alexandrov.library.model.Book;
import com.torbetia.alexandrov.library.model.Note;
import com.torbetia.alexandrov.library.model.data.BookInfo;
import com.torbetia.alexandrov.library.model.data.BookInfoArray;
import com.torbetia.alexandrov.library.text.SpannedSerializer;

import org.apache.commons.io.FileUtils;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Book files and book state. A downloaded book has its text in the file named by
 * BookInfo.fileText and its cover in BookInfo.fileCover (both in FileManager's directory).
 * Formatting replaces the text file with the formatted text and notes (written by writeBook) and
 * then sets BookInfo.textMarks, so a non-null textMarks marks the file as formatted.
 */
public class BookUtils {

    //
    // Files
    //

    public static File getBookTextFile(Book book) {
        return FileManager.getInstance().getFile(book.getBookInfo().fileText);
    }

    /**
     * Reads the whole (unformatted) text file in the given charset; null when it cannot be read.
     */
    public static String readBookFile(Book book, String charsetName) {
        try {
            return FileUtils.readFileToString(getBookTextFile(book), charsetName);
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Replaces the book's text file with its formatted text and notes. Returns true on success.
     */
    public static boolean writeBook(Book book) {
        // Opening the stream empties the text file at once. A failure after this point returns
        // false with the file only partly written and the unformatted text gone.
        try (ObjectOutputStream outputStream = new ObjectOutputStream(
                new BufferedOutputStream(new FileOutputStream(getBookTextFile(book))))) {
            // The layout is the text, then the note count as an int, then each note. readBook
            // reads in this order, so the two must change together.
            SpannedSerializer.writeObject(outputStream, book.getText());

            ArrayList<Note> notes = book.getNotes();
            outputStream.writeInt(notes.size());
            for (Note note : notes) {
                note.writeObject(outputStream);
            }
            return true;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Loads the formatted text and notes that writeBook stored into the book. An unreadable file
     * leaves the book as it was; OutOfMemoryError reaches the caller.
     */
    public static void readBook(Book book) {
        try (ObjectInputStream inputStream = new ObjectInputStream(
                new BufferedInputStream(new FileInputStream(getBookTextFile(book))))) {
            // The text is set before the notes are read, so a failure among the notes leaves the
            // book with the new text and its old notes.
            book.setText(SpannedSerializer.readObject(inputStream));

            // A count of 0 gives an empty notes list.
            int notesCount = inputStream.readInt();
            ArrayList<Note> notes = new ArrayList<>();
            for (int i = 0; i < notesCount; i++) {
                notes.add(new Note(inputStream));
            }
            book.setNotes(notes);
        } catch (IOException | ClassNotFoundException e) {
            e.printStackTrace();
        }
    }

    /**
     * Removes the downloaded files and the laid out pages of the book and returns its info to the
     * not downloaded state (BookInfo.reset). Bookmarks stay.
     */
    public static void deleteBook(BookInfo bookInfo) {
        FileManager fileManager = FileManager.getInstance();
        // A failed delete is only logged; the database rows and the info are reset all the same.
        try {
            if (!TextUtils.isEmpty(bookInfo.fileCover)) {
                fileManager.deleteFile(bookInfo.fileCover);
            }
            if (!TextUtils.isEmpty(bookInfo.fileText)) {
                fileManager.deleteFile(bookInfo.fileText);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Every laid out version of the book goes, whatever view parameters it was laid out with.
        new BookDbHelper().deleteAll(bookInfo);

        // Reset first, so the saved info row records the not downloaded state.
        bookInfo.reset();
        new BookInfoDbHelper().set(bookInfo);
    }

    //
    // Database
    //

    public static void saveBookDb(Book book) {
        new BookDbHelper().set(book);
    }

    /**
     * The stored (laid out) book of this info; of several view parameter sets the latest saved
     * one. Null when the book was never laid out.
     */
    public static Book getBook(BookInfo bookInfo) {
        Book result = null;
        List<Book> books = new BookDbHelper().getAll(bookInfo);
        for (Book book : books) {
            // The highest m_id wins: of ids 3 and 7, 7 is taken. On equal ids the first in the
            // list stays.
            if (result == null || book.m_id > result.m_id) {
                result = book;
            }
        }

        return result;
    }

    //
    // State
    //

    /**
     * True when the info names a text file and that file exists.
     */
    public static boolean isBookDownloaded(BookInfo bookInfo) {
        if (bookInfo == null || TextUtils.isEmpty(bookInfo.fileText)) {
            return false;
        }
        File file = FileManager.getInstance().getFile(bookInfo.fileText);
        return file != null && file.exists();
    }

    public static boolean isBookDownloaded(Book book) {
        return book != null && isBookDownloaded(book.getBookInfo());
    }

    /**
     * True when the downloaded text file already holds the formatted text (see the class comment).
     */
    public static boolean isBookFormatted(Book book) {
        return isBookDownloaded(book) && book.getBookInfo().textMarks != null;
    }

    /**
     * Opened for reading and not yet marked read.
     */
    public static boolean isBookReading(BookInfo bookInfo) {
        return bookInfo.opened > 0 && !bookInfo.isRead();
    }

    /**
     * New when it came with a database version later than the one last shown to the user.
     */
    public static boolean isBookNew(BookInfo bookInfo, Integer shownDbVersion) {
        // With no shown version stored, no book is new. Otherwise dbVersion 12 is new against a
        // shown 11 and not against 12.
        return shownDbVersion != null && bookInfo.dbVersion > shownDbVersion;
    }

    /**
     * Sets the "new_books" or "new_fanfics" flag from the given list and the shown database version,
     * and returns it.
     */
    public static boolean checkNewBooks(BookInfoArray bookInfos, boolean fanfics) {
        LibrarySettingsManager settingsManager = LibraryApplication.getInstance().getSettingsManager();
        Integer shownDbVersion = settingsManager.get(fanfics
                ? LibrarySettingsManager.SETTINGS_NAME_SHOWN_DB_VERSION_FANFICS
                : LibrarySettingsManager.SETTINGS_NAME_SHOWN_DB_VERSION_BOOKS);

        boolean hasNewBooks = false;
        for (BookInfo bookInfo : bookInfos) {
            if (isBookNew(bookInfo, shownDbVersion)) {
                hasNewBooks = true;
                // One new book settles the answer.
                break;
            }
        }

        // The flag is written on every call, so false clears a flag an earlier call set; an empty
        // list writes false.
        settingsManager.set(fanfics
                ? LibrarySettingsManager.SETTINGS_NAME_NEW_FANFICS
                : LibrarySettingsManager.SETTINGS_NAME_NEW_BOOKS, hasNewBooks);

        return hasNewBooks;
    }

    //
    // Cover
    //

    /**
     * Loads the cover, from the downloaded file when there is one and otherwise from urlCover, sized
     * to imageView, into target. cache keeps a copy in GraphicsManager's disk cache; blurRadius is
     * one of GraphicsManager.BLUR_RADIUS_* (-1 for none).
     */
    public static void loadBookCover(Context context, BookInfo bookInfo, ImageView imageView, boolean cache, int blurRadius, Target target) {
        GraphicsManager.LoadRequest request = GraphicsManager.with(context);

        // An empty fileCover or a missing file falls back to urlCover.
        File file = TextUtils.isEmpty(bookInfo.fileCover) ? null : FileManager.getInstance().getFile(bookInfo.fileCover);
        if (file != null && file.exists()) {
            request.from(file);
        } else {
            request.from(bookInfo.urlCover);
        }

        if (cache) {
            // The key is the book id, not the source, so the file and the url share one cache
            // entry per book.
            request.cache().cacheId("cover_" + bookInfo.getId());
        }

        request.blur(blurRadius)
                .fit(imageView)
                .into(target);
    }
}
