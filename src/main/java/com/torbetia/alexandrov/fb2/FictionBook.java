package com.torbetia.alexandrov.fb2;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

public class FictionBook
{
	private Description description;
	private Body body;
	private Body notes;

	/**
	 * The file is read through a reader of the given encoding, so the parser ignores the encoding
	 * the XML declaration names. Of several unnamed bodies only the first is kept; bodies with
	 * another name than "notes" are skipped.
	 */
	public FictionBook(final File file, final String encoding) throws ParserConfigurationException, SAXException, IOException
	{
		final DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();

		// External entities and the external DTD are turned off, so parsing reads only the given
		// file.
		setFeature(factory, "http://xml.org/sax/features/external-general-entities", false);
		setFeature(factory, "http://xml.org/sax/features/external-parameter-entities", false);
		setFeature(factory, "http://apache.org/xml/features/nonvalidating/load-external-dtd", false);

		final DocumentBuilder builder = factory.newDocumentBuilder();
		final Document document;
		// An unknown encoding name throws UnsupportedEncodingException, an IOException, from here.
		final Reader reader = new InputStreamReader(new FileInputStream(file), encoding);

		try
		{
			document = builder.parse(new InputSource(reader));
		}
		finally
		{
			reader.close();
		}

		// Only direct children of the root are looked at; nested bodies are not.
		final NodeList child = document.getDocumentElement().getChildNodes();

		for(int i = 0; i < child.getLength(); i++)
		{
			Node b = child.item(i);

			switch(b.getNodeName()) {
				case "description" :
					// The child node is not used: each description child builds a Description from
					// the whole document, so a later one gives the same content again.
					description = new Description(document);
					break;
				case "body" :
					Node name = b.getAttributes().getNamedItem("name");
					if(name == null)
					{
						if(body == null)
							body = new Body(b);
					}
					else if(name.getNodeValue().equals("notes"))
						notes = new Body(b);
					break;
				default:
					break;
			}
		}
	}

	/**
	 * The parser on Android knows only the namespaces and validation features and loads no
	 * external entity anyway, so a feature it refuses is passed over.
	 */
	private static void setFeature(final DocumentBuilderFactory factory, final String feature, final boolean value)
	{
		try
		{
			factory.setFeature(feature, value);
		}
		catch(ParserConfigurationException e)
		{
		}
	}

	/**
	 * Null when the book has no description.
	 */
	public Description getDescription()
	{
		return description;
	}

	/**
	 * The body without a name; null when there is none.
	 */
	public Body getBody()
	{
		return body;
	}

	/**
	 * The body named "notes"; null when there is none.
	 */
	public Body getNotes()
	{
		return notes;
	}
}
