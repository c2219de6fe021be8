/*
 * Read-only region tree node holding a name, an integer code and its child list. There are no
 * setters, and getChildren returns whatever list the field holds, or null if none was set.
 */
package com.brirobex.commonview.pictimeview;

import java.util.List;

/**
 * 省、市、区县：名称、行政区划代码和下一级（由assets/zone.json解析）
 */
public class District {
	private String name;
	private int code;
	private List<District> children;

	public String getName() {
		return name;
	}

	public int getCode() {
		return code;
	}

	public List<District> getChildren() {
		return children;
	}
}
