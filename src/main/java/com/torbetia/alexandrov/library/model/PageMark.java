/*
 * Marks a bare text offset that carries no data beyond what TextMark holds.
 */
package com.torbetia.alexandrov.library.model;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

public class PageMark extends TextMark implements Serializable
{
    private static final long serialVersionUID = 5575300920338139882L;

    private static final byte VERSION = 1;

    public PageMark(int offset)
    {
        super(offset);
    }

    public PageMark(PageMark t)
    {
        super(t);
    }

    @Override
    public PageMark getCopy()
    {
        return new PageMark(this);
    }

    /********************** BEGIN BINARY SERIALIZATION FUNCTIONS **********************/

    @Override
    protected void writeObject(java.io.ObjectOutputStream out) throws IOException
    {
        // Writes the TextMark part first and then its own version byte; readObject reads the same
        // sequence and ignores the version.
        super.writeObject(out);
        out.writeByte(VERSION);
    }

    @Override
    protected void readObject(java.io.ObjectInputStream in) throws IOException, ClassNotFoundException
    {
        super.readObject(in);
        in.readByte();    // version
    }
}
