/*
 * An Element built from a DOM node, with no state of its own.
 */
package com.torbetia.alexandrov.fb2;

import org.w3c.dom.Node;

public class V extends Element
{
	public V(final Node node)
	{
		super(node);
	}
}
