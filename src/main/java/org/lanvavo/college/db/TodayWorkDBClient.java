/*
 * Keeps a per-user snapshot of the day's work items in todaywork.db, one table per user, named
 * today2 followed by the uid. insert_today replaces a user's whole table with a new list inside a
 * transaction, select_today reads it back as WorkList objects, select_today_waitreports reads it
 * with filters, and delete_today drops it. All four lock on the static t_obj, set the shared
 * namestr field to the table name, and close the database before returning. Reads map columns by
 * position, so CREATETABLE, the insert column list and the WorkList constructor calls must stay in
 * step.
 */
package org.lanvavo.college.db;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import java.util.ArrayList;

import org.lanvavo.college.entity.WorkList;

public class TodayWorkDBClient extends SQLiteOpenHelper {

	/**
	 * Built on the first get call. The uid given then is the one onCreate and onUpgrade use, and
	 * later calls with another uid still get this instance.
	 */
	private static TodayWorkDBClient mClient;
	private static Context mContext;
	private static Object t_obj = new Object();
	private static final String DBNAME = "todaywork.db"; //工作中心数据库名
	protected static final String TODAYWORKS = "today2"; //工作中心数据库表名

	/**
	 * Column list appended to a table name. Positions matter because the reads use indexes: id 0,
	 * post_uid 2, task_status 4, category 22, c_time 27, back14 37 and ma_id 38. back14 is left
	 * out of the insert and skipped by the reads.
	 */
	protected static final String CREATETABLE = "(id integer,workgroup_id text,post_uid text,post_nickname text, task_status text,start_time text,end_time text,second_line text,repeat_name text,content text,repeat_end_time text,do_uid text,do_nickname text,create_time text,finish_time text,attachment_type integer,sendsuccess text,is_ignore text,deal_time text,is_read text,is_delete text,multi_do_user_num integer,category text,multi_task_id integer,multi_finish_num integer,attachment_url text,remind_time text,c_time long,is_filed integer,filed_time text,back12 integer,back13 text,title text,period_summary_val text,audio text,duration text,period_schedule_val text,back14 text,ma_id text DEFAULT '0')";

	/**
	 * Rewritten at the start of each method, so it only ever holds the table name of the last
	 * method that ran.
	 */
	String namestr = TODAYWORKS;
	String myuid = "";

	private TodayWorkDBClient(Context context,String my_uid) {
		// Version 2: when the file holds a lower version, Android calls onUpgrade on first open
		// instead of onCreate.
		super(context, DBNAME, null, 2 );
		this.myuid = my_uid;
	}

	public static TodayWorkDBClient get(Context context,String my_uid) {
		mContext = context;

		if (mClient == null) {
			mClient = new TodayWorkDBClient(context,my_uid);
		}
		return mClient;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {

		// Creates only the table for the uid fixed at construction. Tables for other uids are made
		// on demand by insert_today.
		namestr = TODAYWORKS + myuid;
		String today1_sql = "create table " + namestr + CREATETABLE;
		db.execSQL(today1_sql);
		
	}

	/**
	 * Drops every table whose name starts with "today2" except the table of the uid given to the
	 * constructor, so only the active user's table survives.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		ArrayList<String> tc = new ArrayList<String>(); // 存放需要删除的表名
		Cursor cursor = db.rawQuery("select name from sqlite_master where type='table' order by name", null);
		while (cursor.moveToNext()) {
			String tablename = cursor.getString(0);
			if(!tablename.equals(TODAYWORKS + myuid)){
				if(tablename.startsWith(TODAYWORKS)){
					tc.add(tablename);
				}
			}

		}
		if (tc.size() > 0) {
			for (String d : tc) { // 删除其他用户的表
				Log.w("WorkListDB", "del  tablename = " + d);
				String tableSql = "drop table " + d;
				db.execSQL(tableSql);
			}
		}
	}

	// 插入数据
	public boolean insert_today(ArrayList<WorkList> workists, String myuid){
		boolean result = false;
		synchronized (t_obj) {
			// A null list leaves the table untouched. An empty list still empties the table and
			// returns true.
			if (workists == null) {
				return false;
			}
			SQLiteDatabase db = getWritableDatabase();
			namestr = TODAYWORKS + myuid;
			StringBuilder sql = new StringBuilder();
			// Creates the table when onCreate ran for another uid or when delete_today has dropped
			// it.
			sql.append("create table if not exists ");
			sql.append(namestr);
			sql.append(CREATETABLE);
			try {
				db.execSQL(sql.toString());
			} catch (SQLException e) {
				db.close();
				return false;
			}
			try {
				// Runs before the transaction begins, so a later failed insert that rolls back
				// still leaves the table empty. Failures of this delete are ignored.
				db.execSQL("delete from " + namestr);
			} catch (SQLException e) {

			}

			StringBuilder stringBuilder;
			db.beginTransaction();
			if (workists.size() > 0) {
				for (WorkList p : workists) {
					stringBuilder = new StringBuilder();
					stringBuilder.append("insert into ");
					stringBuilder.append(namestr);
					// c_time is filled from local_create_time, back12 and back13 from ccnum and
					// ccname, and title from period_summary_name. back14 is not listed, so it
					// stays NULL.
					stringBuilder.append(" (id,workgroup_id,post_uid,post_nickname,task_status,start_time,end_time,second_line,repeat_name,content,repeat_end_time,do_uid,do_nickname,create_time,finish_time,attachment_type,sendsuccess,is_ignore,deal_time,is_read,is_delete,multi_do_user_num,category,multi_task_id,multi_finish_num,attachment_url,remind_time,c_time,is_filed,filed_time,back12,back13,title,period_summary_val,audio,duration,period_schedule_val,ma_id) values (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)");
					try {
						db.execSQL(stringBuilder.toString(),new Object[] {p.id,p.workgroup_id,p.post_uid,p.post_nickname,p.task_status,p.start_time,p.end_time,p.second_line,p.repeat_name,p.content,p.repeat_end_time,p.do_uid,p.do_nickname,p.create_time,p.finish_time,p.attachment_type,p.sendsuccess,p.is_ignore,p.deal_time,p.is_read,p.is_delete,p.multi_do_user_num,p.category,p.multi_task_id,p.multi_finish_num,p.attachment_url,p.remind_time,p.local_create_time,p.is_filed,p.filed_time,p.ccnum,p.ccname,p.period_summary_name,p.period_summary_val,p.audio,p.duration,p.period_schedule_val,p.ma_id });
					} catch (SQLException e) {
						Log.w("DB", "insert  e=" + e);
						// Ending without setTransactionSuccessful rolls back every row inserted so
						// far in this call.
						db.endTransaction();
						db.close();
						return false;
					}
				}
			}
			db.setTransactionSuccessful();
			db.endTransaction();
			db.close();
			result = true;
		}
		return result;
	}
	// 删除全部
	public void delete_today(String myuid){
		synchronized (t_obj) {
			SQLiteDatabase db = getWritableDatabase();
			namestr = TODAYWORKS + myuid;
			// 删除不存在表掩饰不删除
			try {
				// Drops the table itself rather than its rows. insert_today recreates it later,
				// while select_today on a missing table logs the error and returns null.
				String tableSql = "drop table if exists " + namestr;
				db.execSQL(tableSql);
			} catch (SQLiteException e) {

			} catch (SQLException e) {

			}
			db.close();
		}
	}
	//获取今日工作表
	public ArrayList<WorkList> select_today(String myuid){
		synchronized (t_obj) {
			SQLiteDatabase db = getWritableDatabase();
			namestr = TODAYWORKS + myuid;

			Cursor cursor = null;

			ArrayList<WorkList> result = null;
			try {
				// A missing table raises an exception, which the catch below logs; the method then
				// returns null.
				cursor = db.rawQuery("select * from " + namestr, null);
				if (cursor != null) {
					if (cursor.getCount() > 0) {
						// result is null, not an empty list, when the table has no rows.
						result = new ArrayList<WorkList>();

						cursor.moveToFirst();
						for (int i = 0; i < cursor.getCount(); i++) {
							// Index 37 (back14) is skipped, so ma_id at index 38 becomes the last
							// argument.
							WorkList oneworklist = new WorkList(cursor.getInt(0), cursor.getString(1), cursor.getString(2),cursor.getString(3), cursor.getString(4), cursor.getString(5), cursor.getString(6), cursor.getString(7), cursor.getString(8), cursor.getString(9), cursor.getString(10), cursor.getString(11), cursor.getString(12), cursor.getString(13), cursor.getString(14),cursor.getInt(15), cursor.getString(16), cursor.getString(17), cursor.getString(18), cursor.getString(19), cursor.getString(20),cursor.getInt(21), cursor.getString(22), cursor.getInt(23), cursor.getInt(24), cursor.getString(25), cursor.getString(26), cursor.getLong(27),cursor.getInt(28), cursor.getString(29), cursor.getInt(30), cursor.getString(31), cursor.getString(32), cursor.getString(33),cursor.getString(34), cursor.getString(35), cursor.getString(36),cursor.getString(38));
							result.add(oneworklist);
							cursor.moveToNext();
						}
					}
				}
			} catch (Exception e) {
				Log.w("workdb", "select_sending: e=" + e);
			}
			if(cursor != null){
				cursor.close();
				cursor = null;
			}
			db.close();
			return result;
		}
	}

	//获得今日待批阅工作
	public ArrayList<WorkList> select_today_waitreports(String my_uid){
		synchronized (t_obj) {
			SQLiteDatabase db = getWritableDatabase();
			namestr = TODAYWORKS + my_uid;

			ArrayList<WorkList> result = null;
			Cursor cursor = null;

			try {
				cursor = db.rawQuery("select * from " + namestr, null);
				if (cursor != null) {
					if (cursor.getCount() > 0) {
						// Null when the table is empty, but an empty list when rows exist and none
						// of them pass the filters.
						result = new ArrayList<WorkList>();

						cursor.moveToFirst();
						for (int i = 0; i < cursor.getCount(); i++) {
							// A row is kept only if category is "7", task_status is "-1" and
							// post_uid differs from my_uid, that is, the user did not post it.
							String post_uid = cursor.getString(2);
							String task_status = cursor.getString(4);
							String category = cursor.getString(22);

							//待批阅
							if (!"7".equals(category)) {
								cursor.moveToNext();
								continue;
							}
							if(post_uid.equals(my_uid)){
								cursor.moveToNext();
								continue;
							}
							if(!"-1".equals(task_status)){
								cursor.moveToNext();
								continue;
							}

							WorkList oneworklist = new WorkList(cursor.getInt(0), cursor.getString(1), cursor.getString(2),cursor.getString(3), cursor.getString(4), cursor.getString(5), cursor.getString(6), cursor.getString(7), cursor.getString(8), cursor.getString(9), cursor.getString(10), cursor.getString(11), cursor.getString(12), cursor.getString(13), cursor.getString(14),cursor.getInt(15), cursor.getString(16), cursor.getString(17), cursor.getString(18), cursor.getString(19), cursor.getString(20),cursor.getInt(21), cursor.getString(22), cursor.getInt(23), cursor.getInt(24), cursor.getString(25), cursor.getString(26), cursor.getLong(27),cursor.getInt(28), cursor.getString(29), cursor.getInt(30), cursor.getString(31), cursor.getString(32), cursor.getString(33),cursor.getString(34), cursor.getString(35), cursor.getString(36),cursor.getString(38));
							// Inserting at index 0 returns the kept rows in reverse table order:
							// rows stored A, B, C come back as C, B, A.
							result.add(0,oneworklist);
							cursor.moveToNext();

						}
					}
				}
			} catch (Exception e) {
				Log.w("workdb", "select_sending: e=" + e);
			}
			if(cursor != null){
				cursor.close();
				cursor = null;
			}
			db.close();
			return result;
		}
	}

}
