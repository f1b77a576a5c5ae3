/*
 * Stores view parameter sets without duplicates: a set with the same font name, font size, page
 * width and page height as a stored row is matched to that row instead of being inserted again.
 */
package com.torbetia.alexandrov.library.db;

import com.torbetia.alexandrov.library.model.BookViewParams;
import com.torbetia.alexandrov.library.model.BookViewParamsArray;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class BookViewParamsDbHelper extends WrapperDbHelper {

    /**
     * Looks the row up by id first and, if that finds nothing, falls back to a stored row with the
     * same four values.
     */
    public BookViewParams get(BookViewParams bookViewParams) {

        BookViewParams bookViewParamsFinal = m_dbHelper.get(BookViewParams.class, bookViewParams);
        if (bookViewParamsFinal == null && bookViewParams != null) {

            bookViewParamsFinal = searchForSame(bookViewParams);
        }
        return bookViewParamsFinal;
    }

    public void set(BookViewParams bookViewParams) {

        if (bookViewParams != null) {

            // When a matching row exists, it is passed to setId of the given object and nothing is
            // written.
            BookViewParams bookViewParamsFinal = searchForSame(bookViewParams);
            if (bookViewParamsFinal != null) {

                bookViewParams.setId(bookViewParamsFinal);
            } else {

                m_dbHelper.set(BookViewParams.class, bookViewParams);
            }
        }
    }

    public BookViewParamsArray getAll() {

        List<BookViewParams> list = m_dbHelper.getAll(BookViewParams.class);
        if (list == null) {

            list = new ArrayList<>();
        }
        return new BookViewParamsArray(list);
    }

    private BookViewParams searchForSame(BookViewParams bookViewParams) {

        BookViewParams foundBookViewParams = null;

        // Without a font name no content match is tried, so such a set is found only by id and is
        // always written by set.
        if (bookViewParams.m_fontName != null) {

            Map<String, Object> map = new HashMap<>();
            map.put("font_name", bookViewParams.m_fontName);
            map.put("font_size", bookViewParams.m_fontSize);
            map.put("page_width", bookViewParams.m_pageWidth);
            map.put("page_height", bookViewParams.m_pageHeight);

            List<BookViewParams> list = m_dbHelper.getAll(BookViewParams.class, map);
            if (list.size() > 0) {

                foundBookViewParams = list.get(0);
            }
        }
        return foundBookViewParams;
    }
}
