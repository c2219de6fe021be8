/*
 * Keeps every saved setting in one private SharedPreferences file, "xtom_frame", opened through
 * the caller's context on each call. put writes by the value's runtime type, and the getters read
 * with a fixed default; every other name hands on to put, get or remove. DeviceUtil keeps its
 * install id here under "xtom_device_id", and the driver clears or edits this same file to play a
 * new or another phone.
 */
package xtom.frame.util;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.HashSet;
import java.util.Set;

/**
 * The app's saved settings, one SharedPreferences file. A text that was never saved reads as "",
 * a flag as false and a number as 0 (or the default given). The app's code calls the same
 * operations under several names; each is kept and hands on to the one that does the work.
 */
public class Prefs {

	private static SharedPreferences prefs(Context context) {
		// Any context works, since the file is chosen by name; MODE_PRIVATE keeps it to this app.
		return context.getSharedPreferences("xtom_frame", Context.MODE_PRIVATE);
	}

	/** Stores value under key by its type: text, flag, int, long or float. */
	public static void put(Context context, String key, Object value) {
		SharedPreferences.Editor editor = prefs(context).edit();
		// Tested on the boxed type, so put(ctx, k, 5) stores an int and 5L a long; anything else,
		// a Double 2.5 for one, is stored as the text "2.5" and must be read back through get.
		if (value instanceof Boolean) {
			editor.putBoolean(key, (Boolean) value);
		} else if (value instanceof Integer) {
			editor.putInt(key, (Integer) value);
		} else if (value instanceof Long) {
			editor.putLong(key, (Long) value);
		} else if (value instanceof Float) {
			editor.putFloat(key, (Float) value);
		} else {
			// A null value reaches putString as null.
			editor.putString(key, value == null ? null : String.valueOf(value));
		}
		// apply changes the in-memory copy at once and writes the file in the background, so a
		// read right after sees the new value.
		editor.apply();
	}

	public static String get(Context context, String key) {
		// A key stored under another type, such as an int, makes getString throw
		// ClassCastException instead of returning "".
		return prefs(context).getString(key, "");
	}

	public static boolean getBoolean(Context context, String key) {
		return prefs(context).getBoolean(key, false);
	}

	public static boolean getBoolean(Context context, String key, boolean defValue) {
		return prefs(context).getBoolean(key, defValue);
	}

	public static int getInt(Context context, String key) {
		return prefs(context).getInt(key, 0);
	}

	public static int getInt(Context context, String key, int defValue) {
		return prefs(context).getInt(key, defValue);
	}

	public static long getLong(Context context, String key) {
		return prefs(context).getLong(key, 0);
	}

	public static float getFloat(Context context, String key) {
		return prefs(context).getFloat(key, 0);
	}

	public static Set<String> getStringSet(Context context, String key) {
		// For an unset key it returns a new empty set on each call, so adding to it touches no
		// stored data.
		return prefs(context).getStringSet(key, new HashSet<String>());
	}

	/**
	 * Written directly, since put would turn a set into its text form through String.valueOf.
	 */
	public static void putStringSet(Context context, String key, Set<String> values) {
		prefs(context).edit().putStringSet(key, values).apply();
	}

	/**
	 * The only way to tell a key never saved from one saved as "", false or 0, which read the
	 * same.
	 */
	public static boolean contains(Context context, String key) {
		return prefs(context).contains(key);
	}

	public static void remove(Context context, String key) {
		prefs(context).edit().remove(key).apply();
	}

	public static String getString(Context context, String key) {
		return get(context, key);
	}

	public static String getValue(Context context, String key) {
		return get(context, key);
	}

	public static String getPref(Context context, String key) {
		return get(context, key);
	}

	/**
	 * Reads the int under key, 0 when unset, exactly as getInt does.
	 */
	public static int getDimenByName(Context context, String key) {
		return getInt(context, key);
	}

	/**
	 * Both flag readers give false for a key never saved.
	 */
	public static boolean isShown(Context context, String key) {
		return getBoolean(context, key);
	}

	public static boolean isRead(Context context, String key) {
		return getBoolean(context, key);
	}

	public static void save(Context context, String key, Object value) {
		put(context, key, value);
	}

	public static void putString(Context context, String key, String value) {
		put(context, key, value);
	}

	public static void saveString(Context context, String key, String value) {
		put(context, key, value);
	}

	public static void saveValue(Context context, String key, String value) {
		put(context, key, value);
	}

	public static void setPref(Context context, String key, String value) {
		put(context, key, value);
	}

	public static void putBoolean(Context context, String key, boolean value) {
		put(context, key, value);
	}

	public static void saveBoolean(Context context, String key, boolean value) {
		put(context, key, value);
	}

	public static void setBoolean(Context context, String key, boolean value) {
		put(context, key, value);
	}

	/**
	 * Stores true; put with false, or remove, undoes it.
	 */
	public static void saveFlag(Context context, String key) {
		put(context, key, true);
	}

	public static void putInt(Context context, String key, int value) {
		put(context, key, value);
	}

	public static void saveInt(Context context, String key, int value) {
		put(context, key, value);
	}

	public static void setInt(Context context, String key, int value) {
		put(context, key, value);
	}

	public static void putLong(Context context, String key, long value) {
		put(context, key, value);
	}

	public static void saveLong(Context context, String key, long value) {
		put(context, key, value);
	}

	public static void putFloat(Context context, String key, float value) {
		put(context, key, value);
	}

	public static void delete(Context context, String key) {
		remove(context, key);
	}
}
