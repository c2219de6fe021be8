/*
 * A singleton alias with no state that routes groups and users to SelectDataManager.setGroupData
 * as the picker's candidates.
 */
package com.brirobex.selectuser;

import com.brirobex.selectuser.entity.DdGroup;
import com.brirobex.selectuser.entity.DdUser;

import java.util.ArrayList;

/** Another name under which screens hand the member picker its candidates; kept by SelectDataManager. */
public final class SelectUserHelper {
	private static final SelectUserHelper INSTANCE = new SelectUserHelper();

	private SelectUserHelper() {
	}

	public static SelectUserHelper getInstance() {
		return INSTANCE;
	}

	public void setSelectedUsers(ArrayList<DdGroup> groups, ArrayList<DdUser> users) {
		// Despite the method name, both lists become candidates, not picked users. The current
		// picks are left unchanged.
		SelectDataManager.getInstance().setGroupData(groups, users);
	}
}
