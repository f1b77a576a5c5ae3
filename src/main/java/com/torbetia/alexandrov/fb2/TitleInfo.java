package com.torbetia.alexandrov.fb2;

import java.util.ArrayList;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class TitleInfo
{
	private String bookTitle;
	private ArrayList<Person> authors;

	/**
	 * Reads the first "title-info" node of the document; without one the title stays null and
	 * there are no authors.
	 */
	TitleInfo(final Document document)
	{
		// Searched over the whole document, so a title-info at any depth counts; only the first is
		// read.
		final NodeList info = document.getElementsByTagName("title-info");

		if(info.getLength() == 0)
			return;

		final NodeList child = info.item(0).getChildNodes();

		for(int i = 0; i < child.getLength(); i++)
		{
			Node b = child.item(i);

			switch(b.getNodeName()) {
				case "book-title" :
					// A repeated book-title overwrites the earlier one.
					bookTitle = b.getTextContent();
					break;
				case "author" :
					if(authors == null)
						authors = new ArrayList<Person>();
					authors.add(new Person(b));
					break;
				default:
					break;
			}
		}
	}

	/**
	 * Null when there is no title-info or no book-title, unlike the author list, which is never
	 * null.
	 */
	public String getBookTitle()
	{
		return bookTitle;
	}

	/**
	 * In document order; a fresh empty list when the book names no author.
	 */
	public ArrayList<Person> getAuthors()
	{
		return authors == null ? new ArrayList<Person>() : authors;
	}
}
