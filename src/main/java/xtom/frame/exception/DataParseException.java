/*
 * Carries the cause of a failed parse as a RequestException.
 */
package xtom.frame.exception;

/** A server answer whose data could not be parsed. */
public class DataParseException extends RequestException {

	public DataParseException(Throwable cause) {
		super(cause);
	}
}
