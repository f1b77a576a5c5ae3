/*
 * A subtitle paragraph; parse delegates to the inherited two-argument parse with the label
 * Subtitle.
 */
package com.torbetia.alexandrov.fb2;

import java.util.ArrayList;

import org.w3c.dom.Node;

public class Subtitle extends P
{
	Subtitle(final String text, final Node node)
	{
		super(text, node);
	}

	public static ArrayList<Element> parse(final Node node)
	{
		return parse(node, "Subtitle");
	}
}
