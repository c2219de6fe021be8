/*
 * Getter-only holder whose fields are filled by name from JSON, so field names must match the JSON
 * keys, and a missing key leaves its field null.
 */
package org.lanvavo.college.attendance;

import java.util.List;

/** An automatic punch task: its caption and the rules with the Wi-Fi places that trigger it (read by Gson). */
public class AttendanceAutoPunchSignEntity {
	private String task_id;
	private String caption;
	/**
	 * Null, not an empty list, when the JSON has no list key.
	 */
	private List<RuleInfo> list;

	public String getTask_id() {
		return task_id;
	}

	public String getCaption() {
		return caption;
	}

	public List<RuleInfo> getList() {
		return list;
	}

	/** One rule of the task: the places where it punches. */
	public static class RuleInfo {
		private List<SignLocation> location;

		public List<SignLocation> getLocation() {
			return location;
		}

		/** A place of the rule, known by its Wi-Fi router's address. */
		public static class SignLocation {
			private String mac;

			public String getMac() {
				return mac;
			}
		}
	}
}
