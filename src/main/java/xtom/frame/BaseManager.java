/*
 * Gives subclasses log helpers tagged with their runtime class's simple name. It also gives JSON
 * readers that turn a missing or null field into "", 0 or false instead of throwing.
 */
package xtom.frame;

import org.json.JSONException;
import org.json.JSONObject;

import xtom.frame.util.Logger;

/**
 * Base of the frame's managers, entities and helpers: logging under the class's own tag, the
 * empty-string check, and reading fields of the server's JSON.
 */
public class BaseManager extends BaseEntity {

	protected void log_v(String msg) {
		Logger.verbose(getClass().getSimpleName(), msg);
	}

	protected void log_d(String msg) {
		Logger.debug(getClass().getSimpleName(), msg);
	}

	protected void log_i(String msg) {
		Logger.info(getClass().getSimpleName(), msg);
	}

	protected void log_w(String msg) {
		Logger.warn(getClass().getSimpleName(), msg);
	}

	protected void log_e(String msg) {
		Logger.logError(getClass().getSimpleName(), msg);
	}

	protected void println(Object msg) {
		Logger.print(msg);
	}

	/** True for null or "" only. */
	protected boolean isNull(String str) {
		return str == null || "".equals(str);
	}

	/** True for null, "" and the text "null" that an absent value is stored as. */
	protected boolean isNull2(String str) {
		return isNull(str) || "null".equals(str);
	}

	/** The field as text; "" when it is absent or null. */
	protected String get(JSONObject jsonObject, String name) throws JSONException {
		// JSONObject.isNull is true both for a missing key and for JSON null; other values come
		// back as text, so 5 becomes "5".
		return jsonObject.isNull(name) ? "" : jsonObject.getString(name);
	}

	/** The field as a number; 0 when it is absent, null or empty. */
	/** The field as a flag: true for true or 1; false when absent. */
	protected boolean getBoolean(JSONObject jsonObject, String name) throws JSONException {
		String value = get(jsonObject, name);
		// Only "1" and "true" (in any case) count as true; "0", "yes" or a missing field give
		// false.
		return "1".equals(value) || "true".equalsIgnoreCase(value);
	}

	protected int getInt(JSONObject jsonObject, String name) throws JSONException {
		// The text form is used only to test for emptiness; the number is then read again from the
		// object, so a non-numeric string such as "abc" throws JSONException.
		return isNull(get(jsonObject, name)) ? 0 : jsonObject.getInt(name);
	}

	/**
	 * Follows the same rule as getInt, for long here and for double below.
	 */
	protected long getlong(JSONObject jsonObject, String name) throws JSONException {
		return isNull(get(jsonObject, name)) ? 0 : jsonObject.getLong(name);
	}

	protected double getdouble(JSONObject jsonObject, String name) throws JSONException {
		return isNull(get(jsonObject, name)) ? 0 : jsonObject.getDouble(name);
	}
}
