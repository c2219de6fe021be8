/*
 * A singleton alias that only forwards candidate groups and users to
 * SelectDataManager.setGroupData. It keeps no state of its own.
 */
package com.brirobex.selectuser;

import com.brirobex.selectuser.entity.DdGroup;
import com.brirobex.selectuser.entity.DdUser;

import java.util.ArrayList;

/** Another name under which screens hand the member picker its candidates; kept by SelectDataManager. */
public final class SelUserCache {
	private static final SelUserCache INSTANCE = new SelUserCache();

	private SelUserCache() {
	}

	public static SelUserCache getInstance() {
		return INSTANCE;
	}

	public void setData(ArrayList<DdGroup> groups, ArrayList<DdUser> users) {
		// No picked users are passed, so an open picker keeps its current picks.
		SelectDataManager.getInstance().setGroupData(groups, users);
	}
}
