/*
 * Exercises AudioUtil's recording and playback against a Robolectric-built AudioService whose
 * binder is handed to bindService, so AudioUtil reaches the service in-process. setUp binds the
 * service, catches what the record callback reports, makes every media source 1500 ms long, and
 * starts the recorder bar hidden. record starts a take, lets real time pass, presses the bar's
 * stop button and waits for the bar to hide. The tests check the saved AMR file and its whole
 * seconds, dropping a too-short take, a take with no bar, a microphone that refuses the recorder,
 * and playback seeking and ending.
 */
package org.lanvavo.college.media;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.media.MediaRecorder;
import android.os.Looper;
import android.view.View;
import android.widget.Button;

import com.brirobex.audio.AudioInfo2;
import com.brirobex.audio.AudioPlayerView;
import com.brirobex.audio.AudioRecorderView;
import com.brirobex.audio.AudioService;
import com.brirobex.audio.AudioUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaRecorder;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;

import xtom.frame.util.FileUtil;

/** Voice recording through AudioUtil and the bound AudioService: the bar shows while recording, stop hands back the recorded file (a new one in the record folder). */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class AudioRecordTest {
	private Application app;
	private AudioUtil audio;
	private AudioRecorderView bar;
	/**
	 * done[0] gets the path and done[1] the seconds text from onRecordComplete; both stay null
	 * until the callback runs.
	 */
	private final String[] done = new String[2];

	@Before
	public void setUp() {
		app = RuntimeEnvironment.getApplication();
		Intent intent = new Intent(app, AudioService.class).putExtra("forrecording", true);
		AudioService service = Robolectric.buildService(AudioService.class, intent).create().get();
		// Makes bindService for AudioService connect to this service's binder.
		shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, AudioService.class), service.onBind(intent));
		audio = new AudioUtil(app);
		audio.setRecordCallback(new AudioUtil.RecordCallback() {
			@Override
			public void onPlayComplete() {
			}

			@Override
			public void onRecordComplete(String path, String duration) {
				done[0] = path;
				done[1] = duration;
			}
		});
		// Every data source reports a 1500 ms duration and no preparation delay.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1500, 0));
		bar = new AudioRecorderView(app);
		// Starts hidden, so the VISIBLE check in record shows that startRecord showed it.
		bar.setVisibility(View.GONE);
	}

	/**
	 * Thread.sleep lets real time pass for the take, while idle runs what was posted to the main
	 * looper.
	 */
	private void record(long millis) throws InterruptedException {
		audio.startRecord(bar);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(View.VISIBLE, bar.getVisibility());
		Thread.sleep(millis);
		shadowOf(Looper.getMainLooper()).idle();
		findStop().performClick();
		// Waits up to 40 rounds of 50 ms, about 2 s, for the bar to hide after stop.
		for (int i = 0; i < 40 && bar.getVisibility() == View.VISIBLE; i++) {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
		}
	}

	/**
	 * Returns the first direct Button child of the bar; nested views are not searched.
	 */
	private Button findStop() {
		for (int i = 0; i < bar.getChildCount(); i++) {
			if (bar.getChildAt(i) instanceof Button) {
				return (Button) bar.getChildAt(i);
			}
		}
		throw new AssertionError("no stop button");
	}

	@Test
	@Config(shadows = driver.PhoneMicrophone.class)
	public void recordingHandsBackTheFileAndItsSeconds() throws Exception {
		record(1300);
		File recorded = new File(done[0]);
		assertEquals(new File(FileUtil.getRecordDir(app)).getAbsoluteFile(), recorded.getParentFile().getAbsoluteFile());
		assertTrue(recorded.getName().endsWith(".amr"));
		// The first 6 bytes must be the AMR file header.
		assertEquals("#!AMR\n", new String(java.nio.file.Files.readAllBytes(recorded.toPath()), "US-ASCII").substring(0, 6));
		assertTrue(recorded.length() > 6 + 60); // more than a second of 20 ms frames
		// A take of about 1.3 s is reported as "1".
		assertEquals("1", done[1]);
		assertEquals(View.GONE, bar.getVisibility());
	}

	@Test
	public void aSeekMovesThePlayingListToThatShareOfTheItem() throws Exception {
		ArrayList<AudioInfo2> list = new ArrayList<>();
		list.add(new AudioInfo2(new org.json.JSONObject().put("url", "http://h5.campus.example/a1.mp3")));
		audio.playList(list, 0, 1f, "Academy");
		// Waits until the service reports a nonzero duration, so the item is prepared before the
		// seek.
		for (int i = 0; i < 40 && audio.getDuration() == 0; i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
		}
		// seek takes a percentage of the item's duration: 50 of 1500 ms.
		audio.seek(50);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(750, audio.getPosition()); // half of the 1500 ms item
	}

	@Test
	public void tooShortARecordingIsDropped() throws Exception {
		// A take of 100 ms gives no path, "0" seconds and a toast.
		record(100);
		assertNull(done[0]);
		assertEquals("0", done[1]);
		assertTrue(ShadowToast.showedToast("录音时间太短"));
	}

	@Test
	public void aRecordingStartedWithNoBarStillHandsBackItsFile() throws Exception {
		// startRecord accepts null for the bar, and the take is stopped with stopRecord instead of
		// a button.
		audio.startRecord(null);
		shadowOf(Looper.getMainLooper()).idle();
		Thread.sleep(1300);
		shadowOf(Looper.getMainLooper()).idle();
		audio.stopRecord();
		// Waits on done[1] because there is no bar whose hiding could be watched.
		for (int i = 0; i < 40 && done[1] == null; i++) {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
		}
		assertTrue(done[0].endsWith(".amr"));
		assertEquals("1", done[1]);
	}

	/** A phone that refuses the app its microphone: the recorder cannot take the mic as its source. */
	@Implements(MediaRecorder.class)
	public static class RefusedMicrophone extends ShadowMediaRecorder {
		@Implementation
		@Override
		protected void setAudioSource(int source) {
			throw new RuntimeException("setAudioSource failed.");
		}
	}

	@Test
	@Config(shadows = RefusedMicrophone.class)
	public void aRecordingTheMicrophoneRefusesLetsTheServiceGo() throws Exception {
		audio.startRecord(bar);
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(ShadowToast.showedToast("录音失败，请检查录音权限"));
		assertEquals(View.GONE, bar.getVisibility());
		// Exactly one service connection has been unbound after the refused start.
		assertEquals(1, shadowOf(app).getUnboundServiceConnections().size());
	}

	@Test
	public void aVoiceNotePlayedAfterAListWasClosedStopsAtItsEnd() throws Exception {
		ArrayList<AudioInfo2> list = new ArrayList<>();
		list.add(new AudioInfo2(new org.json.JSONObject().put("url", "http://h5.campus.example/a1.mp3")));
		list.add(new AudioInfo2(new org.json.JSONObject().put("url", "http://h5.campus.example/a2.mp3")));
		audio.playList(list, 0, 1f, "Academy");
		for (int i = 0; i < 40 && audio.getDuration() == 0; i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
		}
		// The list is stopped after its first item was prepared, before a single note is shown.
		audio.stopPlayback();
		audio.showPlayer(new AudioPlayerView(app), new File(FileUtil.getRecordDir(app), "note.amr").getPath(), "", 0, 1500, "task");
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(audio.isPlaying());
		// 2000 ms of looper time is longer than the 1500 ms every source reports, so the note has
		// ended by then.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2000));
		assertFalse(audio.isPlaying()); // not the list's next item
	}
}
