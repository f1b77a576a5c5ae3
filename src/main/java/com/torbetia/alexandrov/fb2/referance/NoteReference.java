/*
 * Reference that Reference.create builds for links whose type attribute is note.
 */
package com.torbetia.alexandrov.fb2.referance;

public class NoteReference extends Reference
{
	NoteReference(final int startIndex, final int endIndex, final String href)
	{
		super(startIndex, endIndex, href);
	}
}
