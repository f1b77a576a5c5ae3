package com.torbetia.alexandrov.fb2;

import org.w3c.dom.Node;

public class Image
{
	protected String href;

	/**
	 * Keeps the l:href attribute, which names the binary of the picture; it stays null when
	 * absent.
	 */
	Image(final Node node)
	{
		// Matched by the full name, so a prefix other than "l" is not found.
		final Node attr = node.getAttributes().getNamedItem("l:href");

		if(attr != null)
			href = attr.getNodeValue();
	}
}
