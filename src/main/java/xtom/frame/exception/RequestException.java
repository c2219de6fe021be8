/*
 * Wraps a read failure, such as the JSONException that JsonParser2 meets, in an unchecked
 * exception that callers need not declare.
 */
package xtom.frame.exception;

/**
 * A server answer that could not be read. Unchecked, since parsers declare it under both this
 * name and DataParseException.
 */
public class RequestException extends RuntimeException {

	public RequestException(Throwable cause) {
		super(cause);
	}

}
