/*
 * Pairs a client id with a public selected flag.
 */
package org.lanvavo.college.entity;

public class Userselinfo{
public String client_id;
public boolean sel;
	
	public Userselinfo(String client_id, boolean sel) {
		super();
		this.client_id = client_id;
		this.sel = sel;
	}

	
}
