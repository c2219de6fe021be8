/*
 * Turns a server answer into a JSONObject and rethrows a parse failure as the unchecked
 * RequestException.
 */
package xtom.frame.util;

import org.json.JSONException;
import org.json.JSONObject;

import xtom.frame.exception.RequestException;

public class JsonParser2 {

	/** The server's answer as JSON; an answer that is not a JSON object fails the parse. */
	public static JSONObject toJsonObject(String data) throws RequestException {
		try {
			return new JSONObject(data);
		} catch (JSONException e) {
			// A JSON array, plain text or malformed JSON all fail here.
			throw new RequestException(e);
		}
	}
}
