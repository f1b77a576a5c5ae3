/*
 * Base type for book formatters: format builds a book's text and marks and reports success.
 */
package com.torbetia.alexandrov.library.text.formatter;

import com.torbetia.alexandrov.library.model.Book;

public abstract class TextFormatter {
    static final String PARAGRAPH_INDENT = "    ";
    static final float CHAPTER_ENLARGE_COEFF = 1.2f;

    public abstract boolean format(Book book);
}
