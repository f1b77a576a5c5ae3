/*
 * Span style that FontStyle.parse creates for emphasis and subtitle nodes.
 */
package com.torbetia.alexandrov.fb2.font;

public class EmphasisFontStyle extends FontStyle
{
	EmphasisFontStyle(final int startIndex, final int endIndex)
	{
		super(startIndex, endIndex);
	}
}
