/*
 * Marks a text entry at an offset, which Book.getContents collects from a book's marks as its
 * contents.
 */
package com.torbetia.alexandrov.library.model;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

public class ContentMark extends TextMark implements Serializable
{
    private static final long serialVersionUID = 1993662257473853763L;

    private static final byte VERSION = 1;

    private String m_text = "";

    public ContentMark(ContentMark t)
    {
        super(t);
        m_text = t.m_text;
    }

    public ContentMark(String text, int offset)
    {
        super(offset);
        m_text = text;
    }

    @Override
    public ContentMark getCopy()
    {
        return new ContentMark(this);
    }

    public String getText()
    {
        return m_text;
    }

    public void setText(String text)
    {
        m_text = text;
    }

    /********************** BEGIN BINARY SERIALIZATION FUNCTIONS **********************/

    @Override
    protected void writeObject(java.io.ObjectOutputStream out) throws IOException
    {
        // Writes the TextMark part (version byte and offset) first, then this class's own version
        // byte and the text. readObject must read them back in the same order.
        super.writeObject(out);

        out.writeByte(VERSION);

        // writeUTF fails with UTFDataFormatException when the encoded text exceeds 65535 bytes.
        out.writeUTF(m_text);
    }

    @Override
    protected void readObject(java.io.ObjectInputStream in) throws IOException, ClassNotFoundException
    {
        super.readObject(in);

        in.readByte();    // version

        m_text = in.readUTF();
    }
}
