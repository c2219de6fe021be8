/*
 * Shadows MediaRecorder so that stop() writes an AMR file of silent frames, their count set by the
 * wall-clock time since start(). start() must run first, since it records the time that stop()
 * measures from.
 */
package driver;

import android.media.MediaRecorder;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowMediaRecorder;

import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Stand-in for the phone's microphone (a device): a recording is silence, as long as the recorder ran, written to its
 * output file in the format asked for when it stops (Robolectric's recorder writes no file). AMR (narrow and wide
 * band) files get the format's header and one no-data frame (silence) each 20 ms.
 */
@Implements(MediaRecorder.class)
public class PhoneMicrophone extends ShadowMediaRecorder {
	/**
	 * Milliseconds since the epoch at the last start().
	 */
	private long started;

	@Implementation
	@Override
	protected void start() {
		super.start();
		started = System.currentTimeMillis();
	}

	@Implementation
	@Override
	protected void stop() {
		super.stop();
		String header = getOutputFormat() == MediaRecorder.OutputFormat.AMR_NB ? "#!AMR\n"
				: getOutputFormat() == MediaRecorder.OutputFormat.AMR_WB ? "#!AMR-WB\n" : null;
		// Any other output format, or no output path, leaves no file written.
		if (header == null || getOutputPath() == null) {
			return;
		}
		try (FileOutputStream out = new FileOutputStream(getOutputPath())) {
			out.write(header.getBytes("US-ASCII"));
			// One frame for each full 20 ms, and at least one: a 1 s recording gives 50 frames,
			// and an instant one gives 1.
			byte[] frames = new byte[(int) Math.max(1, (System.currentTimeMillis() - started) / 20)];
			java.util.Arrays.fill(frames, (byte) 0x7C); // frame type 15: no data
			out.write(frames);
		} catch (IOException e) {
			// A failed write surfaces as an unchecked exception, failing the test.
			throw new IllegalStateException(e);
		}
	}
}
