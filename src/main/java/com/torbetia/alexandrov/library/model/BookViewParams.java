/*
 * Holds the font and page size used to lay out a book, both as an ORMLite row that Book references
 * by foreign key and as a Parcelable that Android can pass inside a Parcel. Two instances are
 * equal, hash alike and compare as 0 when font name, font size, page width and page height all
 * match; the database id takes no part in this. isEqual makes the same check against a ViewParams,
 * whose page size fields are named width and height.
 */
package com.torbetia.alexandrov.library.model;

import android.os.Parcel;
import android.os.Parcelable;
import android.util.Log;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.util.ArrayList;
import java.util.Comparator;

@DatabaseTable(tableName = "book_view_params")
public class BookViewParams implements Parcelable
{
    @DatabaseField(generatedId = true, columnName = "_id")
    protected int m_id = 0;

    public static final String COLUMN_NAME_FONT_NAME = "font_name";
    @DatabaseField(canBeNull = false, columnName = COLUMN_NAME_FONT_NAME)
    public String m_fontName;

    public static final String COLUMN_NAME_FONT_SIZE = "font_size";
    @DatabaseField(canBeNull = false, columnName = COLUMN_NAME_FONT_SIZE)
    public float m_fontSize;

    public static final String COLUMN_NAME_PAGE_WIDTH = "page_width";
    @DatabaseField(canBeNull = false, columnName = COLUMN_NAME_PAGE_WIDTH)
    public int m_pageWidth;

    public static final String COLUMN_NAME_PAGE_HEIGHT = "page_height";
    @DatabaseField(canBeNull = false, columnName = COLUMN_NAME_PAGE_HEIGHT)
    public int m_pageHeight;

    /**
     * Reads fields in exactly the order writeToParcel writes them; changing one order without the
     * other shifts every later value.
     */
    private BookViewParams(Parcel source)
    {
        m_id = source.readInt();
        m_fontName = source.readString();
        m_fontSize = source.readFloat();
        m_pageWidth = source.readInt();
        m_pageHeight = source.readInt();
    }

    /**
     * Starts with an empty font name and zero sizes, so the non-null columns have values from the
     * start.
     */
    public BookViewParams()
    {
        m_fontName =  "";
        m_fontSize = 0;
        m_pageWidth = 0;
        m_pageHeight = 0;
    }

    public BookViewParams(ViewParams viewParams)
    {
        m_fontName = viewParams.m_fontName;
        m_fontSize = viewParams.m_fontSize;
        m_pageWidth = viewParams.m_width;
        m_pageHeight = viewParams.m_height;
    }

    @Override
    public boolean equals(Object object)
    {
        boolean result = false;

        if (object instanceof BookViewParams)
        {
            BookViewParams viewParams = (BookViewParams) object;

            if (m_fontName.equals(viewParams.m_fontName) && m_fontSize == viewParams.m_fontSize &&
                    m_pageWidth == viewParams.m_pageWidth && m_pageHeight == viewParams.m_pageHeight)
            {
                result = true;
            }
        }

        return result;
    }

    @Override
    public int hashCode()
    {
        // Combines the string hashes of the four compared fields with factor 31 in long
        // arithmetic, then keeps the low 32 bits; a null font name leaves the hash at 0.
        long hashValue = 0;

        if (m_fontName != null)
        {
            hashValue = ((long) (31 * m_fontName.hashCode() + String.valueOf(m_fontSize).hashCode()) * 31 +
                    String.valueOf(m_pageWidth).hashCode()) * 31 +
                    String.valueOf(m_pageHeight).hashCode();
        }
        else
        {
            Log.d(getClass().getName(), "NON FATAL - Null m_font_name in hashCode");
        }

        return (int)hashValue;
    }

    /**
     * Lets Android rebuild instances from a Parcel through the private constructor.
     */
    public static final Parcelable.Creator<BookViewParams> CREATOR = new Parcelable.Creator<BookViewParams>()
    {
        @Override
        public BookViewParams createFromParcel(Parcel parcel)
        {
            return new BookViewParams(parcel);
        }

        @Override
        public BookViewParams[] newArray(int size)
        {
            return new BookViewParams[size];
        }
    };

    @Override
    public int describeContents()
    {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags)
    {
        dest.writeInt(m_id);
        dest.writeString(m_fontName);
        dest.writeFloat(m_fontSize);
        dest.writeInt(m_pageWidth);
        dest.writeInt(m_pageHeight);
    }

    /**
     * Orders by font name, then by font size, page width and page height, with each numeric step
     * reduced to -1, 0 or 1 by signum. For example, widths 600 and 480 with the same font give 1.
     */
    public static final Comparator<BookViewParams> comparator = new Comparator<BookViewParams>()
    {
        @Override
        public int compare(BookViewParams params1, BookViewParams params2)
        {
            int c;

            c = params1.m_fontName.compareTo(params2.m_fontName);

            if (c == 0)
                c = Math.round(Math.signum(params1.m_fontSize - params2.m_fontSize));

            if (c == 0)
                c = Math.round(Math.signum(params1.m_pageWidth - params2.m_pageWidth));

            if (c == 0)
                c = Math.round(Math.signum(params1.m_pageHeight - params2.m_pageHeight));

            return c;
        }
    };

    public Integer getId()
    {
        return m_id;
    }

    /**
     * Takes the database id of another instance, so this object is keyed as the same row.
     */
    public void setId(BookViewParams viewParams)
    {
        m_id = viewParams.m_id;
    }

    /**
     * Checks page size first, then font name and size; a null font name is logged and counts as
     * unequal.
     */
    public boolean isEqual(ViewParams viewParams)
    {
        if (m_fontName == null)
        {
            Log.d(getClass().getName(), "NON FATAL - Null m_font_name in isEqual");
            return false;
        }

        if (m_pageWidth != viewParams.m_width || m_pageHeight != viewParams.m_height)
            return false;

        if (!m_fontName.equals(viewParams.m_fontName))
            return false;

        if (m_fontSize != viewParams.m_fontSize)
            return false;

        return true;
    }

    /**
     * Returns one name-and-value string per field.
     */
    public ArrayList<String> getDump()
    {
        ArrayList<String> elements = new ArrayList<String>();

        elements.add("m_id: " + String.valueOf(m_id));
        elements.add("m_fontName: " + m_fontName);
        elements.add("m_fontSize: " + String.valueOf(m_fontSize));
        elements.add("m_pageWidth: " + String.valueOf(m_pageWidth));
        elements.add("m_pageHeight: " + String.valueOf(m_pageHeight));

        return elements;
    }
}
