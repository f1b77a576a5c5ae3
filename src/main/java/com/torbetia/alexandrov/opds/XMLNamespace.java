/*
 * Maps each known XML namespace URI to an enum constant, where toString gives the URI and
 * fromString finds the constant back.
 */
package com.torbetia.alexandrov.opds;

public enum XMLNamespace {
	Atom("http://www.w3.org/2005/Atom"),
	Opds("http://opds-spec.org/2010/catalog"),
	DublinCoreTerms("http://purl.org/dc/terms/"),
	OpenSearch("http://a9.com/-/spec/opensearch/1.1/"),
	CalibreMetadata("http://calibre.kovidgoyal.net/2009/metadata"),
	FBReaderCatalogMetadata("http://data.fbreader.org/catalog/metadata/");
	
	private XMLNamespace(String id) {
		m_id = id;
	}
	
	private String m_id;
	
	/**
	 * Scans the values in order and returns null when no URI matches, null input included.
	 */
	public static XMLNamespace fromString(String s) {
		for(XMLNamespace namespace : XMLNamespace.values()) {
			if (namespace.toString().equals(s))
				return namespace;
		}
		
		return null;
	}
	
	@Override
	public String toString() {
		return m_id;
	}
}
