/*
 * Keeps attendance reminder rows in SQLite, one table per user named from a fixed prefix plus the
 * user id. Each public method takes that id and writes the table name into the shared field
 * namestr, which the private SQL helpers then read. Every public method runs under one static
 * lock, opens the writable database and closes it before it returns. Writes are upserts keyed on
 * the id column. Reads map rows through one cursor layout, and a flag column marks rows as
 * logically deleted.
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
import java.util.Calendar;
import java.util.Iterator;

import org.lanvavo.college.entity.AttendanceInfo;
import org.lanvavo.college.util.BaseUtil;

import xtom.frame.util.Logger;

public class AttendanceClockDBClient extends SQLiteOpenHelper {
	/**
	 * Prefix for every per-user table. onUpgrade also uses it to recognise which tables to drop.
	 */
	protected static final String TABLENAME = "tipsalarm";
	private static final String DBNAME = "correct.db";// 數據庫的名字
	/**
	 * Single shared instance, plus the lock object that serialises all public database work.
	 */
	private static AttendanceClockDBClient mClient;
	private static Context mContext;
	private static Object obj = new Object();

	/**
	 * Name of the table currently in use. The private helpers read it, so each public method must
	 * set it before calling them.
	 */
	String namestr = TABLENAME;

	String myuid;

	/**
	 * The order of these columns is the one getDataFromCursor reads by index 0 to 6.
	 */
	private String SELECTFROMSTR = "select id, date, schedule, txt1, txt2, enabled, " +
            "team_id from ";// 再加上namestr

	private AttendanceClockDBClient(Context context, String uid) {
		// Schema version 4. A stored database with a lower version goes through onUpgrade.
		super(context, DBNAME, null, 4);
		this.myuid = uid;
	}

	/**
	 * Only the first call creates the instance, so its uuid stays as myuid. Later calls with
	 * another uuid get the same object and only replace the stored context.
	 */
	public static AttendanceClockDBClient get(Context context, String uuid) {
		mContext = context;
		if (mClient == null) {
			mClient = new AttendanceClockDBClient(context, uuid);
		}
		return mClient;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// Creates the table only for the uid the instance was built with. Other users' tables are
		// created by the write methods.
		namestr = TABLENAME + myuid;
		dbCreateTable(db);
	}

	private void dbCreateTable(SQLiteDatabase db) {
		// The number column is the real key. The id column has no uniqueness rule, and is_delete
		// starts at 0 for new rows.
		String sql = "create table if not exists " + namestr
				+ " (number integer  primary key AUTOINCREMENT,"
				+ "id text,date text,schedule text,txt1 text,txt2 text,"
				+ "enabled text,team_id text,is_delete integer default 0)";
		db.execSQL(sql);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion)

	{
         ArrayList<String> tabnamearr = new ArrayList<String>();
         // Lists every table in the file, so the loop below can find the per-user ones.
         Cursor cursor =db.rawQuery("select name from sqlite_master where type='table' " +
                 "order by name", null);
         while(cursor.moveToNext()) {
             String name = cursor.getString(0);
             // Drops every per-user table except the one for the uid given at construction. An
             // upgrade therefore keeps only that uid's data.
             if (!name.equals(TABLENAME + myuid) && name.startsWith(TABLENAME)) {
                 tabnamearr.add(name);
             }
         }
		
         // Tables are dropped only after the cursor loop ends, from the collected list.
         if(tabnamearr.size()>0) {
	         for(String tablename : tabnamearr) {
		         Log.w("NoteDB", "del  tablename = " + tablename);
	          String sql2 = "drop table " + tablename;
	          db.execSQL(sql2);
	          }
         }
	}


	/** 删除 */
	public boolean delete(String id,String uuid) {
		synchronized (obj) {
			SQLiteDatabase db = getWritableDatabase();
			namestr =TABLENAME +uuid;
			try {
				// Physically removes every row whose id matches.
				String sql = "delete from " + namestr + " where "
						+ "id=?";
				db.execSQL(sql, new Object[] { id });
				db.close();
			} catch (SQLException ee) {
				db.close();
				return false;
			}
			return true;
		}
	}
	/** 逻辑删除*/
	public boolean set_delete(int id,String uuid) {
		synchronized (obj) {
			SQLiteDatabase db = getWritableDatabase();
			namestr =TABLENAME +uuid;
			try {
				// The int id is compared with the text id column, so id 7 matches the stored '7'.
				// Only is_delete changes, to 1.
				String sql = "update " + namestr
						+ " set is_delete=?" + " where id='" + id + "'";
				Object[] face = { 1 };
				db.execSQL(sql, face);
			} catch (SQLException e) {
				db.close();
				return false;
			}
			db.close();
			return true;
		}
	}
	/** 新增数据，或更新 */
	public boolean insert(AttendanceInfo info, String uuid) {
		synchronized (obj) {
			SQLiteDatabase db = getWritableDatabase();
			namestr =TABLENAME +uuid;
			boolean flag = true;
			try {
				// Creates the user's table first, because onCreate only made the table for the
				// constructor's uid.
				dbCreateTable(db);
				dbInsertOrUpdateData(info, db);
			} catch (SQLException ee) {

				flag = false;
			}
			db.close();
			return flag;
		}
	}

	private void dbInsertOrUpdateData(AttendanceInfo info, SQLiteDatabase db) {
		// Decides between update and insert. If any row already has this id, all rows with that id
		// are overwritten; otherwise one row is added.
		String select = "select id from " + namestr
				+ " where id=?";

		Cursor cursor = db.rawQuery(select, new String[] { String.valueOf(info.getId()) });
		if (cursor != null && cursor.getCount() > 0) {
			dbUpdateData(info, db);
		} else {
			dbInsertData(info, db);
		}
	}

	private void dbUpdateData(AttendanceInfo info, SQLiteDatabase db) {
		String sql = "update " + namestr
				+ " set id=?,date=?,"
				+ "schedule=?,txt1=?,txt2=?,"
				+ "enabled=?,team_id=?"
				+ " where id=?";

      // The values follow the placeholders in order. The last value fills the where id. enabled is
      // stored as the text "1" or "0".
      Object[] face = { info.getId(), info.getDate(),
              info.getSchedule(), info.getTxt1(), info.getTxt2(), info.isEnabled() ? "1" : "0",
              info.getTeam_id(), String.valueOf(info.getId())
              };
	    db.execSQL(sql, face);
	}

	private void dbInsertData(AttendanceInfo info, SQLiteDatabase db) {
		String sql = "insert into " + namestr
				+ "(id,date,"
				+ "schedule,txt1,txt2, "
				+ "enabled,team_id)"
				+ " values (?,?,?,?,?,?,?)";

		// is_delete is left out, so a new row takes its default of 0.
		Object[] face = { info.getId(), info.getDate(),
              info.getSchedule(), info.getTxt1(), info.getTxt2(), info.isEnabled() ? "1" : "0",  info.getTeam_id()};
		db.execSQL(sql, face);
	}

	/** 批量新增数据 */
	public boolean insert(ArrayList<AttendanceInfo> arr_info, String uuid) {
		// Defaults to upsert mode.
		return insert(arr_info, uuid, true);
	}

	/** 批量新增数据 */
	public boolean insert(ArrayList<AttendanceInfo> arr_info, String uuid, boolean isupdate) {
		synchronized (obj) {
			// Null or empty input returns false without opening the database.
			if (arr_info == null || arr_info.size() == 0) {
				return false;
			}

			SQLiteDatabase db = getWritableDatabase();
			namestr =TABLENAME +uuid;
			boolean flag = true;
			try {
				dbCreateTable(db);
			} catch (SQLException ee) {
				flag = false;
				db.close();
				return flag;
			}

			// The first failing row stops the loop and returns false. Rows already written stay in
			// the table.
			for (AttendanceInfo info : arr_info) {
				try {
					if (isupdate) {
						dbInsertOrUpdateData(info, db);
					} else {
						// Plain insert mode skips the id check, so repeated ids give extra rows.
						dbInsertData(info, db);
					}
				} catch (SQLException ee) {
					flag = false;
					db.close();
					return flag;
				}
			}
			db.close();
			return flag;
		}
	}

	public boolean replace_Servier(ArrayList<AttendanceInfo> arr_info,
								   String uuid) {
		synchronized (obj) {
			if (arr_info == null || arr_info.size() == 0) {
				return false;
			}
			SQLiteDatabase db = getWritableDatabase();
			namestr =TABLENAME +uuid;
			boolean flag = true;
			try {
				dbCreateTable(db);
			} catch (SQLException e) {

				flag = false;
				db.close();
				return flag;
			}

			// Same upsert rule as dbInsertOrUpdateData, but closes each lookup cursor and logs a
			// failure before it returns false.
			for (Iterator<AttendanceInfo> iterator = arr_info.iterator(); iterator.hasNext();) {
				AttendanceInfo info = iterator.next();
				try {
					String sql = "select id from "
							+ namestr + " where id=?";

					Cursor cs = db.rawQuery(sql, new String[] { String.valueOf(info.getId()) });
					if (cs != null && cs.getCount() > 0) {
						dbUpdateData(info, db);
					} else {
						dbInsertData(info, db);
					}

					if (cs != null) {
						cs.close();
						cs = null;
					}

				} catch (SQLException ae) {
					Log.w("DB", "insert  e=" + ae);
					flag = false;
					db.close();
					return flag;
				}
			}
			db.close();
			return flag;
		}
	}

	/** 清空所有数据 */
	public void clear(String uuid) {
		synchronized (obj) {
			SQLiteDatabase db = getWritableDatabase();
			namestr =TABLENAME +uuid;
			try {
				// Drops the whole table, not just its rows. A later write recreates it through
				// dbCreateTable.
				String sql = "drop table if exists " + namestr;
				db.execSQL(sql);
			} catch (SQLiteException e) {
			} catch (SQLException ee) {

			}
			db.close();
		}
	}

	/** 是否空表 数据 */
	public boolean isEmpty(String uuid) {
		synchronized (obj) {
			SQLiteDatabase db = getWritableDatabase();
			namestr =TABLENAME +uuid;
			int icount = 0;
			try {
				String sql = "select * from " + namestr;
				// A missing table throws here. The throw is caught and icount stays 0, so the
				// method reports the table as empty.
				Cursor cursor = db.rawQuery(sql, null);

				icount = cursor.getCount();

				cursor.close();
				cursor = null;
			} catch (SQLiteException e) {
			}
			db.close();

			if (icount == 0) {
				return true;
			} else {

				return false;
			}
		}
	}

	public AttendanceInfo getEarlyTips(String _uid) {
		synchronized (obj) {
			SQLiteDatabase db = getWritableDatabase();
			namestr = TABLENAME + _uid;
			Cursor cs = null;
			AttendanceInfo info = null;
			try {
				// Text dates in the yyyy-MM-dd HH:mm:ss form sort in time order, so this takes the
				// earliest enabled row. limit 0,1 returns at most one row.
				String selSQL = "select id, date, schedule, txt1, " +
						"txt2, enabled, " +
						"team_id, number from "
						+ namestr + " WHERE enabled='1' ORDER BY date asc limit 0,1";
				Logger.debug("AlarmReceiver", "select==>" + selSQL);
				cs = db.rawQuery(selSQL, null);
				if (cs != null && cs.getCount() > 0) {
					cs.moveToFirst();
					for (int i = 0; i < cs.getCount(); i++) {
						info = getDataFromCursor(cs);
						Calendar calendar = BaseUtil.TransCalendarFormat(info.getDate(),
								"yyyy-MM-dd HH:mm:ss");
						// Moves the reminder forward by one day at the same clock time, for
						// example 08:30 today becomes 08:30 tomorrow.
						calendar.add(Calendar.DATE, 1);
						String updateSql = "update " + namestr
								+ " set date=?,enabled=?" + " where number="
								+ cs.getInt(7);
						Object[] face = {
								BaseUtil.TransCalendarToString(calendar, "yyyy-MM-dd HH:mm:ss"),
								"0" };
						Logger.debug("AlarmReceiver", "update==>" + updateSql);
						db.execSQL(updateSql, face);
					}
				}
			} catch (Exception e) {
			}
			if (cs != null) {
				cs.close();
			}
			db.close();
			return info;
		}
	}

	/** 查询所有 */
	public ArrayList<AttendanceInfo> select(String _uid) {
		synchronized (obj) {
			SQLiteDatabase db = getWritableDatabase();
			namestr = TABLENAME + _uid;
			Cursor cs = null;
			// Returns null, not an empty list, when the table is empty, missing or the query
			// fails.
			ArrayList<AttendanceInfo> arr_info = null;

			try {
				cs = db.rawQuery(SELECTFROMSTR + namestr, null);
				if (cs != null && cs.getCount() > 0) {
					arr_info = new ArrayList<AttendanceInfo>();

					cs.moveToFirst();
					for (int i = 0; i < cs.getCount(); i++) {
						AttendanceInfo info = getDataFromCursor(cs);

						arr_info.add(info);
						cs.moveToNext();
					}
				}
			} catch (Exception ee) {
				arr_info = null;
			}
			if (cs != null) {
				cs.close();
			}
			db.close();
			return arr_info;
		}
	}

	@NonNull
    private AttendanceInfo getDataFromCursor(Cursor cs) {
        AttendanceInfo info = new AttendanceInfo(cs.getString(0), cs.getString(1),
                cs.getString(2), cs.getString(3), cs.getString(4),
                cs.getString(5), cs.getString(6));
        return info;
    }

	/** 查询所有 (逻辑刪除 未刪除)*/
	public ArrayList<AttendanceInfo> select_nodel(String _uid) {
		synchronized (obj) {
			SQLiteDatabase db = getWritableDatabase();
			namestr = TABLENAME + _uid;
			Cursor cs = null;
			ArrayList<AttendanceInfo> arr_info = null;

			try {
				// Keeps only rows not marked as logically deleted.
				cs = db.rawQuery(SELECTFROMSTR + namestr +" where is_delete ='0'", null);
				if (cs != null && cs.getCount() > 0) {
					arr_info = new ArrayList<AttendanceInfo>();

					cs.moveToFirst();
					for (int i = 0; i < cs.getCount(); i++) {
						AttendanceInfo info = getDataFromCursor(cs);

						arr_info.add(info);
						cs.moveToNext();
					}
				}
			} catch (Exception ee) {
				arr_info = null;
			}
			if (cs != null) {
				cs.close();
			}
			db.close();
			return arr_info;
		}
	}
	/** 查询所有未刪除条数 */
	public int getnum_nodel(String _uid) {
		synchronized (obj) {
			SQLiteDatabase db = getWritableDatabase();
			namestr =TABLENAME +_uid;
			Cursor cs = null;
			int num = 0;

			try {
				// A missing table or a failed query leaves the count at 0.
				cs = db.rawQuery("select * from " + namestr +" where is_delete ='0'", null);

				if (cs != null) {
					num = cs.getCount();
				}
			} catch (Exception ee) {
			}
			if (cs != null) {
				cs.close();
			}
			db.close();
			return num;
		}
	}
	/** 查询所有 (逻辑刪除 已刪除)*/
	public ArrayList<AttendanceInfo> select_deled(String _uid) {
		synchronized (obj) {
			SQLiteDatabase db = getWritableDatabase();
			namestr = TABLENAME +  _uid;
			Cursor cs = null;
			ArrayList<AttendanceInfo> arr_info = null;

			try {
				// Returns only rows marked by set_delete.
				cs = db.rawQuery(SELECTFROMSTR + namestr +" where is_delete ='1'", null);
				if (cs != null && cs.getCount() > 0) {
					arr_info = new ArrayList<AttendanceInfo>();

					cs.moveToFirst();
					for (int i = 0; i < cs.getCount(); i++) {
						AttendanceInfo info = getDataFromCursor(cs);

						arr_info.add(info);
						cs.moveToNext();
					}
				}
			} catch (Exception ee) {
				arr_info = null;
			}
			if (cs != null) {
				cs.close();
			}
			db.close();
			return arr_info;
		}
	}
	/** 按关键字查询 */
	public ArrayList<AttendanceInfo> select_search(String _uid,String key) {
		synchronized (obj) {
			SQLiteDatabase db = getWritableDatabase();
			namestr =TABLENAME + _uid;
			Cursor cs = null;
			ArrayList<AttendanceInfo> arr_info = null;

			try {
				// Substring match on schedule or txt1, newest date first. A % or _ inside key also
				// works as a wildcard.
				cs = db.rawQuery(SELECTFROMSTR + namestr +
						" where schedule like ?" +
						" or txt1" +
						" like ? order by date desc",
						new String[] { "%" + key + "%", "%" + key + "%" });
				if (cs != null && cs.getCount() > 0) {
					arr_info = new ArrayList<AttendanceInfo>();

					cs.moveToFirst();
					for (int i = 0; i < cs.getCount(); i++) {
						AttendanceInfo info = getDataFromCursor(cs);

						arr_info.add(info);
						cs.moveToNext();
					}
				}
			} catch (Exception ee) {
				arr_info = null;
			}
			if (cs != null) {
				cs.close();
			}
			db.close();
			return arr_info;
		}
	}
	/** 按关键字和提交人查询 */
	public ArrayList<AttendanceInfo> select_search_other(String _uid,String key,String commiter) {
		synchronized (obj) {
			SQLiteDatabase db = getWritableDatabase();
			namestr =TABLENAME + _uid;
			Cursor cs = null;
			ArrayList<AttendanceInfo> arr_info = null;

			try {
				// Needs both a schedule substring match and an exact team_id equal to commiter.
				cs = db.rawQuery(SELECTFROMSTR + namestr +
						" where schedule like ?" +
						" and " +
						"team_id=?" +
						" order by date desc",
						new String[] { "%" + key + "%", String.valueOf(commiter) });
				if (cs != null && cs.getCount() > 0) {
					arr_info = new ArrayList<AttendanceInfo>();

					cs.moveToFirst();
					for (int i = 0; i < cs.getCount(); i++) {
						AttendanceInfo info = getDataFromCursor(cs);

						arr_info.add(info);
						cs.moveToNext();
					}
				}
			} catch (Exception ee) {
				arr_info = null;
			}
			if (cs != null) {
				cs.close();
			}
			db.close();
			return arr_info;
		}
	}
	/**
	 * 根据ID 查询详细数据
	 */
	public AttendanceInfo selectone(int id,String uuid) {
		synchronized (obj) {
			SQLiteDatabase db = getWritableDatabase();
			namestr =TABLENAME +uuid;
			Cursor cs = null;
			AttendanceInfo info = null;
			try {
				// Takes the first row with that id, compared as text.
				cs = db.rawQuery(SELECTFROMSTR + namestr
						+ " where id='" + id + "'", null);

				if (cs != null && cs.getCount() > 0) {
					cs.moveToFirst();
					info = getDataFromCursor(cs);
				}
			} catch (Exception ee) {
				info = null;
			}
			if (cs != null) {
				cs.close();
			}
			db.close();
			return info;
		}
	}


	/** 按时间查询一条 */
	public AttendanceInfo select_bytime(String _uid,long time) {
		synchronized (obj) {
			SQLiteDatabase db = getWritableDatabase();
			namestr =TABLENAME +_uid;
			Cursor cs = null;
			AttendanceInfo info = null;
			try {
				Calendar calendar = Calendar.getInstance();
				calendar.setTimeInMillis(time);
				// Formats the time in the device's default time zone and needs an exact text match
				// on date. Only the first matching row is returned.
				cs = db.rawQuery(SELECTFROMSTR + namestr + " where date=?",
						new String[] { BaseUtil.TransCalendarToString(calendar, "yyyy-MM-dd HH:mm:ss") });

				if (cs != null && cs.getCount() > 0) {
					ArrayList<AttendanceInfo> arr_deal=  new ArrayList<AttendanceInfo>();
					cs.moveToFirst();
					for (int i = 0; i < cs.getCount(); i++) {
						 info= getDataFromCursor(cs);
						break;
					}

				}
			} catch (Exception ee) {
				info = null;
			}
			if (cs != null) {
				cs.close();
			}
			db.close();
			return info;
		}
	}

	/** 获取最大时间 */
	public String getmaxdeal_time(String _uid) {

		synchronized (obj) {
			SQLiteDatabase db = getWritableDatabase();
			namestr =TABLENAME +_uid;
			Cursor cs = null;
			String mintime = "";
			try {
				// Returns the largest date string, or "" when the table is empty, missing or the
				// query fails.
				cs = db.rawQuery("select date from " + namestr +
								" where date = (select max(date) from " + namestr + ")"
						, null);

				if (cs != null && cs.getCount() > 0) {
					cs.moveToFirst();
					mintime = cs.getString(0);
					cs.close();
					db.close();

				}
			} catch (Exception ee) {
			}
			if (cs != null) {
				cs.close();
			}
			db.close();
			return mintime;
		}
	}
}
