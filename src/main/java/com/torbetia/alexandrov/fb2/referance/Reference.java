/*
 * Records a link target and the span of text it covers, and builds one from a DOM node. create
 * reads the l:href and type attributes and strips a leading '#'. Only when an href exists and the
 * type is note does it search the full text for the node's text to build a NoteReference;
 * otherwise it returns null. writeObject and readObject handle both indices and href in the same
 * order.
 */
package com.torbetia.alexandrov.fb2.referance;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;

public abstract class Reference implements Serializable
{
	protected int startIndex;
	protected int endIndex;
	private String href;

	Reference(final int startIndex, final int endIndex, final String href)
	{
		this.startIndex = startIndex;
		this.endIndex = endIndex;
		this.href = href;
	}

	public int getStartIndex()
	{
		return startIndex;
	}

	public int getEndIndex()
	{
		return endIndex;
	}

	public String getHref()
	{
		return href;
	}

	protected void writeObject(ObjectOutputStream out) throws IOException
	{
		out.writeInt(startIndex);
		out.writeInt(endIndex);
		out.writeUTF(href);
	}

	protected void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException
	{
		startIndex = in.readInt();
		endIndex = in.readInt();
		href = in.readUTF();
	}

	public static Reference create(final Node node, final String text)
	{
		Reference reference = null;

		if (node.hasAttributes())
		{
			String innerText = node.getTextContent();
			NamedNodeMap attr = node.getAttributes();
			String href = null;
			// Empty default so a missing type attribute simply fails to match note.
			String type = "";

			for (int i = 0; i < attr.getLength(); i++)
			{
				Node a = attr.item(i);

				switch (a.getNodeName())
				{
					case "l:href":
						href = a.getNodeValue();

						// For example "#n1" is stored as "n1".
						if (href.startsWith("#"))
							href = href.substring(1);

						break;
					case "type":
						type = a.getNodeValue();

						break;
				}
			}

			if (href != null)
			{
				switch (type)
				{
					case "note":
						reference = create(innerText, text, href, "NoteReference");

						break;
				}
			}
		}

		return reference;
	}

	private static Reference create(final String innerText, final String text, final String href, final String referenceClassName)
	{
		// Searches for the first occurrence of the inner text; if absent, null is returned.
		int start = text.indexOf(innerText);

		if (start >= 0)
		{
			int end = start + innerText.length() > text.length() ? text.length() : start + innerText.length();

			switch (referenceClassName)
			{
				case "NoteReference":
					return new NoteReference(start, end, href);
			}
		}

		return null;
	}
}
