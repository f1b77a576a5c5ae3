package com.torbetia.alexandrov.fb2;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class Person
{
	private String firstName;
	private String lastName;

	/**
	 * Reads the "first-name" and "last-name" children and skips the others.
	 */
	Person(final Node node)
	{
		final NodeList child = node.getChildNodes();

		for(int i = 0; i < child.getLength(); i++)
		{
			Node b = child.item(i);

			switch(b.getNodeName()) {
				case "first-name" :
					// A repeated first-name or last-name child overwrites the earlier one, so the
					// last wins.
					firstName = b.getTextContent();
					break;
				case "last-name" :
					lastName = b.getTextContent();
					break;
				default:
					break;
			}
		}
	}

	/**
	 * An absent name reads as an empty string.
	 */
	public String getFirstName()
	{
		return firstName == null ? "" : firstName;
	}

	/**
	 * Like the first name, an absent last name is never null.
	 */
	public String getLastName()
	{
		return lastName == null ? "" : lastName;
	}
}
