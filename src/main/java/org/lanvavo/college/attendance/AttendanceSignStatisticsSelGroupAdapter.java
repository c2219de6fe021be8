/*
 * Adds a team name to the all-groups adapter, whose behaviour it otherwise keeps; the name is null
 * until setTeamname is called.
 */
package org.lanvavo.college.attendance;

import android.content.Context;

/** The statistics of the groups of one team: the group rows, under the team's name. */
public class AttendanceSignStatisticsSelGroupAdapter extends AttendanceSignStatisticsAllGroupsAdapter {
	private String teamname;

	public AttendanceSignStatisticsSelGroupAdapter(Context context) {
		super(context);
	}

	public void setTeamname(String teamname) {
		this.teamname = teamname;
	}

}
