/*
 * Checks the shared member picker screens the way their callers open them. The intent extras
 * maxnum, sel_group, filterUidList and multi_sel set the behaviour. The picker's data is loaded
 * into a singleton cache or manager, sometimes after the activity is set up. Rows are found by
 * their shown text and clicked through the list's item click. Results are read from the activity's
 * result intent.
 */
package org.lanvavo.college.contacts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;

import com.brirobex.selectuser.SelUserDataCache;
import com.brirobex.selectuser.activity.SelCommenListActivity;
import com.brirobex.selectuser.activity.SelUserActivity;
import com.brirobex.selectuser.entity.DdCommonOption;
import com.brirobex.selectuser.entity.DdGroup;
import com.brirobex.selectuser.entity.DdUser;

import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.lanvavo.college.R;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** The member picker the screens open to choose people, a group or options, as they open it. */
@RunWith(RobolectricTestRunner.class)
public class MemberPickerTest {

	/**
	 * Everything but the uid and the name is derived from the uid or left empty.
	 */
	private static DdUser user(String uid, String name) {
		return new DdUser(uid, "c" + uid, name, "", "139" + uid, "", "", "1", "", "");
	}

	/**
	 * A new list on every call, so a test or the picker can change it without touching another
	 * call's list.
	 */
	private static ArrayList<DdUser> users() {
		return new ArrayList<>(Arrays.asList(user("1", "Ann"), user("2", "Bob"), user("3", "Cid"), user("4", "Dan")));
	}

	/** Taps the row that shows the text. */
	private static void tap(Activity picker, String text) {
		// The main looper is drained first, so data handed in after setup has reached the adapter.
		ListView list = picker.findViewById(R.id.listview);
		shadowOf(Looper.getMainLooper()).idle();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			// A fresh view per position; the click goes through performItemClick, so the list's
			// item listener runs with that row's position.
			android.view.View row = list.getAdapter().getView(i, null, list);
			if (text.equals(((android.widget.TextView) row.findViewById(R.id.name)).getText().toString())) {
				list.performItemClick(row, i, i);
				return;
			}
		}
		throw new AssertionError("no row " + text);
	}

	private static int rows(Activity picker) {
		shadowOf(Looper.getMainLooper()).idle();
		return ((ListView) picker.findViewById(R.id.listview)).getAdapter().getCount();
	}

	/**
	 * With maxnum 2, two people can be ticked; uid 3 is filtered out.
	 */
	@Test
	public void peopleAreTickedUpToTheLimitAndHandedBack() {
		// as ExportSignActivity and ReportNewActivity open it: the picker first, its people after
		Intent intent = new Intent().putExtra("maxnum", 2).putExtra("sel_group", false)
				.putStringArrayListExtra("filterUidList", new ArrayList<>(Arrays.asList("3"))).putExtra("titlestr", "抄送人");
		Activity picker = Robolectric.buildActivity(SelUserActivity.class, intent).setup().get();
		// The cache is filled after the activity is set up; the rows appear once the looper is
		// drained.
		SelUserDataCache.getInstance().setData(new ArrayList<DdGroup>(), users());
		// Four users minus the filtered Cid gives three rows.
		assertEquals(3, rows(picker));

		tap(picker, "Ann");
		tap(picker, "Dan");
		// A third tick over the limit of 2 is refused with a toast.
		tap(picker, "Bob");
		assertTrue(ShadowToast.showedToast("最多只能选择2人"));
		// Unticking Ann frees a place, so Bob can be ticked; Dan then Bob is the order returned.
		tap(picker, "Ann");
		tap(picker, "Bob");
		picker.findViewById(R.id.ok).performClick();

		assertTrue(picker.isFinishing());
		ArrayList<DdUser> chosen = shadowOf(picker).getResultIntent().getParcelableArrayListExtra("sel_users");
		assertEquals(Arrays.asList("4", "2"), Arrays.asList(chosen.get(0).getUid(), chosen.get(1).getUid()));
		assertEquals("Bob", chosen.get(1).getName());
	}

	@Test
	public void aGroupOpensItsMembersAndOnePersonIsHandedBackAtOnce() {
		// The team holds users 3 and 4, Cid and Dan.
		DdGroup team = new DdGroup("9", "Sales", "", "", 0, 0, "", "0", "", new ArrayList<>(users().subList(2, 4)));
		Activity picker = Robolectric.buildActivity(SelUserActivity.class, new Intent().putExtra("maxnum", 1)).setup().get();
		com.brirobex.selectuser.SelectDataManager.getInstance().setUserData(
				new ArrayList<>(Arrays.asList(team)), users(), null);
		// One group row plus the four users.
		assertEquals(5, rows(picker));
		// The group row shows its name and member count; tapping it lists only its two members.
		tap(picker, "Sales(2)");
		assertEquals(2, rows(picker));
		assertTrue(shadowOf(picker).getResultIntent() == null);
		// With maxnum 1, one tap on a person ends the picker at once, with no ok.
		tap(picker, "Dan");
		assertTrue(picker.isFinishing());
		ArrayList<DdUser> chosen = shadowOf(picker).getResultIntent().getParcelableArrayListExtra("sel_users");
		assertEquals("4", chosen.get(0).getUid());
	}

	@Test
	public void aTeamIsPickedWhole() {
		DdGroup team = new DdGroup("9", "Sales Team", "", "", 0, 0, "Sales", "0", "", null);
		com.brirobex.selectuser.SelectDataManager.getInstance().setGroupData(new ArrayList<>(Arrays.asList(team)), null);
		Activity picker = Robolectric.buildActivity(SelUserActivity.class,
				new Intent().putExtra("maxnum", 1).putExtra("sel_group", true)).setup().get();
		// The row shows the group's seventh constructor value, Sales, not the name Sales Team.
		tap(picker, "Sales");
		DdGroup chosen = shadowOf(picker).getResultIntent().getParcelableExtra("sel_group");
		assertEquals("9", chosen.getId());
	}

	@Test
	public void optionsArePickedOneOrSeveral() {
		ArrayList<DdCommonOption> ops = new ArrayList<>(Arrays.asList(new DdCommonOption(1, "事假", "", 0, 1),
				new DdCommonOption(2, "病假", "", 0, 1), new DdCommonOption(3, "调休", "", 0, 2)));
		Intent one = new Intent().putExtra("titlestr", "请假类型").putParcelableArrayListExtra("ddCommonOptions", ops);
		Activity single = Robolectric.buildActivity(SelCommenListActivity.class, one).setup().get();
		// In single mode a tap hands the option back at once.
		tap(single, "病假");
		DdCommonOption picked = shadowOf(single).getResultIntent().getParcelableExtra("sel_option");
		assertEquals(2, picked.getId());

		Activity multi = Robolectric.buildActivity(SelCommenListActivity.class,
				new Intent(one).putExtra("multi_sel", true)).setup().get();
		tap(multi, "事假");
		tap(multi, "调休");
		// A second tap on 事假 unticks it, leaving only 调休.
		tap(multi, "事假");
		// In multi mode taps only toggle; the result waits for ok.
		assertFalse(multi.isFinishing());
		multi.findViewById(R.id.ok).performClick();
		ArrayList<DdCommonOption> picks = shadowOf(multi).getResultIntent().getParcelableArrayListExtra("sel_options");
		assertEquals(1, picks.size());
		assertEquals("调休", picks.get(0).getName());
	}
}
