/*
 * LitePal table pairing a web_path request key with its cached result string; nothing here
 * performs lookup or expiry.
 */
package org.lanvavo.college.entity;

import org.litepal.crud.LitePalSupport;

public class DdNetCache  extends LitePalSupport {

	private String web_path;

	private String result;


	public String getWeb_path() {
		return web_path;
	}

	public void setWeb_path(String web_path) {
		this.web_path = web_path;
	}

	public String getResult() {
		return result;
	}

	public void setResult(String result) {
		this.result = result;
	}

}
