/*
 * Base for marks placed at a character offset in a book's text. Each subclass adds its own data, a
 * getCopy that returns its own type, and serialization code that writes this class's part first.
 */
package com.torbetia.alexandrov.library.model;

import com.j256.ormlite.field.DatabaseField;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

public abstract class TextMark implements Serializable
{
    private static final long serialVersionUID = -8111161470768083091L;

    private static final byte VERSION = 1;

    public static final String COLUMN_NAME_OFFSET = "offset";
    @DatabaseField(canBeNull = false, columnName = COLUMN_NAME_OFFSET)
    public int m_offset = -1;

    protected TextMark()
    {
        super();
    }

    protected TextMark(TextMark t)
    {
        m_offset = t.m_offset;
    }

    protected TextMark(int offset)
    {
        super();
        m_offset = offset;
    }

    public int getOffset()
    {
        return m_offset;
    }

    public void setOffset(int offset)
    {
        m_offset = offset;
    }

    public abstract TextMark getCopy();

    /********************** BEGIN BINARY SERIALIZATION FUNCTIONS **********************/

    protected void writeObject(java.io.ObjectOutputStream out) throws IOException
    {
        // Each mark's data begins with this version byte and the offset; readObject skips the byte
        // without checking it.
        out.writeByte(VERSION);

        out.writeInt(m_offset);
    }

    protected void readObject(java.io.ObjectInputStream in) throws IOException, ClassNotFoundException
    {
        in.readByte();    // version

        m_offset = in.readInt();
    }
}
