/*
 * Runs the company school download flow end to end against the in-process backend: the page's
 * bridge method receives a course as JSON, the bound download service fetches its files through
 * okdownload, and the downloads screens and LitePal rows are checked. The user's token is put into
 * Backend.state before the user is set on the application, and the service binding is registered
 * with Robolectric before the page starts. Downloads run on other threads, so the waits alternate
 * main-looper idles with real sleeps until a result appears or the loop runs out. After each test,
 * the FileDownUtil singleton is destroyed so no listener or task carries over.
 */
package org.lanvavo.college.web;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.liulishuo.okdownload.DownloadTask;
import com.liulishuo.okdownload.SpeedCalculator;
import com.liulishuo.okdownload.core.cause.EndCause;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.lanvavo.college.DingdingApplication;
import org.lanvavo.college.R;
import org.lanvavo.college.entity.QyxyFile;
import org.lanvavo.college.entity.QyxyLesson;
import org.lanvavo.college.entity.User;
import org.lanvavo.college.qyxy.CompanySchoolDownActivity;
import org.lanvavo.college.qyxy.FileDownUtil;
import org.lanvavo.college.qyxy.FilesDownService;
import org.lanvavo.college.qyxy.FilesDowningActivity;
import org.lanvavo.college.qyxy.QyxyWebActivity;
import org.litepal.LitePal;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import backend.Backend;

/** The company school's page downloads a course (its files fetched), and my downloads list it as finished; a file the host lacks leaves its course unfinished. */
@RunWith(RobolectricTestRunner.class)
public class CompanySchoolTest {
	@After
	public void done() {
		FileDownUtil.getInstance(RuntimeEnvironment.getApplication()).destroy();
	}

	/**
	 * Checks one course that finishes after a real fetch, one whose file fetch fails, and one made
	 * only of links.
	 */
	@SuppressWarnings("unchecked")
	@Test
	public void aCourseThePageDownloadsIsListedInMyDownloadsAndOneWhoseFileIsMissingIsNot() throws Exception {
		Backend.start();
		((Map<String, String>) Backend.state.computeIfAbsent("tokens", k -> new ConcurrentHashMap<>())).put("t751", "751");
		DingdingApplication app = (DingdingApplication) RuntimeEnvironment.getApplication();
		app.setUser(new User(new JSONObject().put("id", "751").put("username", "13900000751").put("token", "t751").put("nickname", "赵六")));
		// the system's part: okdownload's provider, the download service bound to whoever asks
		Robolectric.setupContentProvider(com.liulishuo.okdownload.OkDownloadProvider.class, "org.lanvavo.college.com.liulishuo.okdownload");
		// All three counts are equal, so every block counts as free and available to a space check
		// on the files directory.
		org.robolectric.shadows.ShadowStatFs.registerStats(app.getFilesDir(), 1000, 1000, 1000); // the phone's free storage
		Intent service = new Intent(app, FilesDownService.class);
		// Any bindService call for this component receives the binder from this service instance,
		// created by hand.
		shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, FilesDownService.class),
				Robolectric.buildService(FilesDownService.class, service).create().get().onBind(service));
		QyxyWebActivity page = Robolectric.buildActivity(QyxyWebActivity.class,
				new Intent().putExtra("weburl", "http://h5.campus.example/dingdinghtml/company_college/qyxy/v1/newfirst/newfirst.html")).setup().get();
		// The course has one 14-byte pdf; its duration of 0 is what the screen later shows as the
		// unknown-length text.
		page.otherMothdForH5("h5DownloadCourse", new JSONObject("{\"courseid\":\"c7\",\"coursename\":\"消防第一课\",\"type_text\":\"必修\","
				+ "\"post_name\":\"赵六\",\"content\":[{\"file_id\":\"f7\",\"name\":\"讲义.pdf\",\"url\":\"http://files.academy.example/qyxy/f7.pdf\","
				+ "\"type\":\"pdf\",\"course_id\":\"c7\",\"size\":\"14\",\"duration\":\"0\",\"hide\":\"0\"}]}"));
		// This bridge call starts the downloads screen; the test takes the started intent and
		// builds that activity from it.
		page.otherMothdForH5("h5GotoMyDownload", new JSONObject());
		CompanySchoolDownActivity mine = Robolectric.buildActivity(CompanySchoolDownActivity.class, shadowOf(page).getNextStartedActivity()).setup().get();
		TextView heading = null;
		// Polls up to 250 times, each with 20 ms of looper time and 20 ms of real sleep, so about
		// five seconds of wall time. It stops once the heading shows the finished label, looking
		// the view up again on each pass.
		for (int t = 0; t < 250 && (heading == null || !"已完成".equals(heading.getText().toString())); t++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
			Thread.sleep(20);
			heading = mine.findViewById(R.id.downtitle);
		}
		assertEquals("已完成", heading.getText().toString()); // the file was fetched: the course is under the finished ones
		assertEquals("消防第一课", ((TextView) mine.findViewById(R.id.lesson_name)).getText().toString());
		// The book line shows type_text inside angle quotes.
		assertEquals("《必修》", ((TextView) mine.findViewById(R.id.lesson_book)).getText().toString());
		assertEquals("时长: 未知", ((TextView) mine.findViewById(R.id.lesson_length)).getText().toString()); // no length given

		// a file the host lacks: its download fails and the course stays unfinished
		page.otherMothdForH5("h5DownloadCourse", new JSONObject("{\"courseid\":\"c8\",\"coursename\":\"急救常识\",\"content\":[{\"file_id\":\"f8\","
				+ "\"name\":\"演示.mp4\",\"url\":\"http://files.academy.example/qyxy/f8.mp4\",\"type\":\"mp4\",\"course_id\":\"c8\",\"size\":\"4096\",\"duration\":\"95\"}]}"));
		// One-element array so the listener can hand the end cause back to the test.
		EndCause[] end = new EndCause[1];
		FileDownUtil.getInstance(RuntimeEnvironment.getApplication()).setFileProgressListener(new FileDownUtil.FileProgressListener() {
			@Override
			public void onprogress(DownloadTask task, long currentOffset, SpeedCalculator info) {
			}

			@Override
			public void taskEnd(DownloadTask task, EndCause cause, Exception realCause, SpeedCalculator info) {
				end[0] = cause;
			}
		});
		// Same bounded wait as above, ending once taskEnd has reported a cause.
		for (int t = 0; t < 250 && end[0] == null; t++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
			Thread.sleep(20);
		}
		assertEquals(EndCause.ERROR, end[0]);
		// The failure leaves both the course row and its file row marked unfinished, with 0.
		assertEquals(0, LitePal.where("cid = ?", "c8").findFirst(QyxyLesson.class).getDownfinish());
		assertEquals(0, LitePal.where("parentId = ?", "c8").findFirst(QyxyFile.class).getFinish());
		// the course's screen shows its file with the video icon
		FilesDowningActivity files = Robolectric.buildActivity(FilesDowningActivity.class,
				new Intent().putExtra("parentId", "c8").putExtra("titlestr", "急救常识")).setup().get();
		// The list is measured and laid out by hand at 320 x 2000 so it creates row views; without
		// this, getChildAt(0) would have no row to return.
		RecyclerView rows = files.findViewById(R.id.list);
		rows.measure(View.MeasureSpec.makeMeasureSpec(320, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
		rows.layout(0, 0, 320, 2000);
		ImageView icon = rows.getChildAt(0).findViewById(R.id.file_type_img);
		// An mp4 file should show the video icon; 0 is used when there is no drawable, so that
		// case fails the comparison rather than throwing.
		assertEquals(R.drawable.qyxy_video, icon.getDrawable() == null ? 0 : shadowOf(icon.getDrawable()).getCreatedFromResId());

		// a course of two links: nothing to fetch, so it is finished at once
		page.otherMothdForH5("h5DownloadCourse", new JSONObject("{\"courseid\":\"c9\",\"coursename\":\"延伸阅读\",\"content\":["
				+ "{\"file_id\":\"f9\",\"name\":\"法规\",\"url\":\"http://www.example/law.html\",\"type\":\"url\",\"course_id\":\"c9\",\"size\":\"0\",\"duration\":\"0\"},"
				+ "{\"file_id\":\"f10\",\"name\":\"案例\",\"url\":\"http://www.example/case.html\",\"type\":\"url\",\"course_id\":\"c9\",\"size\":\"0\",\"duration\":\"0\"}]}"));
		// With only url items there is nothing to fetch, so the course is already marked finished
		// with no looper step.
		assertEquals(1, LitePal.where("cid = ?", "c9").findFirst(QyxyLesson.class).getDownfinish());
	}

	/**
	 * No content provider or storage stats are registered here, since these courses contain only
	 * links and nothing is fetched.
	 */
	@SuppressWarnings("unchecked")
	@Test
	public void twoCoursesThePageDownloadsBeforeTheServiceIsBoundAreBothTaken() throws Exception {
		Backend.start();
		((Map<String, String>) Backend.state.computeIfAbsent("tokens", k -> new ConcurrentHashMap<>())).put("t752", "752");
		DingdingApplication app = (DingdingApplication) RuntimeEnvironment.getApplication();
		app.setUser(new User(new JSONObject().put("id", "752").put("username", "13900000752").put("token", "t752").put("nickname", "钱七")));
		Intent service = new Intent(app, FilesDownService.class);
		shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, FilesDownService.class),
				Robolectric.buildService(FilesDownService.class, service).create().get().onBind(service));
		QyxyWebActivity page = Robolectric.buildActivity(QyxyWebActivity.class,
				new Intent().putExtra("weburl", "http://h5.campus.example/dingdinghtml/company_college/qyxy/v1/newfirst/newfirst.html")).setup().get();
		// two courses of links (nothing to fetch: finished as soon as the service takes them), the second asked for
		// before the service is bound (the bind answers on the main thread)
		page.otherMothdForH5("h5DownloadCourse", new JSONObject("{\"courseid\":\"c11\",\"coursename\":\"法规\",\"content\":[{\"file_id\":\"f11\","
				+ "\"name\":\"法规\",\"url\":\"http://www.example/law.html\",\"type\":\"url\",\"course_id\":\"c11\",\"size\":\"0\",\"duration\":\"0\"}]}"));
		page.otherMothdForH5("h5DownloadCourse", new JSONObject("{\"courseid\":\"c12\",\"coursename\":\"案例\",\"content\":[{\"file_id\":\"f12\","
				+ "\"name\":\"案例\",\"url\":\"http://www.example/case.html\",\"type\":\"url\",\"course_id\":\"c12\",\"size\":\"0\",\"duration\":\"0\"}]}"));
		// Before the looper runs, the first course is still unfinished, because the bind result
		// waits on the main thread.
		assertEquals(0, LitePal.where("cid = ?", "c11").findFirst(QyxyLesson.class).getDownfinish());
		// A single idle delivers the bind, after which both queued courses are handled.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(1, LitePal.where("cid = ?", "c11").findFirst(QyxyLesson.class).getDownfinish());
		// The second course is finished too, so a request made before the bind was kept and not
		// dropped.
		assertEquals(1, LitePal.where("cid = ?", "c12").findFirst(QyxyLesson.class).getDownfinish());
	}
}
