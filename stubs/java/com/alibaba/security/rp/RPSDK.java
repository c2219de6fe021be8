package com.alibaba.security.rp;

import android.content.Context;

/**
 * Stand-in for the real-person identity check (a face-scan service that can't be had here): every
 * check answers that the person was not verified.
 */
public class RPSDK {
	public enum AUDIT {
		AUDIT_PASS, AUDIT_FAIL, AUDIT_IN_AUDIT, AUDIT_NOT, AUDIT_EXCEPTION
	}

	public interface RPCompletedListener {
		void onAuditResult(AUDIT audit, String code, String message);
	}

	public static void start(String token, Context context, RPCompletedListener listener) {
		// Answers at once on the caller's thread, with no face scan.
		listener.onAuditResult(AUDIT.AUDIT_NOT, "-1", "identity check not available");
	}
}
