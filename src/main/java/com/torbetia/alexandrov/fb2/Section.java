package com.torbetia.alexandrov.fb2;

import java.util.ArrayList;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class Section
{
	private String id;
	/**
	 * The lists stay null until something is added; the getters hide that.
	 */
	private ArrayList<Title> titles;
	private ArrayList<Element> elements;
	private ArrayList<Section> sections;

	/**
	 * Titles and subsections go to their own lists; every other child goes through Element.parse,
	 * so tags it does not know (epigraph, image, annotation, table) and text between tags give
	 * nothing.
	 */
	Section(final Node node)
	{
		final Node attr = node.getAttributes().getNamedItem("id");

		if(attr != null)
			id = attr.getNodeValue();

		final NodeList child = node.getChildNodes();

		for(int i = 0; i < child.getLength(); i++)
		{
			Node b = child.item(i);

			switch(b.getNodeName()) {
				case "title" :
					if(titles == null)
						titles = new ArrayList<Title>();
					titles.add(new Title(b));
					break;
				case "section" :
					if(sections == null)
						sections = new ArrayList<Section>();
					// Nested sections are parsed recursively, so the depth follows the document.
					sections.add(new Section(b));
					break;
				default:
					ArrayList<Element> els = Element.parse(b);
					if(els.size() > 0)
					{
						if(elements == null)
							elements = new ArrayList<Element>();
						// One child may give several elements; all are kept, in document order.
						elements.addAll(els);
					}
					break;
			}
		}
	}

	/**
	 * A section without an id attribute reads as an empty string, since the id becomes the id of
	 * a Note, which is written with writeUTF.
	 */
	public String getId()
	{
		return id == null ? "" : id;
	}

	public ArrayList<Title> getTitles()
	{
		// A missing list reads as a fresh empty one each call, so changes to it are lost.
		return titles == null ? new ArrayList<Title>() : titles;
	}

	public ArrayList<Element> getElements()
	{
		return elements == null ? new ArrayList<Element>() : elements;
	}

	public ArrayList<Section> getSections()
	{
		return sections == null ? new ArrayList<Section>() : sections;
	}
}
