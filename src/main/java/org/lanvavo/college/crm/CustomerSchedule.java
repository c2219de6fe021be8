/*
 * Holds eight strings as given to the constructor and exposes them through getters; turntoWorkList
 * copies some of them into a WorkList so that the follow-up can be shown on the today list.
 */
package org.lanvavo.college.crm;

import org.lanvavo.college.entity.WorkList;

/**
 * A customer follow-up that is due (a row of CRMDBClient's schedule table): shown on the today list
 * as a customer management item.
 */
public class CustomerSchedule {
	private String customer_name;
	private String customer_id;
	private String user_name;
	private String create_time;
	private String unread;
	private String user_id;
	/** Kept in the punch_time column: when the follow-up is due. */
	private String type;
	private String username;

	public CustomerSchedule(String customer_name, String customer_id, String user_name, String create_time,
			String unread, String user_id, String type, String username) {
		this.customer_name = customer_name;
		this.customer_id = customer_id;
		this.user_name = user_name;
		this.create_time = create_time;
		this.unread = unread;
		this.user_id = user_id;
		this.type = type;
		this.username = username;
	}

	public String getCustomer_name() {
		return customer_name;
	}

	public String getCustomer_id() {
		return customer_id;
	}

	public String getUser_name() {
		return user_name;
	}

	public String getCreate_time() {
		return create_time;
	}

	public String getUnread() {
		return unread;
	}

	public String getUser_id() {
		return user_id;
	}

	public String getType() {
		return type;
	}

	public String getUsername() {
		return username;
	}

	/** The today list's customer management item (category 18) for this follow-up. */
	public WorkList turntoWorkList() {
		// Maps across the types: customer_name becomes the summary value, the due time (type) the
		// schedule value, unread the task status, username the poster and user_id the doer;
		// customer_id and user_name are not carried over.
		WorkList wl = new WorkList();
		// Every follow-up gets the same category "18" and summary name, whatever its customer.
		wl.category = "18";
		wl.period_summary_name = "customer_manager";
		wl.period_summary_val = customer_name;
		wl.period_schedule_val = type;
		wl.create_time = create_time;
		wl.task_status = unread;
		wl.post_nickname = username;
		wl.do_uid = user_id;
		return wl;
	}
}
