/*
 * One process-wide instance, made on the first get, writes and reads user rows under a shared
 * lock, opening the database for each call and closing it when done. COLUMNS fixes the column
 * order for both the insert and the select, and the same names become the keys of the JSON from
 * which a User is rebuilt.
 */
package org.lanvavo.college.db;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import org.json.JSONException;
import org.json.JSONObject;

import org.lanvavo.college.entity.User;

import xtom.frame.exception.RequestException;

/**
 * Keeps the signed-in users in the users table of the main database (its columns are the JSON keys
 * of User), so that a part of the app without the application's user, such as the home-screen
 * widget, finds the user by mobile number.
 */
public class UserDBClient extends DBClient {

	private static final String COLUMNS = "id,username,nickname,avatar,avatarbig,mobile,email,usercode,userjob,company,sign,teamid,teamname,token,user_secret,rand_password,rc_token,device_sn,workmate_time,is_novice";

	private static UserDBClient mClient;

	private UserDBClient(Context context) {
		super(context);
	}

	/**
	 * Keeps the first context it is given; later contexts are ignored.
	 */
	public static UserDBClient get(Context context) {
		if (mClient == null) {
			mClient = new UserDBClient(context);
		}
		return mClient;
	}

	/**
	 * Saves the user under its id, replacing the row saved before.
	 */
	public boolean insertOrUpdate(User user) {
		// Must list the values in the order of COLUMNS: twenty of them, one for each placeholder.
		Object[] values = { user.getId(), user.getUsername(), user.getNickname(), user.getAvatar(),
				user.getAvatarbig(), user.getMobile(), user.getEmail(), user.getusercode(), user.getUserjob(),
				user.getcompany(), user.getSign(), user.getTeamid(), user.getTeamname(), user.getToken(),
				user.getUser_secret(), user.getRand_password(), user.getRc_token(), user.getDevice_sn(),
				user.getworkmate_time(), user.getIs_novice() };
		// Both methods lock the shared obj and close the database they opened, so one call's close
		// cannot cut off another call's work.
		synchronized (obj) {
			SQLiteDatabase db = getWritableDatabase();
			try {
				// insert or replace drops any row the new one conflicts with on a unique key and
				// writes the new row; an SQL failure returns false instead of throwing.
				db.execSQL("insert or replace into " + USERS + " (" + COLUMNS
						+ ") values (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)", values);
				return true;
			} catch (SQLException e) {
				return false;
			} finally {
				db.close();
			}
		}
	}

	/**
	 * @return the user saved with this mobile number, or null
	 */
	public User selectByMobile(String mobile) {
		synchronized (obj) {
			SQLiteDatabase db = getWritableDatabase();
			// String.valueOf turns a null mobile into the text "null" rather than binding null.
			Cursor cursor = db.rawQuery("select " + COLUMNS + " from " + USERS + " where mobile=?",
					new String[] { String.valueOf(mobile) });
			try {
				// No row gives null; when several rows share the number, only the first is read.
				if (!cursor.moveToFirst())
					return null;
				JSONObject json = new JSONObject();
				for (int i = 0; i < cursor.getColumnCount(); i++) {
					// Every value is read as a string, so User gets text even for numeric columns,
					// and org.json leaves out the key of a NULL column.
					json.put(cursor.getColumnName(i), cursor.getString(i));
				}
				return new User(json);
			} catch (JSONException e) {
				return null;
			} catch (RequestException e) {
				return null;
			} finally {
				// The cursor and the database are closed on every path, the early return included.
				cursor.close();
				db.close();
			}
		}
	}
}
