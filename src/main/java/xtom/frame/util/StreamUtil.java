/*
 * Reads a whole stream into memory and decodes it as UTF-8 text.
 */
package xtom.frame.util;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class StreamUtil {

	/** The whole stream as UTF-8 text, closing it. A null stream (no answer) fails. */
	public static String readString(InputStream is) throws IOException {
		if (is == null) {
			throw new IOException("no answer");
		}
		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			int n;
			while ((n = is.read(buffer)) != -1) {
				out.write(buffer, 0, n);
			}
			// Decoding once at the end keeps a multi-byte character whole when it is split across
			// two 4096-byte reads.
			return out.toString("UTF-8");
		} finally {
			is.close();
		}
	}
}
