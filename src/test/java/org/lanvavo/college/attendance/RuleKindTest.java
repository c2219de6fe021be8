/*
 * Drives the rule-kind chooser for a team that has no attendance rule yet. The team is first saved
 * in the local group table under the signed-in user, because the chooser is opened with only the
 * group id and the set-up intent it starts must carry that group as a parcel. The test waits for
 * the kind rows, clicks the second one, and reads the intent the chooser would start instead of
 * running it. The after-hook clears the position properties that Signed.in set.
 */
package org.lanvavo.college.attendance;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.lanvavo.college.DingdingApplication;
import org.lanvavo.college.R;
import org.lanvavo.college.db.GroupListDBClient;
import org.lanvavo.college.entity.Group;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** A team with no attendance rule yet: the team home's 考勤 offers the kinds of rule, and the one picked opens its set-up page. */
@RunWith(RobolectricTestRunner.class)
public class RuleKindTest {

	@After
	public void away() {
		Signed.nowhere();
	}

	@Test
	public void thePickedKindOpensItsRuleSetUp() throws Exception {
		DingdingApplication app = Signed.in("7311", "He Jing");
		GroupListDBClient.get(app).insert(new Group(new JSONObject().put("id", "4500").put("group_name", "蓝河")), "7311");
		Intent open = new Intent(app, AttendanceTypeChooseActivity.class).putExtra("groupid", "4500");
		AttendanceTypeChooseActivity a = Robolectric.buildActivity(AttendanceTypeChooseActivity.class, open).setup().get();
		RecyclerView kinds = a.findViewById(R.id.att_rules_list);
		// The rows are filled after setup returns, so without this wait getChildAt(1) could still
		// be null.
		Signed.waitFor(() -> kinds.getChildCount() >= 3);

		kinds.getChildAt(1).findViewById(R.id.container_layout).performClick(); // 外勤自由打卡考勤
		Intent setUp = shadowOf(a).getNextStartedActivity();
		assertEquals(AttendanceManagementActivity.class.getName(), setUp.getComponent().getClassName());
		assertEquals(2, setUp.getIntExtra("rule_type", 0));
		assertEquals(0, setUp.getIntExtra("sign_type", -1));
		assertTrue(setUp.getParcelableExtra("groupinfo") != null);
	}
}
