/*
 * Holds one page as the character range from b (inclusive) to e (exclusive) of a book's text.
 */
package com.torbetia.alexandrov.library.model;

import android.text.Spanned;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

public class Page implements Serializable
{
    private static final byte VERSION = 1;

    public int b;
    public int e;

    public Page(int start, int end)
    {
        this.b = start;
        this.e = end;
    }

    public Spanned getText(Spanned text)
    {
        // Returns null when the page end lies beyond the given text, for example before the text
        // is loaded.
        if (e <= text.length())
            return (Spanned) text.subSequence(b, e);
        else
            return null;
    }

    /********************** BEGIN BINARY SERIALIZATION FUNCTIONS **********************/

    private void writeObject(java.io.ObjectOutputStream out) throws IOException
    {
        // Java serialization calls these private hooks, which write a version byte and the two
        // ints and read them back in that order.
        out.writeByte(VERSION);

        out.writeInt(b);
        out.writeInt(e);
    }

    private void readObject(java.io.ObjectInputStream in) throws IOException, ClassNotFoundException
    {
        in.readByte();    // version

        b = in.readInt();
        e = in.readInt();
    }
}
