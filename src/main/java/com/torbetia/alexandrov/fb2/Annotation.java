/*
 * Wraps an annotation node; the Element constructor does all parsing.
 */
package com.torbetia.alexandrov.fb2;

import org.w3c.dom.Node;

public class Annotation extends Element
{
	Annotation(final Node node)
	{
		super(node);
	}
}
