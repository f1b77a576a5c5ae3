/*
 * An Element built from a DOM node, with no state of its own.
 */
package com.torbetia.alexandrov.fb2;

import org.w3c.dom.Node;

public class TextAuthor extends Element
{
	public TextAuthor(final Node node)
	{
		super(node);
	}
}
