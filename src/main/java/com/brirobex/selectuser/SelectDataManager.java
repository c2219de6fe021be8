/*
 * Holds the latest candidate data in one process-wide instance and pushes it to the registered
 * picker, whether the data arrives before the picker registers or after. All state changes and
 * listener calls run under the instance lock, so the listener runs on the caller's thread,
 * possibly a background one. The data stays until the registered picker clears it.
 */
package com.brirobex.selectuser;

import com.brirobex.selectuser.entity.DdGroup;
import com.brirobex.selectuser.entity.DdUser;

import java.util.ArrayList;

/**
 * Hands the member picker (SelUserActivity) its candidates. A screen may set the data before it opens
 * the picker or after, from a background load: the open picker is told of each new set.
 */
public final class SelectDataManager {
	/** The open picker, told when new data arrives. */
	public interface OnDataListener {
		void onData(ArrayList<DdGroup> groups, ArrayList<DdUser> users, ArrayList<DdUser> selUsers);
	}

	private static final SelectDataManager INSTANCE = new SelectDataManager();
	private ArrayList<DdGroup> groups;
	private ArrayList<DdUser> users;
	private ArrayList<DdUser> selUsers;
	private boolean hasData;
	private OnDataListener listener;

	private SelectDataManager() {
	}

	public static SelectDataManager getInstance() {
		return INSTANCE;
	}

	/** Groups to pick from (and, in user mode, the users outside any group). */
	public void setGroupData(ArrayList<DdGroup> groups, ArrayList<DdUser> users) {
		setUserData(groups, users, null);
	}

	/** Groups and users to pick from, and the users shown as already picked. */
	public synchronized void setUserData(ArrayList<DdGroup> groups, ArrayList<DdUser> users, ArrayList<DdUser> selUsers) {
		this.groups = groups;
		this.users = users;
		this.selUsers = selUsers;
		// Marks data as present even when every list is null, so a picker that registers later is
		// still told.
		hasData = true;
		if (listener != null) {
			listener.onData(groups, users, selUsers);
		}
	}

	/** Registers the open picker; it is told at once of data that was set before it opened. */
	public synchronized void setListener(OnDataListener listener) {
		this.listener = listener;
		// Replays stored data at registration, which covers a screen that set data before opening
		// the picker.
		if (listener != null && hasData) {
			listener.onData(groups, users, selUsers);
		}
	}

	/** Forgets the data once the picker has closed, so the next picker starts empty. */
	public synchronized void clear(OnDataListener closing) {
		// Only the registered picker may clear. A picker that closes after a newer one has
		// registered leaves the newer one's listener and data alone.
		if (listener == closing) {
			listener = null;
			groups = null;
			users = null;
			selUsers = null;
			hasData = false;
		}
	}
}
