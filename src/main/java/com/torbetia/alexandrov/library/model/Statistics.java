/*
 * Stores reading totals per user as an ORMLite row whose primary key is the user string itself,
 * not a generated id.
 */
package com.torbetia.alexandrov.library.model;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.util.ArrayList;

@DatabaseTable(tableName = "statistics")
public class Statistics
{
    public static final String COLUMN_NAME_USER = "user";
    /**
     * id = true makes the user string the key, so each user has at most one row.
     */
    @DatabaseField(id = true, canBeNull = false, columnName = COLUMN_NAME_USER)
    public String user = "";

    public static final String COLUMN_NAME_READ_BOOKS = "read_books";
    @DatabaseField(columnName = COLUMN_NAME_READ_BOOKS)
    public int readBooks = 0;

    public static final String COLUMN_NAME_READ_PAGES = "read_pages";
    @DatabaseField(columnName = COLUMN_NAME_READ_PAGES)
    public int readPages = 0;

    public static final String COLUMN_NAME_READ_TIME = "read_time";
    @DatabaseField(columnName = COLUMN_NAME_READ_TIME)
    public long readTime = 0;

    /**
     * ORMLite needs a no-argument constructor to build the rows it reads.
     */
    public Statistics()
    {

    }

    public Statistics(String user)
    {
        this.user = user;
    }

    /**
     * Returns one name-and-value string per field.
     */
    public ArrayList<String> getDump()
    {
        ArrayList<String> elements = new ArrayList<String>();

        elements.add("user: " + user);
        elements.add("readBooks: " + String.valueOf(readBooks));
        elements.add("readPages: " + String.valueOf(readPages));
        elements.add("readTime: " + String.valueOf(readTime));

        return elements;
    }
}
