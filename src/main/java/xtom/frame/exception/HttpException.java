/*
 * Wraps the cause of a failed request in a checked exception, so every caller must catch or
 * declare it.
 */
package xtom.frame.exception;

/** A request that did not reach the server or got no readable answer. */
public class HttpException extends Exception {

	public HttpException(Throwable cause) {
		super(cause);
	}
}
