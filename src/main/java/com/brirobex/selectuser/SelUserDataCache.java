/*
 * A stateless singleton alias whose only job is to forward candidate groups and users to
 * SelectDataManager.setGroupData.
 */
package com.brirobex.selectuser;

import com.brirobex.selectuser.entity.DdGroup;
import com.brirobex.selectuser.entity.DdUser;

import java.util.ArrayList;

/** Another name under which screens hand the member picker its candidates; kept by SelectDataManager. */
public final class SelUserDataCache {
	private static final SelUserDataCache INSTANCE = new SelUserDataCache();

	private SelUserDataCache() {
	}

	public static SelUserDataCache getInstance() {
		return INSTANCE;
	}

	public void setData(ArrayList<DdGroup> groups, ArrayList<DdUser> users) {
		// Passes no picked users, so the picker's existing picks stay unchanged.
		SelectDataManager.getInstance().setGroupData(groups, users);
	}
}
