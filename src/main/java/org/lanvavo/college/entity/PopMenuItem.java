/*
 * Text and optional colour of a menu option, read-only here; colour is null when it is not set.
 */
package org.lanvavo.college.entity;

/**
 * One option of a bottom menu: its text and, when set, its text colour ("#RRGGBB").
 */
public class PopMenuItem {

	private String text;
	private String color;

	public String getText() {
		return text;
	}

	public String getColor() {
		return color;
	}
}
