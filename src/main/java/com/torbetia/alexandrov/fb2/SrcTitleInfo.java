/*
 * Title info built from a whole document, all parsing done by the parent constructor.
 */
package com.torbetia.alexandrov.fb2;

import org.w3c.dom.Document;

public class SrcTitleInfo extends TitleInfo
{
	public SrcTitleInfo(final Document document)
	{
		super(document);
	}
}
