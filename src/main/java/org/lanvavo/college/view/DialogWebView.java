/*
 * Declares an empty class that has no fields and no methods.
 */
package org.lanvavo.college.view;

public class DialogWebView {
}
