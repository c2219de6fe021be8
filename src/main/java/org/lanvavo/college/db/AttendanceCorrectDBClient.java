/*
 * Keeps attendance correction records in a local SQLite database, with one table per user named
 * "correct" plus that user's id. The data methods synchronize on a static lock and point the
 * shared namestr field at the caller's table. They then open the writable database, run their SQL
 * and close it again. Writes create the table if it is missing, then insert or update each record
 * keyed by task_detail_id. Reads turn rows into entities through getDataFromCursor, in
 * SELECTFROMSTR column order. Failures come back as false, null, zero or an empty string rather
 * than as exceptions.
 */
package org.lanvavo.college.db;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.util.Log;

import java.util.ArrayList;

import org.lanvavo.college.entity.AttendanceCorrect;
import org.lanvavo.college.util.BaseUtil;

public class AttendanceCorrectDBClient extends SQLiteOpenHelper {

	/**
	 * One static lock serialises all data methods. This matters because namestr is shared mutable
	 * state that every call rewrites; interleaved calls could otherwise run against another user's
	 * table.
	 */
	private static Object lock = new Object();

	/**
	 * Per-user tables are this prefix plus the uid, so uid "42" gives "correct42". onUpgrade uses
	 * the prefix to find which tables to drop.
	 */
	protected static final String TABLENAME = "correct";
	private static final String DBNAME = "correct.db";
	private static AttendanceCorrectDBClient mClient = null;
	private static Context mContext;

	private AttendanceCorrectDBClient(Context context, String uid) {
		// The schema version is 4; opening a file created with a lower version runs onUpgrade.
		super(context, DBNAME, null, 4);
		myuid = uid;
	}

	/**
	 * Starts as the bare prefix and is reassigned by each data method before its SQL is built.
	 * Every query concatenates it, so it must be set before any dbXxx helper runs.
	 */
	String namestr = TABLENAME;
	/**
	 * Only onCreate and onUpgrade read this; the data methods take the uid as a parameter instead.
	 */
	String myuid;

	/**
	 * Only the first call builds the instance. Later calls get that same object whatever uid they
	 * pass, so the uid given here matters for onCreate and onUpgrade. The context is still replaced on
	 * every call.
	 */
	public static AttendanceCorrectDBClient get(Context context, String uid) {
		mContext = context;
		if (mClient == null) {
			mClient = new AttendanceCorrectDBClient(context, uid);
		}
		return mClient;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// Runs only when the database file is first created, so only the constructing uid's table
		// is built here. Other users' tables are created lazily by the insert methods.
		namestr = TABLENAME + myuid;
		dbCreateTable(db);
	}

	private void dbCreateTable(SQLiteDatabase db) {
		// id aliases SQLite's rowid and is assigned on insert. is_delete defaults to 0, so new
		// rows count as not deleted. task_detail_id has no unique constraint, so keeping it unique
		// depends on the insert-or-update path.
		db.execSQL("create table if not exists " + namestr
				+ " (id integer primary key,task_detail_id text,original_status text,status text,create_time text,original_status_text text,user_id text,punch_time text,username text,is_delete integer default 0)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Drops every table whose name starts with the prefix except the constructing uid's own,
		// so uid "42" keeps "correct42" and drops "correct7". The kept table is not altered and
		// keeps its existing columns.
		ArrayList<String> tablelist = new ArrayList<String>();
		Cursor c = db
				.rawQuery(
						"select name from sqlite_master where type='table' order by name",
						null);
		while (c.moveToNext()) {
			String name = c.getString(0);
			if (!name.equals(TABLENAME + myuid)) {
				if (name.startsWith(TABLENAME))
					tablelist.add(name);
			}
		}
		if (tablelist.size() > 0) {
			for (String tbstr : tablelist) {
				Log.w("NoteDB", "del  tablename = " + tbstr);
				db.execSQL("drop table " + tbstr);
			}
		}
	}

	/**
	 * Physically removes every row with this task_detail_id, both soft-deleted and not. It returns
	 * false only when execSQL throws; matching no rows still returns true.
	 */
	public boolean delete(String task_detail_id, String my_uid) {
		synchronized (lock) {
			SQLiteDatabase db = this.getWritableDatabase();
			boolean res = true;
			namestr = TABLENAME + my_uid;
			try {
				db.execSQL("delete from " + namestr
						+ " where task_detail_id=?",
						new Object[] { String.valueOf(task_detail_id) });
			} catch (SQLException e) {
				res = false;
				db.close();
				return res;
			}
			db.close();
			return res;
		}
	}

	/**
	 * Soft delete by primary key. The row stays visible to select and isEmpty, drops out of
	 * select_nodel and getnum_nodel, and shows up in select_deled. It returns true even when no
	 * row has this id, because execSQL does not report affected rows.
	 */
	public boolean set_delete(int id, String my_uid) {
		synchronized (lock) {
			SQLiteDatabase db = this.getWritableDatabase();
			boolean res = true;
			namestr = TABLENAME + my_uid;
			try {
				db.execSQL("update " + namestr
						+ " set is_delete=? where id=" + "'" + id + "'",
						new Object[] { 1 });
			} catch (SQLException e) {
				res = false;
				db.close();
				return res;
			}
			db.close();
			return res;
		}
	}

	public boolean insert(AttendanceCorrect data, String my_uid) {
		synchronized (lock) {
			SQLiteDatabase db = this.getWritableDatabase();
			boolean res = true;
			namestr = TABLENAME + my_uid;
			try {
				// The table is created first so that users whose table onCreate never built can
				// still be written to.
				dbCreateTable(db);
				dbInsertOrUpdateData(data, db);
			} catch (SQLException e) {
				res = false;
			}
			db.close();
			return res;
		}
	}

	/**
	 * Upserts by task_detail_id: any existing match leads to an update, otherwise a new row is
	 * inserted. The cursor is closed before writing. The caller must already have set namestr.
	 */
	private void dbInsertOrUpdateData(AttendanceCorrect data,
			SQLiteDatabase db) {
		Cursor cursor = db.rawQuery("select id from " + namestr
				+ " where task_detail_id=?",
				new String[] { String.valueOf(data.getTask_detail_id()) });
		boolean exists = cursor != null && cursor.getCount() > 0;
		if (cursor != null) {
			cursor.close();
		}
		if (exists) {
			dbUpdateData(data, db);
		} else {
			dbInsertData(data, db);
		}
	}

	/**
	 * Updates every row sharing the task_detail_id. id and is_delete are not in the SET list, so a
	 * soft-deleted row stays deleted after it is refreshed.
	 */
	private void dbUpdateData(AttendanceCorrect data, SQLiteDatabase db) {
		db.execSQL(
				"update "
						+ namestr
						+ " set task_detail_id=?,original_status=?,status=?,create_time=?,original_status_text=?,user_id=?,punch_time=?,username=? where task_detail_id=?",
				new Object[] { data.getTask_detail_id(),
						data.getOriginal_status(), data.getStatus(),
						data.getCreate_time(),data.getOriginal_status_text(),data.getUser_id(),
						 data.getPunch_time(), data.getUsername(),
						 String.valueOf(data.getTask_detail_id()) });
	}

	/**
	 * Leaves id and is_delete out, so SQLite assigns the id and the row starts as not deleted.
	 */
	private void dbInsertData(AttendanceCorrect data, SQLiteDatabase db) {
		db.execSQL(
				"insert into "
						+ namestr
						+ "(task_detail_id,original_status,status,create_time,original_status_text, user_id, punch_time, username) values (?,?,?,?,?,?,?,?)",
				new Object[] { data.getTask_detail_id(),
						data.getOriginal_status(), data.getStatus(),
						 data.getCreate_time(),data.getOriginal_status_text(),data.getUser_id(), data.getPunch_time(), data.getUsername() });
	}

	/**
	 * A null or empty list returns false without opening the database. Items are written one by
	 * one with no transaction. If an item fails, the method returns false, and the items before it
	 * stay written.
	 */
	public boolean insert(ArrayList<AttendanceCorrect> datalist,
			String my_uid) {
		synchronized (lock) {
			if (datalist != null && datalist.size() != 0) {
				SQLiteDatabase db = this.getWritableDatabase();
				boolean res = true;
				namestr = TABLENAME + my_uid;
				try {
					dbCreateTable(db);
				} catch (SQLException e) {
					res = false;
					db.close();
					return res;
				}
				for (AttendanceCorrect data : datalist) {
					try {
						dbInsertOrUpdateData(data, db);
					} catch (SQLException e) {
						res = false;
						db.close();
						return res;
					}
				}
				db.close();
				return res;
			} else {
				return false;
			}
		}
	}

	/**
	 * Same flow as the list insert, with the upsert written inline and failures logged. Rows of
	 * this table that are absent from the list are left in place; nothing is removed.
	 */
	public boolean replace_Servier(ArrayList<AttendanceCorrect> datalist,
			String my_uid) {
		synchronized (lock) {
			if (datalist != null && datalist.size() != 0) {
				SQLiteDatabase db = this.getWritableDatabase();
				boolean res = true;
				namestr = TABLENAME + my_uid;
				try {
					dbCreateTable(db);
				} catch (SQLException e) {
					res = false;
					db.close();
					return res;
				}
				for (AttendanceCorrect data : datalist) {
					try {
						Cursor cursor = db.rawQuery("select id from " + namestr
								+ " where task_detail_id=?",
								new String[] { String.valueOf(data.getTask_detail_id()) });
						if (cursor != null && cursor.getCount() > 0) {
							db.execSQL(
									"update "
											+ namestr
											+ " set task_detail_id=?,original_status=?,status=?,create_time=?,original_status_text=?,user_id=?,punch_time=?,username=? where task_detail_id=?",
									new Object[] { data.getTask_detail_id(),
											data.getOriginal_status(), data.getStatus(),
											data.getCreate_time(),data.getOriginal_status_text(),data.getUser_id(),
											 data.getPunch_time(), data.getUsername(),
											 String.valueOf(data.getTask_detail_id()) });
						} else {
							dbInsertData(data, db);
						}
						if (cursor != null) {
							cursor.close();
						}
					} catch (SQLException e) {
						Log.w("DB", "insert  e=" + e);
						res = false;
						db.close();
						return res;
					}
				}
				db.close();
				return res;
			} else {
				return false;
			}
		}
	}

	/**
	 * Drops the whole table, deleted and undeleted rows alike, and swallows any error. Afterwards
	 * the reads return null, 0 or "" until an insert recreates the table through dbCreateTable.
	 */
	public void clear(String userid) {
		synchronized (lock) {
			SQLiteDatabase db = this.getWritableDatabase();
			namestr = TABLENAME + userid;
			try {
				db.execSQL("drop table if exists " + namestr);
			} catch (SQLiteException e) {

			} catch (SQLException e) {

			}
			db.close();
			return;
		}
	}

	/**
	 * Counts every row, including ones marked as deleted. A missing table, such as after clear,
	 * counts as empty.
	 */
	public boolean isEmpty(String userid) {
		synchronized (lock) {
			SQLiteDatabase db = this.getWritableDatabase();
			namestr = TABLENAME + userid;
			int count = 0;
			try {
				Cursor cursor = db.rawQuery("select * from " + namestr, null);
				count = cursor.getCount();
				cursor.close();
			} catch (SQLiteException e) {
			}
			db.close();
			if (count == 0) {
				return true;
			} else {
				return false;
			}
		}
	}

	/**
	 * Column 0 is id, and columns 1 to 8 feed getDataFromCursor in this order. The table name is
	 * appended directly after the trailing space.
	 */
	private String SELECTFROMSTR = "select id,task_detail_id,original_status,status,create_time,original_status_text,user_id,punch_time,username from ";

	/**
	 * 获取表名为myuid的全部数据
	 * 
	 * @param myuid
	 */
	public ArrayList<AttendanceCorrect> select(String myuid) {
		synchronized (lock) {
			SQLiteDatabase db = this.getWritableDatabase();
			ArrayList<AttendanceCorrect> mlist = null;
			Cursor cursor = null;
			namestr = TABLENAME + myuid;
			try {
				// There is no ORDER BY, so rows come in SQLite's default order. The result is
				// null, never an empty list, when the table has no rows, is missing or the query
				// throws.
				cursor = db.rawQuery(SELECTFROMSTR + namestr, null);
				if (cursor != null && cursor.getCount() > 0) {
					mlist = new ArrayList<AttendanceCorrect>();
					cursor.moveToFirst();
					for (int i = 0; i < cursor.getCount(); i++) {
						mlist.add(getDataFromCursor(cursor));
						cursor.moveToNext();
					}
				} else {
					mlist = null;
				}
			} catch (Exception e) {
			}
			if (cursor != null) {
				cursor.close();
			}
			db.close();
			return mlist;
		}
	}
	
	@NonNull
	private AttendanceCorrect getDataFromCursor(Cursor cursor) {
		AttendanceCorrect data = new AttendanceCorrect(cursor.getString(1),cursor
				.getString(2), cursor.getString(3), cursor
				.getString(4), cursor.getString(5), cursor
				.getString(6), cursor.getString(7), cursor
				.getString(8));
		return data;
	}

	/**
	 * 获取表名为userid的未删除数据
	 * 
	 * @param userid
	 */
	public ArrayList<AttendanceCorrect> select_nodel(String userid) {
		synchronized (lock) {
			SQLiteDatabase db = this.getWritableDatabase();
			ArrayList<AttendanceCorrect> mlist = null;
			Cursor cursor = null;
			namestr = TABLENAME + userid;
			try {
				// is_delete has integer affinity, so the text literal '0' is converted and matches
				// the integer 0 stored by default.
				cursor = db.rawQuery(SELECTFROMSTR + namestr + " where is_delete ='"
						+ 0 + "'", null);
				if (cursor != null && cursor.getCount() > 0) {
					mlist = new ArrayList<AttendanceCorrect>();
					cursor.moveToFirst();
					for (int i = 0; i < cursor.getCount(); i++) {
						mlist.add(getDataFromCursor(cursor));
						cursor.moveToNext();
					}
				} else {

					mlist = null;
				}
			} catch (Exception e) {
			}
			if (cursor != null) {
				cursor.close();
			}
			db.close();
			return mlist;
		}
	}

	// 统计全部未删除的数据条数
	public int getnum_nodel(String userid) {
		synchronized (lock) {
			SQLiteDatabase db = this.getWritableDatabase();
			Cursor cursor = null;
			int count = 0;
			namestr = TABLENAME + userid;
			try {
				// Counts rows through the cursor. A missing table throws, which is caught, leaving
				// count at 0.
				cursor = db.rawQuery("select * from " + namestr
						+ " where is_delete ='" + 0 + "'", null);
				if (cursor != null)
					count = cursor.getCount();
			} catch (Exception e) {
			}
			if (cursor != null) {
				cursor.close();
			}
			db.close();
			return count;
		}
	}

	// 取最新一条数据的标题: the applicant's name, the title the today list shows for a correction
	public String getlast_content(String userid) {
		synchronized (lock) {
			SQLiteDatabase db = this.getWritableDatabase();
			Cursor cursor = null;
			String time = null;
			String content = "";
			namestr = TABLENAME + userid;
			try {
				// max() compares create_time as text, which is chronological only for fixed-width
				// text; "9:05" would sort after "10:00". Soft-deleted rows are included. On an
				// empty table max is NULL, no row matches, and "" is returned.
				cursor = db.rawQuery("select create_time from " + namestr
						+ " where create_time = (select max(create_time) from "
						+ namestr + ")", null);

				if (cursor != null && cursor.getCount() > 0) {
					cursor.moveToFirst();
					time = cursor.getString(0);
					cursor.close();
				}

				// Guards the second query: without a latest time there is no username to look up.
				if (!TextUtils.isEmpty(time)) {
					cursor = db.rawQuery("select username from " + namestr
							+ " where create_time =?", new String[] { time });
					if (cursor != null && cursor.getCount() > 0) {
						cursor.moveToFirst();
						// If several rows share the latest create_time, the username of the first
						// row the cursor returns is used.
						content = cursor.getString(0);
						cursor.close();
					}
				}
			} catch (Exception e) {
			}
			db.close();
			return content;
		}
	}

	/**
	 * 查找已删除的数据
	 * 
	 * @param userid
	 */
	public ArrayList<AttendanceCorrect> select_deled(String userid) {
		synchronized (lock) {
			SQLiteDatabase db = this.getWritableDatabase();
			ArrayList<AttendanceCorrect> mlist = null;
			Cursor cursor = null;
			namestr = TABLENAME + userid;
			try {
				// Same flow as select_nodel, filtering on is_delete 1 instead of 0.
				cursor = db.rawQuery(SELECTFROMSTR + namestr + " where is_delete ='"
						+ 1 + "'", null);
				if (cursor != null && cursor.getCount() > 0) {
					mlist = new ArrayList<AttendanceCorrect>();
					cursor.moveToFirst();
					for (int i = 0; i < cursor.getCount(); i++) {
						mlist.add(getDataFromCursor(cursor));
						cursor.moveToNext();
					}
				} else {

					mlist = null;
				}
			} catch (Exception e) {
			}
			if (cursor != null) {
				cursor.close();
			}
			db.close();
			return mlist;
		}
	}

	/**
	 * Substring match on original_status_text or username, newest first by create_time text,
	 * soft-deleted rows included. % and _ inside query act as LIKE wildcards, and SQLite's LIKE
	 * ignores ASCII case, so "late" matches "Late". A null query becomes "%null%".
	 */
	public ArrayList<AttendanceCorrect> select_search(String userid,
			String query) {
		synchronized (lock) {
			SQLiteDatabase db = this.getWritableDatabase();
			ArrayList<AttendanceCorrect> mlist = null;
			Cursor cursor = null;
			namestr = TABLENAME + userid;
			try {
				cursor = db.rawQuery(SELECTFROMSTR + namestr
						+ " where original_status_text like ? or username like ? order by create_time desc",
						new String[] { "%" + query + "%", "%" + query + "%" });

				if (cursor != null && cursor.getCount() > 0) {
					mlist = new ArrayList<AttendanceCorrect>();
					cursor.moveToFirst();
					for (int i = 0; i < cursor.getCount(); i++) {
						mlist.add(getDataFromCursor(cursor));
						cursor.moveToNext();
					}
				} else {

					mlist = null;
				}

			} catch (Exception e) {
			}
			if (cursor != null) {
				cursor.close();
			}
			db.close();
			return mlist;
		}
	}

	/**
	 * Only original_status_text is searched here, and only rows whose user_id equals do_uid. A
	 * null do_uid becomes the text "null" through String.valueOf.
	 */
	public ArrayList<AttendanceCorrect> select_search_other(String userid,
			String query, String do_uid) {
		synchronized (lock) {
			SQLiteDatabase db = this.getWritableDatabase();
			ArrayList<AttendanceCorrect> mlist = null;
			Cursor cursor = null;
			namestr = TABLENAME + userid;
			try {
				cursor = db.rawQuery(SELECTFROMSTR + namestr
						+ " where original_status_text like ? and user_id=? order by create_time desc",
						new String[] { "%" + query + "%", String.valueOf(do_uid) });

				if (cursor != null && cursor.getCount() > 0) {
					mlist = new ArrayList<AttendanceCorrect>();
					cursor.moveToFirst();
					for (int i = 0; i < cursor.getCount(); i++) {
						mlist.add(getDataFromCursor(cursor));
						cursor.moveToNext();
					}
				} else {

					mlist = null;
				}

			} catch (Exception e) {
			}
			if (cursor != null) {
				cursor.close();
			}
			db.close();
			return mlist;
		}
	}

	/**
	 * Looks up by primary key; the quoted id is converted by the column's integer affinity.
	 * Returns null when nothing matches, the table is missing or the query throws.
	 */
	public AttendanceCorrect selectone(int id, String myuid) {
		synchronized (lock) {
			SQLiteDatabase db = this.getWritableDatabase();
			AttendanceCorrect data = null;
			Cursor cursor = null;
			namestr = TABLENAME + myuid;
			try {
				cursor = db.rawQuery(SELECTFROMSTR + namestr + " where id=" + "'" + id
						+ "'", null);
				if (cursor != null && cursor.getCount() > 0) {
					cursor.moveToFirst();
					data = getDataFromCursor(cursor);
					cursor.close();
					db.close();
					return data;
				} else {
					if (cursor != null) {
						cursor.close();
					}
					db.close();
					return null;
				}
			} catch (Exception e) {
			}
			if (cursor != null) {
				cursor.close();
			}
			db.close();
			return null;
		}
	}

	/**
	 * Matches the application time (create_time, "yyyy-MM-dd HH:mm:ss" text) of the given millis.
	 * Only the first matching row is returned, even if several match. Returns null when none match
	 * or on error.
	 */
	public AttendanceCorrect select_bytime(String userid, long time) {
		synchronized (lock) {
			SQLiteDatabase db = this.getWritableDatabase();
			AttendanceCorrect data = null;
			Cursor cursor = null;
			namestr = TABLENAME + userid;
			try {
				cursor = db.rawQuery(SELECTFROMSTR + namestr
						+ " where create_time=?", new String[] { BaseUtil.TransLongTimeAndDate(time) });
				if (cursor != null && cursor.getCount() > 0) {

					ArrayList<AttendanceCorrect> mlist = new ArrayList<AttendanceCorrect>();
					cursor.moveToFirst();
					// 只取第一条记录
					if (cursor.getCount() > 0) {
						data = getDataFromCursor(cursor);
						cursor.close();
						db.close();
						return data;
					}
				} else {
					if (cursor != null) {
						cursor.close();
					}
					db.close();
					return null;
				}
			} catch (Exception e) {
			}
			if (cursor != null) {
				cursor.close();
			}
			db.close();
			return null;
		}
	}
}
