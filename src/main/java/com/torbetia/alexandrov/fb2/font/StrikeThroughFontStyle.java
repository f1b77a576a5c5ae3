/*
 * Span style that FontStyle.parse creates for strikethrough nodes.
 */
package com.torbetia.alexandrov.fb2.font;

public class StrikeThroughFontStyle extends FontStyle
{
	StrikeThroughFontStyle(final int startIndex, final int endIndex)
	{
		super(startIndex, endIndex);
	}
}
