/*
 * All fields but actionType are fixed at construction; actionType starts null and is the only
 * value that can change afterwards.
 */
package org.lanvavo.college.attendance;

/**
 * A row of the attendance rule list: a rule type to choose (id, title, description) or a team's
 * rule, which may be deleted (canBeDel 1) and may be unread (isUnread 1). actionType is what the
 * user did with the row ("click" or "delete").
 */
public class AttendanceRuleEntity {
	private final int id;
	private final String title;
	private final String content;
	private final String type;
	private final int canBeDel;
	private final int isUnread;
	/**
	 * Null until setActionType is called.
	 */
	private String actionType;

	/**
	 * For rows that can never be deleted: canBeDel is set to 0.
	 */
	public AttendanceRuleEntity(int id, String title, String content, String type, int isUnread) {
		this(id, title, content, type, 0, isUnread);
	}

	public AttendanceRuleEntity(int id, String title, String content, String type, int canBeDel, int isUnread) {
		this.id = id;
		this.title = title;
		this.content = content;
		this.type = type;
		this.canBeDel = canBeDel;
		this.isUnread = isUnread;
	}

	public int getId() {
		return id;
	}

	public String getTitle() {
		return title;
	}

	public String getContent() {
		return content;
	}

	public String getType() {
		return type;
	}

	/**
	 * The flag comes back as the int that was passed in, not a boolean, so callers compare it with
	 * 1.
	 */
	public int canBeDel() {
		return canBeDel;
	}

	public int getIsUnread() {
		return isUnread;
	}

	public String getActionType() {
		return actionType;
	}

	public void setActionType(String actionType) {
		this.actionType = actionType;
	}
}
