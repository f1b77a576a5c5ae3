package com.torbetia.alexandrov.fb2;

import org.w3c.dom.Node;

/**
 * Adds no fields or methods to Element; only the type differs.
 */
public class Poem extends Element
{
	/**
	 * A poem block; parsing is done by the Element constructor.
	 */
	Poem(final Node node)
	{
		super(node);
	}
}
