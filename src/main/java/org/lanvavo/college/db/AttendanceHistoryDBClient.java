/*
 * Stores attendance records in one SQLite table per user, named TABLENAME followed by the uid, all
 * inside one shared database file. Callers get the single instance from get. Each public method
 * except get locks a static object, opens the writable database and sets the shared tableName
 * field from its uid argument. It then runs its statements and closes the database before
 * returning. Writes call dbCreateTable first so the table exists; reads turn rows into
 * AttendanceInfo through getDataFromCursor, using the column order of SELECTFROMSTR.
 */
package org.lanvavo.college.db;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;
import android.support.annotation.NonNull;
import android.util.Log;

import java.util.ArrayList;

import org.lanvavo.college.entity.AttendanceInfo;

public class AttendanceHistoryDBClient extends SQLiteOpenHelper {
	/**
	 * Raising this value makes SQLiteOpenHelper call onUpgrade on the next open, which drops the
	 * tables of other users.
	 */
	private final static int DBVERSION = 4;
	private static final String DBNAME = "correct.db";
	/**
	 * The instance that get hands out; its myuid is fixed by whichever caller created it first.
	 */
	private static AttendanceHistoryDBClient mClient;
	protected static final String TABLENAME = "atthistory";
	/**
	 * Shared, mutable table name that the private helpers read, so each public method must set it
	 * before calling them. For example, uid "42" gives "atthistory42".
	 */
	String tableName = TABLENAME;

	private static Context mContext;
	/**
	 * Uid from the first get call; onCreate and onUpgrade use it to name the table while tableName
	 * still holds the bare prefix.
	 */
	String myuid;

	/**
	 * Static lock taken by the data methods, so that setting tableName and running the statements
	 * that use it stay together.
	 */
	private static Object obj = new Object();

	/**
	 * The seven columns here are read by getDataFromCursor at indexes 0 to 6 in this order;
	 * is_delete is not selected.
	 */
	private String SELECTFROMSTR = "select id, date, schedule, txt1, txt2, enabled, team_id from ";

	private AttendanceHistoryDBClient(Context context, String uid)
	{
		super(context, DBNAME, null, DBVERSION);
		myuid = uid;
	}

	/**
	 * Only the first call constructs the instance, so the uid passed on later calls is ignored; it
	 * stores the context on every call.
	 */
	public static AttendanceHistoryDBClient get(Context context, String uid) {
		mContext = context;
		AttendanceHistoryDBClient client = null;
		if (mClient == null) {
			client = new AttendanceHistoryDBClient(context, uid);
			mClient = client;
		} else {
			client = mClient;
		}
		return client;
	}

	/**
	 * SQLiteOpenHelper calls this inside the first getWritableDatabase on a new file, before any
	 * public method has set tableName, so the table is built for myuid.
	 */
	@Override
	public void onCreate(SQLiteDatabase dbal) {
		tableName = TABLENAME+myuid;
		dbCreateTable(dbal);

	}

	/**
	 * id is the primary key, so inserting an id that is already present raises SQLException; "if
	 * not exists" lets writers call this before every write.
	 */
	private void dbCreateTable(SQLiteDatabase dbal) {
		dbal.execSQL("create table if not exists " + tableName +
				" (id text primary key," +"date text,"+ "schedule text," +
					"txt1 text,txt2 text,enabled text,team_id text,is_delete integer)");
	}

	

	/**
	 * Runs for any version rise, without checking lastVer or currVer. It drops every table whose
	 * name starts with TABLENAME except the one held in tableName, or the one named by myuid while
	 * tableName still holds the bare prefix. Public methods set tableName only after
	 * getWritableDatabase returns, so after the first access the table kept is the one named by
	 * the previous call.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int lastVer, int currVer) {
		// 删除其他账号表
		ArrayList<String> list = new ArrayList<String>();
		// Lists every table in the file by name, including tables Android creates itself.
		Cursor cursor = db.rawQuery(
				"select name from sqlite_master where type='table' order by name",
				null);
		String name;
		// For example, with myuid "7" and tableName still "atthistory", the table kept is
		// "atthistory7".
		String keep = tableName.equals(TABLENAME) ? TABLENAME + myuid : tableName;
		while (cursor.moveToNext()) {
			name = cursor.getString(0);
			if (!name.equals(keep)) {
				// Only names with the prefix are collected, so tables without it survive the
				// upgrade.
				if(name.startsWith(TABLENAME))
				{
					list.add(name);
				}
			}
		}
		if (list.size() > 0) {
			for (String tablename : list) {
				Log.w("NoteDB", "del  tablename = " + tablename);
				db.execSQL("drop table " + tablename);
			}
		}
	}

	/**
	 * Hard-deletes the row whose id matches, with the id bound as a parameter; returns false if
	 * SQL fails.
	 */
	public boolean delete(String id,String uid) {
		synchronized (obj) {
			SQLiteDatabase db = this.getWritableDatabase();
			tableName = TABLENAME+uid;
			try {
				db.execSQL("delete from " + tableName + " where id=?", new Object[]{id});
			} catch (SQLException e) {
				db.close();
				return false;
			}
			db.close();
			return true;
		}
	}
	/**
	 * Soft-deletes by setting is_delete to 1, after which select_nodel and getnum_nodel skip the
	 * row and select_deled returns it. The int id is written as a quoted literal, so 5 becomes '5'
	 * to compare against the text column.
	 */
	public boolean set_delete(int id,String uid) {
		synchronized (obj) {
			SQLiteDatabase db = this.getWritableDatabase();
			tableName = TABLENAME+uid;
			try {
				db.execSQL("update " + tableName + " set is_delete=? where id='" + id + "'",
						new Object[]{1});
			} catch (SQLException e) {
				db.close();
				return false;
			}
			db.close();
			return true;
		}
	}

	/**
	 * 表更新或者插入数据
	 */
	public boolean insert(AttendanceInfo schInfo,String uid) {
		// Creates the table if needed, then inserts the record only when its id is absent; an
		// existing row is left unchanged, and the method still returns true.
		synchronized (obj) {
			SQLiteDatabase db = this.getWritableDatabase();
			tableName = TABLENAME+uid;
			try {
				dbCreateTable(db);
				dbInsertOrUpdateData(schInfo, db);
			} catch (SQLException e) {
				db.close();
				return false;
			}
			db.close();
			return true;
		}
	}

	private void dbInsertOrUpdateData(AttendanceInfo schInfo, SQLiteDatabase db) {
		Cursor cursor = db.rawQuery("select id from " + tableName + " where id=?",
				new String[]{String.valueOf(schInfo.getId())});
		// An empty cursor means the id is new, so the row is inserted.
		if (cursor == null || cursor.getCount() <= 0) {
			dbInsertData(schInfo, db);
		}
	}

	private void dbUpdateData(AttendanceInfo schInfo, SQLiteDatabase db) {
		// Rewrites every column except is_delete, so a soft-deleted row keeps its flag; the where
		// clause matches on the id as text.
		db.execSQL("update " + tableName + " set " +
						"id=?,date=?,schedule=?," +
						"txt1=?,txt2=?,enabled=?,team_id=?" +
						" where id=?",
						new Object[]{schInfo.getId(), schInfo.getDate(), schInfo.getSchedule(),
									schInfo.getTxt1(), schInfo.getTxt2(),
									schInfo.isEnabled() ? "1" : "0", schInfo.getTeam_id(),
									String.valueOf(schInfo.getId())});
	}

	private void dbInsertData(AttendanceInfo schInfo, SQLiteDatabase db) {
		// is_delete is set to 0, so new rows match the is_delete ='0' filter.
		db.execSQL("insert into "+ tableName + "(" + "id,date,schedule,txt1,txt2, enabled,team_id,is_delete" + ") values (?,?,?,?,?,?,?,?)",
						new Object[]{schInfo.getId(), schInfo.getDate(), schInfo.getSchedule(),
									schInfo.getTxt1(), schInfo.getTxt2(),
									schInfo.isEnabled() ? "1" : "0", schInfo.getTeam_id(), 0});
	}

	/**
	 * 表批量插入数据
	 */
	public boolean insert(ArrayList<AttendanceInfo> schlist,String uid) {
		// Returns false for a null or empty list without opening the database. Rows are inserted
		// one by one without a transaction, so an id already present stops the loop with false
		// while earlier rows stay written.
		synchronized (obj) {
			if (schlist == null || schlist.size() == 0) {
				return false;
			}
			SQLiteDatabase db = this.getWritableDatabase();
			tableName = TABLENAME+uid;
			try {
				dbCreateTable(db);
			} catch (SQLException e) {
				db.close();
				return false;
			}
			for (AttendanceInfo schInfo : schlist) {
				try{
					dbInsertData(schInfo, db);
				} catch (SQLException e) {
					db.close();
					return false;
				}
			}
			db.close();
			return true;
		}
	}

	/**
	 * 表批量更新或插入数据
	 */
	public boolean replace_Servier(ArrayList<AttendanceInfo> schlist,String uid) {
		// Upserts each record by checking its id and then updating or inserting. The first SQL
		// failure returns false and leaves earlier rows written, since no transaction wraps the
		// loop.
		synchronized (obj) {
			if (schlist == null || schlist.size() == 0) {
				return false;
			}
			SQLiteDatabase db = this.getWritableDatabase();
			tableName = TABLENAME+uid;
			try {
				dbCreateTable(db);
			} catch (SQLException e) {
				db.close();
				return false;
			}
			for (AttendanceInfo schInfo : schlist) {
				Cursor cursor;
				//判断记录是否存在
				try{
					cursor = db.rawQuery("select id from " + tableName + " where id=?",
							new String[]{String.valueOf(schInfo.getId())});
					if (cursor != null && cursor.getCount() > 0) {
						dbUpdateData(schInfo, db);
					} else {
						dbInsertData(schInfo, db);
					}
					if (cursor != null) {
						cursor.close();
					}
				} catch (SQLException e) {
					Log.w("DB", "insert  e=" + e);
					db.close();
					return false;
				}
			}
			db.close();
			return true;
		}
	}


	/**
	 * 清空全部表数据
	 */
	public void clear(String uid) {
		// Drops the whole table rather than deleting its rows; later writers recreate it through
		// dbCreateTable. SQL errors are ignored.
		synchronized (obj){
			SQLiteDatabase db = this.getWritableDatabase();
			tableName = TABLENAME+uid;
			try {
				db.execSQL("drop table if exists " + tableName);
			} catch (SQLiteException e) {
			} catch (SQLException e) {
			}
			db.close();
		}
	}

	/**
	 * 判断表数据是否为空
	 */
	public boolean isEmpty(String uid) {
		synchronized (obj){
			Cursor cursor;
			int mCount = 0;
			SQLiteDatabase db = this.getWritableDatabase();
			tableName = TABLENAME+uid;
			try {
				// A missing table makes this query throw, which counts as empty. The row count
				// includes soft-deleted rows.
				cursor = db.rawQuery("select * from "+ tableName, null);
			} catch (SQLiteException e) {
				db.close();
				return true;
			}
			mCount = cursor.getCount();
			cursor.close();
			db.close();
			return mCount == 0;
		}
	}

	/**
	 * 查询数据库中所有数据，按日期倒序排序
	 */
	public ArrayList<AttendanceInfo> select(String uid) {
		// Returns every row, soft-deleted ones included, ordered by date as text. For example, "9"
		// comes before "10" in this descending order. An exception leaves the list with whatever
		// rows were read so far, possibly none.
		synchronized (obj) {
			Cursor cursor =null;
			ArrayList<AttendanceInfo> listSch = new ArrayList<AttendanceInfo>();
			SQLiteDatabase db = this.getWritableDatabase();
			tableName = TABLENAME + uid;
			try {
				cursor = db.rawQuery(SELECTFROMSTR + tableName+" order by date desc", null);
				if (cursor != null && cursor.getCount() > 0) {
					cursor.moveToFirst();
					for (int i = 0; i < cursor.getCount(); i++) {
						AttendanceInfo schInfo = getDataFromCursor(cursor);
						listSch.add(schInfo);
						cursor.moveToNext();
					}
				}
			} catch (Exception e) {
			}
			if (cursor != null) {
				cursor.close();
			}
			db.close();
			return listSch;
		}
	}

	@NonNull
	private AttendanceInfo getDataFromCursor(Cursor cursor) {
		// Column indexes follow SELECTFROMSTR: id, date, schedule, txt1, txt2, enabled, team_id.
		AttendanceInfo schInfo = new AttendanceInfo(
				cursor.getString(0),
				cursor.getString(1),
				cursor.getString(2),
				cursor.getString(3),
				cursor.getString(4),
				cursor.getString(5),
				cursor.getString(6));
		return schInfo;
	}


	/**
	 * 查询数据库中所有非删除状态的数据，出错或无数据时返回null
	 */
	public ArrayList<AttendanceInfo> select_nodel(String uid) {
		// Returns null, not an empty list, when no row matches or the query fails, so callers must
		// check for null.
		synchronized (obj) {
			ArrayList<AttendanceInfo> list = null;
			SQLiteDatabase db = this.getWritableDatabase();
			tableName = TABLENAME+uid;
			Cursor cursor = null;
			try {
				cursor = db.rawQuery(SELECTFROMSTR+tableName+" where is_delete ='0'", null);
				if (cursor != null && cursor.getCount() > 0) {
					list = new ArrayList<AttendanceInfo>();
					cursor.moveToFirst();
					for (int i = 0; i < cursor.getCount(); i++) {
						AttendanceInfo schInfo = getDataFromCursor(cursor);
						list.add(schInfo);
						cursor.moveToNext();
					}
				}
			} catch (Exception e) {
				list = null;
			}
			if (cursor != null) {
				cursor.close();
			}
			db.close();
			return list;
		}

	}
	/**
	 * Counts rows whose is_delete is 0; it returns 0 when the table is missing or the query fails.
	 */
	public int getnum_nodel(String uid) {
		Cursor cursor = null;
		int num=0;
		synchronized (obj) {
			SQLiteDatabase db = this.getWritableDatabase();
			tableName = TABLENAME+uid;
			try {
				cursor = db.rawQuery("select * from "+tableName+" where is_delete ='0'", null);
				if (cursor != null) {
					num = cursor.getCount();
				}
			} catch (Exception e) {
			}
			if (cursor != null) {
				cursor.close();
			}
			db.close();
			return num;
		}
	}
	/**
	 * Returns the soft-deleted rows, or null when there are none or the query fails.
	 */
	public ArrayList<AttendanceInfo> select_deled(String uid) {
		synchronized (obj) {
			ArrayList<AttendanceInfo> list = null;
			SQLiteDatabase db = this.getWritableDatabase();
			tableName = TABLENAME+uid;
			Cursor cursor = null;
			try {
				cursor = db.rawQuery(SELECTFROMSTR+tableName+" where is_delete ='1'", null);
				if (cursor != null && cursor.getCount() > 0) {
					list = new ArrayList<AttendanceInfo>();
					cursor.moveToFirst();
					for (int i = 0; i < cursor.getCount(); i++) {
						AttendanceInfo schInfo = getDataFromCursor(cursor);
						list.add(schInfo);
						cursor.moveToNext();
					}
				}
			} catch (Exception e) {
				list = null;
			}
			if (cursor != null) {
				cursor.close();
			}
			db.close();
			return list;
		}
	}

	/**
	 * 搜索符合条件的数据，按创建时间排序
	 */
	public ArrayList<AttendanceInfo> select_search(String uid, String keyWord) {
		synchronized (obj) {
			ArrayList<AttendanceInfo> list = null;
			SQLiteDatabase db = this.getWritableDatabase();
			tableName = TABLENAME+uid;
			Cursor cursor = null;
			try {
				// The keyword is wrapped in % for a substring match against schedule or txt1, so
				// any % or _ inside the keyword also acts as a wildcard. Returns null when nothing
				// matches.
				cursor = db.rawQuery(SELECTFROMSTR + tableName +
						" where schedule like ? or txt1 like ? order by date desc",
						new String[]{"%" + keyWord + "%", "%" + keyWord + "%"});
				if (cursor != null && cursor.getCount() > 0) {
					list = new ArrayList<AttendanceInfo>();
					cursor.moveToFirst();
					for (int i = 0; i < cursor.getCount(); i++) {
						AttendanceInfo schInfo = getDataFromCursor(cursor);
						list.add(schInfo);
						cursor.moveToNext();
					}
				}
			} catch (Exception e) {
				list = null;
			}
			if (cursor != null) {
				cursor.close();
			}
			db.close();
			return list;
		}
	}
	/**
	 * 搜索其他人符合条件的数据，按创建时间排序
	 */
	public ArrayList<AttendanceInfo> select_search_other(String uid, String keyWord, String do_uid) {
		synchronized (obj) {
			ArrayList<AttendanceInfo> list = null;
			SQLiteDatabase db = this.getWritableDatabase();
			tableName = TABLENAME+uid;
			Cursor cursor = null;
			try {
				// Searches the table of uid, keeping only rows whose team_id equals do_uid and
				// whose schedule contains the keyword.
				cursor = db.rawQuery(SELECTFROMSTR + tableName +
						" where schedule like ? and team_id=? order by date desc",
						new String[]{"%" + keyWord + "%", String.valueOf(do_uid)});
				if (cursor != null && cursor.getCount() > 0) {
					list = new ArrayList<AttendanceInfo>();
					cursor.moveToFirst();
					for (int i = 0; i < cursor.getCount(); i++) {
						AttendanceInfo schInfo = getDataFromCursor(cursor);
						list.add(schInfo);
						cursor.moveToNext();
					}
				}
			} catch (Exception e) {
				list = null;
			}
			if (cursor != null) {
				cursor.close();
			}
			db.close();
			return list;
		}
	}

	/**
	 * Returns the first row whose id equals the number written as text, or null when none matches
	 * or an error occurs.
	 */
	public AttendanceInfo selectone(int id, String uid) {
		synchronized (obj) {
			SQLiteDatabase db = this.getWritableDatabase();
			tableName = TABLENAME+uid;
			Cursor cursor = null;
			try {
				cursor = db.rawQuery(SELECTFROMSTR+tableName+" where id='"+id+"'", null);
				if (cursor != null) {
					if (cursor.getCount() > 0) {
						cursor.moveToFirst();
						AttendanceInfo schInfo = getDataFromCursor(cursor);
						cursor.close();
						db.close();
						return schInfo;
					}
				}
			} catch (Exception e) {
			}
			if (cursor != null) {
				cursor.close();
			}
			db.close();

		}
		return null;
	}
	public AttendanceInfo select_bytime(String uid, long time) {
		synchronized (obj) {
			SQLiteDatabase db = this.getWritableDatabase();
			tableName = TABLENAME + uid;
			Cursor cursor = null;
			try {
				// Matches date against time written in decimal, for example 1500 becomes '1500'.
				// The loop returns on its first pass, so only the first matching row comes back;
				// null means no match.
				cursor = db.rawQuery(SELECTFROMSTR + tableName + " where date ='" + time + "'", null);
				if (cursor != null) {
					if (cursor.getCount() > 0) {
						ArrayList<AttendanceInfo> list = new ArrayList<AttendanceInfo>();
						for (cursor.moveToFirst(); 0 < cursor.getCount(); cursor.moveToNext()) {
							AttendanceInfo schInfo = getDataFromCursor(cursor);
							cursor.close();
							db.close();
							return schInfo;
						}
					}
				}
			} catch (Exception e) {
			}
			if (cursor != null) {
				cursor.close();
			}
			db.close();

		}
		return null;
	}
	//获取表中最大的date。
	public String getmaxdeal_time(String uid) {
		synchronized (obj) {
			SQLiteDatabase db = this.getWritableDatabase();
			tableName = TABLENAME+uid;
			Cursor cursor = null;
			String res_time = "";
			try {
				// The subquery takes the largest date by text comparison; res_time stays "" when
				// the table is empty or missing.
				cursor = db.rawQuery("select date from " + tableName
						+" where date = (select max(date) from " + tableName+")", null);
				if (cursor != null) {
					if (cursor.getCount() > 0) {
						cursor.moveToFirst();
						res_time = cursor.getString(0);
						cursor.close();
						db.close();
					}
				}
			} catch (Exception e) {
			}
			if (cursor != null) {
				cursor.close();
			}
			db.close();
			return res_time;
		}
	}

}
