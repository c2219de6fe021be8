/*
 * Builds strings of letters and digits, drawn with SecureRandom from a 62-character alphabet.
 */
package xtom.frame.util;

import java.security.SecureRandom;

public class RandomUtils {

	private static final String CHARS = "abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789";
	private static final SecureRandom random = new SecureRandom();

	/** length letters and digits picked at random. */
	public static String randomString(int length) {
		StringBuilder sb = new StringBuilder(length);
		for (int i = 0; i < length; i++) {
			// Each draw is uniform over the 62 characters, so length 8 gives 62^8, about 2.2 ×
			// 10^14, possible strings; length 0 gives "".
			sb.append(CHARS.charAt(random.nextInt(CHARS.length())));
		}
		return sb.toString();
	}
}
