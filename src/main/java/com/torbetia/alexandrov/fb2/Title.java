package com.torbetia.alexandrov.fb2;

import java.util.ArrayList;

import org.w3c.dom.Node;

public class Title
{
	private ArrayList<Element> paragraphs;

	/**
	 * The title's "p" and "empty-line" children, parsed by P.parse; a bare text run in the title
	 * becomes a P of its own.
	 */
	Title(final Node node)
	{
		paragraphs = P.parse(node);
	}

	public ArrayList<Element> getParagraphs()
	{
		// A null from P.parse reads as a new empty list.
		return paragraphs == null ? new ArrayList<Element>() : paragraphs;
	}
}
