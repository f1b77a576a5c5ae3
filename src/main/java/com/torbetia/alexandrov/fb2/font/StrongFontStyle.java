/*
 * Span style that FontStyle.parse creates for strong nodes.
 */
package com.torbetia.alexandrov.fb2.font;

public class StrongFontStyle extends FontStyle<StrongFontStyle>
{
	StrongFontStyle(final int startIndex, final int endIndex)
	{
		super(startIndex, endIndex);
	}
}
