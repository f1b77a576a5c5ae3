/*
 * Turns the direct "section" children of a body node into Section objects in document order, and
 * each Section parses its own subtree.
 */
package com.torbetia.alexandrov.fb2;

import java.util.ArrayList;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class Body
{
	private ArrayList<Section> sections;

	/**
	 * Keeps only the sections; the body's own title and epigraphs are skipped.
	 */
	Body(final Node node)
	{
		final NodeList child = node.getChildNodes();

		for(int i = 0; i < child.getLength(); i++)
		{
			Node b = child.item(i);

			if(b.getNodeName().equals("section"))
			{
				if(sections == null)
					sections = new ArrayList<Section>();
				sections.add(new Section(b));
			}
		}
	}

	public ArrayList<Section> getSections()
	{
		// Callers never get null; a body with no section gives a fresh empty list that is not
		// stored.
		return sections == null ? new ArrayList<Section>() : sections;
	}
}
