package com.torbetia.alexandrov.library.utils;

import com.torbetia.alexandrov.library.LibraryApplication;
import com.torbetia.alexandrov.library.content.LibrarySettingsManager;
import com.torbetia.alexandrov.library.db.BookInfoDbHelper;
import com.torbetia.alexandrov.library.model.data.BookInfo;

public class Utils {

    /**
     * The book last opened in the reader (setting "last_opened_book", set by BookReadActivity), as
     * stored in the database; null when none was opened or its row is gone.
     */
    public static BookInfo getLastReadBook() {
        // No default is given, so a book never opened gives null.
        String id = LibraryApplication.getInstance().getSettingsManager().get(LibrarySettingsManager.SETTINGS_NAME_LAST_OPENED_BOOK);
        if (id == null) {
            return null;
        }

        // A BookInfo with only the id set is what the database lookup is given.
        BookInfo bookInfo = new BookInfo();
        bookInfo.setId(id);
        return new BookInfoDbHelper().get(bookInfo);
    }
}
