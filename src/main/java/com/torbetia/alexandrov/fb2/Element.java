/*
 * Base text holder for parsed DOM nodes, plus a dispatcher that maps one node to elements by tag
 * name. "p" and "subtitle" may yield several elements, "empty-line", "cite" and "poem" yield one
 * each, and any other name yields an empty list.
 */
package com.torbetia.alexandrov.fb2;

import java.util.ArrayList;

import org.w3c.dom.Node;

public class Element {

	protected String text;

	public Element(String text) {
		this.text = text;
	}

	public Element(Node node) {
		this.text = node.getTextContent();
	}

	public Element() {
		this.text = null;
	}

	public String getText() {
		return this.text == null ? "" : this.text;
	}

	public static ArrayList<Element> parse(Node node) {
		ArrayList<Element> list = new ArrayList<Element>();
		switch (node.getNodeName()) {
			case "p":
				list.addAll(P.parse(node));
				break;
			case "empty-line":
				list.add(new EmptyLine());
				break;
			case "cite":
				list.add(new Cite(node));
				break;
			case "poem":
				list.add(new Poem(node));
				break;
			case "subtitle":
				list.addAll(Subtitle.parse(node));
				break;
		}
		return list;
	}

	public static String getText(ArrayList<Element> list, String del) {
		StringBuilder builder = new StringBuilder();

		for (Element el : list) {
			builder.append(el.getText());
			builder.append(del);
		}

		// Nothing but separators means the result is empty. Example: texts "a","b" with del " "
		// build "a b " and return "a b".
		if (builder.length() <= del.length())
			return "";

		return builder.substring(0, builder.length() - del.length()).trim();
	}
}
