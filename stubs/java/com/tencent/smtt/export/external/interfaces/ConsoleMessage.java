package com.tencent.smtt.export.external.interfaces;

/** Stand-in for the X5 console message (not served): a page's console line. */
public interface ConsoleMessage {
	String message();

	int lineNumber();
}
