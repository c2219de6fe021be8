package org.lanvavo.college.work;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import org.json.JSONObject;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.lanvavo.college.DingBackgroundNetter;
import org.lanvavo.college.DingdingApplication;
import org.lanvavo.college.R;
import org.lanvavo.college.activity.EditNoteNameActivity;
import org.lanvavo.college.activity.FirstPageActivity;
import org.lanvavo.college.activity.NoteDialogActivity;
import org.lanvavo.college.activity.TaskInfoActivity;
import org.lanvavo.college.activity.TaskSettingActivity;
import org.lanvavo.college.activity.WeekDaySelActivity;
import org.lanvavo.college.entity.SysInitInfo;
import org.lanvavo.college.entity.User;
import org.lanvavo.college.widget.NoteAppWidgetProvider;
import org.lanvavo.college.widget.TempService;
import org.lanvavo.college.widget.WorksAppWidgetProvider;
import org.lanvavo.college.widget.WorksWidgetService;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import backend.Backend;
import backend.WorkActions;
import xtom.frame.util.Prefs;

/** Work jobs through their screens and the backend stand-in: a colleague's note name, a reminder's weekdays. */
@RunWith(RobolectricTestRunner.class)
public class WorkJobsTest {

	@BeforeClass
	public static void startBackend() throws Exception {
		Backend.start();
	}

	@SuppressWarnings("unchecked")
	private static DingdingApplication signIn() throws Exception {
		Map<String, String> tokens = (Map<String, String>) Backend.state.computeIfAbsent("tokens", k -> new ConcurrentHashMap<>());
		tokens.put("t701", "701");
		Map<String, Map<String, String>> users = (Map<String, Map<String, String>>) Backend.state.computeIfAbsent("users",
				k -> new ConcurrentHashMap<>());
		for (String id : new String[]{"701", "702"}) {
			Map<String, String> u = new ConcurrentHashMap<>();
			u.put("id", id);
			u.put("nickname", "同事" + id);
			u.put("username", "139000" + id);
			users.put(id, u);
		}
		DingdingApplication app = (DingdingApplication) RuntimeEnvironment.getApplication();
		app.setUser(new User(new JSONObject().put("id", "701").put("username", "139000701").put("token", "t701")));
		return app;
	}

	private static void waitUntilFinished(Activity activity) throws InterruptedException {
		for (int i = 0; i < 200 && !activity.isFinishing(); i++) {
			Thread.sleep(25);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(25));
		}
	}

	@Test
	public void noteNameIsSavedOnTheServerAndKeptLocally() throws Exception {
		DingdingApplication app = signIn();
		Intent intent = new Intent(app, EditNoteNameActivity.class).putExtra("to_uid", "702").putExtra("name", "同事702");
		EditNoteNameActivity activity = Robolectric.buildActivity(EditNoteNameActivity.class, intent).setup().get();
		EditText name = (EditText) activity.findViewById(R.id.name);
		name.setText("老 王");
		assertEquals("老王", name.getText().toString());
		activity.findViewById(R.id.okbtn).performClick();
		waitUntilFinished(activity);

		assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
		assertEquals("老王", app.getnote_name("702"));
		assertEquals("老王", ((Map<?, ?>) Backend.state.get("work.note_nickname.701")).get("702"));
	}

	@Test
	public void noteNameOfAnUnknownUserIsRefused() throws Exception {
		signIn();
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), EditNoteNameActivity.class).putExtra("to_uid", "799");
		EditNoteNameActivity activity = Robolectric.buildActivity(EditNoteNameActivity.class, intent).setup().get();
		((EditText) activity.findViewById(R.id.name)).setText("无名");
		activity.findViewById(R.id.okbtn).performClick();
		for (int i = 0; i < 200 && ShadowToast.getTextOfLatestToast() == null; i++) {
			Thread.sleep(25);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(25));
		}
		assertEquals("用户不存在", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void weekdaysPickedForARepeatingReminderGoBackOnBack() throws Exception {
		signIn();
		boolean[] days = {true, false, false, false, false, false, false};
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), WeekDaySelActivity.class).putExtra("repeat_value", days);
		WeekDaySelActivity activity = Robolectric.buildActivity(WeekDaySelActivity.class, intent).setup().get();
		activity.findViewById(R.id.daylay_1).performClick();
		activity.findViewById(R.id.daylay_3).performClick();
		activity.findViewById(R.id.daylay_5).performClick();
		activity.findViewById(R.id.button_title_left).performClick();

		assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
		assertArrayEquals(new boolean[]{false, false, true, false, true, false, false},
				shadowOf(activity).getResultIntent().getBooleanArrayExtra("sel_dayselinfo"));
	}

	/** The background sender is one per process; each test's application gets its own, as a fresh start would. */
	private static void freshBackgroundSender(DingdingApplication app) throws Exception {
		java.lang.reflect.Field instance = DingBackgroundNetter.class.getDeclaredField("mNetterInstance");
		instance.setAccessible(true);
		instance.set(null, null);
		try (java.util.Scanner init = new java.util.Scanner(new java.net.URL("http://app.example/web/webservice/system.php?action=get_init").openStream(), "UTF-8")) {
			app.setSysInitInfo(new SysInitInfo(new JSONObject(init.useDelimiter("\\A").next()).getJSONObject("infor")));
		}
		DingBackgroundNetter.init(app);
	}

	private static boolean showsText(View view, String text) {
		if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
			return true;
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				if (showsText(((ViewGroup) view).getChildAt(i), text)) {
					return true;
				}
			}
		}
		return false;
	}

	private static void idle(int times) throws InterruptedException {
		for (int i = 0; i < times; i++) {
			Thread.sleep(25);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(25));
		}
	}

	@Test
	public void aTaskSentFromItsSettingsGoesOutInTheBackgroundAndShowsOnTheWorkTab() throws Exception {
		DingdingApplication app = signIn();
		freshBackgroundSender(app);
		Intent intent = new Intent(app, TaskSettingActivity.class).putExtra("contentstr", "周五前交季度报告");
		TaskSettingActivity settings = Robolectric.buildActivity(TaskSettingActivity.class, intent).setup().get();
		settings.findViewById(R.id.button_title_right).performClick();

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
		assertEquals("701", sent.get("do_uid"));
		assertTrue(sent.get("remind_time"), sent.get("remind_time").endsWith(" 16:30:00"));

		FirstPageActivity main = Robolectric.buildActivity(FirstPageActivity.class).setup().get();
		main.findViewById(R.id.firstpage_tab_work).performClick();
		idle(4);
		View list = main.getSupportFragmentManager().findFragmentByTag("tab1").getView().findViewById(R.id.list);
		for (int i = 0; i < 200 && !showsText(list, "周五前交季度报告"); i++) {
			idle(1);
			list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
			list.layout(0, 0, 480, 2000);
		}
		assertTrue(showsText(list, "周五前交季度报告"));
	}

	@Test
	public void theWidgetsRefreshSyncsTodaysWorkWhenSignedInAndAnItemOpensTheTask() throws Exception {
		DingdingApplication app = signIn();
		Prefs.putString(app, "automaticlogin", "off");
		Intent refresh = new Intent(app, TempService.class).putExtra("action", WorksAppWidgetProvider.ACTION_REFRESH_MANUAL);
		Robolectric.buildService(TempService.class, refresh).create().startCommand(0, 1);
		assertEquals("登陆后，才可同步数据", ShadowToast.getTextOfLatestToast());

		Map<String, String> task = new ConcurrentHashMap<>();
		for (String[] kv : new String[][] {{"id", "5001"}, {"multi_task_id", "5001"}, {"content", "检查消防通道"}, {"post_uid", "702"},
				{"do_uid", "701"}, {"task_status", "1"}, {"is_ignore", "0"}, {"is_delete", "0"}, {"hear_uids", ""}}) {
			task.put(kv[0], kv[1]);
		}
		WorkActions.tasks().put("5001", task);
		Prefs.putString(app, "automaticlogin", "on");
		Robolectric.buildService(TempService.class, refresh).create().startCommand(0, 2);
		android.widget.RemoteViewsService.RemoteViewsFactory rows = Robolectric.buildService(WorksWidgetService.class).create().get()
				.onGetViewFactory(new Intent());
		for (int i = 0; i < 200 && rows.getCount() == 0; i++) {
			idle(1);
			rows.onDataSetChanged();
		}
		assertEquals(1, rows.getCount());
		View row = rows.getViewAt(0).apply(app, new android.widget.FrameLayout(app));
		assertTrue(showsText(row, "检查消防通道"));

		Intent open = new Intent(app, TempService.class).putExtra("action", WorksAppWidgetProvider.ACTION_JUMP_LISTITEM)
				.putExtra("id", 5001).putExtra("category", "2");
		Robolectric.buildService(TempService.class, open).create().startCommand(0, 3);
		Intent started = shadowOf(app).getNextStartedActivity();
		assertEquals(TaskInfoActivity.class.getName(), started.getComponent().getClassName());
		assertEquals(5001, started.getIntExtra("work_id", 0));
	}

	@Test
	public void theNoteWidgetOpensTheNoteDialogWhoseNoteGoesToTheServer() throws Exception {
		DingdingApplication app = signIn();
		freshBackgroundSender(app);
		Prefs.putString(app, "automaticlogin", "on");
		new NoteAppWidgetProvider().onReceive(app, new Intent(NoteAppWidgetProvider.ACTION_CREATE_NOTE));
		Intent create = shadowOf(app).getNextStartedActivity();
		create.setComponent(app.getPackageManager().resolveActivity(create, 0).activityInfo.getComponentName());
		NoteDialogActivity dialog = Robolectric.buildActivity(NoteDialogActivity.class, create).setup().get();
		dialog.findViewById(R.id.savebtn).performClick();
		assertEquals("内容不能为空", ShadowToast.getTextOfLatestToast());
		((EditText) dialog.findViewById(R.id.tempedit)).setText("灵感\n周五团建去爬山");
		dialog.findViewById(R.id.savebtn).performClick();
		assertTrue(dialog.isFinishing());

		JSONObject sent = null;
		for (int i = 0; i < 200 && sent == null; i++) {
			idle(1);
			for (Object n : ((Map<?, ?>) Backend.state.getOrDefault("work.notes", new ConcurrentHashMap<>())).values()) {
				if (n.toString().contains("周五团建去爬山")) {
					sent = (JSONObject) n;
				}
			}
		}
		assertEquals("周五团建去爬山", sent.optString("second_line"));
	}
}
