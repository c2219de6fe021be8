/*
 * A stateless singleton alias that hands candidate groups and users on to
 * SelectDataManager.setGroupData.
 */
package com.brirobex.selectuser;

import com.brirobex.selectuser.entity.DdGroup;
import com.brirobex.selectuser.entity.DdUser;

import java.util.ArrayList;

/** Another name under which screens hand the member picker its candidates; kept by SelectDataManager. */
public final class SelUserHelper {
	private static final SelUserHelper INSTANCE = new SelUserHelper();

	private SelUserHelper() {
	}

	public static SelUserHelper getInstance() {
		return INSTANCE;
	}

	public void setUsers(ArrayList<DdGroup> groups, ArrayList<DdUser> users) {
		// Without a picked-users list, an open picker keeps whatever it has already picked.
		SelectDataManager.getInstance().setGroupData(groups, users);
	}
}
