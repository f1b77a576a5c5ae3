/*
 * Describes a styled span of a larger text by start and end index, and maps a styling DOM node to
 * the matching subtype.
 */
package com.torbetia.alexandrov.fb2.font;

import android.text.TextUtils;

import org.w3c.dom.Node;

public abstract class FontStyle<T>
{
	private int startIndex;
	private int endIndex;

	FontStyle(final int startIndex, final int endIndex)
	{
		this.startIndex = startIndex;
		this.endIndex = endIndex;
	}

	public int getStartIndex()
	{
		return startIndex;
	}

	public int getEndIndex()
	{
		return endIndex;
	}

	public static FontStyle parse(final Node node, final String text)
	{
		String innerText = node.getTextContent();

		if (!TextUtils.isEmpty(innerText))
		{
			// Uses the first occurrence of the node's text, so with text "a b a" and inner text
			// "a" the span is 0 to 1.
			int start = text.indexOf(innerText);

			if (start >= 0)
			{
				int end = start + innerText.length() > text.length() ? text.length() : start + innerText.length();

				switch (node.getNodeName())
				{
					case "strong":
						return new StrongFontStyle(start, end);
					case "emphasis":
					case "subtitle":
						return new EmphasisFontStyle(start, end);
					case "strikethrough":
						return new StrikeThroughFontStyle(start, end);
				}
			}
		}

		// Reached for empty inner text, text not found, or an unrecognised node name.
		return null;
	}
}
