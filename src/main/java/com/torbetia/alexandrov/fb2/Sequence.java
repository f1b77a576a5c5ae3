/*
 * Holds the name and number attributes of one DOM element; other attributes are ignored, and a
 * missing one leaves its field null.
 */
package com.torbetia.alexandrov.fb2;

import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;

public class Sequence
{
	protected String name;
	protected String number;
	
	Sequence (final Node node)
	{
		final NamedNodeMap attr = node.getAttributes();

		for(int i = 0; i < attr.getLength(); i++)
		{
			Node a = attr.item(i);

			if(a.getNodeName().equals("name"))
				name = a.getNodeValue();
			else if(a.getNodeName().equals("number"))
				number = a.getNodeValue();
		}
	}

	public String getName()
	{
		return name;
	}

	public String getNumber()
	{
		return number;
	}
}
