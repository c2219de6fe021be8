/*
 * A singleton alias, holding nothing itself, that passes candidate groups and users to
 * SelectDataManager.setGroupData.
 */
package com.brirobex.selectuser;

import com.brirobex.selectuser.entity.DdGroup;
import com.brirobex.selectuser.entity.DdUser;

import java.util.ArrayList;

/** Another name under which screens hand the member picker its candidates; kept by SelectDataManager. */
public final class SelectUserCache {
	private static final SelectUserCache INSTANCE = new SelectUserCache();

	private SelectUserCache() {
	}

	public static SelectUserCache getInstance() {
		return INSTANCE;
	}

	public void setUsers(ArrayList<DdGroup> groups, ArrayList<DdUser> users) {
		// With null picked users, an open picker's current picks are left as they are.
		SelectDataManager.getInstance().setGroupData(groups, users);
	}
}
