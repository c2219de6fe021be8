package com.brirobex.ddjni;

import android.content.Context;

import java.security.MessageDigest;

/**
 * Stand-in for the native request signer (a JNI library that hides its secret). It holds no secret:
 * the signature is a plain MD5 of the signed string.
 */
public class JniUtils {

	/** The native library took the application context here; the stand-in needs nothing from it. */
	public static void a(Context context) {
	}

	/** Hex MD5 of the string; the request type does not change it. */
	public static String getJniMd5String2(String text, int type) {
		try {
			byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8"));
			StringBuilder hex = new StringBuilder();
			for (byte b : digest) {
				hex.append(String.format("%02x", b & 0xff));
			}
			return hex.toString();
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}
}
