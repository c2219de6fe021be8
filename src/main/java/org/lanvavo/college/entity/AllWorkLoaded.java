/*
 * Declares an empty class; an instance carries nothing beyond its type.
 */
package org.lanvavo.college.entity;

public class AllWorkLoaded {

}
