/*
 * LitePal row that remembers a receiver the current user picked for one kind of item in one group.
 * The no-argument constructor is the one LitePal uses to rebuild the rows it reads, and the full
 * constructor fills every column before a save.
 */
package org.lanvavo.college.entity;

import org.litepal.crud.LitePalSupport;

/**
 * A receiver chosen before for one kind of item (bigType, smallType) in one group by the current
 * user; LitePal keeps it, and DefaultChoosedUserDBClient finds it by those four columns.
 */
public class DefaultChoosedUser extends LitePalSupport {

	private String userId;
	private String userName;
	private String groupId;
	private String groupName;
	private String bigType;
	private String smallType;
	/**
	 * Spelled as it stands; LitePal names the column after the field, so renaming it changes the
	 * table and breaks lookups on this column.
	 */
	private String currentUesrId;

	public DefaultChoosedUser() {
	}

	public DefaultChoosedUser(String userId, String userName, String groupId, String groupName, String bigType,
			String smallType, String currentUesrId) {
		this.userId = userId;
		this.userName = userName;
		this.groupId = groupId;
		this.groupName = groupName;
		this.bigType = bigType;
		this.smallType = smallType;
		this.currentUesrId = currentUesrId;
	}

	public String getUserId() {
		return userId;
	}

	public String getUserName() {
		return userName;
	}

	public String getGroupId() {
		return groupId;
	}

	public String getGroupName() {
		return groupName;
	}
}
