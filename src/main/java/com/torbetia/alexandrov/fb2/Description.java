package com.torbetia.alexandrov.fb2;

import org.w3c.dom.Document;

public class Description
{
	private TitleInfo titleInfo;

	/**
	 * TitleInfo finds its own node in the document.
	 */
	Description(final Document document)
	{
		// Reads from the whole document, not from the description node itself.
		titleInfo = new TitleInfo(document);
	}

	public TitleInfo getTitleInfo()
	{
		return titleInfo;
	}
}
