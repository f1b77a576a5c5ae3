/*
 * Splits a node's children into elements: consecutive text and inline children merge into one P or
 * Subtitle, while children that Element.parse recognises are emitted as their own elements between
 * those runs. Each created P scans the parent node's children for links, images and strike, strong
 * or emphasis styles, creating each list only when something is found; the getters return a fresh
 * empty list otherwise.
 */
package com.torbetia.alexandrov.fb2;

import android.text.TextUtils;

import com.torbetia.alexandrov.fb2.font.EmphasisFontStyle;
import com.torbetia.alexandrov.fb2.font.FontStyle;
import com.torbetia.alexandrov.fb2.font.StrikeThroughFontStyle;
import com.torbetia.alexandrov.fb2.font.StrongFontStyle;
import com.torbetia.alexandrov.fb2.referance.Reference;

import java.util.ArrayList;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class P extends Element {

	private ArrayList<Image> images = null;
	private ArrayList<EmphasisFontStyle> emphasis = null;
	private ArrayList<StrongFontStyle> strongs = null;
	private ArrayList<StrikeThroughFontStyle> strikes = null;
	private ArrayList<Reference> references = null;


	/**
	 * The merged run text goes to Reference.create and FontStyle.parse with each child, and styles
	 * of any other kind are dropped.
	 */
	P(String text, Node node) {
		super(text);

		NodeList list = node.getChildNodes();

		for (int i = 0; i < list.getLength(); i++) {
			Node child = list.item(i);

			switch (child.getNodeName()) {
				case "a":
					Reference ref = Reference.create(child, text);
					if (ref != null) {
						if (references == null)
							references = new ArrayList<>();
						references.add(ref);
					}
					break;
				case "image":
					if (images == null)
						images = new ArrayList<>();
					images.add(new Image(child));
					break;
				default:
					FontStyle style = FontStyle.parse(child, text);
					if (style instanceof StrikeThroughFontStyle) {
						if (strikes == null)
							strikes = new ArrayList<>();
						strikes.add((StrikeThroughFontStyle)style);
					}
					else if (style instanceof StrongFontStyle) {
						if (strongs == null)
							strongs = new ArrayList<>();
						strongs.add((StrongFontStyle)style);
					}
					else if (style instanceof EmphasisFontStyle) {
						if (emphasis == null)
							emphasis = new ArrayList<>();
						emphasis.add((EmphasisFontStyle)style);
					}
			}
		}
	}

	public ArrayList<Image> getImages() {
		return this.images == null ? new ArrayList<Image>() : this.images;
	}

	public ArrayList<EmphasisFontStyle> getEmphasis() {
		return this.emphasis == null ? new ArrayList<EmphasisFontStyle>() : this.emphasis;
	}

	public ArrayList<StrongFontStyle> getStrongs() {
		return this.strongs == null ? new ArrayList<StrongFontStyle>() : this.strongs;
	}

	public ArrayList<StrikeThroughFontStyle> getStrikes() {
		return this.strikes == null ? new ArrayList<StrikeThroughFontStyle>() : this.strikes;
	}

	public ArrayList<Reference> getReferences() {
		return this.references == null ? new ArrayList<Reference>() : this.references;
	}

	/**
	 * Image-only paragraph: text stays null, so getText returns an empty string.
	 */
	P(Image image) {
		this.images = new ArrayList<>();
		this.images.add(image);
	}

	public static ArrayList<Element> parse(Node node) {
		return parse(node, "P");
	}

	protected static ArrayList<Element> parse(Node node, String type)
	{
		ArrayList<Element> elements = new ArrayList<Element>();

		NodeList nodes = node.getChildNodes();
		// Index of the child where the current text run begins, used by validateText to map run
		// slots back to nodes.
		int offset = 0;
		ArrayList<String> texts = new ArrayList<String>();
		for (int i = 0; i < nodes.getLength(); i++) {
			Node child = nodes.item(i);

			// A recognised child ends the current run, so the pending text is flushed first and
			// document order is kept.
			ArrayList<Element> els = Element.parse(child);
			if (els.size() > 0) {
				if (texts.size() > 0) {
					String t = validateText(texts, nodes, offset);
					if (!TextUtils.isEmpty(t.trim())) {
						Element el = createElement(type, t, node);
						elements.add(el);
					}
					texts.clear();
				}
				elements.addAll(els);
				offset = i + 1;
			}
			else {
				if (child.getNodeType() == Node.TEXT_NODE)
					texts.add(child.getTextContent());
				else {
					// non-text nodes are filled in later by validateText
					texts.add(null);
				}
			}
		}

		// Flush the run after the last recognised child.
		if (texts.size() > 0) {
			String t = validateText(texts, nodes, offset);
			if (!TextUtils.isEmpty(t.trim())) {
				Element el = createElement(type, t, node);
				elements.add(el);
			}
		}

		return elements;
	}

	/**
	 * Fills each null slot with its node's text content, blanks whitespace-only neighbours on
	 * either side, and joins everything with no separator. Example: [" ", null, "x"] whose null
	 * node holds "b" becomes ["", "b", "x"], giving "bx".
	 */
	private static String validateText(ArrayList<String> texts, NodeList nodes, int startOffset) {
		int count = texts.size() - 1;
		for (int n = 0; n <= count; n++) {
			String t = texts.get(n);
			if (t == null) {
				t = nodes.item(startOffset + n).getTextContent();
				t = (t == null) ? "" : t;
				texts.set(n, t);

				if (n > 0) {
					t = texts.get(n - 1);
					if (t.trim().length() == 0)
						texts.set(n - 1, "");
				}

				// The next slot may still be null because it is filled later in the loop, hence
				// the null check.
				if (n < count) {
					t = texts.get(n + 1);
					if (t != null && t.trim().length() == 0)
						texts.set(n + 1, "");
				}
			}
		}
		return TextUtils.join("", texts);
	}

	/**
	 * Returns null for any type other than "P" or "Subtitle".
	 */
	private static Element createElement(String type, String t, Node node) {
		Element el = null;
		if (type.equals("P"))
			el = new P(t, node);
		else if (type.equals("Subtitle"))
			el = new Subtitle(t, node);
		return el;
	}
}
