/*
 * Declares a single callback method, getdone, which takes no arguments and returns nothing, for
 * implementers to supply.
 */
package org.lanvavo.college.widget;

public interface GetWorkDoneListener {

	public void getdone();
}
