/*
 * Drives the app's work features end to end under Robolectric. Each test signs in user 701 by
 * seeding the Backend's shared state with a token and two user records, then builds real
 * activities, services and widgets, clicks their views, and checks what the Backend recorded or
 * what the screens show. Server calls finish off the main thread, so the tests poll in rounds:
 * sleep 25 ms of real time, then advance the main looper by 25 ms, for up to 200 rounds.
 * Process-wide singletons (background sender, file storage, work database) are cleared by
 * reflection so they start again against the current test's application. The two tests that
 * replace a Backend handler restore the defaults with WorkActions.install() in a finally block.
 */
package org.lanvavo.college.work;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.brirobex.audio.AudioService;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.lanvavo.college.DingBackgroundNetter;
import org.lanvavo.college.DingdingApplication;
import org.lanvavo.college.R;
import org.lanvavo.college.activity.EditNoteNameActivity;
import org.lanvavo.college.activity.FirstPageActivity;
import org.lanvavo.college.activity.NoteDialogActivity;
import org.lanvavo.college.activity.SendTaskActivityNew;
import org.lanvavo.college.activity.TaskInfoActivity;
import org.lanvavo.college.activity.TaskSettingActivity;
import org.lanvavo.college.activity.WeekDaySelActivity;
import org.lanvavo.college.adapter.SearchListAdapter;
import org.lanvavo.college.entity.Group;
import org.lanvavo.college.entity.OneUser;
import org.lanvavo.college.entity.SysInitInfo;
import org.lanvavo.college.entity.User;
import org.lanvavo.college.widget.NoteAppWidgetProvider;
import org.lanvavo.college.widget.TempService;
import org.lanvavo.college.widget.WorksAppWidgetProvider;
import org.lanvavo.college.widget.WorksWidgetService;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import backend.Backend;
import backend.WorkActions;
import xtom.frame.util.Prefs;

/** Work jobs through their screens and the backend stand-in: a colleague's note name, a reminder's weekdays. */
@RunWith(RobolectricTestRunner.class)
public class WorkJobsTest {

	@Before // each test's sandbox gets the stand-in's HTTPS defaults again
	public void startBackend() throws Exception {
		Backend.start();
	}

	/**
	 * Seeds the Backend so token t701 maps to user id 701 and users 701 and 702 exist, then makes
	 * 701 the application's signed-in user and returns the application. computeIfAbsent keeps maps
	 * already in Backend.state, so repeated calls across tests add to them rather than replace
	 * them. The unchecked casts assume any existing entries have these map types.
	 */
	@SuppressWarnings("unchecked")
	private static DingdingApplication signIn() throws Exception {
		Map<String, String> tokens = (Map<String, String>) Backend.state.computeIfAbsent("tokens", k -> new ConcurrentHashMap<>());
		// The token map goes from token to user id, so the token placed in the User below resolves
		// to 701.
		tokens.put("t701", "701");
		Map<String, Map<String, String>> users = (Map<String, Map<String, String>>) Backend.state.computeIfAbsent("users",
				k -> new ConcurrentHashMap<>());
		// Each user's fields are derived from its id. For example, 702 gets nickname 同事702,
		// username 139000702 and usercode 10702.
		for (String id : new String[]{"701", "702"}) {
			Map<String, String> u = new ConcurrentHashMap<>();
			u.put("id", id);
			u.put("nickname", "同事" + id);
			u.put("username", "139000" + id);
			u.put("usercode", "10" + id);
			users.put(id, u);
		}
		DingdingApplication app = (DingdingApplication) RuntimeEnvironment.getApplication();
		// The signed-in user carries the same id and token seeded above, so requests made as this
		// user match a known token and user record.
		app.setUser(new User(new JSONObject().put("id", "701").put("username", "139000701").put("token", "t701")));
		return app;
	}

	/**
	 * Returns as soon as the activity calls finish(), or after 200 rounds without failing. On a
	 * timeout, the caller's result assertions report the problem. Each round sleeps first so
	 * background threads can reply, then idles the main looper 25 ms so their posted callbacks and
	 * delayed runnables run.
	 */
	private static void waitUntilFinished(Activity activity) throws InterruptedException {
		for (int i = 0; i < 200 && !activity.isFinishing(); i++) {
			Thread.sleep(25);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(25));
		}
	}

	@Test
	public void noteNameIsSavedOnTheServerAndKeptLocally() throws Exception {
		DingdingApplication app = signIn();
		// to_uid is the colleague whose note name is edited. The name extra is the name shown in
		// the field when the screen opens.
		Intent intent = new Intent(app, EditNoteNameActivity.class).putExtra("to_uid", "702").putExtra("name", "同事702");
		EditNoteNameActivity activity = Robolectric.buildActivity(EditNoteNameActivity.class, intent).setup().get();
		EditText name = (EditText) activity.findViewById(R.id.name);
		// The field's watcher removes spaces as text arrives, so the text read back has none.
		name.setText("老 王");
		assertEquals("老王", name.getText().toString());
		// Saving goes to the server first; the activity sets RESULT_OK and finishes only after the
		// reply is handled, hence the wait.
		activity.findViewById(R.id.okbtn).performClick();
		waitUntilFinished(activity);

		assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
		// The application keeps a local copy of the note name keyed by colleague id.
		assertEquals("老王", app.getnote_name("702"));
		// The Backend stores note names under "work.note_nickname." plus the signed-in user's id,
		// as a map from colleague id to name.
		assertEquals("老王", ((Map<?, ?>) Backend.state.get("work.note_nickname.701")).get("702"));
	}

	@Test
	public void aNoteNameWithSpacesFromTheCallerLosesThemAndIsTypedOn() throws Exception {
		DingdingApplication app = signIn();
		// This name carries spaces from the caller, before the field's watcher is attached.
		Intent intent = new Intent(app, EditNoteNameActivity.class).putExtra("to_uid", "702").putExtra("name", "同 事 702");
		EditText name = (EditText) Robolectric.buildActivity(EditNoteNameActivity.class, intent).setup().get().findViewById(R.id.name);
		name.getText().append("号"); // the spaces shown before the watcher came go as the person types at the end
		assertEquals("同事702号", name.getText().toString());
		// The caret ends after the appended character, so rewriting the text to drop the spaces
		// left it at the end instead of the start.
		assertEquals(name.length(), name.getSelectionStart());

		// The second screen gets only the notename extra, which also fills the field and is
		// stripped of spaces the same way.
		intent.removeExtra("name");
		name = (EditText) Robolectric.buildActivity(EditNoteNameActivity.class, intent.putExtra("notename", "老 王"))
				.setup().get().findViewById(R.id.name);
		assertEquals("老王", name.getText().toString());
	}

	@Test
	public void noteNameOfAnUnknownUserIsRefused() throws Exception {
		signIn();
		// User 799 has no record in the Backend's users map, so the save is refused.
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), EditNoteNameActivity.class).putExtra("to_uid", "799");
		EditNoteNameActivity activity = Robolectric.buildActivity(EditNoteNameActivity.class, intent).setup().get();
		((EditText) activity.findViewById(R.id.name)).setText("无名");
		activity.findViewById(R.id.okbtn).performClick();
		// Polls until any toast has shown, for at most 200 rounds, because the refusal arrives
		// from the server reply.
		for (int i = 0; i < 200 && ShadowToast.getTextOfLatestToast() == null; i++) {
			Thread.sleep(25);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(25));
		}
		assertTrue(ShadowToast.showedToast("用户不存在"));
	}

	@Test
	public void weekdaysPickedForARepeatingReminderGoBackOnBack() throws Exception {
		signIn();
		// Seven slots, one per weekday row; only index 0 starts checked.
		boolean[] days = {true, false, false, false, false, false, false};
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), WeekDaySelActivity.class).putExtra("repeat_value", days);
		WeekDaySelActivity activity = Robolectric.buildActivity(WeekDaySelActivity.class, intent).setup().get();
		// Clicks toggle days. daylay_1 unchecks index 0, while daylay_3 and daylay_5 check indexes
		// 2 and 4. This gives the expected false, false, true, false, true, false, false.
		activity.findViewById(R.id.daylay_1).performClick();
		activity.findViewById(R.id.daylay_3).performClick();
		activity.findViewById(R.id.daylay_5).performClick();
		// The title's back button returns the selection as RESULT_OK instead of discarding it.
		activity.findViewById(R.id.button_title_left).performClick();

		assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
		assertArrayEquals(new boolean[]{false, false, true, false, true, false, false},
				shadowOf(activity).getResultIntent().getBooleanArrayExtra("sel_dayselinfo"));
	}

	/** The background sender is one per process; each test's application gets its own, as a fresh start would. */
	private static void freshBackgroundSender(DingdingApplication app) throws Exception {
		// Nulling the static mNetterInstance makes the following init build a new sender bound to
		// this test's application instead of reusing one from an earlier test.
		java.lang.reflect.Field instance = DingBackgroundNetter.class.getDeclaredField("mNetterInstance");
		instance.setAccessible(true);
		instance.set(null, null);
		// The system settings are put on the application before init runs.
		systemSettings(app);
		DingBackgroundNetter.init(app);
	}

	/** The system settings the start screen fetches (system.php?action=get_init). */
	private static void systemSettings(DingdingApplication app) throws Exception {
		// The \A delimiter matches only at the start of input, so next() returns the whole
		// response body. Its infor object becomes the application's SysInitInfo.
		try (java.util.Scanner init = new java.util.Scanner(new java.net.URL("http://app.example/web/webservice/system.php?action=get_init").openStream(), "UTF-8")) {
			app.setSysInitInfo(new SysInitInfo(new JSONObject(init.useDelimiter("\\A").next()).getJSONObject("infor")));
		}
	}

	/**
	 * Exact-text match anywhere under the view; see withText for a substring match.
	 */
	private static boolean showsText(View view, String text) {
		return showing(view, text) != null;
	}

	/**
	 * Depth-first search in child order that returns the first TextView whose whole text equals
	 * the given string, or null. Only attached children are visited, so list rows exist only after
	 * the list has been laid out.
	 */
	private static View showing(View view, String text) {
		if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
			return view;
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				View found = showing(((ViewGroup) view).getChildAt(i), text);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	/**
	 * Runs a fixed number of sleep-and-idle rounds with no early exit, for steps whose effect has
	 * no single condition to wait on.
	 */
	private static void idle(int times) throws InterruptedException {
		for (int i = 0; i < times; i++) {
			Thread.sleep(25);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(25));
		}
	}

	@Test
	public void aTaskSentFromItsSettingsGoesOutInTheBackgroundAndItsRowOnTheWorkTabOpensIt() throws Exception {
		DingdingApplication app = signIn();
		// A fresh sender is needed because sending the task goes through the background sender.
		freshBackgroundSender(app);
		// contentstr is the task text the settings screen sends.
		Intent intent = new Intent(app, TaskSettingActivity.class).putExtra("contentstr", "周五前交季度报告");
		TaskSettingActivity settings = Robolectric.buildActivity(TaskSettingActivity.class, intent).setup().get();
		settings.findViewById(R.id.button_title_right).performClick();

		// Polls the Backend's task store until a task with this content posted by 701 appears. The
		// map's monitor is held while iterating its values.
		Map<String, String> sent = null;
		for (int i = 0; i < 200 && sent == null; i++) {
			idle(1);
			synchronized (WorkActions.tasks()) {
				for (Map<String, String> t : WorkActions.tasks().values()) {
					if ("周五前交季度报告".equals(t.get("content")) && "701".equals(t.get("post_uid"))) {
						sent = t;
					}
				}
			}
		}
		// No doer was picked, so the task is expected to go to the sender, 701.
		assertEquals("701", sent.get("do_uid"));
		// The reminder time is expected to end at 16:30:00. The assertion message is the actual
		// value, for when it does not.
		assertTrue(sent.get("remind_time"), sent.get("remind_time").endsWith(" 16:30:00"));

		// The work tab's fragment is found by the tag tab1 and lists tasks in the view with id
		// list.
		FirstPageActivity main = Robolectric.buildActivity(FirstPageActivity.class).setup().get();
		main.findViewById(R.id.firstpage_tab_work).performClick();
		idle(4);
		View list = main.getSupportFragmentManager().findFragmentByTag("tab1").getView().findViewById(R.id.list);
		// The list is measured and laid out in each round so its adapter's rows become child views
		// that showsText can search.
		for (int i = 0; i < 200 && !showsText(list, "周五前交季度报告"); i++) {
			idle(1);
			list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
			list.layout(0, 0, 480, 2000);
		}
		assertTrue(showsText(list, "周五前交季度报告"));

		// the row is its work_lay: a tap anywhere on it opens the task
		View row = showing(list, "周五前交季度报告");
		// Climbs from the matching TextView through its parents until it reaches the row container
		// with id work_lay.
		while (row.getId() != R.id.work_lay) {
			row = (View) row.getParent();
		}
		row.performClick();
		// The click only records the start, so the next started activity is read from the main
		// activity's shadow.
		assertEquals(TaskInfoActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
	}

	@SuppressWarnings("unchecked")
	@Test
	public void anApprovalQueuedForSendingGoesOutInTheBackground() throws Exception {
		DingdingApplication app = signIn();
		freshBackgroundSender(app);
		// queued as the approval form queues a leave request (category 6)
		org.lanvavo.college.entity.NewWorkParam leave = new org.lanvavo.college.entity.NewWorkParam();
		// Category 6 marks the request as a leave approval. The sender is 701 and the recipient is
		// 702 through touids.
		leave.setMyuid(701);
		leave.setCategory(6);
		leave.setType(1);
		leave.setEntry("3");
		leave.setWorkgroup_id("0");
		leave.setTitle("1");
		leave.setTouids("702");
		leave.setContent("看牙医");
		leave.setLocal_create_time(System.currentTimeMillis());
		leave.setStopped(0);
		// Saved to local storage, from which addNetRequest below has the sender pick up pending
		// work.
		leave.save();
		DingBackgroundNetter.getInstance().addNetRequest();

		JSONObject sent = null;
		for (int i = 0; i < 200 && sent == null; i++) {
			idle(1);
			// The Backend keeps approvals under "approve.approve". Copying the values into a new
			// list avoids iterating the live map while it may be written.
			Map<String, JSONObject> approvals = (Map<String, JSONObject>) Backend.state.get("approve.approve");
			for (JSONObject a : approvals == null ? new ArrayList<JSONObject>() : new ArrayList<>(approvals.values())) {
				// Keeps the last approval whose content matches; the loop stops once one is found.
				sent = "看牙医".equals(a.optString("content")) ? a : sent;
			}
		}
		// touids 702 is expected to become the approval's do_uid on the server.
		assertEquals("702", sent.getString("do_uid"));
	}

	@Test
	public void theReminderPickerOpensOnTheReminderAfterTheDeadlineMovedToAnotherDay() throws Exception {
		DingdingApplication app = signIn();
		TaskSettingActivity settings = Robolectric.buildActivity(TaskSettingActivity.class,
				new Intent(app, TaskSettingActivity.class).putExtra("contentstr", "周五前交季度报告")).setup().get();
		// Opens the date dialog for the deadline; the same AlertDialog object is reused for the
		// reminder below.
		settings.findViewById(R.id.endtimelay).performClick();
		android.app.AlertDialog picker = org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog();
		java.util.Calendar later = java.util.Calendar.getInstance();
		// Two days from today, so the deadline label reads 后天.
		later.add(java.util.Calendar.DAY_OF_MONTH, 2);
		((android.widget.DatePicker) picker.findViewById(R.id.datepicker)).updateDate(later.get(java.util.Calendar.YEAR),
				later.get(java.util.Calendar.MONTH), later.get(java.util.Calendar.DAY_OF_MONTH));
		picker.getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
		idle(1);
		// Only the date changed, so the deadline keeps its 17:30 time.
		assertEquals("后天 17:30", ((TextView) settings.findViewById(R.id.endtimetxt)).getText().toString());

		settings.findViewById(R.id.txtimelay).performClick(); // the same picker, set to the reminder
		picker.getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
		idle(1);
		// With the deadline two days out at 17:30, the reminder opens one day out at 16:30, an
		// hour earlier.
		assertEquals("明天 16:30", ((TextView) settings.findViewById(R.id.txtimetxt)).getText().toString());
	}

	@Test
	public void theWidgetsRefreshSyncsTodaysWorkWhenSignedInAndAnItemOpensTheTask() throws Exception {
		DingdingApplication app = signIn();
		// With automatic login off, the refresh is refused with a toast instead of syncing.
		Prefs.putString(app, "automaticlogin", "off");
		Intent refresh = new Intent(app, TempService.class).putExtra("action", WorksAppWidgetProvider.ACTION_REFRESH_MANUAL);
		// startCommand's second argument is the start id; each call uses a new one.
		Robolectric.buildService(TempService.class, refresh).create().startCommand(0, 1);
		assertTrue(ShadowToast.showedToast("登陆后，才可同步数据"));

		// A task sent by 702 to 701, placed in the Backend's task store so the next refresh syncs
		// it.
		Map<String, String> task = new ConcurrentHashMap<>();
		for (String[] kv : new String[][] {{"id", "5001"}, {"multi_task_id", "5001"}, {"content", "检查消防通道"}, {"post_uid", "702"},
				{"do_uid", "701"}, {"task_status", "1"}, {"is_ignore", "0"}, {"is_delete", "0"}, {"hear_uids", ""}, {"create_time", "2026-12-01 09:00:00"}}) {
			task.put(kv[0], kv[1]);
		}
		WorkActions.tasks().put("5001", task);
		Prefs.putString(app, "automaticlogin", "on");
		Robolectric.buildService(TempService.class, refresh).create().startCommand(0, 2);
		// The widget's rows come from this factory; the intent passed is empty.
		android.widget.RemoteViewsService.RemoteViewsFactory rows = Robolectric.buildService(WorksWidgetService.class).create().get()
				.onGetViewFactory(new Intent());
		boolean shown = false;
		for (int tries = 0; tries < 100 && !shown; tries++) {
			idle(1);
			// onDataSetChanged reloads the rows. Each RemoteViews is then applied to a new
			// FrameLayout so its real views can be searched.
			rows.onDataSetChanged();
			for (int i = 0; i < rows.getCount(); i++) {
				shown |= showsText(rows.getViewAt(i).apply(app, new android.widget.FrameLayout(app)), "检查消防通道");
			}
		}
		assertTrue(shown);

		// The item's id goes as an int extra and category 2 as a string, and the task page expects
		// them that way.
		Intent open = new Intent(app, TempService.class).putExtra("action", WorksAppWidgetProvider.ACTION_JUMP_LISTITEM)
				.putExtra("id", 5001).putExtra("category", "2");
		Robolectric.buildService(TempService.class, open).create().startCommand(0, 3);
		Intent started = shadowOf(app).getNextStartedActivity();
		assertEquals(TaskInfoActivity.class.getName(), started.getComponent().getClassName());
		// The id reaches the task page as work_id.
		assertEquals(5001, started.getIntExtra("work_id", 0));
	}

	@Test
	public void theNoteWidgetOpensTheNoteDialogWhoseNoteGoesToTheServer() throws Exception {
		DingdingApplication app = signIn();
		freshBackgroundSender(app);
		Prefs.putString(app, "automaticlogin", "on");
		// The provider's broadcast handler starts the note dialog rather than a widget update.
		new NoteAppWidgetProvider().onReceive(app, new Intent(NoteAppWidgetProvider.ACTION_CREATE_NOTE));
		Intent create = shadowOf(app).getNextStartedActivity();
		// The started intent is completed with the component the package manager resolves for it,
		// giving buildActivity an intent addressed to that activity.
		create.setComponent(app.getPackageManager().resolveActivity(create, 0).activityInfo.getComponentName());
		NoteDialogActivity dialog = Robolectric.buildActivity(NoteDialogActivity.class, create).setup().get();
		// An empty note is refused with a toast and the dialog stays open.
		dialog.findViewById(R.id.savebtn).performClick();
		assertTrue(ShadowToast.showedToast("内容不能为空"));
		((EditText) dialog.findViewById(R.id.tempedit)).setText("灵感\n周五团建去爬山");
		dialog.findViewById(R.id.savebtn).performClick();
		// A non-empty note closes the dialog at once, and the note is sent afterwards in the
		// background.
		assertTrue(dialog.isFinishing());

		JSONObject sent = null;
		for (int i = 0; i < 200 && sent == null; i++) {
			idle(1);
			// Notes are stored under "work.notes" in the Backend; an empty map stands in while the
			// key is absent.
			for (Object n : ((Map<?, ?>) Backend.state.getOrDefault("work.notes", new ConcurrentHashMap<>())).values()) {
				if (n.toString().contains("周五团建去爬山")) {
					sent = (JSONObject) n;
				}
			}
		}
		assertEquals("周五团建去爬山", sent.optString("second_line"));
	}

	@Test
	public void enterAfterALineStartingWithAPhoneNumberContinuesItsNumbering() throws Exception {
		// signIn returns the application, which takes the preference directly.
		Prefs.putString(signIn(), "automaticlogin", "on");
		NoteDialogActivity dialog = Robolectric.buildActivity(NoteDialogActivity.class).setup().get();
		EditText note = (EditText) dialog.findViewById(R.id.tempedit);
		note.setText("13800138000 王经理");
		note.setSelection(note.length());
		// Enter with the caret at the end of a line that starts with a number.
		note.dispatchKeyEvent(new android.view.KeyEvent(android.view.KeyEvent.ACTION_DOWN, android.view.KeyEvent.KEYCODE_ENTER));
		// The new line starts with the previous line's leading number plus one and a space. The
		// last digit goes from 0 to 1 and the rest of the line is not copied.
		assertEquals("13800138000 王经理\n13800138001 ", note.getText().toString());
	}

	@Test
	public void acceptingATaskSetsItsReminderWhichRingsWithTheTask() throws Exception {
		DingdingApplication app = signIn();
		Prefs.putString(app, "automaticlogin", "on");
		// Now is rounded down to whole seconds and an hour added, in milliseconds. remind_time
		// holds only seconds, so the alarm's trigger can equal this value exactly. For example,
		// 12:00:00.750 gives 13:00:00.000.
		long at = (System.currentTimeMillis() / 1000 + 3600) * 1000;
		Map<String, String> task = new ConcurrentHashMap<>();
		for (String[] kv : new String[][] {{"id", "5002"}, {"multi_task_id", "5002"}, {"content", "交周报"}, {"post_uid", "702"},
				{"post_nickname", "同事702"}, {"do_uid", "701"}, {"task_status", "2"}, {"is_ignore", "0"}, {"is_delete", "0"}, {"hear_uids", ""}, {"images", "[]"},
				{"do_nickname", "同事701"}, {"create_time", "2026-12-01 09:00:00"}, {"deal_time", "2026-12-01 09:00:00"}, {"end_time", "0000-00-00 00:00:00"},
				{"remind_time", new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm:ss", java.util.Locale.CHINA).format(new java.util.Date(at))}}) {
			task.put(kv[0], kv[1]);
		}
		WorkActions.tasks().put("5002", task);
		TaskInfoActivity info = Robolectric.buildActivity(TaskInfoActivity.class,
				new Intent(app, TaskInfoActivity.class).putExtra("work_id", 5002)).setup().get();
		TextView accept = (TextView) info.findViewById(R.id.bittom_btn_2);
		// The accept button's text is set once the task's details arrive from the server.
		for (int i = 0; i < 200 && !"接受任务".equals(accept.getText().toString()); i++) {
			idle(1);
		}
		accept.performClick();
		// Accepting changes the stored task's task_status to 1 in the Backend's own map, which
		// this test holds.
		for (int i = 0; i < 200 && !"1".equals(task.get("task_status")); i++) {
			idle(1);
		}
		// Extra rounds let the reminder be scheduled after the accept reply.
		idle(4);
		org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm alarm = shadowOf(
				(android.app.AlarmManager) app.getSystemService(android.content.Context.ALARM_SERVICE)).getNextScheduledAlarm();
		// The alarm is due at the task's remind_time.
		assertEquals(at, alarm.getTriggerAtMs());
		// Firing the alarm's PendingIntent runs what the alarm would run when due.
		alarm.operation.send();
		idle(4);
		Intent ring = shadowOf(app).getNextStartedActivity();
		// AlarmActivity is named by its class-name string.
		assertEquals("org.lanvavo.college.activity.AlarmActivity", ring.getComponent().getClassName());
		assertEquals("交周报", ring.getStringExtra("workinfo_content"));
	}

	/**
	 * Returns once done is true or after 200 rounds, and does not fail on timeout; the caller's
	 * assertion does that. A ConcurrentModificationException while reading counts as not done yet.
	 */
	private static void waitFor(java.util.function.BooleanSupplier done) throws InterruptedException {
		for (int i = 0; i < 200; i++) {
			try {
				if (done.getAsBoolean()) {
					return;
				}
			} catch (java.util.ConcurrentModificationException writing) {
				// the backend's thread is still writing the state read
			}
			idle(1);
		}
	}

	@Test
	public void myTaskTakesAReplyThenIsFinishedThenDeleted() throws Exception {
		DingdingApplication app = signIn();
		// The system settings are set on the application before the task page opens.
		systemSettings(app);
		Prefs.putString(app, "automaticlogin", "on");
		Map<String, String> task = new ConcurrentHashMap<>();
		// A task 701 both sent and does; period_schedule_val -1 is stored with it.
		for (String[] kv : new String[][] {{"id", "5003"}, {"multi_task_id", "5003"}, {"content", "订会议室"}, {"post_uid", "701"},
				{"do_uid", "701"}, {"task_status", "1"}, {"is_ignore", "0"}, {"is_delete", "0"}, {"hear_uids", ""}, {"images", "[]"},
				{"period_schedule_val", "-1"}, {"create_time", "2026-12-01 09:00:00"}, {"end_time", "0000-00-00 00:00:00"}}) {
			task.put(kv[0], kv[1]);
		}
		WorkActions.tasks().put("5003", task);
		Intent open = new Intent(app, TaskInfoActivity.class).putExtra("work_id", 5003);
		TaskInfoActivity info = Robolectric.buildActivity(TaskInfoActivity.class, open).setup().get();
		View finish = info.findViewById(R.id.button_finish);
		// The finish button becomes visible only after the task's details have loaded.
		waitFor(() -> finish.getVisibility() == View.VISIBLE);

		info.findViewById(R.id.add_message).performClick();
		// The reply screen is opened for a result, so its intent is read from the for-result
		// record.
		Intent replies = shadowOf(info).getNextStartedActivityForResult().intent;
		Activity messages = Robolectric.buildActivity(org.lanvavo.college.activity.TaskInfoMessageListsActivity.class, replies).setup().get();
		((EditText) messages.findViewById(R.id.et_sendmessage)).setText("会议室订好了");
		messages.findViewById(R.id.btn_send).performClick();
		// Replies are kept under "work.replies." plus the task id. String.valueOf turns a missing
		// entry into "null", which holds no reply text.
		waitFor(() -> String.valueOf(Backend.state.get("work.replies.5003")).contains("会议室订好了"));
		assertTrue(String.valueOf(Backend.state.get("work.replies.5003")).contains("会议室订好了"));

		finish.performClick();
		// Finishing asks for confirmation; the dialog's ok button confirms.
		org.robolectric.shadows.ShadowDialog.getLatestDialog().findViewById(R.id.ok).performClick();
		// A finished task's task_status becomes 9 in the Backend's store.
		waitFor(() -> "9".equals(task.get("task_status")));
		assertEquals("9", task.get("task_status"));

		// Reopened to get the menu of a finished task.
		TaskInfoActivity finished = Robolectric.buildActivity(TaskInfoActivity.class, open).setup().get();
		View menu = finished.findViewById(R.id.button_title_right);
		waitFor(() -> menu.getVisibility() == View.VISIBLE);
		menu.performClick();
		// option1_2 in the title menu's popup is delete, which is confirmed in the dialog that
		// follows.
		shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.option1_2).performClick();
		org.robolectric.shadows.ShadowDialog.getLatestDialog().findViewById(R.id.ok).performClick();
		// Deleting removes the task from the Backend's store.
		waitFor(() -> !WorkActions.tasks().containsKey("5003"));
		assertTrue(!WorkActions.tasks().containsKey("5003"));
	}

	@Test
	public void aNoteWrittenOnTheNoteScreenGoesToTheServerAndAnEditReplacesIt() throws Exception {
		DingdingApplication app = signIn();
		freshBackgroundSender(app);
		Prefs.putString(app, "automaticlogin", "on");
		Activity note = Robolectric.buildActivity(org.lanvavo.college.activity.NoteActivity.class, new Intent(app, org.lanvavo.college.activity.NoteActivity.class))
				.setup().get();
		((EditText) note.findViewById(R.id.editText1)).setText("周会纪要: 下周一交方案");
		note.findViewById(R.id.donebtn).performClick();
		// The whole notes map is turned into a string, so the check finds the text in any stored
		// note.
		waitFor(() -> String.valueOf(Backend.state.get("work.notes")).contains("下周一交方案"));
		assertTrue(String.valueOf(Backend.state.get("work.notes")).contains("下周一交方案"));

		((EditText) note.findViewById(R.id.editText1)).setText("周会纪要: 下周二交方案");
		note.findViewById(R.id.donebtn).performClick();
		waitFor(() -> String.valueOf(Backend.state.get("work.notes")).contains("下周二交方案"));
		assertTrue(String.valueOf(Backend.state.get("work.notes")).contains("下周二交方案"));
		// The edit replaces the earlier note on the server instead of adding a second one.
		assertTrue(!String.valueOf(Backend.state.get("work.notes")).contains("下周一交方案"));

		// my notes list it, and their "nothing here" shows no more
		Activity notes = Robolectric.buildActivity(org.lanvavo.college.activity.MyNoteWorkActivity.class).setup().get();
		View list = notes.findViewById(R.id.list);
		// withText matches a substring, since the row may show more than this text.
		waitFor(() -> withText(laidOut(list), "下周二交方案") != null);
		// isShown also covers the empty view's parents being visible.
		assertTrue(!notes.findViewById(R.id.emptyview).isShown());
	}

	@Test
	public void everyPinnedNoteStaysAboveMyOtherNotes() throws Exception {
		DingdingApplication app = signIn();
		// The note database for user 701.
		org.lanvavo.college.db.NoteDBClient notes = org.lanvavo.college.db.NoteDBClient.get(app, "701");
		String[][] rows = {{"9101", "带伞"}, {"9102", "交房租"}, {"9103", "买牛奶"}};
		for (int i = 0; i < rows.length; i++) {
			// update_time grows with the index, so 9103 is the most recently updated note.
			notes.insert(new org.lanvavo.college.entity.NoteInfo(new JSONObject().put("id", rows[i][0]).put("content", rows[i][1])
					.put("update_time", "2026-01-0" + (i + 1) + " 08:00:00")), "701");
		}
		// Both notes get the same second argument. 9102 gets the larger third argument and is
		// expected first.
		org.lanvavo.college.db.WorkTopDBClient.get(app, "701").insert(9101, 8, 100, "701");
		org.lanvavo.college.db.WorkTopDBClient.get(app, "701").insert(9102, 8, 200, "701");

		Activity screen = Robolectric.buildActivity(org.lanvavo.college.activity.MyNoteWorkActivity.class).setup().get();
		ViewGroup list = screen.findViewById(R.id.list);
		waitFor(() -> withText(laidOut(list), "买牛奶") != null);
		// the later pin first, then the earlier one, then the newest unpinned note
		java.util.List<String> order = new ArrayList<>();
		// Builds the order of rows as the list shows them, checking each child against every note
		// text.
		for (int i = 0; i < list.getChildCount(); i++) {
			for (String[] row : rows) {
				if (withText(list.getChildAt(i), row[1]) != null) {
					order.add(row[1]);
				}
			}
		}
		assertEquals(java.util.Arrays.asList("交房租", "带伞", "买牛奶"), order);
	}

	/** A task of mine in the server's store, as WorkList and WorkDetail parse it. */
	private static Map<String, String> myTask(String id, String content) {
		// Every time field is set to now, so the task belongs to today's lists.
		String now = new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm:ss", java.util.Locale.CHINA).format(new java.util.Date());
		Map<String, String> task = new ConcurrentHashMap<>();
		for (String[] kv : new String[][] {{"id", id}, {"multi_task_id", id}, {"content", content}, {"post_uid", "701"}, {"do_uid", "701"},
				{"task_status", "1"}, {"is_ignore", "0"}, {"is_delete", "0"}, {"hear_uids", ""}, {"images", "[]"}, {"period_schedule_val", "-1"},
				{"create_time", now}, {"start_time", now}, {"deal_time", now}, {"end_time", "0000-00-00 00:00:00"}, {"d_type", "2"}}) {
			task.put(kv[0], kv[1]);
		}
		// The same map object is placed in the Backend's store and returned, so a test's later
		// puts change the stored task.
		WorkActions.tasks().put(id, task);
		return task;
	}

	/**
	 * List views create their row views only during layout. The view is measured and laid out at
	 * exactly 480 by 2000 pixels, then returned so the call can be nested.
	 */
	private static View laidOut(View list) {
		list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
		list.layout(0, 0, 480, 2000);
		return list;
	}

	@Test
	public void theDoersProgressSummaryGoesToTheServerAndListsUnderTheTask() throws Exception {
		DingdingApplication app = signIn();
		systemSettings(app);
		Prefs.putString(app, "automaticlogin", "on");
		Map<String, String> task = myTask("5004", "写季度总结");
		TaskInfoActivity info = Robolectric.buildActivity(TaskInfoActivity.class, new Intent(app, TaskInfoActivity.class).putExtra("work_id", 5004))
				.setup().get();
		TextView summary = (TextView) info.findViewById(R.id.bittom_btn_2);
		// The bottom button shows 添加小结 when the signed-in user may add a progress summary.
		waitFor(() -> "添加小结".equals(summary.getText().toString()));
		summary.performClick();
		// The summary screen is started for a result, and the same intent is used to deliver the
		// result back later.
		org.robolectric.shadows.ShadowActivity.IntentForResult add = shadowOf(info).getNextStartedActivityForResult();
		Activity progress = Robolectric.buildActivity(org.lanvavo.college.activity.TaskInfoSummaryActivity.class, add.intent).setup().get();
		((EditText) progress.findViewById(R.id.contentedit)).setText("初稿完成一半");
		progress.findViewById(R.id.add_smooth).performClick();
		// The title's right button sends the summary, and the screen then finishes.
		progress.findViewById(R.id.button_title_right).performClick();
		waitFor(progress::isFinishing);
		// Summaries are kept in the task's schedule_list field.
		assertTrue(task.get("schedule_list").contains("初稿完成一半"));

		// Delivering RESULT_OK to the task page makes it load the summary into its list.
		shadowOf(info).receiveResult(add.intent, Activity.RESULT_OK, new Intent());
		View list = info.findViewById(R.id.listview);
		waitFor(() -> showsText(laidOut(list), "初稿完成一半"));
		assertTrue(showsText(list, "初稿完成一半"));
	}

	@Test
	public void aSingleTaskIsListedAmongTheSavedTasksAndFoundBySearch() throws Exception {
		DingdingApplication app = signIn();
		java.util.ArrayList<org.lanvavo.college.entity.WorkList> one = new java.util.ArrayList<>();
		// WorkList is built from the same fields the Backend stores.
		one.add(new org.lanvavo.college.entity.WorkList(new JSONObject(myTask("5005", "整理客户名单"))));
		// replace writes this single task as 701's saved tasks in the local database.
		org.lanvavo.college.db.WorkDBClient.get(app, "701").replace(one, "701");

		Activity store = Robolectric.buildActivity(org.lanvavo.college.activity.WorkStoreActivity.class).setup().get();
		// task_store_lay opens the saved tasks screen, which is then built from the intent it
		// started.
		store.findViewById(R.id.task_store_lay).performClick();
		Activity tasks = Robolectric.buildActivity(org.lanvavo.college.activity.StoreTaskActivity.class, shadowOf(store).getNextStartedActivity())
				.setup().get();
		android.support.v7.widget.RecyclerView saved = (android.support.v7.widget.RecyclerView) tasks.findViewById(R.id.listview);
		waitFor(() -> showsText(laidOut(saved), "整理客户名单")); // the list opens on today, its task in view
		assertTrue(showsText(saved, "整理客户名单"));

		// The search runs on the saved tasks.
		View found = searchedWorks("客户");
		waitFor(() -> showsText(laidOut(found), "整理客户名单"));
		assertTrue(showsText(found, "整理客户名单"));
	}

	@Test
	public void aTaskStillSendingIsListedAndFoundBesideTheSavedTasks() throws Exception {
		DingdingApplication app = signIn();
		org.lanvavo.college.db.WorkDBClient stored = org.lanvavo.college.db.WorkDBClient.get(app, "701");
		ArrayList<org.lanvavo.college.entity.WorkList> saved = new ArrayList<>();
		saved.add(new org.lanvavo.college.entity.WorkList(new JSONObject(myTask("5011", "核对报销单"))));
		stored.replace(saved, "701");
		ArrayList<org.lanvavo.college.entity.WorkList> sending = new ArrayList<>();
		// The id -1 marks a task that has not reached the server.
		sending.add(new org.lanvavo.college.entity.WorkList(new JSONObject(myTask("5012", "寄出报销单")).put("id", "-1")));
		WorkActions.tasks().remove("5012"); // not on the server yet
		// local_create_time identifies the sending entry; delete_sending removes it by this value
		// at the end.
		sending.get(0).local_create_time = 1700000000123L;
		stored.insert_sending(sending, "701");

		Activity tasks = Robolectric.buildActivity(org.lanvavo.college.activity.StoreTaskActivity.class).setup().get();
		View list = tasks.findViewById(R.id.listview);
		waitFor(() -> showsText(laidOut(list), "寄出报销单"));
		assertTrue(showsText(list, "核对报销单"));

		View found = searchedWorks("报销单");
		waitFor(() -> showsText(laidOut(found), "寄出报销单"));
		assertTrue(showsText(found, "核对报销单"));
		// Removed so later tests do not list this sending task.
		stored.delete_sending(1700000000123L, "701");
	}

	/** The works search screen's list after the keyboard's search key, with these words typed. */
	private static View searchedWorks(String text) {
		// A new search screen each call.
		Activity search = Robolectric.buildActivity(org.lanvavo.college.activity.SearchWorkActivity.class).setup().get();
		EditText words = (EditText) search.findViewById(R.id.exittxt);
		words.setText(text);
		// Calls the editor action as the keyboard's search key would. The list is returned before
		// the results load, so callers wait on it.
		words.onEditorAction(android.view.inputmethod.EditorInfo.IME_ACTION_SEARCH);
		return search.findViewById(R.id.listview);
	}

	/**
	 * Like showing, but the TextView's text only has to contain the string.
	 */
	private static View withText(View view, String text) {
		if (view instanceof TextView && ((TextView) view).getText().toString().contains(text)) {
			return view;
		}
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			View found = withText(((ViewGroup) view).getChildAt(i), text);
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	@Test
	public void editingAWaitingTasksContentIsAChangeTheMessagesLinkTo() throws Exception {
		DingdingApplication app = signIn();
		systemSettings(app);
		Prefs.putString(app, "automaticlogin", "on");
		Map<String, String> task = myTask("5006", "订机票");
		// Sent by 701 to 702 with task_status 2, the state this test edits.
		task.put("do_uid", "702");
		task.put("task_status", "2");
		ArrayList<org.lanvavo.college.entity.WorkList> stored = new ArrayList<>();
		stored.add(new org.lanvavo.college.entity.WorkList(new JSONObject(task)));
		// Also saved locally so the sent list holds the task before the edit.
		org.lanvavo.college.db.WorkDBClient.get(app, "701").replace(stored, "701");
		TaskInfoActivity info = Robolectric.buildActivity(TaskInfoActivity.class, new Intent(app, TaskInfoActivity.class).putExtra("work_id", 5006))
				.setup().get();
		View menu = info.findViewById(R.id.button_title_right);
		// The menu is used only once the page also shows the task's content.
		waitFor(() -> menu.getVisibility() == View.VISIBLE && withText(info.findViewById(R.id.listview), "订机票") != null);
		menu.performClick();
		// option1_1 in the title menu's popup opens the task editor.
		shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.option1_1).performClick();
		Activity edit = Robolectric.buildActivity(org.lanvavo.college.activity.SendTaskActivityNew.class, shadowOf(info).getNextStartedActivity()).setup().get();
		((EditText) edit.findViewById(R.id.contentedit)).setText("订周五的机票");
		// The editor's right button goes on to the settings screen, which sends the change.
		edit.findViewById(R.id.button_title_right).performClick();
		Activity settings = Robolectric.buildActivity(TaskSettingActivity.class, shadowOf(edit).getNextStartedActivity()).setup().get();
		settings.findViewById(R.id.button_title_right).performClick();
		// The edit reaches the Backend's store and changes the task's content.
		waitFor(() -> "订周五的机票".equals(task.get("content")));
		assertEquals("订周五的机票", task.get("content"));
		waitFor(settings::isFinishing);
		Activity sent = Robolectric.buildActivity(org.lanvavo.college.activity.StoreTaskActivity.class).setup().get();
		View sentList = sent.findViewById(R.id.listview);
		waitFor(() -> showsText(laidOut(sentList), "订周五的机票"));
		assertTrue(showsText(sentList, "订周五的机票"));

		Activity messages = Robolectric.buildActivity(org.lanvavo.college.activity.TaskInfoMessageListsActivity.class,
				new Intent(app, org.lanvavo.college.activity.TaskInfoMessageListsActivity.class).putExtra("work_id", 5006)).setup().get();
		// The message list records the edit with a row reading 修改了任务内容.
		waitFor(() -> withText(laidOut(messages.findViewById(R.id.listview)), "修改了任务内容") != null);
		withText(messages.findViewById(R.id.listview), "修改了任务内容").performClick();
		Intent changes = shadowOf(messages).getNextStartedActivity();
		// Here work_id is a String extra, while the task page takes it as an int.
		assertEquals("5006", changes.getStringExtra("work_id"));
		Activity changeList = Robolectric.buildActivity(org.lanvavo.college.activity.WorkChangeActivity.class, changes).setup().get();
		waitFor(() -> showsText(laidOut(changeList.findViewById(R.id.listview)), "订周五的机票"));
		assertTrue(showsText(changeList.findViewById(R.id.listview), "订周五的机票"));
	}

	@Test
	public void aTaskSentWhileTheSentListIsEmptyIsListedThere() throws Exception {
		DingdingApplication app = signIn();
		freshBackgroundSender(app);
		org.lanvavo.college.db.WorkDBClient stored = org.lanvavo.college.db.WorkDBClient.get(app, "701");
		// A null result from select_for_store is treated as an empty list.
		for (org.lanvavo.college.entity.WorkList w : java.util.Optional.ofNullable(stored.select_for_store("701")).orElse(new ArrayList<>())) {
			stored.delete(w, "701"); // the earlier tests' tasks: the list starts empty
		}
		Activity tasks = Robolectric.buildActivity(org.lanvavo.college.activity.StoreTaskActivity.class).setup().get();
		android.support.v7.widget.RecyclerView saved = (android.support.v7.widget.RecyclerView) tasks.findViewById(R.id.listview);
		// A set adapter means the empty list has finished loading before the task is sent.
		waitFor(() -> saved.getAdapter() != null);
		Intent intent = new Intent(app, TaskSettingActivity.class).putExtra("contentstr", "订会议室");
		Robolectric.buildActivity(TaskSettingActivity.class, intent).setup().get().findViewById(R.id.button_title_right).performClick();
		waitFor(() -> showsText(laidOut(saved), "订会议室"));
		assertTrue(showsText(saved, "订会议室"));
	}

	@Test
	public void theSentListsLoneTaskOnALaterDayIsListedUnderThatDay() throws Exception {
		DingdingApplication app = signIn();
		org.lanvavo.college.db.WorkDBClient stored = org.lanvavo.college.db.WorkDBClient.get(app, "701");
		for (org.lanvavo.college.entity.WorkList w : java.util.Optional.ofNullable(stored.select_for_store("701")).orElse(new ArrayList<>())) {
			stored.delete(w, "701"); // the earlier tests' tasks: this one is alone
		}
		// Two days ahead as yyyy-MM-dd, with no time part.
		String day = new java.text.SimpleDateFormat("yyyy-MM-dd").format(new java.util.Date(System.currentTimeMillis() + 2 * 86400000L));
		Map<String, String> task = myTask("5008", "布置会场");
		task.put("start_time", day);
		stored.replace(new ArrayList<>(java.util.Arrays.asList(new org.lanvavo.college.entity.WorkList(new JSONObject(task)))), "701");
		Activity tasks = Robolectric.buildActivity(org.lanvavo.college.activity.StoreTaskActivity.class).setup().get();
		View saved = tasks.findViewById(R.id.listview);
		waitFor(() -> showsText(laidOut(saved), "布置会场"));
		// substring(5) drops the year and its dash, and the remaining dash becomes a dot, so a
		// yyyy-MM-dd day shows as MM.dd.
		assertEquals(day.substring(5).replace('-', '.'), ((TextView) saved.findViewById(R.id.datetxt)).getText().toString()); // not 今日
	}

	@Test
	public void theSentListsTaskOnItsLastDayIsListedAtItsEnd() throws Exception {
		DingdingApplication app = signIn();
		org.lanvavo.college.db.WorkDBClient stored = org.lanvavo.college.db.WorkDBClient.get(app, "701");
		for (org.lanvavo.college.entity.WorkList w : java.util.Optional.ofNullable(stored.select_for_store("701")).orElse(new ArrayList<>())) {
			stored.delete(w, "701");
		}
		// A year ahead, so the task's row falls far down the list.
		String day = new java.text.SimpleDateFormat("yyyy-MM-dd").format(new java.util.Date(System.currentTimeMillis() + 365 * 86400000L));
		Map<String, String> task = myTask("5009", "续签场地合同");
		task.put("start_time", day);
		stored.replace(new ArrayList<>(java.util.Arrays.asList(new org.lanvavo.college.entity.WorkList(new JSONObject(task)))), "701");
		Activity tasks = Robolectric.buildActivity(org.lanvavo.college.activity.StoreTaskActivity.class).setup().get();
		android.support.v7.widget.RecyclerView saved = (android.support.v7.widget.RecyclerView) tasks.findViewById(R.id.listview);
		waitFor(() -> { // the last row: the refresh header comes before the rows
			// Before the adapter is set, it scrolls to position 0.
			saved.scrollToPosition(saved.getAdapter() == null ? 0 : saved.getAdapter().getItemCount());
			return showsText(laidOut(saved), "续签场地合同");
		});
		assertTrue(showsText(saved, "续签场地合同"));
	}

	@Test
	public void aTaskWrittenFromADayRowOfTheSentListGoesOutOnThatDay() throws Exception {
		DingdingApplication app = signIn();
		freshBackgroundSender(app);
		// Four days ahead; startday is the day row the screen was opened from.
		String day = new java.text.SimpleDateFormat("yyyy-MM-dd").format(new java.util.Date(System.currentTimeMillis() + 4 * 86400000L));
		Activity write = Robolectric.buildActivity(SendTaskActivityNew.class, new Intent(app, SendTaskActivityNew.class).putExtra("startday", day))
				.setup().get();
		((EditText) write.findViewById(R.id.contentedit)).setText("准备年终总结");
		write.findViewById(R.id.button_title_right).performClick();
		// The editor starts the settings screen, whose right button sends the task.
		Robolectric.buildActivity(TaskSettingActivity.class, shadowOf(write).getNextStartedActivity()).setup().get()
				.findViewById(R.id.button_title_right).performClick();
		// Each matching stored task's fields are copied in under the map's monitor; the wait ends
		// once any were copied.
		Map<String, String> sent = new ConcurrentHashMap<>();
		waitFor(() -> {
			synchronized (WorkActions.tasks()) {
				WorkActions.tasks().values().stream().filter(t -> "准备年终总结".equals(t.get("content"))).forEach(sent::putAll);
			}
			return !sent.isEmpty();
		});
		// The task starts on the day row's date.
		assertEquals(day, sent.get("start_time"));
		// The deadline is the next day at 17:30, so with startday today plus four the end_time is
		// today plus five at 17:30:00.
		assertEquals(new java.text.SimpleDateFormat("yyyy-MM-dd").format(new java.util.Date(System.currentTimeMillis() + 5 * 86400000L)) + " 17:30:00",
				sent.get("end_time")); // the day after, as its reminder
	}

	@Test
	public void aReminderOnALockedScreenRingsOnTheLockScreenAlarm() throws Exception {
		DingdingApplication app = signIn();
		// Restricted input mode makes the keyguard report the screen as locked.
		shadowOf((android.app.KeyguardManager) app.getSystemService(android.content.Context.KEYGUARD_SERVICE)).setinRestrictedInputMode(true);
		// The alarm broadcast is delivered directly with the task's id and content.
		new org.lanvavo.college.receiver.AlarmReceiver().onReceive(app, new Intent().putExtra("workinfo_id", "5007")
				.putExtra("workinfo_content", "交周报").putExtra("notice_type", "4").putExtra("post_uid", "701"));
		Intent ring = shadowOf(app).getNextStartedActivity();
		// With the screen locked, the lock-screen alarm opens instead of AlarmActivity.
		assertEquals(org.lanvavo.college.activity.AlarmLockActivity.class.getName(), ring.getComponent().getClassName());
		Activity lock = Robolectric.buildActivity(org.lanvavo.college.activity.AlarmLockActivity.class, ring).setup().get();
		assertEquals("交周报", ((TextView) lock.findViewById(R.id.tv_content)).getText().toString());
	}

	@Test
	public void theLockScreenReminderOpensItsTaskAndTheLockScreenIsBackOnceTheReminderIsGone() throws Exception {
		DingdingApplication app = signIn();
		org.robolectric.android.controller.ActivityController<org.lanvavo.college.activity.AlarmLockActivity> ring = Robolectric.buildActivity(
				org.lanvavo.college.activity.AlarmLockActivity.class, new Intent(app, org.lanvavo.college.activity.AlarmLockActivity.class)
						.putExtra("workinfo_id", "5007").putExtra("workinfo_content", "交周报").putExtra("notice_type", "4")).setup();
		// btn_go opens the reminder's task page.
		ring.get().findViewById(R.id.btn_go).performClick();
		assertEquals(TaskInfoActivity.class.getName(), shadowOf(ring.get()).getNextStartedActivity().getComponent().getClassName());
		// The activity is taken through pause, stop and destroy so its teardown runs.
		ring.pause().stop().destroy();
		// After teardown the keyguard lock reports enabled.
		assertTrue(shadowOf(((android.app.KeyguardManager) app.getSystemService(android.content.Context.KEYGUARD_SERVICE)).newKeyguardLock("")).isEnabled());
	}

	@Test
	public void theLockScreenAlarmOfATaskOpensItAndTheLockScreenIsBackOnceTheAlarmIsGone() throws Exception {
		DingdingApplication app = signIn();
		org.robolectric.android.controller.ActivityController<org.lanvavo.college.activity.ExeTxAlarmLockActivity> ring = Robolectric.buildActivity(
				org.lanvavo.college.activity.ExeTxAlarmLockActivity.class, new Intent(app, org.lanvavo.college.activity.ExeTxAlarmLockActivity.class)
						.putExtra("workinfo_id", "5008").putExtra("workinfo_content", "交周报").putExtra("fromninkname", "同事702")).setup();
		// The ok button opens the task page.
		ring.get().findViewById(R.id.ok).performClick();
		assertEquals(TaskInfoActivity.class.getName(), shadowOf(ring.get()).getNextStartedActivity().getComponent().getClassName());
		ring.pause().stop().destroy();
		assertTrue(shadowOf(((android.app.KeyguardManager) app.getSystemService(android.content.Context.KEYGUARD_SERVICE)).newKeyguardLock("")).isEnabled());
	}

	@Test
	public void aTaskSentToAColleagueOpensOnItsPageNamingTheSender() throws Exception {
		DingdingApplication app = signIn();
		// A nickname is set so the task page has a sender name to show.
		app.setUser(new User(new JSONObject().put("id", "701").put("username", "139000701").put("nickname", "同事701").put("token", "t701")));
		freshBackgroundSender(app);
		Prefs.putString(app, "automaticlogin", "on");
		java.util.concurrent.CountDownLatch shown = new java.util.concurrent.CountDownLatch(1);
		Backend.on("system_service.php?action=add_task", r -> { // the page opens before the server answers
			// Blocks this add_task reply until the page has been checked, or for 10 seconds.
			shown.await(10, java.util.concurrent.TimeUnit.SECONDS);
			return "{\"status\":0,\"msg\":\"\"}";
		});
		try {
			TaskSettingActivity settings = Robolectric.buildActivity(TaskSettingActivity.class,
					new Intent(app, TaskSettingActivity.class).putExtra("contentstr", "周五前交季度报告")).setup().get();
			// exelay opens the doer picker for a result; its reply below names 702 as the doer.
			settings.findViewById(R.id.exelay).performClick();
			java.util.ArrayList<org.lanvavo.college.entity.SimpleUser> doers = new java.util.ArrayList<>();
			doers.add(new org.lanvavo.college.entity.SimpleUser("702", "10702", "同事702", "", "139000702", "", ""));
			// Delivers the picked doers to the settings screen under add_users.
			shadowOf(settings).receiveResult(shadowOf(settings).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
					new Intent().putParcelableArrayListExtra("add_users", doers));
			settings.findViewById(R.id.button_title_right).performClick();
			// Sending opens the task's page at once, while the add_task reply is still held.
			TaskInfoActivity info = Robolectric.buildActivity(TaskInfoActivity.class, shadowOf(settings).getNextStartedActivity()).setup().get();
			// The page names the signed-in user's nickname as sender before the server has
			// answered.
			assertEquals("同事701", ((TextView) laidOut(info.getWindow().getDecorView()).findViewById(R.id.postname)).getText().toString());
		} finally {
			// Releasing the latch lets the held reply return, and install puts back the default
			// handlers for later tests.
			shown.countDown();
			WorkActions.install();
		}
	}

	@SuppressWarnings("unchecked")
	@Test
	public void anUnsentTasksPageStaysOpenWhenAnotherTaskIsSent() throws Exception {
		DingdingApplication app = signIn();
		((Map<String, String>) Backend.state.get("tokens")).put("t702", "702"); // 702's tasks: the other tests list 701's
		// The user is switched to 702 for this test.
		app.setUser(new User(new JSONObject().put("id", "702").put("username", "139000702").put("nickname", "同事702").put("token", "t702")));
		freshBackgroundSender(app);
		Prefs.putString(app, "automaticlogin", "on");
		java.util.concurrent.CountDownLatch held = new java.util.concurrent.CountDownLatch(1);
		java.util.concurrent.Semaphore answered = new java.util.concurrent.Semaphore(0);
		Backend.on("system_service.php?action=add_task", r -> { // the first task has no server id yet
			// Each held add_task call releases one permit once the latch opens.
			held.await(10, java.util.concurrent.TimeUnit.SECONDS);
			answered.release();
			return "{\"status\":0,\"msg\":\"\"}";
		});
		try {
			TaskSettingActivity first = Robolectric.buildActivity(TaskSettingActivity.class,
					new Intent(app, TaskSettingActivity.class).putExtra("contentstr", "周五前交季度报告")).setup().get();
			first.findViewById(R.id.button_title_right).performClick();
			// The page of the first task, which has no server id while its reply is held.
			TaskInfoActivity info = Robolectric.buildActivity(TaskInfoActivity.class, shadowOf(first).getNextStartedActivity()).setup().get();
			TaskSettingActivity second = Robolectric.buildActivity(TaskSettingActivity.class,
					new Intent(app, TaskSettingActivity.class).putExtra("contentstr", "周一开例会")).setup().get();
			// A second send happens while the first is still held.
			second.findViewById(R.id.button_title_right).performClick();
			shadowOf(Looper.getMainLooper()).idle();
			// The first task's page stays open after the other send.
			assertTrue(!info.isFinishing());
		} finally {
			held.countDown();
			// Two permits, one per send, wait up to 10 seconds for both replies to return.
			answered.tryAcquire(2, 10, java.util.concurrent.TimeUnit.SECONDS); // both sends over before the next test
			WorkActions.install();
		}
	}

	@Test
	public void aTaskSentToTwoPeopleListsBothAndItsMessagesOpenTheSet() throws Exception {
		DingdingApplication app = signIn();
		freshBackgroundSender(app);
		Prefs.putString(app, "automaticlogin", "on");
		TaskSettingActivity settings = Robolectric.buildActivity(TaskSettingActivity.class,
				new Intent(app, TaskSettingActivity.class).putExtra("contentstr", "下周一前报预算")).setup().get();
		// The doer picker is opened, and its result below names two doers.
		settings.findViewById(R.id.exelay).performClick();
		java.util.ArrayList<org.lanvavo.college.entity.SimpleUser> doers = new java.util.ArrayList<>();
		doers.add(new org.lanvavo.college.entity.SimpleUser("702", "10702", "同事702", "", "139000702", "", ""));
		doers.add(new org.lanvavo.college.entity.SimpleUser("0", "", "李娜", "lina", "13800000002", "", "")); // from the phone book
		shadowOf(settings).receiveResult(shadowOf(settings).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
				new Intent().putParcelableArrayListExtra("add_users", doers));
		settings.findViewById(R.id.button_title_right).performClick();
		// Sending to more than one doer opens the list of the task set.
		Activity sent = Robolectric.buildActivity(org.lanvavo.college.activity.MultiworkListActivity.class, shadowOf(settings).getNextStartedActivity())
				.setup().get();
		android.widget.ListView sentList = (android.widget.ListView) sent.findViewById(R.id.listview);
		waitFor(() -> showsText(laidOut(sentList), "李娜")); // the other doer shows under a note name if an earlier test gave 702 one
		assertTrue(showsText(sentList, "李娜"));
		// One row per doer.
		assertEquals(2, sentList.getAdapter().getCount());

		// A one-element array holds the found id, since the lambda can only read effectively final
		// locals.
		String[] one = new String[1];
		waitFor(() -> {
			synchronized (WorkActions.tasks()) {
				for (Map<String, String> t : WorkActions.tasks().values()) {
					// Keeps the id of the task sent to 702, the doer with a Backend record.
					one[0] = "下周一前报预算".equals(t.get("content")) && "702".equals(t.get("do_uid")) ? t.get("id") : one[0];
				}
			}
			return one[0] != null;
		});
		Activity messages = Robolectric.buildActivity(org.lanvavo.college.activity.TaskInfoMessageListsActivity.class,
				new Intent(app, org.lanvavo.college.activity.TaskInfoMessageListsActivity.class).putExtra("work_id", Integer.parseInt(one[0]))).setup().get();
		// The message list links to the set with a row reading 点击查看任务集.
		waitFor(() -> withText(laidOut(messages.findViewById(R.id.listview)), "点击查看任务集") != null);
		withText(messages.findViewById(R.id.listview), "点击查看任务集").performClick();
		// The link opens the set's own list screen, which also lists both doers.
		Activity set = Robolectric.buildActivity(org.lanvavo.college.activity.MultiworkListActivity2.class, shadowOf(messages).getNextStartedActivity()).setup().get();
		android.widget.ListView setList = (android.widget.ListView) set.findViewById(R.id.listview);
		waitFor(() -> showsText(laidOut(setList), "李娜"));
		assertTrue(showsText(setList, "李娜"));
		assertEquals(2, setList.getAdapter().getCount());
	}

	@Test
	@SuppressWarnings("unchecked")
	public void aNoteWithAFileSendsTheFilesKeyAfterTheFileIsStored() throws Exception {
		DingdingApplication app = signIn();
		((Map<String, Map<String, String>>) Backend.state.get("users")).get("701").put("user_secret", "s701");
		// sts_url tells the app where to ask for upload credentials.
		Prefs.putString(app, "sts_url", "http://app.example/web/webservice/system_service.php?action=get_sts_detail");
		Prefs.putString(app, "user_secret", "s701");
		java.lang.reflect.Field storage = com.brirobex.filemanager.OssManager.class.getDeclaredField("instance"); // one per process
		storage.setAccessible(true);
		// Nulling the OssManager instance makes it start again with this test's settings.
		storage.set(null, null);
		freshBackgroundSender(app);
		Prefs.putString(app, "automaticlogin", "on");
		// A small file in the app's external files directory, written with known text to compare
		// after upload.
		java.io.File plan = new java.io.File(app.getExternalFilesDir(null), "plan.pdf");
		java.nio.file.Files.write(plan.toPath(), "第一季度计划".getBytes("UTF-8"));
		Activity note = Robolectric.buildActivity(org.lanvavo.college.activity.NoteActivity.class, new Intent(app, org.lanvavo.college.activity.NoteActivity.class))
				.setup().get();
		EditText text = (EditText) note.findViewById(R.id.editText1);
		text.setText("季度计划见附件");
		// The caret is placed at the end of the text before the file is added.
		text.setSelection(text.length());
		// The file picker is opened for a result; its reply hands back the file under
		// sendSelectedFiles.
		note.findViewById(R.id.bx_addFile).performClick();
		java.util.ArrayList<com.brirobex.filemanager.DdFileInfo> picked = new java.util.ArrayList<>();
		picked.add(new com.brirobex.filemanager.DdFileInfo("plan.pdf", plan.getPath(), plan.length(), plan.lastModified()));
		shadowOf(note).receiveResult(shadowOf(note).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
				new Intent().putParcelableArrayListExtra("sendSelectedFiles", picked));
		note.findViewById(R.id.donebtn).performClick();

		JSONObject[] sent = new JSONObject[1];
		waitFor(() -> {
			for (Object n : ((Map<?, ?>) Backend.state.getOrDefault("work.notes", new ConcurrentHashMap<>())).values()) {
				// Waits for a note with this text that also has a non-empty file_url. The note may
				// reach the server before its file key does.
				sent[0] = n.toString().contains("季度计划见附件") && !((JSONObject) n).optString("file_url").isEmpty() ? (JSONObject) n : sent[0];
			}
			return sent[0] != null;
		});
		String key = sent[0].getString("file_url");
		// The key is neither an absolute local path nor is the local path left in the note's
		// content. The key is the message when the check fails.
		assertTrue(key, !key.startsWith("/") && !sent[0].getString("content").contains(plan.getPath()));
		// Fetches the stored file by its key; its body must equal the text written above.
		try (java.util.Scanner stored = new java.util.Scanner(new java.net.URL("http://files.example/" + key).openStream(), "UTF-8")) {
			assertEquals("第一季度计划", stored.useDelimiter("\\A").next());
		}
	}

	@Test
	public void theWorkTabOpensTheSavedWorkScreenWithTheCountOfMyTasks() throws Exception {
		DingdingApplication app = signIn();
		systemSettings(app);
		Prefs.putString(app, "automaticlogin", "on");
		WorkActions.tasks().clear(); // other tests' tasks, and their phone's work database (one per process)
		// Nulling WorkDBClient's mClient makes it open again for this application with no earlier
		// tasks.
		java.lang.reflect.Field works = org.lanvavo.college.db.WorkDBClient.class.getDeclaredField("mClient");
		works.setAccessible(true);
		works.set(null, null);
		// Two tasks for today in the Backend's store, for the tab to sync.
		myTask("5008", "核对发票");
		myTask("5009", "预订场地");
		FirstPageActivity main = Robolectric.buildActivity(FirstPageActivity.class).setup().get();
		main.findViewById(R.id.firstpage_tab_work).performClick();
		idle(4);
		View list = main.getSupportFragmentManager().findFragmentByTag("tab1").getView().findViewById(R.id.list);
		waitFor(() -> showsText(laidOut(list), "核对发票") && showsText(list, "预订场地")); // the server's to-do list has replaced the phone's
		// allappimg sits inside the work list and opens the saved work screen.
		list.findViewById(R.id.allappimg).performClick();
		Activity store = Robolectric.buildActivity(org.lanvavo.college.activity.WorkStoreActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
		// The count shows as the number of tasks followed by 条, here 2 for the two tasks above.
		assertEquals("2条", ((TextView) store.findViewById(R.id.tasknum)).getText().toString());
	}

	@Test
	public void theMessagesSearchListsAMatchingCompanyByItsShortName() throws Exception {
		signIn();
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		ArrayList<Group> groups = new ArrayList<>();
		// The group's fifth argument, 青松, is the short name the row is expected to show.
		groups.add(new Group("9001", "青松科技有限公司", "10901", "", "青松", 2));
		// With no users given, row 0 is the group.
		SearchListAdapter adapter = new SearchListAdapter(activity, new ArrayList<OneUser>(), groups, null);
		View row = adapter.getView(0, null, new FrameLayout(activity));
		assertEquals("青松", ((TextView) row.findViewById(R.id.list_member_name)).getText().toString());
		// The first row shows its view_top.
		assertEquals(View.VISIBLE, row.findViewById(R.id.view_top).getVisibility());
	}

	@Test
	public void aVoiceNoteRecordedIntoANewTaskPlaysBack() throws Exception {
		DingdingApplication app = signIn();
		// Recording needs the microphone permission granted.
		shadowOf(app).grantPermissions(android.Manifest.permission.RECORD_AUDIO);
		Intent bind = new Intent(app, AudioService.class);
		// Binding to AudioService returns the binder of a created instance, so the screen talks to
		// the real service.
		shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, AudioService.class),
				Robolectric.buildService(AudioService.class, bind).create().get().onBind(bind));
		// Every media source reports a 1500 ms duration and no preparation delay.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1500, 0));
		Activity send = Robolectric.buildActivity(SendTaskActivityNew.class).setup().get();
		ViewGroup recorder = send.findViewById(R.id.audiorecorderview);
		send.findViewById(R.id.voicebtn).performClick();
		waitFor(() -> recorder.getVisibility() == View.VISIBLE);
		assertEquals(View.VISIBLE, recorder.getVisibility());
		// Records for over a second of real time before stopping.
		Thread.sleep(1300);
		idle(1);
		recorder.getChildAt(2).performClick(); // the recorder's done button
		waitFor(() -> send.findViewById(R.id.iv_voice_lay).getVisibility() == View.VISIBLE);
		assertEquals(View.VISIBLE, send.findViewById(R.id.iv_voice_lay).getVisibility());

		send.findViewById(R.id.toggle_play).performClick();
		// Playing gives the play image an AnimationDrawable background.
		assertTrue(send.findViewById(R.id.audio_play_img).getBackground() instanceof AnimationDrawable);
		waitFor(() -> send.findViewById(R.id.audioplayerview).getVisibility() == View.VISIBLE);
		assertEquals(View.VISIBLE, send.findViewById(R.id.audioplayerview).getVisibility());
		// The player's third child holds its time text.
		String time = ((TextView) ((ViewGroup) send.findViewById(R.id.audioplayerview)).getChildAt(2)).getText().toString();
		assertFalse(time, time.endsWith("/00:00")); // the clip's length, a second or more
	}
}
