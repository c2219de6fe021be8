/*
 * Stores work-circle records in one SQLite file, split into per-user tables named by a prefix plus
 * the uid: works rows, sendingworks2 rows still being sent, and sentworks rows the user posted.
 * get lazily builds one shared instance. Each data method holds the static lock, opens the
 * writable database, points namestr at its table, runs a statement or a short batch, and closes
 * the database again. Inserting methods first run create table if not exists, so they can run
 * before any reader. Readers catch their errors, so a missing table gives null, false, 0 or an
 * empty string. Rows become WorkList objects by column position, so the two create strings and
 * every cursor index below must stay in step.
 */
package org.lanvavo.college.db;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;
import android.text.TextUtils;
import android.util.Log;

import java.util.ArrayList;
import java.util.HashSet;

import org.lanvavo.college.entity.WorkList;

/**
 * Schema version is 2. SQLiteOpenHelper calls onCreate for a new file and onUpgrade when the
 * stored file carries a lower version, in both cases from inside getWritableDatabase.
 */
public class WorkDBClient extends SQLiteOpenHelper {
	/*工作圈数据库*/
	protected static final String WORKS = "works";
	/**
	 * Prefix of the per-user table of rows still being sent, built from CREATETABLE_SENDING.
	 * Because id is not a key there, rows are found and deleted by c_time. The name does not start
	 * with works, so the cleanup in onUpgrade leaves these tables alone.
	 */
	protected static final String SENDINGWORKS = "sendingworks2";
	/**
	 * Prefix of the per-user table of records the user posted. It shares the sending schema and is
	 * filled by insert_sent and insert_or_update_sent.
	 */
	protected static final String SENTWORKS = "sentworks";//发布过的任务
	
	/**
	 * Column list for works tables: 36 columns whose positions the readers rely on, for example 22
	 * is category, 23 multi_task_id, 27 c_time and 31 back13. Inserting or moving a column shifts
	 * every index used below. Because id is the integer primary key, replace overwrites a row with
	 * the same id and a plain insert of a duplicate id fails.
	 */
	protected static final String CREATETABLE = "(id integer primary key,"
			+ "workgroup_id text,post_uid text,post_nickname text, "
			+ "task_status text,start_time text,end_time text,second_line text,"
			+ "repeat_name text,content text,repeat_end_time text,do_uid text,"
			+ "do_nickname text,create_time text,finish_time text,attachment_type integer,"
			+ "sendsuccess text,is_ignore text,deal_time text,is_read text,is_delete text,"
			+ "multi_do_user_num integer," + "category text," + "multi_task_id integer," + "multi_finish_num integer,"
			+ "attachment_url text," + "remind_time text," + "c_time text," + "is_filed integer,"
			+ "filed_time text," + "back12 integer," + "back13 text," + "audio text," + "duration text,"
			+ "period_schedule_val text," + "back14 text)";

	/**
	 * Column list for the sending and sent tables: the same first 32 columns as CREATETABLE, then
	 * title, audio, duration, period_schedule_val and back14 at positions 32 to 36, giving 37 in
	 * all. id is an ordinary column here, so duplicate ids are allowed. c_time is declared long
	 * and is the usual lookup key.
	 */
	protected static final String CREATETABLE_SENDING = "(id integer,"
			+ "workgroup_id text,post_uid text,post_nickname text, "
			+ "task_status text,start_time text,end_time text,second_line text,"
			+ "repeat_name text,content text,repeat_end_time text,do_uid text,"
			+ "do_nickname text,create_time text,finish_time text,attachment_type integer,"
			+ "sendsuccess text,is_ignore text,deal_time text,is_read text,is_delete text,"
			+ "multi_do_user_num integer," + "category text," + "multi_task_id integer,"
			+ "multi_finish_num integer," + "attachment_url text," + "remind_time text,"
			+ "c_time long," + "is_filed integer," + "filed_time text," + "back12 integer,"
			+ "back13 text," + "title text," + "audio text," + "duration text,"
			+ "period_schedule_val text," + "back14 text)";

	/**
	 * One file holds every user's data; users are kept apart only by the uid suffix on each table
	 * name.
	 */
	private static final String DBNAME = "dingdingworksnew3.db";
	/**
	 * Overwritten on every get call, so it holds only the most recent context passed in.
	 */
	private static Context mContext;
	/**
	 * Built on the first get call and returned unchanged by every later call.
	 */
	private static WorkDBClient mClient = null;
	/**
	 * Name of the table the running method works on. Each method rebuilds it from a prefix and a
	 * uid before first use, so a value left by an earlier call never matters. It is shared
	 * instance state, kept consistent only because the data methods hold lock while they change
	 * it.
	 */
	String namestr = WORKS;
	/**
	 * The uid given at construction. Only onCreate and onUpgrade read it; the data methods take
	 * their own uid argument instead.
	 */
	String myuid;
	/**
	 * Static monitor held by the data methods. It stops two threads from rewriting namestr, or
	 * opening and closing the database, at the same time.
	 */
	private static Object lock = new Object();

	/**
	 * Returns the shared client, creating it on the first call. Later calls only replace mContext,
	 * so their uid is ignored. For example, get(ctx, "1") followed by get(ctx, "2") leaves myuid
	 * at 1. That matters only if the file is then created or upgraded, since only those steps read
	 * myuid.
	 */
	public static WorkDBClient get(Context context, String uid) {
		mContext = context;
		if (mClient == null) {
			mClient = new WorkDBClient(mContext, uid);
		}
		return mClient;
	}

	/**
	 * Passes file name, no cursor factory and version 2 to the helper. Nothing is opened here; the
	 * file is opened by the first getWritableDatabase call.
	 */
	private WorkDBClient(Context ctx, String uid) {
		super(ctx, DBNAME, null, 2);
		myuid = uid;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		namestr = WORKS;
		namestr += myuid;
		String sql = "create table " + namestr + CREATETABLE;
		db.execSQL(sql);
	}

	@Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Only the step up from version 1 is handled; any other stored version leaves every table
		// as it is.
		if (oldVersion == 1) {
			namestr = WORKS;
			namestr += myuid;
			String tempname = namestr + "_temp";
			int countnum = 0;

			// Lists all table names to learn whether this user's works table exists at all;
			// without it there is nothing to migrate and the method returns early.
			Cursor cursor = db.rawQuery("select name from sqlite_master where type='table' order by name", null);
			while (cursor.moveToNext()) {//遍历所有表名
				String name = cursor.getString(0);
				if (name.equals(namestr)) {
					countnum = 1;
				}
			}
			if (countnum == 0) {
				return;
			}

			// Renaming first keeps the old rows intact while a fresh table with the current column
			// list takes the original name.
			String sql = "alter table " + namestr + " rename to " + tempname;
			db.execSQL(sql);

			namestr = WORKS;
			namestr += myuid;
			db.execSQL("create table " + namestr + CREATETABLE);

			//旧表数据迁移，新增的四列填空值
			sql = "insert into " + namestr + " select *,'','','','' from " + tempname;
			// The copy is positional. select * plus four empty strings must line up with the new
			// column order, so the version-1 table must have exactly four fewer columns than
			// CREATETABLE, and its columns must match the leading ones here.
			db.execSQL(sql);

			//把以前的备份删除
			ArrayList<String> deletelist = new ArrayList<String>();
			// Second scan after the copy: every table whose name starts with works, except the
			// rebuilt one, is dropped. With myuid 42 and tables works42 and works7, the list holds
			// works42_temp and works7, so works tables of other uids go as well. sendingworks2 and
			// sentworks tables do not match the prefix and stay.
			cursor = db.rawQuery("select name from sqlite_master where type='table' order by name", null);
			while (cursor.moveToNext()) {//遍历所有表名
				String name = cursor.getString(0);
				Log.w("NoteDB", "find tablename = " + name);
				if (name.equals(namestr)) {
					continue;
				}
				if (name.startsWith(WORKS)) {
					deletelist.add(name);
				}
			}
			if (deletelist.size() > 0) {
				for (String delname : deletelist) {
					Log.w("NoteDB", "del  tablename = " + delname);
					sql = "drop table " + delname;
					db.execSQL(sql);
				}
			}
		}
	}

	/**
	 * Removes the works row whose id equals list.id. true only means the statement ran, because
	 * execSQL reports no row count: a missing row still gives true, while a missing table throws
	 * and gives false.
	 */
	public boolean delete(WorkList list, String uid) {
		synchronized (lock) {
			// Opening here can trigger onCreate or onUpgrade on first use. The database is closed
			// again before returning, so no connection is held between calls.
			SQLiteDatabase db = getWritableDatabase();
			namestr = WORKS;
			namestr += uid;

			// id is written as a quoted literal, but the column's integer affinity turns '5' back
			// into 5 for the comparison, so it still matches.
			String sql = "delete from " + namestr + " where id='" + list.id + "'";
			try {
				db.execSQL(sql);
			} catch (SQLException e) {
				db.close();
				return false;
			}
			db.close();
			return true;
		}
	}

	/**
	 * Same effect as the WorkList overload, but id arrives as a string and is bound as a
	 * parameter.
	 */
	public boolean delete(String id, String uid) {
		synchronized (lock) {
			SQLiteDatabase db = getWritableDatabase();
			namestr = WORKS;
			namestr += uid;

			String sql = "delete from " + namestr + " where id=?";
			try {
				db.execSQL(sql, new Object[] {id});
			} catch (SQLException e) {
				db.close();
				return false;
			}
			db.close();
			return true;
		}
	}

	/**
	 * Overwrites columns 1 to 34 of the works row with id list.id from the fields of list. id and
	 * back14 stay unchanged. Returns true whenever the statement runs, even if no row has that id.
	 * It does not create the table, so a missing table gives false.
	 */
	public boolean update(WorkList list, String uid) {
		synchronized (lock) {
			SQLiteDatabase db = getWritableDatabase();
			namestr = WORKS;
			namestr += uid;

			String sql = "update " + namestr + " set workgroup_id=?,post_uid=?,post_nickname=?,"
					+ "task_status=?,start_time=?,end_time=?,second_line=?," + "repeat_name=?,content=?,"
					+ "repeat_end_time=?,do_uid=?,do_nickname=?,create_time=?,finish_time=?,attachment_type=?,"
					+ "sendsuccess=?,is_ignore=?,deal_time=?,is_read=?," + "is_delete=?,multi_do_user_num=?,"
					+ "category=?,multi_task_id=?,multi_finish_num=?," + "attachment_url=?,remind_time=?,c_time=?,"
					+ "is_filed=?,filed_time=?,back12=?,back13=?,audio=?,duration=?,period_schedule_val=?"
					+ " where " + " id='" + list.id + "'";

			// These values must match the set clause one for one. list.current_time fills c_time,
			// and the literals 0 and "" fill back12 and back13, so an update also clears whatever
			// back13 held.
			Object[] bindArgs = new Object[] {list.workgroup_id, list.post_uid, list.post_nickname, list.task_status,
					list.start_time, list.end_time, list.second_line, list.repeat_name, list.content,
					list.repeat_end_time, list.do_uid, list.do_nickname, list.create_time, list.finish_time,
					list.attachment_type, list.sendsuccess, list.is_ignore, list.deal_time, list.is_read, list.is_delete,
					list.multi_do_user_num, list.category, list.multi_task_id, list.multi_finish_num,
					list.attachment_url, list.remind_time, list.current_time, list.is_filed, list.filed_time, 0, "",
					list.audio, list.duration, list.period_schedule_val};
			try {
				db.execSQL(sql, bindArgs);
			} catch (SQLException e) {
				db.close();
				return false;
			}
			db.close();
			return true;
		}
	}

	/**
	 * Writes a batch with replace into. A row whose id already exists is deleted and the new one
	 * inserted in its place: a stored id 5 plus a list holding ids 5 and 6 leaves the new 5 and 6.
	 * A null or empty list returns false before the database is opened.
	 */
	public boolean replace(ArrayList<WorkList> lists, String uid) {
		synchronized (lock) {
			if (lists == null || lists.size() == 0)
				return false;
			SQLiteDatabase db = getWritableDatabase();
			namestr = WORKS;
			namestr += uid;

			// Creating the table here lets the first write for a uid succeed even if nothing has
			// made its works table yet.
			String sql = "create table if not exists " + namestr + CREATETABLE;
			try {
				db.execSQL(sql);
			} catch (SQLException e) {
				db.close();
				return false;
			}

			// All rows go through one transaction, so the batch is committed once instead of once
			// per row.
			db.beginTransaction(); //手动设置开始事务
			// The loop stops at the first row whose statement throws and returns false.
			for (WorkList list : lists) {
				try {
					sql = "replace into " + namestr
							+ " (id,workgroup_id,post_uid,post_nickname," + "task_status,start_time,end_time,second_line,"
							+ "repeat_name,content,repeat_end_time,do_uid,"
							+ "do_nickname,create_time,finish_time,attachment_type,"
							+ "sendsuccess,is_ignore,deal_time,is_read,is_delete,"
							+ "multi_do_user_num,category,multi_task_id,multi_finish_num,"
							+ "attachment_url,remind_time,c_time,is_filed,filed_time,back12,back13,audio,"
							+ "duration,period_schedule_val)" + " values (?,?,?,?,?,?,?,?,?,?,"
							+ "?,?,?,?,?,?,?,?,?,?," + "?,?,?,?,?,?,?,?,?,?," + "?,?,?,?,?)";
					// back13 is written as an empty string here, not local_create_time as in the
					// batch insert, so rows stored this way are not found by select_bytime or
					// select_bymul_time with a non-empty key.
					db.execSQL(sql, new Object[] {list.id, list.workgroup_id, list.post_uid, list.post_nickname,
							list.task_status, list.start_time, list.end_time, list.second_line, list.repeat_name, list.content,
							list.repeat_end_time, list.do_uid, list.do_nickname, list.create_time, list.finish_time,
							list.attachment_type, list.sendsuccess, list.is_ignore, list.deal_time, list.is_read,list.is_delete,
							list.multi_do_user_num, list.category, list.multi_task_id, list.multi_finish_num, list.attachment_url,
							list.remind_time, list.current_time, list.is_filed, list.filed_time, 0, "", list.audio, list.duration, list.period_schedule_val});
				} catch (SQLException e) {
					Log.w("DB", "insert  e=" + e.toString());
					db.setTransactionSuccessful();
					db.endTransaction();
					db.close();
					return false;
				}
			}
			db.setTransactionSuccessful();//设置事务处理成功，不设置会自动回滚不提交
			db.endTransaction(); //设置提交事务
			db.close();
			return true;
		}
	}

	/**
	 * Adds one works row, creating the table first. A duplicate id breaks the primary key; that
	 * exception and any other SQL error are caught and give false. Unlike replace, an existing row
	 * is never changed.
	 */
	public boolean insert(WorkList list, String uid) {
		synchronized (lock) {
			SQLiteDatabase db = getWritableDatabase();
			boolean res = false;
			namestr = WORKS;
			namestr += uid;

			String sql = "create table if not exists " + namestr + CREATETABLE;
			try {
				db.execSQL(sql);

				sql = "insert into " + namestr + " (id,workgroup_id,post_uid,post_nickname,"
						+ "task_status,start_time,end_time,second_line,"
						+ "repeat_name,content,repeat_end_time,do_uid,"
						+ "do_nickname,create_time,finish_time,attachment_type,"
						+ "sendsuccess,is_ignore,deal_time,is_read," + "is_delete,multi_do_user_num,"
						+ "category,multi_task_id,multi_finish_num,"
						+ "attachment_url,remind_time,c_time,is_filed,filed_time,back12,back13,"
						+ "audio," + "duration,period_schedule_val) values" + " (?,?,?,?,?,?,?,?,?,?,"
						+ "?,?,?,?,?,?,?,?,?,?," + "?,?,?,?,?,?,?,?,?,?," + "?,?,?,?,?)";
				// c_time is taken from current_time, back12 is 0 and back13 stays empty, as in
				// replace.
				db.execSQL(
						sql,
						new Object[] {list.id, list.workgroup_id, list.post_uid, list.post_nickname, list.task_status,
								list.start_time, list.end_time, list.second_line, list.repeat_name, list.content,
								list.repeat_end_time, list.do_uid, list.do_nickname, list.create_time, list.finish_time,
								list.attachment_type, list.sendsuccess, list.is_ignore, list.deal_time, list.is_read,
								list.is_delete, list.multi_do_user_num, list.category, list.multi_task_id, list.multi_finish_num,
								list.attachment_url, list.remind_time, list.current_time, list.is_filed, list.filed_time, 0, "",
								list.audio, list.duration,list.period_schedule_val});
				res = true;
			} catch (SQLException e) {
				Log.w("DB", "insert  e=" + e.toString());
				res = false;
			}
			db.close();
			return res;
		}
	}

	/*批量插入*/
	public boolean insert(ArrayList<WorkList> lists, String uid) {
		// Batch form of insert with plain insert into. The first id already present makes its
		// statement throw, which ends the loop with false. A null or empty list returns false
		// before the database is opened.
		synchronized (lock) {
			if (lists == null || lists.size() == 0)
				return false;
			SQLiteDatabase db = getWritableDatabase();
			namestr = WORKS;
			namestr += uid;

			String sql = "create table if not exists " + namestr + CREATETABLE;

			try {
				db.execSQL(sql);
			} catch (SQLException e) {
				db.close();
				return false;
			}

			db.beginTransaction(); //手动设置开始事务

			for (WorkList list : lists) {
				try {
					sql = "insert into " + namestr
							+ " (id,workgroup_id,post_uid,post_nickname,"
							+ "task_status,start_time,end_time,second_line,"
							+ "repeat_name,content,repeat_end_time,do_uid,"
							+ "do_nickname,create_time,finish_time,attachment_type,"
							+ "sendsuccess,is_ignore,deal_time,is_read," + "is_delete,multi_do_user_num,"
							+ "category,multi_task_id,multi_finish_num,"
							+ "attachment_url,remind_time,c_time,is_filed,filed_time,back12,back13,audio,duration,period_schedule_val"
							+ ") values"
							+ " (?,?,?,?,?,?,?,?,?,?," + "?,?,?,?,?,?,?,?,?,?," + "?,?,?,?,?,?,?,?,?,?," + "?,?,?,?,?)";
					// Of the works writers, only this batch insert stores list.local_create_time
					// in back13. select_bytime and select_bymul_time look rows up by that column.
					db.execSQL(
							sql,
							new Object[] {list.id, list.workgroup_id, list.post_uid, list.post_nickname, list.task_status,
									list.start_time, list.end_time, list.second_line, list.repeat_name, list.content,
									list.repeat_end_time, list.do_uid, list.do_nickname, list.create_time, list.finish_time,
									list.attachment_type, list.sendsuccess, list.is_ignore, list.deal_time, list.is_read,
									list.is_delete, list.multi_do_user_num, list.category, list.multi_task_id, list.multi_finish_num,
									list.attachment_url, list.remind_time, list.current_time, list.is_filed, list.filed_time, 0,
									list.local_create_time, list.audio, list.duration,list.period_schedule_val});
				} catch (SQLException e) {
					Log.w("DB", "insert  e=" + e.toString());
					db.setTransactionSuccessful();
					db.endTransaction();
					db.close();
					return false;
				}
			}
			db.setTransactionSuccessful();//设置事务处理成功，不设置会自动回滚不提交
			db.endTransaction(); //设置提交事务
			db.close();
			return true;
		}
	}

	/**
	 * Drops the whole works table of uid, not just its rows. The next insert or replace recreates
	 * it; until then readers hit the missing table and return null or 0, and isEmpty returns true.
	 * Any error from the drop is swallowed.
	 */
	public void clear(String uid) {
		synchronized (lock)
		{
			SQLiteDatabase db = getWritableDatabase();
			namestr = WORKS;
			namestr += uid;

			String sql = "drop table if exists " + namestr;
			try {
				db.execSQL(sql);
			} catch (SQLiteException e) {
			} catch (SQLException e) {
			}
			db.close();
		}
	}

	/**
	 * When the table does not exist, it counts as empty.
	 */
	public boolean isEmpty(String uid) {
		// Counts rows with a full select *. A missing table throws inside the try, which leaves
		// empty at its initial true.
		synchronized (lock)
		{
			SQLiteDatabase db = getWritableDatabase();
			boolean empty = true;
			namestr = WORKS;
			namestr += uid;

			String sql = "select * from " + namestr;
			try {
				Cursor cursor = db.rawQuery(sql, null);
				empty = cursor.getCount() == 0;
				cursor.close();
			} catch (SQLException e) {
			}
			db.close();
			return empty;
		}
	}

	/**
	 * Looks up one works row by id, bound as text, and returns null when none matches or on any
	 * error. Only 32 of the 36 columns are read: c_time (27), back12 (30), back13 (31) and back14
	 * (35) are skipped. Every works reader below repeats this same mapping.
	 */
	public WorkList select(String key, String uid) {
		synchronized (lock)
		{
			SQLiteDatabase db = getWritableDatabase();
			Cursor cursor = null;
			namestr = WORKS;
			namestr += uid;

			String sql = "select * from " + namestr + " where id=?";
			try {
				cursor = db.rawQuery(sql, new String[] {key});
				if (cursor != null && cursor.getCount() > 0) {
					cursor.moveToFirst();
					// Positions follow CREATETABLE. getInt reads attachment_type,
					// multi_do_user_num, multi_task_id, multi_finish_num and is_filed; all other
					// columns are read as strings.
					WorkList list = new WorkList(cursor.getInt(0), cursor.getString(1), cursor.getString(2), cursor.getString(3), cursor.getString(4),
							cursor.getString(5), cursor.getString(6), cursor.getString(7), cursor.getString(8), cursor.getString(9), cursor.getString(10),
							cursor.getString(11), cursor.getString(12), cursor.getString(13), cursor.getString(14), cursor.getInt(15),
							cursor.getString(16), cursor.getString(17), cursor.getString(18), cursor.getString(19), cursor.getString(20), cursor.getInt(21),
							cursor.getString(22), cursor.getInt(23), cursor.getInt(24), cursor.getString(25), cursor.getString(26),cursor.getInt(28),cursor.getString(29),cursor.getString(32),cursor.getString(33),cursor.getString(34));
					cursor.close();
					db.close();
					return list;
				}
			} catch (Exception e) {
			}
			if (cursor != null)
			{
				cursor.close();
			}
			db.close();
			return null;
		}
	}

	/**
	 * Returns every works row sharing one multi_task_id, in the order the query yields them.
	 * Returns null, not an empty list, when no row matches or the table is missing.
	 */
	public ArrayList<WorkList> select_bymulid(String key, String uid)
	{
		synchronized (lock)
		{
			SQLiteDatabase db = getWritableDatabase();
			Cursor cursor = null;
			namestr = WORKS;
			namestr += uid;

			ArrayList<WorkList> lists = null;
			String sql = "select * from " + namestr + " where multi_task_id=?";
			try {
				cursor = db.rawQuery(sql, new String[] {key});
				if (cursor != null && cursor.getCount() > 0) {
					lists = new ArrayList<WorkList>();
					cursor.moveToFirst();
					for (int i = 0; i < cursor.getCount(); i++) {
						WorkList list = new WorkList(cursor.getInt(0), cursor.getString(1), cursor.getString(2), cursor.getString(3), cursor.getString(4),
								cursor.getString(5), cursor.getString(6), cursor.getString(7), cursor.getString(8), cursor.getString(9), cursor.getString(10),
								cursor.getString(11), cursor.getString(12), cursor.getString(13), cursor.getString(14), cursor.getInt(15),
								cursor.getString(16), cursor.getString(17), cursor.getString(18), cursor.getString(19), cursor.getString(20), cursor.getInt(21),
								cursor.getString(22), cursor.getInt(23), cursor.getInt(24), cursor.getString(25), cursor.getString(26), cursor.getInt(28),cursor.getString(29),cursor.getString(32),cursor.getString(33),cursor.getString(34));
						lists.add(list);
						cursor.moveToNext();
					}
				}
			} catch (Exception e) {
			}
			if (cursor != null)
			{
				cursor.close();
			}
			db.close();
			return lists;
		}
	}
	
	/**
	 * Returns every works row whose back13 equals key, or null. Only the batch insert fills back13
	 * with a non-empty value (local_create_time), so those are the rows a non-empty key can find.
	 */
	public ArrayList<WorkList> select_bymul_time(String key, String uid)
	{
		synchronized (lock)
		{
			SQLiteDatabase db = getWritableDatabase();
			Cursor cursor = null;
			namestr = WORKS;
			namestr += uid;

			ArrayList<WorkList> lists = null;
			String sql = "select * from " + namestr + " where back13=?";
			try {
				cursor = db.rawQuery(sql, new String[] {key});
				if (cursor != null && cursor.getCount() > 0) {
					lists = new ArrayList<WorkList>();
					cursor.moveToFirst();
					for (int i = 0; i < cursor.getCount(); i++) {
						WorkList list = new WorkList(cursor.getInt(0), cursor.getString(1), cursor.getString(2), cursor.getString(3), cursor.getString(4),
								cursor.getString(5), cursor.getString(6), cursor.getString(7), cursor.getString(8), cursor.getString(9), cursor.getString(10),
								cursor.getString(11), cursor.getString(12), cursor.getString(13), cursor.getString(14), cursor.getInt(15),
								cursor.getString(16), cursor.getString(17), cursor.getString(18), cursor.getString(19), cursor.getString(20), cursor.getInt(21),
								cursor.getString(22), cursor.getInt(23), cursor.getInt(24), cursor.getString(25), cursor.getString(26),cursor.getInt(28), cursor.getString(29),cursor.getString(32),cursor.getString(33),cursor.getString(34));
						lists.add(list);
						cursor.moveToNext();
					}
				}
			} catch (Exception e) {
			}
			if (cursor != null)
			{
				cursor.close();
			}
			db.close();
			return lists;
		}
	}

	/**
	 * Returns every works row ordered by start_time, which is a text column and so sorts as
	 * strings. With up false the list keeps that order. With up true each row is put at index 0,
	 * which reverses it: start times a < b < c come back as c, b, a. Returns null when the table
	 * is empty or missing.
	 */
	public ArrayList<WorkList> select(String uid, boolean up) {
		synchronized (lock)
		{
			SQLiteDatabase db = getWritableDatabase();
			Cursor cursor = null;
			namestr = WORKS;
			namestr += uid;

			ArrayList<WorkList> lists = null;
			try {
				String sql = "select * from " + namestr + " order by start_time";
				cursor = db.rawQuery(sql, null);
				if (cursor != null && cursor.getCount() > 0) {
					lists = new ArrayList<WorkList>();
					cursor.moveToFirst();
					for (int i = 0; i < cursor.getCount(); i++) {
						WorkList list = new WorkList(cursor.getInt(0), cursor.getString(1), cursor.getString(2), cursor.getString(3), cursor.getString(4),
								cursor.getString(5), cursor.getString(6), cursor.getString(7), cursor.getString(8), cursor.getString(9), cursor.getString(10),
								cursor.getString(11), cursor.getString(12), cursor.getString(13), cursor.getString(14), cursor.getInt(15),
								cursor.getString(16), cursor.getString(17), cursor.getString(18), cursor.getString(19), cursor.getString(20), cursor.getInt(21),
								cursor.getString(22), cursor.getInt(23), cursor.getInt(24), cursor.getString(25), cursor.getString(26),cursor.getInt(28), cursor.getString(29),cursor.getString(32),cursor.getString(33),cursor.getString(34));
						if (up) {
							lists.add(0, list);
						} else {
							lists.add(list);
						}
						cursor.moveToNext();
					}
				}
			} catch (Exception e) {
			}
			if (cursor != null)
			{
				cursor.close();
			}
			db.close();
			return lists;
		}
	}
	
	/**
	 * Counts items for a uid: distinct works entries plus distinct sending batches. A works row
	 * with multi_task_id above 0 counts once per multi_task_id, any other row once per id, and
	 * sending rows count once per c_time. Example: works ids 5, 6, 7 with multi_task_id 0, 9, 9
	 * give 2; sending rows with c_time 100, 100, 200 give 2; the result is 4.
	 */
	public int getnum(String myuid)
	{
		synchronized (lock)
		{
			SQLiteDatabase db = getWritableDatabase();
			Cursor cursor = null;
			int i = 0;
			namestr = WORKS;
			// The parameter myuid shadows the field, so the tables come from the argument, not
			// from the uid given to get.
			namestr += myuid;
			HashSet<Integer> hashset = new HashSet<Integer>();
			try 
			{
				String sql = "select * from " + namestr + " order by start_time";
				cursor = db.rawQuery(sql, null);
				if (cursor != null) 
				{
					if (cursor.getCount() > 0) 
					{
						cursor.moveToFirst();
						int count = cursor.getCount();
						int tid;
						for (i = 0; i < count; i++) {
							tid = cursor.getInt(0);
							int multi_task_id = cursor.getInt(23);
							//同一多人任务只计一次
							if (multi_task_id > 0)
							{
								hashset.add(multi_task_id);
							}
							else
								hashset.add(tid);
							cursor.moveToNext();
						}
					}
				}
			}
			catch (Exception e) 
			{
			}
			// Each half catches its own error, so a missing sending table still returns the works
			// count, and a missing works table still returns the sending count.
			if (cursor != null) 
			{
				cursor.close();
			}
			namestr = SENDINGWORKS;
			namestr += myuid;
			HashSet<Long> sendinghashset = new HashSet<Long>();
			try
			{
				String sql = "select * from " + namestr;
				cursor = db.rawQuery(sql, null);
				if (cursor != null) 
				{
					if (cursor.getCount() > 0) 
					{
						cursor.moveToFirst();
						for (i = 0; i < cursor.getCount(); i++) 
						{
							// Column 27 is c_time in the sending schema, filled from
							// local_create_time by insert_sending, so rows that share one
							// local_create_time count as a single item.
							long ctime = cursor.getLong(27);
							sendinghashset.add(ctime);
							cursor.moveToNext();
						}
					} 
				}
			}
			catch (Exception e) 
			{
			}		
			if (cursor != null) 
			{
				cursor.close();
			}
			db.close();
			
			return hashset.size() + sendinghashset.size();
		}
	}

	/**
	 * Like select(uid, up), but keeps only rows whose is_delete is the text '0' and orders them by
	 * create_time. With up true the newest create_time comes first. Rows with a null or any other
	 * is_delete value are left out.
	 */
	public ArrayList<WorkList> select_notdel(String uid, boolean up) {
		synchronized (lock)
		{
			SQLiteDatabase db = getWritableDatabase();
			Cursor cursor = null;
			namestr = WORKS;
			namestr += uid;

			ArrayList<WorkList> lists = null;
			try {
				String sql = "select * from " + namestr + " where is_delete ='0' order by create_time";
				cursor = db.rawQuery(sql, null);
				if (cursor != null && cursor.getCount() > 0) {
					lists = new ArrayList<WorkList>();
					cursor.moveToFirst();
					for (int i = 0; i < cursor.getCount(); i++) {
						WorkList list = new WorkList(cursor.getInt(0), cursor.getString(1), cursor.getString(2), cursor.getString(3), cursor.getString(4),
								cursor.getString(5), cursor.getString(6), cursor.getString(7), cursor.getString(8), cursor.getString(9), cursor.getString(10),
								cursor.getString(11), cursor.getString(12), cursor.getString(13), cursor.getString(14), cursor.getInt(15),
								cursor.getString(16), cursor.getString(17), cursor.getString(18), cursor.getString(19), cursor.getString(20), cursor.getInt(21),
								cursor.getString(22), cursor.getInt(23), cursor.getInt(24), cursor.getString(25), cursor.getString(26),cursor.getInt(28), cursor.getString(29),cursor.getString(32),cursor.getString(33),cursor.getString(34));
						if (up) {
							lists.add(0, list);
						} else {
							lists.add(list);
						}
						cursor.moveToNext();
					}
				}
			} catch (Exception e) {
			}
			if (cursor != null)
			{
				cursor.close();
			}
			db.close();
			return lists;
		}
	}

	/**
	 * Searches the works table for rows whose content contains where, ordered by start_time. where
	 * is wrapped in %, so abc matches xabcx, and a % or _ inside where also acts as a LIKE
	 * wildcard. Returns null when nothing matches.
	 */
	public ArrayList<WorkList> select(String uid, String where, boolean up) {
		synchronized (lock)
		{
			SQLiteDatabase db = getWritableDatabase();
			Cursor cursor = null;
			namestr = WORKS;
			namestr += uid;

			ArrayList<WorkList> lists = null;
			try {
				String sql = "select * from " + namestr + " where content like ? order by start_time";
				cursor = db.rawQuery(sql, new String[] {"%" + where + "%"});
				if (cursor != null && cursor.getCount() > 0) {
					lists = new ArrayList<WorkList>();
					cursor.moveToFirst();
					for (int i = 0; i < cursor.getCount(); i++) {
						WorkList list = new WorkList(cursor.getInt(0), cursor.getString(1), cursor.getString(2), cursor.getString(3), cursor.getString(4),
								cursor.getString(5), cursor.getString(6), cursor.getString(7), cursor.getString(8), cursor.getString(9), cursor.getString(10),
								cursor.getString(11), cursor.getString(12), cursor.getString(13), cursor.getString(14), cursor.getInt(15),
								cursor.getString(16), cursor.getString(17), cursor.getString(18), cursor.getString(19), cursor.getString(20), cursor.getInt(21),
								cursor.getString(22), cursor.getInt(23), cursor.getInt(24), cursor.getString(25), cursor.getString(26),cursor.getInt(28), cursor.getString(29),cursor.getString(32),cursor.getString(33),cursor.getString(34));
						lists.add(list);
						cursor.moveToNext();
					}
				}
			} catch (Exception e) {
			}
			if (cursor != null)
			{
				cursor.close();
			}
			db.close();
			return lists;
		}
	}

	/**
	 * Searches both the works table and the sending table. Matches from the sending table are
	 * appended after the works results.
	 */
	public ArrayList<WorkList> select_search_store(String uid, String where) {
		synchronized (lock)
		{
			SQLiteDatabase db = getWritableDatabase();
			Cursor cursor = null;
			namestr = WORKS;
			namestr += uid;

			ArrayList<WorkList> lists = null;
			try {
				String sql = "select * from " + namestr + " where content like ? order by start_time";
				cursor = db.rawQuery(sql, new String[] {"%" + where + "%"});
				if (cursor != null) {
					if (cursor.getCount() > 0) {
						lists = new ArrayList<WorkList>();
						cursor.moveToFirst();
						
						for (int i = 0; i < cursor.getCount(); i++) {
						WorkList list = new WorkList(cursor.getInt(0), cursor.getString(1), cursor.getString(2), cursor.getString(3), cursor.getString(4),
								cursor.getString(5), cursor.getString(6), cursor.getString(7), cursor.getString(8), cursor.getString(9), cursor.getString(10),
								cursor.getString(11), cursor.getString(12), cursor.getString(13), cursor.getString(14), cursor.getInt(15),
								cursor.getString(16), cursor.getString(17), cursor.getString(18), cursor.getString(19), cursor.getString(20), cursor.getInt(21),
								cursor.getString(22), cursor.getInt(23), cursor.getInt(24), cursor.getString(25), cursor.getString(26),cursor.getInt(28), cursor.getString(29),cursor.getString(32),
								cursor.getString(33),cursor.getString(34));
						lists.add(list);
						cursor.moveToNext();
						}
										
					}  
				} 			
			} catch (Exception e) {
			}
			if (cursor!=null)
			{
				cursor.close();
			}
			// Rewriting namestr switches the same open database to the sending table of the same
			// uid. A failure in either half leaves the rows the other half already collected.
			namestr = SENDINGWORKS;
			namestr += uid;
			try
			{
				String sql = "select * from " + namestr + " where content like ? order by start_time";
				cursor = db.rawQuery(sql, new String[] {"%" + where + "%"});
				if (cursor != null) {
					if (cursor.getCount() > 0) {
						// The list is created here only when the works query gave nothing, so if
						// both halves find nothing the method still returns null.
						if (lists == null)
							lists = new ArrayList<WorkList>();
						cursor.moveToFirst();
						
						for (int i = 0; i < cursor.getCount(); i++) {
						// Sending rows use the 36-argument constructor with columns 0 to 35, so
						// their c_time, back12, back13 and title reach the WorkList, while works
						// rows above leave those columns out.
						WorkList list = new WorkList(cursor.getInt(0), cursor.getString(1), cursor.getString(2), cursor.getString(3), cursor.getString(4),
								cursor.getString(5), cursor.getString(6), cursor.getString(7), cursor.getString(8), cursor.getString(9), cursor.getString(10),
								cursor.getString(11), cursor.getString(12), cursor.getString(13), cursor.getString(14), cursor.getInt(15),
								cursor.getString(16), cursor.getString(17), cursor.getString(18), cursor.getString(19), cursor.getString(20), cursor.getInt(21),
								cursor.getString(22), cursor.getInt(23), cursor.getInt(24), cursor.getString(25), cursor.getString(26),cursor.getLong(27),cursor.getInt(28),cursor.getString(29),
								cursor.getInt(30),cursor.getString(31),cursor.getString(32), cursor.getString(33), cursor.getString(34), cursor.getString(35));
						lists.add(list);
						cursor.moveToNext();
						}
										
					}  
				} 
				
			} catch (Exception e) {
				Log.w("workdb", "select_sending: e=" + e.toString());
			}
			if (cursor!=null)
			{
				cursor.close();
			}
			
			db.close();
			return lists;
		}
	}

	/**
	 * Finds the works row for one receiver of a batch. Candidates are the rows whose back13 equals
	 * time as decimal text, ordered by start_time. They are filtered by doid, or by donick when
	 * doid is empty; if neither matches, the first candidate is returned. Returns null only when
	 * no row has that back13 value.
	 */
	public WorkList select_bytime(String uid, long time, String doid, String donick) {
		synchronized (lock)
		{
			SQLiteDatabase db = getWritableDatabase();
			Cursor cursor = null;
			namestr = WORKS;
			namestr += uid;

			ArrayList<WorkList> lists = null;
			try {
				// time is written into the quoted literal as its decimal text, the same form
				// back13 holds after the batch insert stores local_create_time.
				String sql = "select * from " + namestr + " where back13 ='" + time + "' order by start_time";
				cursor = db.rawQuery(sql, null);
				if (cursor != null) {
					if (cursor.getCount() > 0) {
						lists = new ArrayList<WorkList>();
						cursor.moveToFirst();

						for (int i = 0; i < cursor.getCount(); i++) {
							WorkList list = new WorkList(cursor.getInt(0), cursor.getString(1), cursor.getString(2), cursor.getString(3), cursor.getString(4),
									cursor.getString(5), cursor.getString(6), cursor.getString(7), cursor.getString(8), cursor.getString(9), cursor.getString(10),
									cursor.getString(11), cursor.getString(12), cursor.getString(13), cursor.getString(14), cursor.getInt(15),
									cursor.getString(16), cursor.getString(17), cursor.getString(18), cursor.getString(19), cursor.getString(20), cursor.getInt(21),
									cursor.getString(22), cursor.getInt(23), cursor.getInt(24), cursor.getString(25), cursor.getString(26),cursor.getInt(28), cursor.getString(29),cursor.getString(32),
									cursor.getString(33),cursor.getString(34));
							lists.add(list);
							cursor.moveToNext();
						}

					} 
				}

			} catch (Exception e) {
			}
			int i = 0;
			WorkList retwork = null;
			if (lists != null && lists.size() > 0) {
				//优先按执行人id匹配，否则按执行人昵称匹配，都匹配不到时取第一条
				if (TextUtils.isEmpty(doid)) {
					// With both doid and donick empty, no filter runs and the fallback below
					// returns the first candidate.
					if (!TextUtils.isEmpty(donick)) {
						for (i = 0; i < lists.size(); i++) {
							WorkList work = lists.get(i);
							if (donick.equals(work.do_nickname)) {
								retwork = work;
								break;
							}
						}
					}
				} else {
					// Example: candidates with do_uid u1 and u2 and doid u2 return the second;
					// doid u3 matches neither and returns the first.
					for (i = 0; i < lists.size(); i++) {
						WorkList work = lists.get(i);
						if (doid.equals(work.do_uid)) {
							retwork = work;
							break;
						}
					}
				}

				if (retwork != null) {
					cursor.close();
					db.close();
					lists.clear();
					return retwork;
				} else {
					cursor.close();
					db.close();
					retwork = lists.get(0);
					lists.clear();
					return retwork;
				}
			}
			if (cursor != null)
			{
				cursor.close();
			}
			db.close();
			return null;

		}
	}

	/**
	 * 获取最大的id
	 */

	public int getmaxinfo(String uid) {
		// Returns the largest id in the works table of uid, read from the row the subquery picks,
		// or 0 when the table is empty or missing.
		synchronized (lock) 
		{
			SQLiteDatabase db = getWritableDatabase();
			Cursor cursor = null;
			int read_id = 0;
			namestr = WORKS;
			namestr += uid;

			try {
				String sql = "select * from " + namestr + " where id = (select max(id) from " + namestr + ")";
				cursor = db.rawQuery(sql, null);
				if (cursor != null) {
					if (cursor.getCount() > 0) {
						cursor.moveToFirst();

						read_id = cursor.getInt(0);
						cursor.close();
						db.close();
					} 
				} 
			} catch (Exception e) {
			}
			if (cursor != null)
			{
				cursor.close();
			}
			db.close();
			return read_id;
		}

	}

	/**
	 * Reads c_time, not deal_time. Returns the c_time string of the row holding max(c_time), or an
	 * empty string when no row is found or the table is missing. In works tables, insert, replace
	 * and update fill c_time from current_time.
	 */
	public String getmaxdeal_time(String uid) {
		synchronized (lock)
		{
			SQLiteDatabase db = getWritableDatabase();
			Cursor cursor = null;
			namestr = WORKS;
			namestr += uid;
			String read_id = "";

			try {
				String sql = "select c_time from " + namestr + " where c_time = (select max(c_time) from " + namestr + ")";
				cursor = db.rawQuery(sql, null);
				if (cursor != null) {
					if (cursor.getCount() > 0) {
						cursor.moveToFirst();

						read_id = cursor.getString(0);
						cursor.close();
						db.close();
					} 
				} 
			} catch (Exception e) {
			}
			if (cursor != null)
			{
				cursor.close();
			}
			db.close();
			return read_id;
		}

	}

	/**
	 * Uses two queries: first the largest deal_time, then the content of a row with that
	 * deal_time. If several rows share it, the first row the second query returns wins. An empty
	 * table, a null or empty deal_time, or any error all give an empty string.
	 */
	public String getlast_content(String uid) {
		synchronized (lock) 
		{
			SQLiteDatabase db = getWritableDatabase();
			Cursor cursor = null;
			Cursor cursor2 = null;
			namestr = WORKS;
			namestr += uid;
			String read_deal_time = "";
			String read_content = "";

			try {
				String sql = "select deal_time from " + namestr + " where deal_time = (select max(deal_time) from " + namestr + ")";
				cursor = db.rawQuery(sql, null);
				if (cursor != null) {
					if (cursor.getCount() > 0) {
						cursor.moveToFirst();
						read_deal_time = cursor.getString(0);
						cursor.close();
					} 
				} 
				// TextUtils.isEmpty is true for both null and an empty string, so the second query
				// runs only when the first found a real value.
				if (!TextUtils.isEmpty(read_deal_time)) {
					String contentsql = "select content from " + namestr + " where deal_time =?";
					cursor2 = db.rawQuery(contentsql, new String[] {read_deal_time});
					if (cursor2 != null) {
						if (cursor2.getCount() > 0) {
							cursor2.moveToFirst();
							read_content = cursor2.getString(0);
							cursor2.close();
						} 
					} 
				}

			} catch (Exception e) {
			}
			db.close();
			return read_content;
		}
	}

	/**
	 * Returns works rows whose is_delete is '1', the mark set_work_delete writes, ordered by
	 * start_time; null when there are none.
	 */
	public ArrayList<WorkList> getremovedlist(String uid) {
		synchronized (lock)
		{
			SQLiteDatabase db = getWritableDatabase();
			Cursor cursor = null;
			namestr = WORKS;
			namestr += uid;

			ArrayList<WorkList> lists = null;
			try {
				String sql = "select * from " + namestr + " where is_delete='1' order by start_time";
				cursor = db.rawQuery(sql, null);
				if (cursor != null) {
					if (cursor.getCount() > 0) {
						lists = new ArrayList<WorkList>();
						cursor.moveToFirst();

						for (int i = 0; i < cursor.getCount(); i++) {
							WorkList list = new WorkList(cursor.getInt(0), cursor.getString(1), cursor.getString(2), cursor.getString(3), cursor.getString(4),
									cursor.getString(5), cursor.getString(6), cursor.getString(7), cursor.getString(8), cursor.getString(9), cursor.getString(10),
									cursor.getString(11), cursor.getString(12), cursor.getString(13), cursor.getString(14), cursor.getInt(15),
									cursor.getString(16), cursor.getString(17), cursor.getString(18), cursor.getString(19), cursor.getString(20), cursor.getInt(21),
									cursor.getString(22), cursor.getInt(23), cursor.getInt(24), cursor.getString(25), cursor.getString(26),cursor.getInt(28), cursor.getString(29),cursor.getString(32),cursor.getString(33),cursor.getString(34));
							lists.add(list);
							cursor.moveToNext();
						}

					} 
				} 

			} catch (Exception e) {
			}
			if (cursor != null)
			{
				cursor.close();
			}
			db.close();
			return lists;
		}
	}

	/**
	 * Sets task_status on one works row chosen by id. true means the statement ran, even if no row
	 * has that id.
	 */
	public boolean update_status(int id, String status, String uid) {
		synchronized (lock)
		{
			SQLiteDatabase db = getWritableDatabase();
			namestr = WORKS;
			namestr += uid;

			String sql = "update " + namestr + " set task_status=?" + " where " + " id='" + id + "'";

			Object[] bindArgs = new Object[] {status};
			try {
				db.execSQL(sql, bindArgs);
			} catch (SQLException e) {
				db.close();
				return false;
			}
			db.close();
			return true;
		}
	}

	/**
	 * Soft delete: the row stays and is_delete becomes '1'. select_notdel and select_for_store
	 * then skip it and getremovedlist returns it; delete removes it for good.
	 */
	public boolean set_work_delete(int id, String uid) {
		synchronized (lock)
		{
			SQLiteDatabase db = getWritableDatabase();
			namestr = WORKS;
			namestr += uid;

			String sql = "update " + namestr + " set is_delete=?" + " where " + " id='" + id + "'";

			Object[] bindArgs = new Object[] {"1"};
			try {
				db.execSQL(sql, bindArgs);
			} catch (SQLException e) {
				db.close();
				return false;
			}
			db.close();
			return true;
		}
	}

	/**
	 * Updates is_filed and filed_time of one works row chosen by id; filed_status is bound as an
	 * integer.
	 */
	public boolean set_filed_status(int id, int filed_status, String filed_time, String uid) {
		synchronized (lock)
		{
			SQLiteDatabase db = getWritableDatabase();
			namestr = WORKS;
			namestr += uid;

			String sql = "update " + namestr + " set is_filed=?,filed_time=?" + " where " + " id='" + id + "'";

			Object[] bindArgs = new Object[] {filed_status, filed_time};
			try {
				db.execSQL(sql, bindArgs);
			} catch (SQLException e) {
				db.close();
				return false;
			}
			db.close();
			return true;
		}
	}

	/**
	 * Same update as set_filed_status, applied to every works row sharing multi_task_id taskid, so
	 * all receivers of one multi-person task change together.
	 */
	public boolean set_filed_status_multi(int taskid, int filed_status, String filed_time, String uid) {
		synchronized (lock)
		{
			SQLiteDatabase db = getWritableDatabase();
			namestr = WORKS;
			namestr += uid;

			String sql = "update " + namestr + " set is_filed=?,filed_time=?" + " where " + " multi_task_id='" + taskid + "'";

			Object[] bindArgs = new Object[] {filed_status, filed_time};
			try {
				db.execSQL(sql, bindArgs);
			} catch (SQLException e) {
				db.close();
				return false;
			}
			db.close();
			return true;
		}
	}

	/**
	 * Marks one works row as ignored by setting is_ignore to '1'; no other column changes.
	 */
	public boolean set_ignore(int id, String uid) {
		synchronized (lock)
		{
			SQLiteDatabase db = getWritableDatabase();
			namestr = WORKS;
			namestr += uid;

			String sql = "update " + namestr + " set is_ignore=?" + " where " + " id='" + id + "'";

			Object[] bindArgs = new Object[] {"1"};
			try {
				db.execSQL(sql, bindArgs);
			} catch (SQLException e) {
				db.close();
				return false;
			}
			db.close();
			return true;
		}
	}

	/**
	 * For every row of one multi_task_id, a single statement sets is_filed to 1, stores filed_time
	 * and sets is_ignore to '1', so ignoring these rows also files them.
	 */
	public boolean set_ignore_multi(int taskid, String filed_time, String uid) {
		synchronized (lock)
		{
			SQLiteDatabase db = getWritableDatabase();
			namestr = WORKS;
			namestr += uid;

			String sql = "update " + namestr + " set is_filed=?,filed_time=?,is_ignore=?" + " where " + " multi_task_id='" + taskid + "'";

			Object[] bindArgs = new Object[] {1, filed_time,"1"};
			try {
				db.execSQL(sql, bindArgs);
			} catch (SQLException e) {
				db.close();
				return false;
			}
			db.close();
			return true;
		}
	}
	
	/**
	 * 正在并且没有发送完成的消息，存到表里
	 */
	public boolean insert_sending(ArrayList<WorkList> lists, String uid) {
		// Stores a batch in the sending table, creating it with the 37-column schema first. A null
		// or empty list returns false before the database is opened. Since id is not a key there,
		// rows with the same id are added alongside each other instead of failing.
		synchronized (lock)
		{
			if (lists == null || lists.size() == 0)
				return false;
			SQLiteDatabase db = getWritableDatabase();
			namestr = SENDINGWORKS;
			namestr += uid;

			String sql = "create table if not exists " + namestr + CREATETABLE_SENDING;

			try {
				db.execSQL(sql);
			} catch (SQLException e) {
				db.close();
				return false;
			}

			db.beginTransaction(); //手动设置开始事务

			// The loop stops at the first row whose statement throws and returns false.
			for (WorkList list : lists) {
				try {
					sql = "insert into "
							+ namestr
							+ " (id,workgroup_id,post_uid,post_nickname,"
							+ "task_status,start_time,end_time,second_line,"
							+ "repeat_name,content,repeat_end_time,do_uid,"
							+ "do_nickname,create_time,finish_time,attachment_type,"
							+ "sendsuccess,is_ignore,deal_time,is_read," + "is_delete,multi_do_user_num,"
							+ "category,multi_task_id,multi_finish_num,"
							+ "attachment_url,remind_time,c_time,is_filed,filed_time,back12,back13,title,audio,duration,period_schedule_val,"
							+ "back14" + ") values"
							+ " (?,?,?,?,?,?,?,?,?,?," + "?,?,?,?,?,?,?,?,?,?," + "?,?,?,?,?,?,?,?,?,?," + "?,?,?,?,?,?,?)";
					// The mapping differs from the works writers: c_time takes local_create_time,
					// back12 ccnum, back13 ccname, title period_summary_name and back14
					// repeat_stop_time. All 37 values must follow the column list one for one.
					db.execSQL(
							sql,
							new Object[] {list.id, list.workgroup_id, list.post_uid, list.post_nickname, list.task_status,
									list.start_time, list.end_time, list.second_line, list.repeat_name, list.content,
									list.repeat_end_time, list.do_uid, list.do_nickname, list.create_time, list.finish_time,
									list.attachment_type, list.sendsuccess, list.is_ignore, list.deal_time, list.is_read,
									list.is_delete, list.multi_do_user_num, list.category, list.multi_task_id, list.multi_finish_num,
									list.attachment_url, list.remind_time, list.local_create_time, list.is_filed, list.filed_time,
									list.ccnum,list.ccname, list.period_summary_name, list.audio, list.duration,list.period_schedule_val,list.repeat_stop_time});
				} catch (SQLException e) {
					Log.w("DB", "insert  e=" + e.toString());
					db.setTransactionSuccessful();
					db.endTransaction();
					db.close();
					return false;
				}
			}
			db.setTransactionSuccessful();//设置事务处理成功，不设置会自动回滚不提交
			db.endTransaction(); //设置提交事务
			db.close();
			return true;
		}
	}
	/**
	 * 获取正在发送的消息
	 */
	public WorkList select_sending(long cTime, String uid)
	{
		// Returns the first sending row whose c_time equals cTime, or null. Several rows can share
		// one c_time; select_multi_sending returns all of them.
		synchronized (lock)
		{
			SQLiteDatabase db = getWritableDatabase();
			Cursor cursor = null;
			namestr = SENDINGWORKS;
			namestr += uid;

			String sql = "select * from " + namestr + " where c_time='" + cTime + "'";
			try {
				cursor = db.rawQuery(sql, null);
				if (cursor != null && cursor.getCount() > 0) {
					cursor.moveToFirst();
					// Reads every sending column from 0 to 36 in schema order, then a literal 0,
					// so the WorkList also gets c_time, back12, back13, title and back14.
					WorkList list = new WorkList(cursor.getInt(0), cursor.getString(1), cursor.getString(2), cursor.getString(3), cursor.getString(4),
							cursor.getString(5), cursor.getString(6), cursor.getString(7), cursor.getString(8), cursor.getString(9), cursor.getString(10),
							cursor.getString(11), cursor.getString(12), cursor.getString(13), cursor.getString(14), cursor.getInt(15),
							cursor.getString(16), cursor.getString(17), cursor.getString(18), cursor.getString(19), cursor.getString(20), cursor.getInt(21),
							cursor.getString(22), cursor.getInt(23), cursor.getInt(24), cursor.getString(25), cursor.getString(26),cursor.getLong(27),cursor.getInt(28),cursor.getString(29),
							cursor.getInt(30),cursor.getString(31),cursor.getString(32), cursor.getString(33), cursor.getString(34), cursor.getString(35),cursor.getString(36),0);
					cursor.close();
					db.close();
					return list;
				}
			} catch (Exception e) {
			}
			if (cursor != null)
			{
				cursor.close();
			}
			db.close();
			return null;
		}
	}
	/**
	 * 获取多条正在发送的消息
	 */
	public ArrayList<WorkList> select_multi_sending(long cTime, String uid)
	{
		// Returns every sending row with c_time equal to cTime, mapped like select_sending, or
		// null when none match.
		synchronized (lock)
		{
			SQLiteDatabase db = getWritableDatabase();
			Cursor cursor = null;
			namestr = SENDINGWORKS;
			namestr += uid;

			ArrayList<WorkList> lists = null;
			String sql = "select * from " + namestr + " where c_time='" + cTime + "'";
			try {
				cursor = db.rawQuery(sql, null);
				if (cursor != null && cursor.getCount() > 0) {
					lists = new ArrayList<WorkList>();
					cursor.moveToFirst();
					for (int i = 0; i < cursor.getCount(); i++) {
						WorkList list = new WorkList(cursor.getInt(0), cursor.getString(1), cursor.getString(2), cursor.getString(3), cursor.getString(4),
								cursor.getString(5), cursor.getString(6), cursor.getString(7), cursor.getString(8), cursor.getString(9), cursor.getString(10),
								cursor.getString(11), cursor.getString(12), cursor.getString(13), cursor.getString(14), cursor.getInt(15),
								cursor.getString(16), cursor.getString(17), cursor.getString(18), cursor.getString(19), cursor.getString(20), cursor.getInt(21),
								cursor.getString(22), cursor.getInt(23), cursor.getInt(24), cursor.getString(25), cursor.getString(26),cursor.getLong(27),cursor.getInt(28),cursor.getString(29),cursor.getInt(30),cursor.getString(31),cursor.getString(32), cursor.getString(33), cursor.getString(34), cursor.getString(35),cursor.getString(36),0);
						lists.add(list);
						cursor.moveToNext();
					}
				}
			} catch (Exception e) {
			}
			if (cursor != null)
			{
				cursor.close();
			}
			db.close();
			return lists;
		}
	}
	/**
	 * 获取正在发送的消息，分类为6的记录从表中删除，不放入返回列表
	 * @param uid
	 * @return 正在发送的消息列表
	 */
	public ArrayList<WorkList> select_sending(String uid)
	{
		// Works in two passes. It reads all rows while collecting the c_time of each category 6
		// row, closes the cursor, and only then runs the deletes, on the same open database.
		synchronized (lock)
		{
			SQLiteDatabase db = getWritableDatabase();
			Cursor cursor = null;
			namestr = SENDINGWORKS;
			namestr += uid;

			ArrayList<WorkList> lists = null;
			ArrayList<Long> ddidlist = null;

			try {
				String sql = "select * from " + namestr;
				cursor = db.rawQuery(sql, null);
				if (cursor != null && cursor.getCount() > 0) {
					lists = new ArrayList<WorkList>();
					cursor.moveToFirst();
					for (int i = 0; i < cursor.getCount(); i++) {
						WorkList list = new WorkList(cursor.getInt(0), cursor.getString(1), cursor.getString(2), cursor.getString(3), cursor.getString(4),
								cursor.getString(5), cursor.getString(6), cursor.getString(7), cursor.getString(8), cursor.getString(9), cursor.getString(10),
								cursor.getString(11), cursor.getString(12), cursor.getString(13), cursor.getString(14), cursor.getInt(15),
								cursor.getString(16), cursor.getString(17), cursor.getString(18), cursor.getString(19), cursor.getString(20), cursor.getInt(21),
								cursor.getString(22), cursor.getInt(23), cursor.getInt(24), cursor.getString(25), cursor.getString(26),cursor.getLong(27),cursor.getInt(28),cursor.getString(29),cursor.getInt(30),cursor.getString(31),cursor.getString(32),cursor.getString(33),cursor.getString(34), cursor.getString(35),cursor.getString(36),0);
						// category is compared as the text "6". A row with a null category goes to
						// the kept branch.
						if("6".equals(list.category))
						{
							if(ddidlist==null)
							{
								ddidlist=new ArrayList<Long>();
							}
							ddidlist.add(list.local_create_time);
						}
						else
						{					
							lists.add(list);
						}
						cursor.moveToNext();
					}
				}
			} catch (Exception e) {
				Log.w("workdb", "select_sending: e=" + e.toString());
			}
			if (cursor != null)
			{
				cursor.close();
			}
			if(ddidlist!=null && ddidlist.size()>0)
			{
				for (long key : ddidlist)
				{
					// Deleting by c_time removes every sending row with that value, whatever its
					// category. The loop stops at the first failing delete, and the rows read are
					// still returned.
					String sql = "delete from " + namestr + " where c_time='" + key + "'";			
					try {						
						db.execSQL(sql);
					} catch (SQLException e) {
						break;
					}
				}				
			}
			db.close();
			return lists;
		}
	}
	/**
	 * 按 c_time 删除正在发送的记录
	 */
	public boolean delete_sending(long ddid, String uid) {
		// Removes every sending row whose c_time equals ddid. true means the statement ran, even
		// if none matched.
		synchronized (lock)
		{
			SQLiteDatabase db = getWritableDatabase();
			namestr = SENDINGWORKS;
			namestr += uid;

			String sql = "delete from " + namestr + " where c_time='" + ddid + "'";
			try {
				db.execSQL(sql);
			} catch (SQLException e) {
				db.close();
				return false;
			}
			db.close();
			return true;
		}
	}
	/**
	 * 更新正在发送记录的 sendsuccess 状态
	 */
	public boolean set_sending_status(long ddid, String uid, String sendsuccess) {
		// Sets sendsuccess on every sending row with c_time ddid, so rows stored with the same
		// local_create_time change together.
		synchronized (lock)
		{
			SQLiteDatabase db = getWritableDatabase();
			namestr = SENDINGWORKS;
			namestr += uid;

			String sql = "update " + namestr + " set sendsuccess=?" + " where " + " c_time='" + ddid + "'";

			Object[] bindArgs = new Object[] {sendsuccess};
			try {
				db.execSQL(sql, bindArgs);
			} catch (SQLException e) {
				db.close();
				return false;
			}
			db.close();
			return true;
		}
	}
	/**
	 * 选取工作圈数据，用于工作圈搜索展示
	 */

	public ArrayList<WorkList> select_for_store(String uid) {
		// Collects works rows whose is_delete is '0', ordered by create_time, then appends every
		// sending row using the wider 36-column mapping. Returns null only when both parts give
		// nothing or fail.
		synchronized (lock)
		{
			SQLiteDatabase db = getWritableDatabase();
			Cursor cursor = null;
			namestr = WORKS;
			namestr += uid;

			ArrayList<WorkList> lists = null;
			try {
				String sql = "select * from " + namestr + " where is_delete ='0' order by create_time";
				cursor = db.rawQuery(sql, null);
				if (cursor != null) {
					if (cursor.getCount() > 0) {
						lists = new ArrayList<WorkList>();
						cursor.moveToFirst();
						for (int i = 0; i < cursor.getCount(); i++) {
							WorkList list = new WorkList(cursor.getInt(0), cursor.getString(1), cursor.getString(2), cursor.getString(3), cursor.getString(4),
									cursor.getString(5), cursor.getString(6), cursor.getString(7), cursor.getString(8), cursor.getString(9), cursor.getString(10),
									cursor.getString(11), cursor.getString(12), cursor.getString(13), cursor.getString(14), cursor.getInt(15),
									cursor.getString(16), cursor.getString(17), cursor.getString(18), cursor.getString(19), cursor.getString(20), cursor.getInt(21),
									cursor.getString(22), cursor.getInt(23), cursor.getInt(24), cursor.getString(25), cursor.getString(26),cursor.getInt(28), cursor.getString(29),cursor.getString(32),
									cursor.getString(33),cursor.getString(34));
						lists.add(list);
						cursor.moveToNext();
						}
									
					}  
				} 
			
			} catch (Exception e) {
			}
			if (cursor!=null)
			{
				cursor.close();
			}
			namestr = SENDINGWORKS;
			namestr += uid;
			try
			{
				String sql = "select * from " + namestr;
				cursor = db.rawQuery(sql, null);
				if (cursor != null) {
					if (cursor.getCount() > 0) {
						if (lists == null)
							lists = new ArrayList<WorkList>();
						cursor.moveToFirst();
						
						for (int i = 0; i < cursor.getCount(); i++) {
						WorkList list = new WorkList(cursor.getInt(0), cursor.getString(1), cursor.getString(2), cursor.getString(3), cursor.getString(4),
								cursor.getString(5), cursor.getString(6), cursor.getString(7), cursor.getString(8), cursor.getString(9), cursor.getString(10),
								cursor.getString(11), cursor.getString(12), cursor.getString(13), cursor.getString(14), cursor.getInt(15),
								cursor.getString(16), cursor.getString(17), cursor.getString(18), cursor.getString(19), cursor.getString(20), cursor.getInt(21),
								cursor.getString(22), cursor.getInt(23), cursor.getInt(24), cursor.getString(25), cursor.getString(26),cursor.getLong(27),cursor.getInt(28),cursor.getString(29),cursor.getInt(30),cursor.getString(31),cursor.getString(32), cursor.getString(33), cursor.getString(34), cursor.getString(35));
						lists.add(list);
						cursor.moveToNext();
						}
										
					}  
				} 
				
			} catch (Exception e) {
				Log.w("workdb", "select_sending: e=" + e.toString());
			}
			if (cursor!=null)
			{
				cursor.close();
			}
			
			db.close();
			return lists;
		}
	}

	/**
	 * Returns works rows posted by the uid itself (post_uid equals the uid argument) whose
	 * is_delete is '0', newest create_time first, or null.
	 */
	public ArrayList<WorkList> select_sent_task(String uid)
	{
		synchronized (lock)
		{
			SQLiteDatabase db = getWritableDatabase();
			Cursor cursor = null;
			namestr = WORKS;
			namestr += uid;
			
			ArrayList<WorkList> lists = null;
			try {
				String sql = "select * from " + namestr + " where post_uid =? and is_delete ='0' order by create_time desc";
				cursor = db.rawQuery(sql, new String[] {uid});
				if (cursor != null) {
					if (cursor.getCount() > 0) {
						lists = new ArrayList<WorkList>();
						cursor.moveToFirst();
						for (int i = 0; i < cursor.getCount(); i++) {
							WorkList list = new WorkList(cursor.getInt(0), cursor.getString(1), cursor.getString(2), cursor.getString(3), cursor.getString(4),
									cursor.getString(5), cursor.getString(6), cursor.getString(7), cursor.getString(8), cursor.getString(9), cursor.getString(10),
									cursor.getString(11), cursor.getString(12), cursor.getString(13), cursor.getString(14), cursor.getInt(15),
									cursor.getString(16), cursor.getString(17), cursor.getString(18), cursor.getString(19), cursor.getString(20), cursor.getInt(21),
									cursor.getString(22), cursor.getInt(23), cursor.getInt(24), cursor.getString(25), cursor.getString(26),cursor.getInt(28), cursor.getString(29),cursor.getString(32),
									cursor.getString(33),cursor.getString(34));
							lists.add(list);
							cursor.moveToNext();
						}
						
					}  
				} 
				
			} catch (Exception e) {
			}
			if (cursor!=null)
			{
				cursor.close();
			}
			
			db.close();
			return lists;
		}
	}
	
	/**
	 * Adds one record to the sent table, creating it with the sending schema first. Fields map as
	 * in insert_sending, with c_time from local_create_time. A null list returns false before the
	 * database is opened, and an SQL error returns false.
	 */
	public boolean insert_sent(WorkList list,
			String uid) {//向发起者的已发送表中，插入自己一条记录
		synchronized (lock) 
		{
			if (list == null)
				return false;
			SQLiteDatabase db = getWritableDatabase();
			namestr = SENTWORKS;
			namestr += uid;
			
			String sql = "create table if not exists " + namestr + CREATETABLE_SENDING;
			
			try {
				db.execSQL(sql);

				sql = "insert into "
						+ namestr
						+ " (id,workgroup_id,post_uid,post_nickname,"
						+ "task_status,start_time,end_time,second_line,"
						+ "repeat_name,content,repeat_end_time,do_uid,"
						+ "do_nickname,create_time,finish_time,attachment_type,"
						+ "sendsuccess,is_ignore,deal_time,is_read," + "is_delete,multi_do_user_num,"
						+ "category,multi_task_id,multi_finish_num,"
						+ "attachment_url,remind_time,c_time,is_filed,filed_time,back12,back13,title,audio,duration,period_schedule_val,"
						+ "back14" + ") values"
						+ " (?,?,?,?,?,?,?,?,?,?," + "?,?,?,?,?,?,?,?,?,?," + "?,?,?,?,?,?,?,?,?,?," + "?,?,?,?,?,?,?)";
				db.execSQL(
						sql,
						new Object[] {list.id, list.workgroup_id, list.post_uid, list.post_nickname, list.task_status,
								list.start_time, list.end_time, list.second_line, list.repeat_name, list.content,
								list.repeat_end_time, list.do_uid, list.do_nickname, list.create_time, list.finish_time,
								list.attachment_type, list.sendsuccess, list.is_ignore, list.deal_time, list.is_read,
								list.is_delete, list.multi_do_user_num, list.category, list.multi_task_id, list.multi_finish_num,
								list.attachment_url, list.remind_time, list.local_create_time, list.is_filed, list.filed_time,
								list.ccnum, list.ccname, list.period_summary_name, list.audio, list.duration, list.period_schedule_val, list.repeat_stop_time});
			} catch (SQLException e) {
				Log.w("DB", "insert  e=" + e.toString());
				db.close();
				return false;
			}
			
			db.close();
			return true;
		}
	}
	
	/**
	 * Batch form used by sort_all_sent to refill the table. Here the whole loop sits inside one
	 * try, so the first failing row ends the batch with false.
	 */
	public boolean insert_sent(ArrayList<WorkList> lists,
			String uid) {//向发起者的已发送表中批量插入记录
		synchronized (lock)
		{
			if (lists == null || lists.size() == 0)
				return false;
			SQLiteDatabase db = getWritableDatabase();
			namestr = SENTWORKS;
			namestr += uid;

			String sql = "create table if not exists " + namestr + CREATETABLE_SENDING;

			try {
				db.execSQL(sql);
			} catch (SQLException e) {
				db.close();
				return false;
			}

			db.beginTransaction(); //手动设置开始事务

			try {
				for (WorkList list : lists) {
					sql = "insert into " + namestr
							+ " (id,workgroup_id,post_uid,post_nickname,"
							+ "task_status,start_time,end_time,second_line,"
							+ "repeat_name,content,repeat_end_time,do_uid,"
							+ "do_nickname,create_time,finish_time,attachment_type,"
							+ "sendsuccess,is_ignore,deal_time,is_read," + "is_delete,multi_do_user_num,"
							+ "category,multi_task_id,multi_finish_num,"
							+ "attachment_url,remind_time,c_time,is_filed,filed_time,back12,back13,title,audio,duration,period_schedule_val,"
							+ "back14" + ") values"
							+ " (?,?,?,?,?,?,?,?,?,?," + "?,?,?,?,?,?,?,?,?,?," + "?,?,?,?,?,?,?,?,?,?," + "?,?,?,?,?,?,?)";
					db.execSQL(
							sql,
							new Object[] {list.id, list.workgroup_id, list.post_uid, list.post_nickname, list.task_status,
									list.start_time, list.end_time, list.second_line, list.repeat_name, list.content,
									list.repeat_end_time, list.do_uid, list.do_nickname, list.create_time, list.finish_time,
									list.attachment_type, list.sendsuccess, list.is_ignore, list.deal_time, list.is_read,
									list.is_delete, list.multi_do_user_num, list.category, list.multi_task_id, list.multi_finish_num,
									list.attachment_url, list.remind_time, list.local_create_time, list.is_filed, list.filed_time,
									list.ccnum, list.ccname, list.period_summary_name, list.audio, list.duration, list.period_schedule_val, list.repeat_stop_time});
				}
			} catch (SQLException e) {
				Log.w("DB", "insert  e=" + e.toString());
				db.setTransactionSuccessful();
				db.endTransaction();
				db.close();
				return false;
			}

			db.setTransactionSuccessful();//设置事务处理成功，不设置会自动回滚不提交
			db.endTransaction(); //设置提交事务
			db.close();
			return true;

		}
	}
	
	/**
	 * Returns sent rows whose post_uid equals uid, newest create_time first, or null. Columns 0 to
	 * 35 are read, so back14 is not carried over.
	 */
	public ArrayList<WorkList> select_sent(String uid)
	{
		synchronized (lock)
		{
			SQLiteDatabase db = getWritableDatabase();
			Cursor cursor = null;
			namestr = SENTWORKS;
			namestr += uid;
			
			ArrayList<WorkList> lists = null;
			
			try {
				String sql = "select * from " + namestr + " where post_uid =? order by create_time desc";
				cursor = db.rawQuery(sql, new String[] {uid});
				if (cursor != null && cursor.getCount() > 0) {
					lists = new ArrayList<WorkList>();
					cursor.moveToFirst();
					for (int i = 0; i < cursor.getCount(); i++) {
						WorkList list = new WorkList(cursor.getInt(0), cursor.getString(1), cursor.getString(2), cursor.getString(3), cursor.getString(4),
								cursor.getString(5), cursor.getString(6), cursor.getString(7), cursor.getString(8), cursor.getString(9), cursor.getString(10),
								cursor.getString(11), cursor.getString(12), cursor.getString(13), cursor.getString(14), cursor.getInt(15),
								cursor.getString(16), cursor.getString(17), cursor.getString(18), cursor.getString(19), cursor.getString(20), cursor.getInt(21),
								cursor.getString(22), cursor.getInt(23), cursor.getInt(24), cursor.getString(25), cursor.getString(26),cursor.getLong(27),cursor.getInt(28),cursor.getString(29),cursor.getInt(30),cursor.getString(31),cursor.getString(32), cursor.getString(33), cursor.getString(34), cursor.getString(35));
						lists.add(list);
						cursor.moveToNext();
					}
				}
			} catch (Exception e) {
			}
			if (cursor != null)
			{
				cursor.close();
			}
			db.close();
			return lists;
		}
	}

	/**
	 * Upserts one sent record. For categories 7 and 6, and for 2 and 12 when id is above 0, it
	 * looks for a row with the same id and category and updates it if found. Otherwise, and for
	 * every other category, it inserts the full row. Example: category 2 with id 0 always inserts,
	 * while a second call with category 7 and id 8 updates the row stored by the first.
	 */
	public boolean insert_or_update_sent(WorkList list, String uid) {
		synchronized (lock)
		{
			if (list == null)
				return false;
			SQLiteDatabase db = getWritableDatabase();
			boolean res = false;
			namestr = SENTWORKS;
			namestr += uid;

			String sql = "create table if not exists " + namestr + CREATETABLE_SENDING;

			try {
				db.execSQL(sql);
			} catch (SQLException e) {
				db.close();
				return res;
			}

			// Only task_status, finish_time, sendsuccess, is_ignore, deal_time, is_read and
			// is_delete change here; the posted fields keep the values they were first stored
			// with.
			if("7".equals(list.category))//汇报
			{
				sql = "select * from " + namestr + " where id='" + list.id + "' and category ='7'";
				Cursor cursor = db.rawQuery(sql, null); 
				if(cursor!=null && cursor.getCount()>0)//缓存里面已经存在的情况
				{
					sql = "update " + namestr + " set task_status=?,finish_time=?,"
							+ "sendsuccess=?,is_ignore=?,deal_time=?,"
							+ "is_read=?,is_delete=? where id='" + list.id + "' and category ='7'";

					Object[] bindArgs = new Object[] {list.task_status,
							list.finish_time, list.sendsuccess,list.is_ignore,list.deal_time,
							list.is_read,list.is_delete};
					db.execSQL(sql, bindArgs);
					res = true;
				}
			}
			if("6".equals(list.category))//审批
			{
				sql = "select * from " + namestr + " where id='" + list.id + "' and category ='6'";
				Cursor cursor = db.rawQuery(sql, null); 
				if(cursor!=null && cursor.getCount()>0)//缓存里面已经存在的情况
				{
					sql = "update " + namestr + " set task_status=?,finish_time=?,"
							+ "sendsuccess=?,is_ignore=?,deal_time=?,"
							+ "is_read=?,is_delete=? where id='" + list.id + "' and category ='6'";

					Object[] bindArgs = new Object[] {list.task_status,
							list.finish_time, list.sendsuccess,list.is_ignore,list.deal_time,
							list.is_read,list.is_delete};
					db.execSQL(sql, bindArgs);
					res = true;
				}
			}
			// Besides the status columns, task (2) and vote (12) updates also rewrite content and
			// second_line.
			if("2".equals(list.category) && list.id>0)//任务
			{
				sql = "select * from " + namestr + " where id='" + list.id + "' and category ='2'";
				Cursor cursor = db.rawQuery(sql, null); 
				if(cursor!=null && cursor.getCount()>0)//缓存里面已经存在的情况
				{
					sql = "update " + namestr + " set content=?,second_line=?,task_status=?,finish_time=?,"
							+ "sendsuccess=?,is_ignore=?,deal_time=?,is_read=?,"
							+ "is_delete=? where id='" + list.id + "' and category ='2'";

					Object[] bindArgs = new Object[] {list.content,list.second_line,list.task_status,
							list.finish_time, list.sendsuccess,list.is_ignore,list.deal_time,
							list.is_read,list.is_delete};
					db.execSQL(sql, bindArgs);
					res = true;
				}
			}
			if("12".equals(list.category) && list.id>0)//投票
			{
				sql = "select * from " + namestr + " where id='" + list.id + "' and category ='12'";
				Cursor cursor = db.rawQuery(sql, null); 
				if(cursor!=null && cursor.getCount()>0)//缓存里面已经存在的情况
				{
					sql = "update " + namestr + " set content=?,second_line=?,task_status=?,finish_time=?,"
							+ "sendsuccess=?,is_ignore=?,deal_time=?,is_read=?,"
							+ "is_delete=? where id='" + list.id + "' and category ='12'";

					Object[] bindArgs = new Object[] {list.content,list.second_line,list.task_status,
							list.finish_time, list.sendsuccess,list.is_ignore,list.deal_time,
							list.is_read,list.is_delete};
					db.execSQL(sql, bindArgs);
					res = true;
				}
			}
			// res is still false when no branch found a matching row, so the full 37-column insert
			// runs. The method returns true after either path. Errors from these statements are
			// not caught here and reach the caller.
			if(!res)
			{
				sql = "insert into " + namestr
						+ " (id,workgroup_id,post_uid,post_nickname,"
						+ "task_status,start_time,end_time,second_line,"
						+ "repeat_name,content,repeat_end_time,do_uid,"
						+ "do_nickname,create_time,finish_time,attachment_type,"
						+ "sendsuccess,is_ignore,deal_time,is_read," + "is_delete,multi_do_user_num,"
						+ "category,multi_task_id,multi_finish_num,"
						+ "attachment_url,remind_time,c_time,is_filed,filed_time,back12,back13,title,audio,duration,period_schedule_val,"
						+ "back14" + ") values"
						+ " (?,?,?,?,?,?,?,?,?,?," + "?,?,?,?,?,?,?,?,?,?," + "?,?,?,?,?,?,?,?,?,?," + "?,?,?,?,?,?,?)";
				db.execSQL(
						sql,
						new Object[] {list.id, list.workgroup_id, list.post_uid, list.post_nickname, list.task_status,
								list.start_time, list.end_time, list.second_line, list.repeat_name, list.content,
								list.repeat_end_time, list.do_uid, list.do_nickname, list.create_time, list.finish_time,
								list.attachment_type, list.sendsuccess, list.is_ignore, list.deal_time, list.is_read,
								list.is_delete, list.multi_do_user_num, list.category, list.multi_task_id, list.multi_finish_num,
								list.attachment_url, list.remind_time, list.local_create_time, list.is_filed, list.filed_time,
								list.ccnum, list.ccname, list.period_summary_name, list.audio, list.duration, list.period_schedule_val, list.repeat_stop_time});
			}
			db.close();
			return true;
		}
	}
	
	/**
	 * Updates an existing sent record by id and category without checking that it exists, using
	 * the same column sets as insert_or_update_sent. Categories other than 7, 6, 2 and 12 change
	 * nothing. Returns true once the table exists, also when no row matched; statement errors
	 * reach the caller.
	 */
	public boolean update_sent(WorkList list, String uid) {
		synchronized (lock)
		{
			if (list == null)
				return false;
			SQLiteDatabase db = getWritableDatabase();
			boolean res = false;
			namestr = SENTWORKS;
			namestr += uid;
			String sql = "create table if not exists " + namestr + CREATETABLE_SENDING;
			try {
				db.execSQL(sql);
			} catch (SQLException e) {
				db.close();
				return res;
			}
			if("7".equals(list.category))//汇报
			{
				sql = "update " + namestr + " set task_status=?,finish_time=?,"
						+ "sendsuccess=?,is_ignore=?,deal_time=?,"
						+ "is_read=?,is_delete=? where id='" + list.id + "' and category ='7'";

				Object[] bindArgs = new Object[] {list.task_status,
						list.finish_time, list.sendsuccess,list.is_ignore,list.deal_time,
						list.is_read,list.is_delete};
				db.execSQL(sql, bindArgs);
			}
			if("6".equals(list.category))//审批
			{
				sql = "update " + namestr + " set task_status=?,finish_time=?,"
						+ "sendsuccess=?,is_ignore=?,deal_time=?,"
						+ "is_read=?,is_delete=? where id='" + list.id + "' and category ='6'";

				Object[] bindArgs = new Object[] {list.task_status,
						list.finish_time, list.sendsuccess,list.is_ignore,list.deal_time,
						list.is_read,list.is_delete};
				db.execSQL(sql, bindArgs);
			}
			if("2".equals(list.category))//任务
			{
				sql = "update " + namestr + " set content=?,second_line=?,task_status=?,finish_time=?,"
						+ "sendsuccess=?,is_ignore=?,deal_time=?,is_read=?,"
						+ "is_delete=? where id='" + list.id + "' and category ='2'";

				Object[] bindArgs = new Object[] {list.content,list.second_line,list.task_status,
						list.finish_time, list.sendsuccess,list.is_ignore,list.deal_time,
						list.is_read,list.is_delete};
				db.execSQL(sql, bindArgs);
			}
			if("12".equals(list.category))//投票
			{
				sql = "update " + namestr + " set content=?,second_line=?,task_status=?,finish_time=?,"
						+ "sendsuccess=?,is_ignore=?,deal_time=?,is_read=?,"
						+ "is_delete=? where id='" + list.id + "' and category ='12'";

				Object[] bindArgs = new Object[] {list.content,list.second_line,list.task_status,
						list.finish_time, list.sendsuccess,list.is_ignore,list.deal_time,
						list.is_read,list.is_delete};
				db.execSQL(sql, bindArgs);
			}
			db.close();
			return true;
		}
	}
	
	
	/**
	 * Deletes all rows of the sent table but keeps the table itself, unlike clear, which drops the
	 * works table. A missing table is ignored.
	 */
	public void truncate_sent(String uid) {
		synchronized (lock) 
		{
			SQLiteDatabase db = getWritableDatabase();
			namestr = SENTWORKS;
			namestr += uid;

			String sql = "delete from " + namestr;
			try {
				db.execSQL(sql);
			} catch (SQLiteException e) {
			} catch (SQLException e) {
			}
			db.close();
		}
	}
	
	/**
	 * Sets sendsuccess on every sent row with c_time ddid. true means the statement ran, even if
	 * no row matched.
	 */
	public boolean set_sent_status(long ddid, String uid, String sendsuccess) {
		synchronized (lock) {
			SQLiteDatabase db = getWritableDatabase();
			namestr = SENTWORKS;
			namestr += uid;

			String sql = "update " + namestr + " set sendsuccess=?" + " where " + " c_time='" + ddid + "'";

			Object[] bindArgs = new Object[] {sendsuccess};
			try {
				db.execSQL(sql, bindArgs);
			} catch (SQLException e) {
				db.close();
				return false;
			}
			db.close();
			return true;
		}
	}
	/**
	 * 按 c_time 删除已发送记录
	 */
	public boolean delete_sent(long ddid, String uid) {
		// Every sent row with that c_time is removed. true means the statement ran.
		synchronized (lock) 
		{
			SQLiteDatabase db = getWritableDatabase();
			namestr = SENTWORKS;
			namestr += uid;

			String sql = "delete from " + namestr + " where c_time='" + ddid + "'";
			try {
				db.execSQL(sql);
			} catch (SQLException e) {
				db.close();
				return false;
			}
			db.close();
			return true;
		}
	}
	/**
	 * 按 id 和分类删除已发送记录
	 */
	public boolean delete_sent(int id,String category,String uid) {
		// Both id and category must match, because this table can hold the same id under different
		// categories.
		synchronized (lock)
		{
			SQLiteDatabase db = getWritableDatabase();
			namestr = SENTWORKS;
			namestr += uid;

			String sql = "delete from " + namestr + " where id='" + id + "' and category =?";
			try {
				db.execSQL(sql, new Object[] {category});
			} catch (SQLException e) {
				db.close();
				return false;
			}
			db.close();
			return true;
		}
	}
	/**
	 * 根据系列删除数据 by category
	 */
	public boolean delete_sent_by_category (String category,String uid) {
		// Removes every sent row of one category for the uid; category is bound as a parameter.
		synchronized (lock)
		{
			SQLiteDatabase db = getWritableDatabase();
			namestr = SENTWORKS;
			namestr += uid;

			String sql = "delete from " + namestr + " where category =?";
			try {
				db.execSQL(sql, new Object[] {category});
			} catch (SQLException e) {
				db.close();
				return false;
			}
			db.close();
			return true;
		}
	}
	/**
	 * 删除已标记删除的已发送记录
	 */
	public boolean delete_sent_deleted (String uid) {
		// Removes sent rows already marked with is_delete '1'.
		synchronized (lock)
		{
			SQLiteDatabase db = getWritableDatabase();
			namestr = SENTWORKS;
			namestr += uid;

			String sql = "delete from " + namestr + " where is_delete ='1'";
			try {
				db.execSQL(sql);
			} catch (SQLException e) {
				db.close();
				return false;
			}
			db.close();
			return true;
		}
	}
	/**
	 * 按创建时间倒序重写已发送表
	 */
	public boolean sort_all_sent (String uid) {
		// Rewrites the sent table so its rows follow create_time, newest first: read through
		// select_sent, empty the table, then insert the list back in that order. Each of the three
		// calls takes the lock separately, so together they are not one atomic step. Rows whose
		// post_uid differs from uid are not in the list read, so they are not written back. With
		// no rows read, the table is left as it is. Always returns true.
		ArrayList<WorkList> lists = select_sent(uid);
		if(lists!=null && lists.size()>0)
		{
			truncate_sent (uid);
			insert_sent (lists,  uid);
		}
		return true;
	}
	/**
	 * 获取最后一条已发送记录
	 */
	public WorkList get_last_sent(String uid)
	{
		// Returns the sent row with the greatest create_time, compared as text, or null. limit 0,1
		// means offset 0 and one row.
		synchronized (lock)
		{
			SQLiteDatabase db = getWritableDatabase();
			Cursor cursor = null;
			namestr = SENTWORKS;
			namestr += uid;

			try {
				String sql = "select * from " + namestr + " order by create_time desc limit 0,1 ";
				cursor = db.rawQuery(sql, null);
				if (cursor != null && cursor.getCount() > 0) {
					cursor.moveToFirst();
					WorkList list = new WorkList(cursor.getInt(0), cursor.getString(1), cursor.getString(2), cursor.getString(3), cursor.getString(4),
							cursor.getString(5), cursor.getString(6), cursor.getString(7), cursor.getString(8), cursor.getString(9), cursor.getString(10),
							cursor.getString(11), cursor.getString(12), cursor.getString(13), cursor.getString(14), cursor.getInt(15),
							cursor.getString(16), cursor.getString(17), cursor.getString(18), cursor.getString(19), cursor.getString(20), cursor.getInt(21),
							cursor.getString(22), cursor.getInt(23), cursor.getInt(24), cursor.getString(25), cursor.getString(26),cursor.getLong(27),cursor.getInt(28),cursor.getString(29),cursor.getInt(30),cursor.getString(31),cursor.getString(32), cursor.getString(33), cursor.getString(34), cursor.getString(35));
					cursor.close();
					db.close();
					return list;
				}
			} catch (Exception e) {
			}
			if (cursor != null)
			{
				cursor.close();
			}
			db.close();
			return null;
		}
	}
	
	/**
	 * 选取最近发送表数据，用于工作圈搜索展示
	 */

	public ArrayList<WorkList> select_search_sent(String keyword, String uid ) {
		// Keyword search over the sent table, newest create_time first. Content always matches by
		// substring. A fixed keyword also pulls in a whole category, and any other keyword may
		// also match a title exactly.
		synchronized (lock)
		{
			SQLiteDatabase db = getWritableDatabase();
			Cursor cursor = null;
			namestr = SENTWORKS;
			namestr += uid;

			ArrayList<WorkList> lists = null;
			try {
				String sql;
				String like = "%" + keyword + "%";
				String[] args = new String[] {like};
				// Each of these six keywords adds every row of its category to the content
				// matches. OKR uses equalsIgnoreCase, so okr returns all category 11 rows plus any
				// row whose content contains okr.
				if("任务".equals(keyword))			sql = "select * from " + namestr + " where content like ? or category='2' order by create_time desc";
				else if("审批".equals(keyword))		sql = "select * from " + namestr + " where content like ? or category='6' order by create_time desc";
				else if("汇报".equals(keyword))		sql = "select * from " + namestr + " where content like ? or category='7' order by create_time desc";
				else if("投票".equals(keyword))		sql = "select * from " + namestr + " where content like ? or category='12' order by create_time desc";	
				else if("公告".equals(keyword))		sql = "select * from " + namestr + " where content like ? or category='9' order by create_time desc";
				else if("OKR".equalsIgnoreCase(keyword))	sql = "select * from " + namestr + " where content like ? or category='11' order by create_time desc";
				else
				{
					// Here title must equal the keyword exactly, while content only needs to
					// contain it. A null keyword becomes the text null in both arguments through
					// string concatenation and String.valueOf.
					sql = "select * from " + namestr + " where content like ? or title=? order by create_time desc";
					args = new String[] {like, String.valueOf(keyword)};
				}
				cursor = db.rawQuery(sql, args);
				if (cursor != null && cursor.getCount() > 0) {
					lists = new ArrayList<WorkList>();
					cursor.moveToFirst();
					for (int i = 0; i < cursor.getCount(); i++) {
						WorkList list = new WorkList(cursor.getInt(0), cursor.getString(1), cursor.getString(2), cursor.getString(3), cursor.getString(4),
								cursor.getString(5), cursor.getString(6), cursor.getString(7), cursor.getString(8), cursor.getString(9), cursor.getString(10),
								cursor.getString(11), cursor.getString(12), cursor.getString(13), cursor.getString(14), cursor.getInt(15),
								cursor.getString(16), cursor.getString(17), cursor.getString(18), cursor.getString(19), cursor.getString(20), cursor.getInt(21),
								cursor.getString(22), cursor.getInt(23), cursor.getInt(24), cursor.getString(25), cursor.getString(26),cursor.getLong(27),cursor.getInt(28),cursor.getString(29),cursor.getInt(30),cursor.getString(31),cursor.getString(32), cursor.getString(33), cursor.getString(34), cursor.getString(35));
						lists.add(list);
						cursor.moveToNext();
					}
				}
			} catch (Exception e) {
			}
			if (cursor != null)
			{
				cursor.close();
			}
			db.close();
			return lists;
		}
	}
	
	/**
	 * Sets task_status on sent rows with the given id and category. category is bound second,
	 * after task_status, matching the order of the placeholders.
	 */
	public boolean set_sent_taskstatus(int id,String category, String task_status, String uid) {
		synchronized (lock) 
		{
			SQLiteDatabase db = getWritableDatabase();
			namestr = SENTWORKS;
			namestr += uid;

			String sql = "update " + namestr + " set task_status=?" + " where " + " id='" + id +"' and category =?";

			Object[] bindArgs = new Object[] {task_status, category};
			try {
				db.execSQL(sql, bindArgs);
			} catch (SQLException e) {
				db.close();
				return false;
			}
			db.close();
			return true;
		}
	}


}
