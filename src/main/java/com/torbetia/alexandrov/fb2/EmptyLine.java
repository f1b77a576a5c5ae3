/*
 * Element for an empty-line node, created with empty text.
 */
package com.torbetia.alexandrov.fb2;

public class EmptyLine extends Element {
	EmptyLine() {
		super("");
	}
}
