/*
 * Callback that receives the current ArrayList of SimpleUser entries after the set changes.
 */
package org.lanvavo.college.interface2;

import java.util.ArrayList;

import org.lanvavo.college.entity.SimpleUser;

public interface SelFragmentUsersDeleteListener {

    public void onUserChange(ArrayList<SimpleUser> users);
}
