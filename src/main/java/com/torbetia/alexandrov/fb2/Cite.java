package com.torbetia.alexandrov.fb2;

import org.w3c.dom.Node;

/**
 * Adds no fields or methods to Element; only the type differs.
 */
public class Cite extends Element
{
	/**
	 * A quotation block; parsing is done by the Element constructor.
	 */
	Cite(final Node node)
	{
		super(node);
	}
}
