/*
 * Fixed id and name pair; toString returns the name, so an ArrayAdapter-style list shows the name
 * directly.
 */
package org.lanvavo.college.entity;

/**
 * One item of a single-choice picker: the value kept and the name shown.
 */
public class ListCategory {

	private int id;
	private String name;

	public ListCategory(int id, String name) {
		this.id = id;
		this.name = name;
	}

	public int getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	@Override
	public String toString() {
		return name;
	}
}
