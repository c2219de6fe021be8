/*
 * Result callback with one method for a granted outcome and one for a denied outcome.
 */
package org.lanvavo.college.interface2;

public interface PermissionResult {

	public void onGranted();

	public void onDenied();
}
