/*
 * Three setters, each passing a count: two numbered selection counts and one group count.
 */
package org.lanvavo.college.interface2;

public interface SelInterface {

	void setselnum_1(int num);
	void setselnum_2(int num);
	void setselnum_group(int num);
}
