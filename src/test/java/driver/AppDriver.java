/*
 * Plays both the person and the Android system for the app under Robolectric. main runs drive
 * through JUnitCore; drive prepares the device's services, launches the launcher screen, then
 * feeds each input line to step and lets settle finish what the step set off. The open screens
 * live in stack, paired by index with requestCodes: start pushes onto both, and settle pops
 * finished screens, hands results back and starts the screens the app asked for. find, tap and the
 * other view helpers search the pop-up, then the dialog, then the top screen, in that order.
 */
package driver;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import backend.Backend;

/**
 * Drives the app the way a person does: starts the backend stand-in, launches the app from its launcher
 * activity under Robolectric with its real application class, then takes steps one a line, from the file named
 * by the system property "steps" (or the first argument) or else from standard input:
 * tap ID-or-text, press ID-or-text (a long press), type ID text, back, wait MS, show, shot FILE.png, page METHOD {json} (a web page's call through
 * the JS bridge replacement), receive private|group TARGET-ID FROM-UID TEXT (another user's message through the
 * IM replacement; for a private chat the conversation is the sender's), restart (close every screen and open the app
 * again), release VERSION [must] (a new version published on the server), expire (the server forgets the sign-in
 * tokens), search ID (the keyboard's search key),
 * share NAME MIME (another app shares a file with this one), loaded (the web pages on screen finish loading),
 * contact PHONE NAME (a person in the phone's contacts), picture NAME (a picture in the phone's gallery),
 * crop (the phone's crop screen answers the app's request), elsewhere (the user signs in on another
 * device), setting KEY VALUE (a system setting changed on the server), push {json} (a push notification tapped), notice
 * TITLE CONTENT (a system notice published), shake (the phone shaken), maker NAME (the phone's maker),
 * newphone (the app opened on a new phone, none of its data saved), speak WORDS (words said into the microphone),
 * okr new|finish FROM ID OBJECTIVE [| RESULT] (the OKR service's message that FROM's OKR began or ended).
 * Lines starting with # are comments.
 * It does the host's part (starting the activities the app asks for, handing results back, running the main
 * looper) and no app work. Not part of the test run: the README's start command runs it through main.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@org.robolectric.annotation.Config(shadows = {PhoneCamera.class, PhoneMicrophone.class, PhoneBack.class}) // the phone's camera takes real pictures, its microphone records, its back key finishes as Android does
public class AppDriver {
	// The open screens in start order, top last; every add and remove is paired with requestCodes,
	// so index i in both lists describes the same screen.
	private final List<ActivityController<? extends Activity>> stack = new ArrayList<>();
	// -1 marks a screen started with no result expected; settle hands a result back only for codes
	// of 0 or more.
	private final List<Integer> requestCodes = new ArrayList<>();
	private Application app;
	// Kept so restart and newphone relaunch from the same entry, each time as a fresh copy, so
	// changes made to one delivered intent don't reach later launches.
	private Intent launcher;
	// Compared by identity, so each new toast is printed once, even when its text repeats an
	// earlier one.
	private android.widget.Toast lastToast;
	/** The last request the app made of an app outside it (the phone's crop screen), and who made it. */
	private ShadowActivity.IntentForResult outside;
	// The screen on top when the outside request came; crop answers this screen even if other
	// screens have opened since.
	private Activity outsideFrom;

	public static void main(String[] args) {
		// An argument overrides the steps property, since drive reads the file name only from
		// there.
		if (args.length > 0) {
			System.setProperty("steps", args[0]);
		}
		// Running through JUnitCore lets the Robolectric runner set up the Android environment and
		// the app's application class before drive runs.
		Result result = JUnitCore.runClasses(AppDriver.class);
		for (Failure f : result.getFailures()) {
			System.out.println("driver failed: " + f.getTrace());
		}
		// Exits with 0 or 1 explicitly, so worker threads the app left running, such as TaskPool's
		// non-daemon pool threads, can't keep the process alive.
		System.exit(result.wasSuccessful() ? 0 : 1);
	}

	@Test
	public void drive() throws Exception {
		// The backend starts before anything else, so the requests the app sends while launching
		// find it running.
		Backend.start();
		// the device's media player: every sound plays, for a second (a beep, a recording, a lesson)
		org.robolectric.shadows.ShadowMediaPlayer.setMediaInfoProvider(source -> new org.robolectric.shadows.ShadowMediaPlayer.MediaInfo(1000, 0));
		// Robolectric's application object, an instance of the class the manifest names.
		app = RuntimeEnvironment.getApplication();
		// the device's accelerometer (a shake)
		shadowOf((android.hardware.SensorManager) app.getSystemService(android.content.Context.SENSOR_SERVICE))
				.addSensor(org.robolectric.shadows.ShadowSensor.newInstance(android.hardware.Sensor.TYPE_ACCELEROMETER));
		// the host binds a service to whoever asks: the audio player/recorder's service (AudioUtil.bindService)
		Intent audio = new Intent(app, com.brirobex.audio.AudioService.class);
		// Robolectric answers bindService only for intents registered here; the service is built
		// and created once, now, and its binder goes to every bind for this intent.
		shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(audio, new android.content.ComponentName(app, com.brirobex.audio.AudioService.class),
				Robolectric.buildService(com.brirobex.audio.AudioService.class, audio).create().get().onBind(audio));
		// the system makes the manifest's content providers as the app starts (okdownload's hands it the context)
		Robolectric.setupContentProvider(com.liulishuo.okdownload.OkDownloadProvider.class, "org.lanvavo.college.com.liulishuo.okdownload");
		org.robolectric.shadows.ShadowStatFs.registerStats(app.getFilesDir(), 1 << 20, 1 << 19, 1 << 19); // the phone's storage: 2 GB free for downloads
		Intent downloads = new Intent(app, org.lanvavo.college.qyxy.FilesDownService.class); // and the company school's downloads
		shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(downloads, new android.content.ComponentName(app, org.lanvavo.college.qyxy.FilesDownService.class),
				Robolectric.buildService(org.lanvavo.college.qyxy.FilesDownService.class, downloads).create().get().onBind(downloads));
		Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
		// The launcher screen is found as a home screen finds it, as the first MAIN/LAUNCHER
		// activity of this package; with none, get(0) throws and drive fails.
		ResolveInfo launcherInfo = app.getPackageManager().queryIntentActivities(main, 0).get(0);
		System.out.println("app: " + app.getClass().getName() + ", launcher " + launcherInfo.activityInfo.name);
		launcher = main.setClassName(app, launcherInfo.activityInfo.name);
		// Started with request code -1 and settled at once, so screens the launch itself opens,
		// and its permission prompts, are done before the first step.
		start(new Intent(launcher), -1);
		settle();
		String file = System.getProperty("steps");
		// An unset or empty property reads the steps from standard input, so lines can be typed
		// live.
		InputStream in = file == null || file.isEmpty() ? System.in : new FileInputStream(file);
		BufferedReader reader = new BufferedReader(new InputStreamReader(in, StandardCharsets.UTF_8));
		String line;
		while ((line = reader.readLine()) != null) {
			line = line.trim();
			// Blank and # lines are skipped before the echo, so they never appear in the output.
			if (line.isEmpty() || line.startsWith("#")) {
				continue;
			}
			System.out.println("> " + line);
			// A step that throws is printed and the run goes on; its settle is skipped, so
			// anything it set off waits for the next step's settle.
			try {
				step(line);
				settle();
			} catch (Exception e) {
				System.out.println("  error: " + e);
			}
			// Checked after every line, failed ones included, so a toast shown during the step is
			// printed right under it.
			android.widget.Toast toast = org.robolectric.shadows.ShadowToast.getLatestToast();
			if (toast != null && toast != lastToast) {
				lastToast = toast;
				System.out.println("  toast: " + org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
			}
		}
		System.out.println("now at " + (top() == null ? "no activity" : top().getClass().getSimpleName()));
	}

	private void step(String line) throws Exception {
		// At most three parts, so p[2] keeps the rest of the line with its spaces: "type et_title
		// weekly plan" gives p[2] = "weekly plan".
		String[] p = line.split("\\s+", 3);
		switch (p[0]) {
		case "tap":
			// The whole rest of the line names the view, so tap can match a text with spaces, e.g.
			// "tap Save draft".
			tap(line.substring(4).trim());
			break;
		case "type":
			// Only p[1] is searched for, so type needs an id or a one-word text.
			View v = find(p[1]);
			if (v == null || !enabled(v, p[1])) {
				return;
			}
			// Only an EditText takes text; setText replaces what was there, and with no text given
			// the field is cleared.
			if (!(v instanceof EditText)) {
				System.out.println("  no input " + p[1]);
				return;
			}
			((EditText) v).setText(p.length > 2 ? p[2] : "");
			((EditText) v).setSelection(((EditText) v).length()); // the cursor stays after what was typed
			System.out.println("  typed into " + describe(v));
			break;
		case "back":
			// A dialog on top takes the key first, as it would on a device; otherwise the activity
			// gets a down and then an up, the pair one key press sends.
			Dialog dialog = dialog();
			if (dialog != null) {
				dialog.onBackPressed();
			} else if (top() != null) {
				top().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
				top().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
			}
			break;
		case "wait":
			// Waits in 50 ms slices of real sleep and looper time together, so background threads
			// and posted work both advance; "wait 120" runs three slices, 150 ms.
			long ms = Long.parseLong(p[1]);
			for (long t = 0; t < ms; t += 50) {
				Thread.sleep(50);
				shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
				settle();
			}
			break;
		case "show":
			show();
			break;
		case "shot":
			// The decor view is drawn at its own size; Math.max keeps createBitmap from failing on
			// a view that has no size yet.
			View root = top().getWindow().getDecorView();
			Bitmap bitmap = Bitmap.createBitmap(Math.max(1, root.getWidth()), Math.max(1, root.getHeight()), Bitmap.Config.ARGB_8888);
			Canvas canvas = new Canvas(bitmap);
			root.draw(canvas);
			// A dialog wins over a pop-up; only one of them is drawn over the screen.
			View over = dialog() != null ? dialog().getWindow().getDecorView() : popup() != null ? popup().getRootView() : null;
			if (over != null) { // a dialog (over the screen it dims) or a pop-up menu, drawn where it shows
				android.view.WindowManager.LayoutParams lp = (android.view.WindowManager.LayoutParams) over.getLayoutParams();
				if ((lp.flags & android.view.WindowManager.LayoutParams.FLAG_DIM_BEHIND) != 0) {
					// The dim is black at the window's dimAmount, e.g. 0.6 gives alpha 153.
					canvas.drawColor(android.graphics.Color.argb((int) (lp.dimAmount * 255), 0, 0, 0));
				}
				int[] at = new int[2];
				over.getLocationOnScreen(at);
				// Moves the canvas to where the window sits on screen before drawing it.
				canvas.translate(at[0], at[1]);
				over.draw(canvas);
			}
			try (FileOutputStream out = new FileOutputStream(p[1])) {
				bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
			}
			System.out.println("  saved " + p[1]);
			break;
		case "swipe":
			// p[2] must parse as an int, or the step fails with NumberFormatException, which drive
			// prints.
			swipe(p[1], Integer.parseInt(p[2]));
			break;
		case "receive": // the outside world: another user's message, delivered through the IM replacement
			// Five parts, so r[4] holds the whole text with its spaces; the type word is
			// upper-cased to the enum, "group" giving GROUP, and an unknown word fails the step.
			String[] r = line.split("\\s+", 5);
			io.rong.imlib.RongIMClient.getInstance().receiveMessage(
					io.rong.imlib.model.Conversation.ConversationType.valueOf(r[1].toUpperCase(java.util.Locale.ROOT)), r[2], r[3],
					io.rong.message.TextMessage.obtain(r.length > 4 ? r[4] : ""));
			System.out.println("  " + r[3] + " sent to " + r[1] + " " + r[2]);
			break;
		case "page":
			// With no JSON given, the page's call carries an empty object.
			page(p[1], p.length > 2 ? p[2] : "{}");
			break;
		case "location": // location LAT LNG: the device's position, which the location stand-in reads
			// The coordinates are kept as text, unparsed, so a bad number shows only when
			// something reads them.
			System.setProperty("location.latitude", p[1]);
			System.setProperty("location.longitude", p[2]);
			System.out.println("  located at " + p[1] + "," + p[2]);
			break;
		case "press": // press ID-or-text: a long press on the view, or else on the nearest parent that takes one
			View pressed = find(line.substring(6).trim());
			// Climbs from the found view while each returns false from performLongClick, e.g. from
			// a label to the list row that takes the press; a disabled view stops the climb and is
			// reported, and with no taker the climb ends at the window's root.
			while (pressed != null && pressed.isEnabled() && !pressed.performLongClick() && pressed.getParent() instanceof View) {
				pressed = (View) pressed.getParent();
			}
			if (pressed != null && enabled(pressed, line.substring(6).trim())) {
				System.out.println("  pressed " + describe(pressed));
			}
			break;
		case "sms": // sms ID PHONE: the person reads the code the SMS stand-in sent to PHONE and types it into ID
			// Reads the code sent to that phone from the account actions' record and replays it as
			// a type step.
			step("type " + p[1] + " " + backend.AccountActions.sms().get(p[2]));
			break;
		case "widget": // widget ACTION [KEY=VALUE ...] (VALUE in quotes stays text): a tap on a home-screen widget (the works widget hands it to its TempService)
			// The note widget's action is a broadcast straight to its provider class; every other
			// action goes to TempService as an intent extra.
			if (p[1].endsWith("APPWIDGET_CREATE_NOTE")) { // the note widget's one control is a broadcast to its provider
				app.sendBroadcast(new Intent(p[1]).setClassName(app, "org.lanvavo.college.widget.NoteAppWidgetProvider"));
				System.out.println("  widget " + p[1]);
				break;
			}
			Intent widget = new Intent().setClassName(app, "org.lanvavo.college.widget.TempService").putExtra("action", p[1]);
			// Pairs are split on spaces, so a value can't hold one, and each pair needs an "=".
			for (String kv : p.length > 2 ? p[2].split("\\s+") : new String[0]) {
				String[] e = kv.split("=", 2);
				// A run of digits becomes an int extra, e.g. count=3 gives int 3; anything else, a
				// number in quotes included, stays a string with its outer quotes stripped.
				if (e[1].matches("-?\\d+")) {
					widget.putExtra(e[0], Integer.parseInt(e[1]));
				} else {
					widget.putExtra(e[0], e[1].replaceAll("^\"|\"$", "")); // KEY="18": a number kept as text
				}
			}
			// A new service each time, created and given one start command; it is never destroyed.
			Robolectric.buildService(org.lanvavo.college.widget.TempService.class, widget).create().startCommand(0, 1);
			System.out.println("  widget " + p[1]);
			break;
		case "restart": // the person closes every screen of the app and opens it again from the launcher
			// Closing first lets settle clear the stack, so the launch starts a fresh screen
			// instead of stacking over the old ones.
			step("close");
			start(new Intent(launcher), -1);
			break;
		case "close": // the person closes every screen of the app (its process, and the sign-in, stay)
			// Each finish is picked up by the settle below, which destroys the screens and empties
			// the stack.
			for (Activity a : activities()) {
				a.finish();
			}
			settle();
			break;
		case "release": // release VERSION [must]: the outside world publishes a new version of the app on the server
			// "must" sets the forced-update flag to "1"; any other third word, or none, gives "0".
			backend.StartActions.init().put("android_version", p[1]).put("sys_must_update", p.length > 2 && p[2].equals("must") ? "1" : "0")
					.put("update_log", "version " + p[1]);
			// The package served under college.apk is just the text "package VERSION" as UTF-8
			// bytes.
			backend.StartActions.packages().put("college.apk", ("package " + p[1]).getBytes(StandardCharsets.UTF_8));
			System.out.println("  version " + p[1] + " published");
			break;
		case "expire": // the outside world: the server forgets every sign-in token (they time out)
			// Removing the whole "tokens" entry drops every token at once.
			backend.Backend.state.remove("tokens");
			System.out.println("  tokens expired");
			break;
		case "loaded": // the web engine's part: the pages of the screen on top finish loading (none loads under Robolectric)
			// Walks the top screen's views and gives every web view that has a page its started
			// and finished callbacks.
			loaded(top().getWindow().getDecorView());
			break;
		case "share": // share NAME MIME: another app shares a file of its own (a few bytes) with this one
			// The file is written to external storage and goes out as a file URI in EXTRA_STREAM.
			java.io.File shared = new java.io.File(android.os.Environment.getExternalStorageDirectory(), p[1]);
			try (FileOutputStream out = new FileOutputStream(shared)) {
				out.write(("shared " + p[1]).getBytes(StandardCharsets.UTF_8));
			}
			Intent send = new Intent(Intent.ACTION_SEND).setType(p[2]).putExtra(Intent.EXTRA_STREAM, android.net.Uri.fromFile(shared))
					.setPackage(app.getPackageName());
			// setPackage keeps resolution inside this app, so a MIME type that no activity here
			// declares gives no taker rather than another app.
			ResolveInfo taker = app.getPackageManager().resolveActivity(send, 0);
			if (taker == null) {
				System.out.println("  the app takes no " + p[2]);
			} else {
				start(send.setClassName(app, taker.activityInfo.name), -1);
			}
			break;
		case "contact": // contact PHONE NAME: the person keeps NAME with PHONE in his phone's contacts
			// contact PHONE NAME calls add(NAME, PHONE); NAME is the rest of the line and may hold
			// spaces.
			PhoneContacts.add(p[2], p[1]);
			System.out.println("  " + p[2] + " " + p[1] + " in the phone's contacts");
			break;
		case "search": // search ID: the keyboard's search key in the input ID
			View input = find(p[1]);
			// The key goes through onEditorAction as a keyboard would send it; a view that is not
			// a TextView is passed over, and a missing one gets only find's message.
			if (input instanceof TextView) {
				((TextView) input).onEditorAction(android.view.inputmethod.EditorInfo.IME_ACTION_SEARCH);
			}
			break;
		case "elsewhere": // the outside world: the user signs in on another device, and the IM cloud puts this one off line
			io.rong.imlib.RongIMClient.getInstance().kickedOffline();
			System.out.println("  signed in on another device");
			break;
		case "setting": // setting KEY VALUE: the server's operators change a system setting (get_init), e.g. sys_pause_service 1
			// Any KEY is written into the init settings; VALUE is the rest of the line, "" when
			// absent.
			backend.StartActions.init().put(p[1], p.length > 2 ? p[2] : "");
			System.out.println("  server setting " + p[1] + " = " + (p.length > 2 ? p[2] : ""));
			break;
		case "push": // push {json}: the person taps a push notification; the push service opens its screen with the message body,
			// or, for {"pushData":{...}}, the IM cloud's push: its receiver gets the tap
			org.json.JSONObject pushed = new org.json.JSONObject(line.substring(5).trim());
			if (pushed.has("pushData")) {
				new org.lanvavo.college.rongIM.receiver.RongNotificationReceiver().onReceive(app, new Intent(io.rong.push.notification.PushMessageReceiver.ACTION_CLICKED)
						.putExtra("pushData", pushed.get("pushData").toString()));
			} else {
				start(new Intent().setClassName(app, "org.lanvavo.college.activity.UMPushActivity").putExtra("body", line.substring(5).trim()), -1);
			}
			break;
		case "notice": // notice TITLE CONTENT: the operators publish a system notice; the IM cloud tells the user from "system_notice"
			((List<Object>) backend.Backend.state.computeIfAbsent("account.notices", k -> java.util.Collections.synchronizedList(new ArrayList<>())))
					.add(new org.json.JSONObject().put("title", p[1]).put("content", p.length > 2 ? p[2] : "")
							.put("create_time", new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm:ss", java.util.Locale.ROOT).format(new java.util.Date())).toString());
			// The notice is stored in the account's notice list first and then announced as a
			// private message from system_notice, whose text is the title.
			step("receive private system_notice system_notice " + p[1]);
			break;
		case "shake": // the person shakes the phone (its accelerometer)
			android.hardware.SensorManager sensors = (android.hardware.SensorManager) app.getSystemService(android.content.Context.SENSOR_SERVICE);
			// One accelerometer event goes to every listener registered with the sensor manager;
			// each listener judges the values itself.
			shadowOf(sensors).sendSensorEventToListeners(org.robolectric.shadows.SensorEventBuilder
					.newBuilder(sensors.getDefaultSensor(android.hardware.Sensor.TYPE_ACCELEROMETER), new float[] {25f, 3f, 9.8f}).build());
			System.out.println("  shaken");
			break;
		case "maker": // maker NAME: the phone's maker (Build.MANUFACTURER)
			// Holds for the rest of the run, for everything that reads Build.MANUFACTURER after
			// this step.
			org.robolectric.shadows.ShadowBuild.setManufacturer(p[1]);
			System.out.println("  a phone made by " + p[1]);
			break;
		case "newphone": // the person signs in on a new phone: the same app with none of its saved data (device id, sign-in)
			// The screens are finished and settled before the data is cleared, so none of them is
			// still open while it goes.
			for (Activity a : activities()) {
				a.finish();
			}
			settle();
			// The same file Prefs uses, so the id DeviceUtil made is gone and the next launch
			// makes a new one; commit writes before the launch reads.
			app.getSharedPreferences("xtom_frame", 0).edit().clear().commit();
			start(new Intent(launcher), -1);
			break;
		case "picture": // picture NAME: the person keeps a picture NAME (a video for NAME.mp4) in his phone's gallery
			System.out.println("  " + PhoneGallery.add(p[1]) + " in the phone's gallery");
			break;
		case "crop": // the phone's crop screen, asked by the app, keeps the picture as framed, into the file the app named
			// Needs a request the app made outside itself, and answers the last such request only
			// once.
			if (outside == null) {
				System.out.println("  the app asked for no crop");
				break;
			}
			// Copies the source picture's bytes unchanged into the output the app named, then
			// answers with RESULT_OK and that output as data.
			android.net.Uri output = outside.intent.getParcelableExtra(android.provider.MediaStore.EXTRA_OUTPUT);
			try (FileOutputStream out = new FileOutputStream(output.getPath())) {
				java.nio.file.Files.copy(new java.io.File(outside.intent.getData().getPath()).toPath(), out);
			}
			System.out.println("  crop into " + output.getPath());
			// onActivityResult is protected on Activity, so it is reached by reflection.
			Method result = Activity.class.getDeclaredMethod("onActivityResult", int.class, int.class, Intent.class);
			result.setAccessible(true);
			result.invoke(outsideFrom, outside.requestCode, Activity.RESULT_OK, new Intent().setData(output));
			// Cleared, so a second crop step finds no request.
			outside = null;
			break;
		case "sharetext": // sharetext TEXT [| SUBJECT]: another app (a browser) shares a text or link with this one
			// After "sharetext " the text runs to the first "|", and whatever follows is the
			// subject; both are trimmed.
			String[] t = line.substring(10).split("\\|", 2);
			Intent text = new Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, t[0].trim())
					.setPackage(app.getPackageName());
			if (t.length > 1) {
				text.putExtra(Intent.EXTRA_SUBJECT, t[1].trim());
			}
			// As for share, setPackage keeps the search inside this app.
			ResolveInfo reader = app.getPackageManager().resolveActivity(text, 0);
			if (reader == null) {
				System.out.println("  the app takes no text/plain");
			} else {
				start(text.setClassName(app, reader.activityInfo.name), -1);
			}
			break;
		case "touch": // touch ID: a finger put down and lifted at the middle of the view (views that read touches, not clicks)
			View touched = find(p[1]);
			if (touched == null) {
				break;
			}
			long at = android.os.SystemClock.uptimeMillis();
			// Touch coordinates are relative to the view, so this is its centre; the up comes 50
			// ms after the down.
			float x = touched.getWidth() / 2f, y = touched.getHeight() / 2f;
			touched.dispatchTouchEvent(android.view.MotionEvent.obtain(at, at, android.view.MotionEvent.ACTION_DOWN, x, y, 0));
			touched.dispatchTouchEvent(android.view.MotionEvent.obtain(at, at + 50, android.view.MotionEvent.ACTION_UP, x, y, 0));
			System.out.println("  touched " + describe(touched));
			break;
		case "phone": // phone SN: the app now runs on another phone of the person's, serial SN, whose contacts are those named after this step
			// Overwrites the id DeviceUtil reads under xtom_device_id, so from now on the app
			// reports this serial; the contacts are emptied for this phone's own.
			app.getSharedPreferences("xtom_frame", android.content.Context.MODE_PRIVATE).edit().putString("xtom_device_id", p[1]).commit();
			PhoneContacts.clear();
			System.out.println("  on the phone " + p[1]);
			break;
		case "alarm": // the outside world: the clock reaches the next alarm the app set, and the system delivers it
			org.robolectric.shadows.ShadowAlarmManager alarms = shadowOf((android.app.AlarmManager) app.getSystemService(android.content.Context.ALARM_SERVICE));
			// Only the earliest pending alarm fires in one step, and its pending intent is
			// delivered at once, whatever its set time.
			org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm due = alarms.peekNextScheduledAlarm();
			if (due == null) {
				System.out.println("  no alarm set");
			} else {
				System.out.println("  alarm of " + new java.util.Date(due.getTriggerAtMs()));
				alarms.fireAlarm(due);
			}
			break;
		case "services": // the system's part: it runs each service of the app that the app asked to start since the last time
			// Drains the queue of started services; each is built new, created and given one start
			// command, and is never bound or destroyed.
			for (Intent asked = shadowOf(app).getNextStartedService(); asked != null; asked = shadowOf(app).getNextStartedService()) {
				@SuppressWarnings("unchecked")
				Class<? extends android.app.Service> service = (Class<? extends android.app.Service>) Class.forName(asked.getComponent().getClassName());
				Robolectric.buildService(service, asked).create().startCommand(0, 1);
				System.out.println("  service " + service.getSimpleName() + " runs");
			}
			break;
		case "asklocation": // asklocation FROM NAME: another user, FROM (named NAME), asks for this user's location: his app makes a
			// location group of the two on the staff location server and sends the request, with his user attached, through the IM replacement
			String me = ((org.lanvavo.college.DingdingApplication) app).getCurrentUser().getId();
			String askerName = otherUser(p[1], p.length > 2 ? p[2] : p[1]);
			// Posts the form the asker's app would send: user_id is the asker, and user_ids is a
			// URL-encoded JSON array of both ids, ["7","3"] for asker 7 and user 3.
			java.net.HttpURLConnection post = (java.net.HttpURLConnection) new java.net.URL("https://api.example/app/group/addGroup").openConnection();
			post.setDoOutput(true);
			post.getOutputStream().write(("user_id=" + p[1] + "&user_ids=" + java.net.URLEncoder.encode("[\"" + p[1] + "\",\"" + me + "\"]", "UTF-8")).getBytes(StandardCharsets.UTF_8));
			// The \A delimiter makes next() return the whole body; its "data" object carries the
			// group's id and name.
			org.json.JSONObject group = new org.json.JSONObject(new java.util.Scanner(post.getInputStream(), "UTF-8").useDelimiter("\\A").next()).getJSONObject("data");
			org.lanvavo.college.rongIM.widget.provider.LocationMessageContent asked = org.lanvavo.college.rongIM.widget.provider.LocationMessageContent.obtain(
					app.getString(org.lanvavo.college.R.string.location_Request), org.lanvavo.college.stuffLocation.entity.GroupMessage.toJson(group.getString("id"), group.getString("name")));
			// The asker's user info goes with the message, so it names its sender as NAME.
			asked.setUserInfo(new io.rong.imlib.model.UserInfo(p[1], askerName, null));
			// Delivered as a private message to the signed-in user, sent by the asker.
			io.rong.imlib.RongIMClient.getInstance().receiveMessage(io.rong.imlib.model.Conversation.ConversationType.PRIVATE, me, p[1], asked);
			System.out.println("  " + p[1] + " asks for the location, group " + group.getString("id"));
			break;
		case "wifi": // wifi SSID BSSID: the phone joins a Wi-Fi network, and the system tells who listens for network changes
			// A new WifiInfo with the given SSID and BSSID becomes the Wi-Fi manager's connection
			// before the broadcast, so receivers that query the manager see the same network.
			android.net.wifi.WifiInfo wifi = org.robolectric.shadows.ShadowWifiInfo.newInstance();
			shadowOf(wifi).setSSID(p[1]);
			shadowOf(wifi).setBSSID(p[2]);
			shadowOf((android.net.wifi.WifiManager) app.getSystemService(android.content.Context.WIFI_SERVICE)).setConnectionInfo(wifi);
			// The broadcast carries the BSSID, the WifiInfo and a connected Wi-Fi NetworkInfo, the
			// extras the platform defines for this action.
			app.sendBroadcast(new Intent(android.net.wifi.WifiManager.NETWORK_STATE_CHANGED_ACTION).putExtra(android.net.wifi.WifiManager.EXTRA_BSSID, p[2])
					.putExtra(android.net.wifi.WifiManager.EXTRA_WIFI_INFO, wifi).putExtra(android.net.wifi.WifiManager.EXTRA_NETWORK_INFO,
							org.robolectric.shadows.ShadowNetworkInfo.newInstance(android.net.NetworkInfo.DetailedState.CONNECTED,
									android.net.ConnectivityManager.TYPE_WIFI, 0, true, android.net.NetworkInfo.State.CONNECTED)));
			System.out.println("  on the Wi-Fi " + p[1] + " (" + p[2] + ")");
			break;
		case "punchremind": // punchremind FROM TASK: the attendance assistant FROM reminds the user in a chat to punch on duty today for the rule TASK
			// The reminder is dated today as yyyy-MM-dd; apart from task_id, every other field is
			// fixed.
			String today = new java.text.SimpleDateFormat("yyyy-MM-dd", java.util.Locale.ROOT).format(new java.util.Date());
			org.lanvavo.college.rongIM.widget.provider.SignRemindMessageContent remind = org.lanvavo.college.rongIM.widget.provider.SignRemindMessageContent
					.obtain("考勤打卡提醒", new org.json.JSONObject().put("msg", "").put("task_id", p[2]).put("id", "0").put("type", "0").put("time", "10")
							.put("require_time", "09:00").put("work_date", today).put("photo", "0").toString());
			// The assistant is added as a user named 考勤助手 unless it is already known.
			remind.setUserInfo(new io.rong.imlib.model.UserInfo(p[1], otherUser(p[1], "考勤助手"), null));
			io.rong.imlib.RongIMClient.getInstance().receiveMessage(io.rong.imlib.model.Conversation.ConversationType.PRIVATE,
					((org.lanvavo.college.DingdingApplication) app).getCurrentUser().getId(), p[1], remind);
			System.out.println("  " + p[1] + " reminds to punch for the rule " + p[2]);
			break;
		case "command": // command NAME DATA: the server's command to the app through the IM cloud (a system notification that is not shown)
			// A SYSTEM conversation from "system", whose command message carries NAME and DATA;
			// DATA is "" when absent.
			io.rong.imlib.RongIMClient.getInstance().receiveMessage(io.rong.imlib.model.Conversation.ConversationType.SYSTEM, "system", "system",
					io.rong.message.CommandNotificationMessage.obtain(p[1], p.length > 2 ? p[2] : ""));
			System.out.println("  command " + p[1]);
			break;
		case "okr": // okr new|finish FROM ID OBJECTIVE [| RESULT]: the OKR service tells the user, in FROM's chat, that FROM's OKR ID began or ended
			// Five parts: o[1] is new or finish, o[2] the sender, o[3] the OKR id and o[4] the
			// rest; a line with fewer parts fails the step.
			String[] o = line.split("\\s+", 5);
			// "|" with any spaces around it splits objective from result: "Grow sales | Win 3
			// clients" gives the objective "Grow sales" and the result "Win 3 clients".
			String[] words = o[4].split("\\s*\\|\\s*", 2);
			String okr = new org.json.JSONObject().put("okr_id", o[3]).put("okr_objective", words[0]).put("okr_result", words.length > 1 ? words[1] : "").toString();
			// "new" picks OKRNewMessageContent; any other word, finish included, picks
			// OKRMessageContent.
			io.rong.imlib.RongIMClient.getInstance().receiveMessage(io.rong.imlib.model.Conversation.ConversationType.PRIVATE,
					((org.lanvavo.college.DingdingApplication) app).getCurrentUser().getId(), o[2], "new".equals(o[1])
							? org.lanvavo.college.rongIM.widget.provider.OKRNewMessageContent.obtain("[OKR]" + words[0], okr)
							: org.lanvavo.college.rongIM.widget.provider.OKRMessageContent.obtain("[OKR]" + words[0], okr));
			System.out.println("  " + o[2] + "'s OKR " + o[3] + " " + o[1]);
			break;
		case "notification": // the person taps the newest notification the app shows (its text is printed first)
			List<android.app.Notification> shown = shadowOf((android.app.NotificationManager) app.getSystemService(android.content.Context.NOTIFICATION_SERVICE))
					.getAllNotifications();
			if (shown.isEmpty()) {
				System.out.println("  no notification");
				break;
			}
			// The last notification in the manager's list is taken as the newest.
			android.app.Notification newest = shown.get(shown.size() - 1);
			System.out.println("  notification \"" + newest.extras.getCharSequence(android.app.Notification.EXTRA_TITLE) + "\": "
					+ newest.extras.getCharSequence(android.app.Notification.EXTRA_TEXT));
			// The tap is played by starting the intent saved in the notification's pending intent;
			// an implicit one is first resolved to an activity of this app.
			Intent tapped = shadowOf(newest.contentIntent).getSavedIntent();
			start(tapped.getComponent() == null ? tapped.setClassName(app, app.getPackageManager().resolveActivity(tapped, 0).activityInfo.name) : tapped, -1);
			break;
		case "speak": // speak WORDS: the person says WORDS into the microphone; the app's speech input hears them when it next listens
			com.iflytek.cloud.ui.RecognizerDialog.hear(line.substring(6).trim());
			break;
		default:
			// An unknown word is only printed, and the run goes on.
			System.out.println("  unknown step " + p[0]);
		}
	}

	private void tap(String what) {
		View v = find(what);
		if (v == null) {
			return;
		}
		System.out.println("  tap " + describe(v));
		// Walks from the found view up to the root and acts on the first that takes the tap: a
		// list row with no click listener of its own gets an item click, and otherwise the first
		// view that is clickable or has a listener is clicked.
		for (View c = v; c != null; c = c.getParent() instanceof View ? (View) c.getParent() : null) {
			ViewParent parent = c.getParent();
			if (parent instanceof AdapterView && !(c.hasOnClickListeners())) {
				AdapterView<?> list = (AdapterView<?>) parent;
				if (enabled(list, what)) {
					// The row's position comes from the list, so headers count toward it as they
					// would for a finger.
					int pos = list.getPositionForView(c);
					list.performItemClick(c, pos, list.getItemIdAtPosition(pos));
				}
				// Returns after the row even when the list is disabled; nothing further up is
				// tried.
				return;
			}
			if (c.isClickable() || c.hasOnClickListeners()) {
				if (enabled(c, what)) {
					c.performClick();
				}
				return;
			}
		}
		// With no taker on the way up, the found view is clicked anyway, which runs its listener
		// if it has one.
		if (enabled(v, what)) {
			v.performClick();
		}
	}

	/**
	 * A view by id name, or else by its text (whole, then part of it), that a person could reach: shown, with a size,
	 * and inside its window once scrolled into view; the dialog on top first. Prints why when there is none.
	 */
	private View find(String what) {
		List<View> views = new ArrayList<>();
		// The pop-up comes first, then the dialog, then the screen, so a match in the window on
		// top wins over one under it.
		if (popup() != null) {
			collect(popup(), views);
		}
		Dialog dialog = dialog();
		if (dialog != null) {
			collect(dialog.getWindow().getDecorView(), views);
		}
		if (top() != null) {
			collect(top().getWindow().getDecorView(), views);
		}
		boolean matched = false;
		for (View v : views) {
			// Ids are tried over every window before any text, so a word that is an id finds that
			// view even if some text also holds the word.
			if (what.equals(idName(v))) {
				if (reachable(v)) {
					return v;
				}
				// matched remembers a view that fits but can't be reached, so the message says
				// "not on screen" instead of "no view".
				matched = true;
			}
		}
		// Pass 0 wants the whole trimmed text, pass 1 any text containing the words, pass 2 any
		// hint containing them, so "Save" finds a "Save" button before "Save draft".
		for (int pass = 0; pass < 3; pass++) {
			for (View v : views) {
				CharSequence text = v instanceof TextView ? (pass < 2 ? ((TextView) v).getText() : ((TextView) v).getHint()) : null;
				if (text != null && (pass == 0 ? text.toString().trim().equals(what) : text.toString().contains(what))) {
					if (reachable(v)) {
						return v;
					}
					matched = true;
				}
			}
		}
		System.out.println((matched ? "  not on screen " : "  no view ") + what);
		return null;
	}

	/** Whether a person could touch the view: it has a size and, scrolled into view as a tap would need, lies inside its window. */
	private static boolean reachable(View v) {
		if (!v.isShown() || v.getWidth() <= 0 || v.getHeight() <= 0) {
			return false;
		}
		// Asks scrolling parents to bring the view into sight at once and lets layout run, so a
		// search scrolls the screen even when no tap follows.
		v.requestRectangleOnScreen(new android.graphics.Rect(0, 0, v.getWidth(), v.getHeight()), true);
		shadowOf(Looper.getMainLooper()).idle();
		return onScreen(v);
	}

	/** Whether some part of the view lies inside its window as it is now. */
	private static boolean onScreen(View v) {
		android.graphics.Rect r = new android.graphics.Rect();
		View root = v.getRootView();
		// getGlobalVisibleRect is false for a view clipped away entirely, and the visible part
		// must also overlap the root's own bounds.
		return v.getWidth() > 0 && v.getHeight() > 0 && v.getGlobalVisibleRect(r) && r.intersect(0, 0, root.getWidth(), root.getHeight());
	}

	/** The view that takes a click must be enabled as well; prints it when it is not. */
	private static boolean enabled(View v, String what) {
		if (!v.isEnabled()) {
			System.out.println("  not enabled " + what);
		}
		return v.isEnabled();
	}

	private static void collect(View v, List<View> into) {
		// A hidden view hides its whole subtree, so nothing under it is collected.
		if (!v.isShown()) {
			return;
		}
		into.add(v);
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				collect(((ViewGroup) v).getChildAt(i), into);
			}
		}
	}

	private void show() {
		System.out.println("  activity " + (top() == null ? "none" : top().getClass().getName()));
		if (popup() != null) {
			System.out.println("  pop-up:");
			print(popup(), 2);
		}
		Dialog dialog = dialog();
		if (dialog != null) {
			System.out.println("  dialog:");
			print(dialog.getWindow().getDecorView(), 2);
		}
		if (top() != null) {
			print(top().getWindow().getDecorView(), 2);
		}
		if (org.robolectric.shadows.ShadowToast.getLatestToast() != null) {
			System.out.println("  last toast \"" + org.robolectric.shadows.ShadowToast.getTextOfLatestToast() + "\"");
		}
	}

	private void print(View v, int depth) {
		if (!v.isShown()) {
			return;
		}
		String id = idName(v);
		String text = null;
		if (v instanceof TextView) {
			CharSequence t = ((TextView) v).getText();
			CharSequence h = ((TextView) v).getHint();
			// Text wins over hint; a view with neither and with no id is not printed.
			text = t != null && t.length() > 0 ? "\"" + t + "\"" : h != null && h.length() > 0 ? "hint \"" + h + "\"" : null;
		}
		if (id != null || text != null) {
			StringBuilder sb = new StringBuilder();
			for (int i = 0; i < depth; i++) {
				sb.append(' ');
			}
			// onScreen, unlike reachable, doesn't scroll, so show leaves the screen as it was.
			System.out.println(sb + v.getClass().getSimpleName() + (id != null ? " #" + id : "") + (text != null ? " " + text.replace('\n', ' ') : "")
					+ (v.getWidth() <= 0 || v.getHeight() <= 0 ? " [no size]" : !onScreen(v) ? " [off screen]" : ""));
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				// Depth grows only under printed views, so unnamed containers add no indentation.
				print(((ViewGroup) v).getChildAt(i), depth + (id != null || text != null ? 1 : 0));
			}
		}
	}

	private String idName(View v) {
		if (v.getId() == View.NO_ID || v.getId() == 0) {
			return null;
		}
		try {
			// An id missing from the resources, such as one made at run time, makes
			// getResourceEntryName throw, which gives null here.
			return v.getResources().getResourceEntryName(v.getId());
		} catch (Exception e) {
			return null;
		}
	}

	private String describe(View v) {
		String id = idName(v);
		CharSequence text = v instanceof TextView ? ((TextView) v).getText() : null;
		return v.getClass().getSimpleName() + (id != null ? " #" + id : "") + (text != null && text.length() > 0 ? " \"" + text + "\"" : "");
	}

	// views: pop-up menus are windows of their own; swipe drags a view (a picker's wheel, a pull-to-refresh list)
	// by DY pixels from its centre, down when DY is positive.
	private View popup() {
		// Only the latest pop-up is looked at, and it counts only while it shows and belongs to
		// the screen on top.
		android.widget.PopupWindow w = shadowOf(app).getLatestPopupWindow();
		return w != null && w.isShowing() && onTop(w.getContentView().getContext()) ? w.getContentView() : null;
	}

	/** Whether a dialog's or pop-up's context is the activity on top (the window of one below stays out of reach). */
	private boolean onTop(android.content.Context c) {
		// Unwraps context wrappers, such as a dialog's themed context, down to an activity; a
		// context with no activity under it counts as on top.
		while (c instanceof android.content.ContextWrapper && !(c instanceof Activity)) {
			c = ((android.content.ContextWrapper) c).getBaseContext();
		}
		return !(c instanceof Activity) || c == top();
	}

	/** Another user, ID named NAME, known to the backend stand-in (kept as he is if already there); returns NAME. */
	private static String otherUser(String id, String name) {
		java.util.Map<String, String> u = new java.util.concurrent.ConcurrentHashMap<>();
		u.put("id", id);
		u.put("nickname", name);
		// putIfAbsent keeps a user already known, with his stored nickname; NAME is returned
		// either way.
		backend.AccountActions.users().putIfAbsent(id, u);
		return name;
	}

	private void swipe(String what, int dy) {
		View v = find(what);
		if (v == null) {
			return;
		}
		System.out.println("  swipe " + describe(v) + " by " + dy);
		long t = android.os.SystemClock.uptimeMillis();
		// Ten moves 20 ms apart, then the up at 250 ms: with DY 300 the finger passes y+30, y+60 …
		// y+300, from the view's centre.
		float x = v.getWidth() / 2f, y = v.getHeight() / 2f;
		v.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t, android.view.MotionEvent.ACTION_DOWN, x, y, 0));
		for (int i = 1; i <= 10; i++) {
			v.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + i * 20, android.view.MotionEvent.ACTION_MOVE, x, y + dy * i / 10f, 0));
		}
		v.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + 250, android.view.MotionEvent.ACTION_UP, x, y + dy, 0));
	}

	// web: "page METHOD {json}" stands for the page's script, which can't run here: it calls the registered Java
	// object through the bridge replacement of the web view on screen (DSBridge's _dsbridge, or JsBridge's
	// WebViewJavascriptBridge), then prints the answer the bridge hands back to the page, once it comes.
	private void page(String method, String args) throws Exception {
		List<View> views = new ArrayList<>();
		// the page's script runs whether or not the web screen has shown the view yet (they show it once the
		// page has loaded, which never happens here)
		List<View> all = new ArrayList<>(java.util.Collections.singletonList(top().getWindow().getDecorView()));
		for (int i = 0; i < all.size(); i++) {
			views.add(all.get(i));
			if (all.get(i) instanceof ViewGroup) {
				for (int c = 0; c < ((ViewGroup) all.get(i)).getChildCount(); c++) {
					all.add(((ViewGroup) all.get(i)).getChildAt(c));
				}
			}
		}
		for (View v : views) {
			// The first web view of either bridge kind takes the call.
			if (v instanceof wendu.dsbridge.DWebView || v instanceof com.github.lzyzsd.jsbridge.BridgeWebView) {
				org.robolectric.shadows.ShadowWebView web = shadowOf((android.webkit.WebView) v);
				System.out.println("  page " + web.getLastLoadedUrl() + " calls " + method + " " + args);
				// The bridge answers by evaluating script in the page, so a change in the last
				// evaluated script is the answer.
				String before = web.getLastEvaluatedJavascript();
				if (v instanceof wendu.dsbridge.DWebView) {
					// args must be a JSON object; driver_cb is the callback name the answer will
					// be addressed to.
					String json = new org.json.JSONObject(args).put("_dscbstub", "driver_cb").toString();
					((wendu.dsbridge.DWebView.Bridge) web.getJavascriptInterface("_dsbridge")).call(method, json);
				} else {
					((com.github.lzyzsd.jsbridge.BridgeWebView.Bridge) web.getJavascriptInterface("WebViewJavascriptBridge")).send(method, args, "driver_cb");
				}
				// Waits up to 5000 ms in 50 ms slices, sleeping and idling the looper, since the
				// answer may come from another thread.
				for (int t = 0; t < 5000 && java.util.Objects.equals(before, web.getLastEvaluatedJavascript()); t += 50) {
					Thread.sleep(50);
					shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
				}
				String answer = web.getLastEvaluatedJavascript();
				System.out.println("  answer to the page: " + (java.util.Objects.equals(before, answer) ? "none" : answer));
				return;
			}
		}
		System.out.println("  no web page on screen");
	}

	private void loaded(View v) {
		if (v instanceof android.webkit.WebView) {
			android.webkit.WebView web = (android.webkit.WebView) v;
			String url = shadowOf(web).getLastLoadedUrl();
			// Only a web view that has loaded a URL and has a client gets the callbacks, started
			// before finished, the order a load gives them.
			if (url != null && shadowOf(web).getWebViewClient() != null) {
				System.out.println("  loaded " + url);
				shadowOf(web).getWebViewClient().onPageStarted(web, url, null);
				shadowOf(web).getWebViewClient().onPageFinished(web, url);
			}
		} else if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				loaded(((ViewGroup) v).getChildAt(i));
			}
		}
	}

	private Dialog dialog() {
		// the last dialog shown that still shows (a progress dialog shown and gone since leaves the one under it)
		List<Dialog> shown = ShadowDialog.getShownDialogs();
		// Newest first, and only a dialog of the screen on top counts.
		for (int i = shown.size() - 1; i >= 0; i--) {
			if (shown.get(i).isShowing() && onTop(shown.get(i).getContext())) {
				return shown.get(i);
			}
		}
		return null;
	}

	private Activity top() {
		// The activity of the last controller, finishing or not, until settle removes it.
		return stack.isEmpty() ? null : stack.get(stack.size() - 1).get();
	}

	@SuppressWarnings("unchecked")
	private void start(Intent intent, int requestCode) throws Exception {
		// The intent must name its class; settle and the steps resolve implicit intents before
		// calling.
		Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
		ResolveInfo declared = app.getPackageManager().resolveActivity(intent, 0);
		if (declared == null) { // the system starts only the screens the manifest declares
			throw new android.content.ActivityNotFoundException("not in the manifest: " + cls.getName());
		}
		// CLEAR_TASK finishes every open screen; settle removes them later, and the new screen
		// still starts.
		if ((intent.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0) {
			for (Activity a : new ArrayList<>(activities())) {
				a.finish();
			}
		}
		if (declared.activityInfo.launchMode == android.content.pm.ActivityInfo.LAUNCH_SINGLE_TASK) {
			// the system's part: a singleTask screen that is open closes those above it and gets the intent
			for (int i = stack.size() - 1; i >= 0; i--) {
				// Searches down from the top for a live screen of the same class; when one is
				// found, this start's request code is dropped.
				if (stack.get(i).get().getClass() == cls && !stack.get(i).get().isFinishing()) {
					for (int j = stack.size() - 1; j > i; j--) {
						stack.get(j).get().finish();
					}
					stack.get(i).newIntent(intent);
					System.out.println("  new intent to " + cls.getSimpleName());
					return;
				}
			}
		}
		if (top() != null && !top().isFinishing()) {
			// The current top is paused and stopped before the new screen starts, unless it is
			// already finishing, in which case settle destroys it.
			stack.get(stack.size() - 1).pause().stop();
		}
		ActivityController<? extends Activity> c = Robolectric.buildActivity(cls, intent);
		stack.add(c);
		requestCodes.add(requestCode);
		// setup takes the new screen through create, start and resume and makes it visible.
		c.setup();
		System.out.println("  started " + cls.getSimpleName());
	}

	/** The system's part: a SurfaceView on screen gets its surface once, and its holder's callbacks are told (a camera preview starts). */
	private final java.util.Set<android.view.SurfaceHolder> surfaces = java.util.Collections.newSetFromMap(new java.util.WeakHashMap<>());

	private boolean surfaces(View v) {
		// The weak set remembers holders already given a surface, so each gets its callbacks once,
		// and holders of gone screens drop out.
		if (v instanceof android.view.SurfaceView && v.isShown() && surfaces.add(((android.view.SurfaceView) v).getHolder())) {
			android.view.SurfaceHolder holder = ((android.view.SurfaceView) v).getHolder();
			// The callback list is copied, since a callback may add or remove callbacks while it
			// runs.
			for (android.view.SurfaceHolder.Callback c : new ArrayList<>(shadowOf((android.view.SurfaceView) v).getFakeSurfaceHolder().getCallbacks())) {
				c.surfaceCreated(holder);
				c.surfaceChanged(holder, android.graphics.PixelFormat.OPAQUE, v.getWidth(), v.getHeight());
			}
			// Returns at the first new surface, so its siblings wait for the next round of settle.
			return true;
		}
		boolean made = false;
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			made |= surfaces(((ViewGroup) v).getChildAt(i));
		}
		return made;
	}

	private List<Activity> activities() {
		// Includes screens that are finishing but that settle has not yet removed.
		List<Activity> all = new ArrayList<>();
		for (ActivityController<? extends Activity> c : stack) {
			all.add(c.get());
		}
		return all;
	}

	/** Runs the main looper, starts the activities the app asked for, and closes the finished ones. */
	private void settle() throws Exception {
		// At most 50 rounds, each idling the looper, giving new surfaces, starting one asked-for
		// screen and removing finished ones; a round that changes nothing ends it.
		for (int round = 0; round < 50; round++) {
			shadowOf(Looper.getMainLooper()).idle();
			boolean changed = false;
			Activity top = top();
			if (top != null && surfaces(top.getWindow().getDecorView())) {
				// A new surface starts a new round at once, so work its callbacks posted runs
				// before anything else.
				continue;
			}
			// the first that the app started and the system has not yet (from a screen, or from a receiver or service with no screen open)
			List<ShadowActivity.IntentForResult> started = org.robolectric.util.ReflectionHelpers.getField(
					org.robolectric.shadow.api.Shadow.extract(org.robolectric.shadows.ShadowInstrumentation.getInstrumentation()), "startedActivitiesForResults");
			// Oldest first and one per round, so screens start in the order the app asked for
			// them.
			ShadowActivity.IntentForResult next = started.isEmpty() ? null : started.remove(0);
			if (next != null && "android.content.pm.action.REQUEST_PERMISSIONS".equals(next.intent.getAction())) {
				// the system's permission dialog: the person allows what the app asks for
				String[] names = next.intent.getStringArrayExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES");
				// Every requested permission is granted; the result array of zeros gives
				// PERMISSION_GRANTED for each name.
				shadowOf(app).grantPermissions(names);
				System.out.println("  (allowed " + String.join(", ", names) + ")");
				// the request is over, as the system's answer tells the activity (else its next request is refused at once)
				org.robolectric.util.ReflectionHelpers.setField(Activity.class, top, "mHasCurrentPermissionsRequest", false);
				// The answer goes to the screen on top, taken as the one that asked.
				top.onRequestPermissionsResult(next.requestCode, names, new int[names.length]);
				continue;
			}
			if (next != null) {
				if (android.provider.MediaStore.ACTION_IMAGE_CAPTURE.equals(next.intent.getAction())) {
					// the phone's camera (a device): the person takes a picture into the file the app names
					android.net.Uri out = next.intent.getParcelableExtra(android.provider.MediaStore.EXTRA_OUTPUT);
					// The picture is a blank 32×24 JPEG at quality 80, written where EXTRA_OUTPUT
					// points.
					try (FileOutputStream f = new FileOutputStream(out.getPath())) {
						Bitmap.createBitmap(32, 24, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 80, f);
					}
					System.out.println("  (camera: took a picture into " + out.getPath() + ")");
					Method m = Activity.class.getDeclaredMethod("onActivityResult", int.class, int.class, Intent.class);
					m.setAccessible(true);
					// The result has no data intent; the picture is only in the named file.
					m.invoke(top, next.requestCode, Activity.RESULT_OK, null);
					continue;
				}
				if (next.intent.getComponent() == null) {
					ResolveInfo ri = app.getPackageManager().resolveActivity(next.intent, 0);
					// An implicit intent that no activity of this app takes is recorded as outside
					// and not started, so crop can answer it later.
					if (ri == null || !ri.activityInfo.packageName.equals(app.getPackageName())) {
						String data = next.intent.getDataString(); // Intent's own string hides a tel: or mailto: address
						System.out.println("  (outside the app: " + next.intent + (data != null && !String.valueOf(next.intent).contains(data) ? " " + data : "") + ")");
						outside = next;
						outsideFrom = top;
						continue;
					}
					next.intent.setClassName(app, ri.activityInfo.name);
				} else if (!next.intent.getComponent().getPackageName().equals(app.getPackageName())) {
					// An explicit intent for another package is only printed and is not kept for
					// crop.
					System.out.println("  (outside the app: " + next.intent + ")");
					continue;
				}
				// The request code is passed on, so this screen's result returns to the screen
				// that started it.
				start(next.intent, next.requestCode);
				changed = true;
			}
			// Walks from the top down, so removing index i never shifts an index still to visit.
			for (int i = stack.size() - 1; i >= 0; i--) {
				Activity a = stack.get(i).get();
				if (a.isFinishing() || a.isDestroyed()) {
					ActivityController<? extends Activity> c = stack.remove(i);
					int requestCode = requestCodes.remove(i);
					ShadowActivity sa = shadowOf(a);
					// the activity's own flag: the xtom screens call themselves destroyed once finish() runs
					Field destroyed = Activity.class.getDeclaredField("mDestroyed");
					destroyed.setAccessible(true);
					if (!destroyed.getBoolean(a)) {
						// Destroyed here only when the screen has not already marked itself
						// destroyed, so onDestroy runs once.
						c.pause().stop().destroy();
					}
					System.out.println("  finished " + a.getClass().getSimpleName() + (destroyed.getBoolean(a) ? " (destroyed)" : ""));
					// The result goes to the screen just below, only for a code of 0 or more and
					// only when there is such a screen.
					if (requestCode >= 0 && i > 0) {
						Method m = Activity.class.getDeclaredMethod("onActivityResult", int.class, int.class, Intent.class);
						m.setAccessible(true);
						m.invoke(stack.get(i - 1).get(), requestCode, sa.getResultCode(), sa.getResultIntent());
					}
					// i equal to the new size means the removed screen was the top, so the one now
					// on top is restarted and resumed: with A and B open and B finished, A
					// resumes.
					if (i == stack.size() && !stack.isEmpty()) {
						stack.get(stack.size() - 1).restart().resume();
					}
					changed = true;
				}
			}
			if (!changed) {
				return;
			}
		}
	}
}
