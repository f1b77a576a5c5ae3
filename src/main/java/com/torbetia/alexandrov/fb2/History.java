/*
 * Annotation subtype whose constructor just passes its node to Annotation.
 */
package com.torbetia.alexandrov.fb2;

import org.w3c.dom.Node;

public class History extends Annotation {
	History(Node node) {
		super(node);
	}
}
