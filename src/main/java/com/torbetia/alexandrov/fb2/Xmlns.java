/*
 * Copies a DOM node's name and value at construction; later changes to the node are not seen.
 */
package com.torbetia.alexandrov.fb2;

import org.w3c.dom.Node;

public class Xmlns
{
	protected String name;
	protected String value;
	
	Xmlns (final Node node)
	{
		name = node.getNodeName();
		value = node.getNodeValue();
	}

	public String getName()
	{
		return name;
	}

	public String getValue()
	{
		return value;
	}
}
