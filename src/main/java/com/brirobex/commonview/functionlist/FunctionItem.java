/*
 * Simple holder of a public, mutable icon resource id and a name fixed at construction.
 */
package com.brirobex.commonview.functionlist;

/**
 * 功能宫格中的一项：图标和名称
 */
public class FunctionItem {
	public int iconRes;
	private String name;

	public FunctionItem(int iconRes, String name) {
		this.iconRes = iconRes;
		this.name = name;
	}

	public String getName() {
		return name;
	}
}
