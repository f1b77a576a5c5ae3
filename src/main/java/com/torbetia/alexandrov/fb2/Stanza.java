/*
 * Collects the children of one DOM element. Each title child becomes a Title. Subtitle children
 * are expanded by Subtitle.parse and each v child becomes a V, both appended to one list in
 * document order. Any other child is skipped.
 */
package com.torbetia.alexandrov.fb2;

import java.util.ArrayList;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class Stanza
{
	private ArrayList<Title> title;
	private ArrayList<Element> stanza;

	Stanza(final Node node)
	{
		final NodeList child = node.getChildNodes();

		for(int i = 0; i < child.getLength(); i++)
		{
			Node b = child.item(i);
			
			switch(b.getNodeName()) {
				case "title" :
					if(title == null)
						title = new ArrayList<Title>();
					title.add(new Title(b));
					break;
				case "subtitle" :
					if (stanza == null)
						stanza = new ArrayList<Element>();
					stanza.addAll(Subtitle.parse(b));
					break;
				case "v" :
					if (stanza == null)
						stanza = new ArrayList<Element>();
					stanza.add(new V(b));
					break;
				default:
					break;
			}
		}
	}

	public ArrayList<Title> getTitle()
	{
		// Lists exist only once a matching child was seen, so an empty stanza returns a fresh list
		// that is not stored back.
		return title == null ? new ArrayList<Title>() : title;
	}

	public void setTitle(final ArrayList<Title> title)
	{
		this.title = title;
	}

	public ArrayList<Element> getStanza()
	{
		return stanza == null ? new ArrayList<Element>() : stanza;
	}

	public void setStanza(final ArrayList<Element> stanza)
	{
		this.stanza = stanza;
	}
}
