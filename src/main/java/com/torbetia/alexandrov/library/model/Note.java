/*
 * Holds a note with a string id and styled title and text. Notes are equal and hash by id alone,
 * which lets Book.getNote find one with a probe built from the id. writeObject and readObject
 * handle the id, then the title, then the text, and must keep that order.
 */
package com.torbetia.alexandrov.library.model;

import android.text.Spanned;

import com.torbetia.alexandrov.library.text.SpannedSerializer;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

public class Note implements Serializable
{
    public String id;

    public Spanned title;
    public Spanned text;

    /**
     * Builds a probe with only an id, for lookups by equality.
     */
    Note(String id)
    {
        this(id, null, null);
    }

    public Note(String id, Spanned title, Spanned text)
    {
        this.id = id;
        this.title = title;
        this.text = text;
    }

    /**
     * Reads a note that writeObject wrote to the stream.
     */
    public Note(ObjectInputStream in) throws IOException, ClassNotFoundException
    {
        readObject(in);
    }

    @Override
    public boolean equals(Object object)
    {
        if (object instanceof Note)
            return id.equals(((Note) object).id);
        else
            return false;
    }

    @Override
    public int hashCode()
    {
        return id.hashCode();
    }

    /********************** BEGIN BINARY SERIALIZATION FUNCTIONS **********************/

    public void writeObject(java.io.ObjectOutputStream out) throws IOException
    {
        out.writeUTF(id);

        SpannedSerializer.writeObject(out, title);
        SpannedSerializer.writeObject(out, text);
    }

    public void readObject(java.io.ObjectInputStream in) throws IOException, ClassNotFoundException
    {
        id = in.readUTF();

        title = SpannedSerializer.readObject(in);
        text = SpannedSerializer.readObject(in);
    }
}
