/*
 * Keeps OKR records in one local SQLite file, with a separate table for each user named "okr" plus
 * the uid; every public method takes that uid and rebuilds the table name before running. One
 * shared helper instance is handed out by get. Every data method runs under one static lock, opens
 * the writable database, does its work and normally closes it before returning. Inserts, the batch
 * methods and isEmpty create the user's table if it is absent. Rows are matched by server id, or
 * by local creation time for records that have no server id yet, and parseCursor turns rows into
 * OKRInfo objects by column position.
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

import org.lanvavo.college.entity.OKRInfo;

public class OKRDBClient extends SQLiteOpenHelper {
	
	
	/**
	 * Column list appended after a table name to form a create statement; parseCursor depends on
	 * this exact order, e.g. index 12 is local_creat_time read as a long and index 14 is
	 * key_result.
	 */
	protected static final String CREATETABLE = "(id integer,workgroup_id text,post_uid text,okr_status integer,objective text,start_date text,end_date text,post_nickname text, create_time text, is_filed integer, filed_time text, sort_time text,local_creat_time text,sendstatus text,key_result text)";
	/**
	 * Reassigned to "okr" plus the uid by every method before it builds SQL, so between calls it
	 * only holds the last table used.
	 */
	String namestr = "okr";
	/**
	 * The uid passed when the single instance was first built; only onCreate reads it.
	 */
	String myuid;
	
	/**
	 * One file holds the tables of all users.
	 */
	private static final String DBNAME = "okr.db";
	protected static final String OKRDB = "okr";

	private static Context mContext;
	private static OKRDBClient mClient;
	/**
	 * Static lock shared by all methods, so the reassignment of namestr and the open, use and
	 * close of the database happen one caller at a time.
	 */
	private static Object lock = new Object();

	private OKRDBClient(Context context, String uid) {
		super(context, DBNAME, null, 1);
		myuid = uid;
	}

	/**
	 * The first call builds the instance; later calls return that same object even with another
	 * uid, so myuid stays the first one and per-user behaviour comes only from the uid argument of
	 * each method.
	 */
	public static OKRDBClient get(Context context, String uid) {
		mContext = context;
		if (mClient == null) {
			mClient = new OKRDBClient(context, uid);
		}
		return mClient;

	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// Runs only when okr.db does not exist yet and creates the table for the first uid, e.g.
		// uid "42" gives table okr42; tables for other users are created later by the writers.
		namestr = OKRDB + myuid;
		db.execSQL("create table " + namestr
				+ CREATETABLE);
	}

	/**
	 * The constructor passes version 1, so this runs only if that number is raised.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		
	}
	/**
	 * Returns false only when the statement throws, e.g. when the table is missing; it returns
	 * true even when no row has that id.
	 */
	public boolean delete(String id,String uid) {
		synchronized (lock) {
			SQLiteDatabase db = this.getWritableDatabase();
			namestr = OKRDB + uid;
			try {
				db.execSQL("delete from "+namestr+" where id=?", new Object[] { id });
			} catch (SQLException e) {
				db.close();
				return false;
			}
			db.close();
			return true;
		}
	}
	public boolean insert(OKRInfo in,String uid) {
		synchronized (lock) {
			SQLiteDatabase db = this.getWritableDatabase();
			namestr = OKRDB + uid;
			try {
				// Lets the first insert for a new user, or one after clear, succeed without a
				// separate setup call.
				db.execSQL("create table if not exists " + namestr
						+ CREATETABLE);
				db.execSQL("insert into "
						+ namestr
						+ "(id,workgroup_id,post_uid,okr_status,objective,start_date,end_date,post_nickname,create_time,is_filed,filed_time,sort_time,local_creat_time,sendstatus,key_result) values (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)",
						new Object[] { in.getId(), in.getWorkgroup_id(),in.getPost_uid(), 
								in.getOkr_status(),in.getObjective(),in.getStart_date(),in.getEnd_date(),in.getPost_nickname(),in.getCreate_time(),in.getIs_filed(),
								in.getFiled_time(),in.getSort_time(),in.local_create_time,in.getSendstatus(),in.getKey_result()});

			} catch (SQLException e) {
				// On failure nothing is written and false is returned.
				Log.e("Dbclent", "insert: e="+e);
				db.close();
				return false;
			}
			db.close();
			return true;
		}
	}

	/**
	 * 批量插入数据
	 * 
	 * @param in
	 */
	public boolean insert(ArrayList<OKRInfo> in,String uid) {
		synchronized (lock) {
			boolean ret = false;
			// A null or empty list returns false without opening the database.
			if (in == null || in.size() == 0) {
				return false;
			}
			SQLiteDatabase db = this.getWritableDatabase();
			namestr = OKRDB + uid;
			try {
				db.execSQL("create table if not exists " + namestr
						+ CREATETABLE);
			} catch (SQLException e) {
				db.close();
				return ret;
			}
			// All inserts go into one transaction, so the rows commit together at endTransaction.
			// There is no duplicate check: a record inserted twice gives two rows.
			db.beginTransaction();
			for (OKRInfo i : in) {
				db.execSQL("insert into "
						+ namestr
						+ "(id,workgroup_id,post_uid,okr_status,objective,start_date,end_date,post_nickname,create_time,is_filed,filed_time,sort_time,local_creat_time,sendstatus,key_result) values (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)",
						new Object[] { i.getId(), i.getWorkgroup_id(),i.getPost_uid(), 
								i.getOkr_status(),i.getObjective(),i.getStart_date(),i.getEnd_date(),i.getPost_nickname(),i.getCreate_time(),i.getIs_filed(),
								i.getFiled_time(),i.getSort_time(),i.local_create_time,i.getSendstatus(),i.getKey_result()});
			}
			db.setTransactionSuccessful();
			db.endTransaction();
			db.close();

			return true;
		}
	}
	/**
	 * 批量插入同步数据
	 * 
	 * @param in
	 */
	public boolean replace_Servier(ArrayList<OKRInfo> in,String uid) {
		// For each record, finds a stored row, inserts the record if none exists and otherwise
		// updates its changeable columns.
		synchronized (lock) {
			if (in == null || in.size() == 0) {
				return false;
			}
			SQLiteDatabase db = this.getWritableDatabase();
			namestr = OKRDB + uid;
			try {
				db.execSQL("create table if not exists " + namestr
						+ CREATETABLE);
			} catch (SQLException e) {
				db.close();
				return false;
			}
			db.beginTransaction();
			for (OKRInfo i : in) {
				try {
					//如果是已经发送到外网的，id从外网去判断
					Cursor cursor = null;
					// A positive id means the server has assigned one, so the row is found by id;
					// otherwise it is found by local creation time.
					if(i.id>0){
						cursor = db.rawQuery("select post_uid from " + namestr
								+ " where id='" + i.id + "'", null);
						
					}else{
						// A record with neither a positive id nor a positive local_create_time
						// cannot be matched, so it is skipped rather than inserted.
						if(i.local_create_time<=0){
							continue;
						}
						cursor = db.rawQuery("select post_uid from " + namestr
								+ " where local_creat_time='" + i.local_create_time + "'", null);		
					}
					// Only the number of matching rows matters here; the selected column is not
					// read.
					int count = cursor == null ? 0 : cursor.getCount();
					if (cursor != null) {
						cursor.close();
					}
					if (count <= 0) {
						// 如果本地没有该数据，就插入一条
						db.execSQL("insert into "
								+ namestr
								+ "(id,workgroup_id,post_uid,okr_status,objective,start_date,end_date,post_nickname,create_time,is_filed,filed_time,sort_time,local_creat_time,sendstatus,key_result) values"
								+ " (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)", new Object[] {
								i.getId(), i.getWorkgroup_id(), i.getPost_uid(), i.getOkr_status(),
								i.getObjective(), i.getStart_date(),i.getEnd_date(),
								i.getPost_nickname(), i.getCreate_time(), i.getIs_filed(),i.getFiled_time(),
								i.getSort_time(), i.local_create_time, i.getSendstatus(),i.getKey_result()});
					} else {
						// 本地有该条数据，就更新这条数据
						if(i.id>0){
							// Only status, objective, create, filed, sort and send fields change;
							// id, workgroup, poster, dates, nickname and key_result keep their
							// stored values.
							db.execSQL(
									"update "
											+ namestr
											+ " set okr_status=?,objective=?,create_time=?,is_filed=?,filed_time=?,sort_time=?,sendstatus=? where id='"
											+ i.id + "'",
									new Object[] { i.getOkr_status(),
											i.getObjective(), i.getCreate_time(),
											i.getIs_filed(), i.getFiled_time(), i.getSort_time(),i.getSendstatus() });
						}else{
							db.execSQL(
									"update "
											+ namestr
											+ " set okr_status=?,objective=?,create_time=?,is_filed=?,filed_time=?,sort_time=?,sendstatus=? where local_creat_time='"
											+ i.local_create_time + "'",
									new Object[] { i.getOkr_status(),
											i.getObjective(), i.getCreate_time(),
											i.getIs_filed(), i.getFiled_time(), i.getSort_time(),i.getSendstatus() });
						}
					}
				} catch (SQLException e) {
					Log.w("DB", "insert  e=" + e);
					// The transaction is still marked successful, so records handled before the
					// failing one stay committed; e.g. if the third record fails, the first two
					// remain and false is returned.
					db.setTransactionSuccessful();
					db.endTransaction();
					db.close();
					return false;
				}

			}
			db.setTransactionSuccessful();
			db.endTransaction();
			db.close();

			return true;
		}
	}
	public void clear(String uid) {
		synchronized (lock) {
			SQLiteDatabase db = this.getWritableDatabase();
			namestr = OKRDB + uid;
			try {
				// Dropping the table removes all of that user's rows; errors are ignored and the
				// next insert recreates the table.
				db.execSQL("drop table if exists " + namestr);

			} catch (SQLiteException e) {

			} catch (SQLException sql) {
			}
			db.close();
		}
	}
	public boolean isEmpty(String uid) {
		synchronized (lock) {
			SQLiteDatabase db = this.getWritableDatabase();
			namestr = OKRDB + uid;
			// Creating the table first means a missing table counts as empty, so this returns
			// true.
			db.execSQL("create table if not exists " + namestr
					+ CREATETABLE);
			Cursor cursor = db.rawQuery("select * from " + namestr, null);
			int count = cursor.getCount();
			cursor.close();
			db.close();
			if (count == 0) {
				return true;
			} else {
				return false;

			}
		}
	}

	/**
	 * Returns rows in the table's own order. It returns null, never an empty list, when there are
	 * no rows, the table is missing or the query fails.
	 */
	public ArrayList<OKRInfo> select(String uid) {
		synchronized (lock) {
			ArrayList<OKRInfo> list = null;
			SQLiteDatabase db = this.getWritableDatabase();
			namestr = OKRDB + uid;
			Cursor cursor = null;
			try {
				cursor = db.rawQuery("select * from " + namestr, null);
				if (cursor != null && cursor.getCount() > 0) {
					list = new ArrayList<OKRInfo>();
					cursor.moveToFirst();
					for (int i = 0; i < cursor.getCount(); i++) {
						list.add(parseCursor(cursor));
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
	public ArrayList<OKRInfo> select_sorttime(String uid) {
		synchronized (lock) {
			ArrayList<OKRInfo> list = null;
			SQLiteDatabase db = this.getWritableDatabase();
			namestr = OKRDB + uid;
			Cursor cursor = null;
			try {
				// sort_time is a text column, so ordering is textual: "10" sorts before "9".
				cursor = db.rawQuery("select * from " + namestr + " order by sort_time", null);
				if (cursor != null && cursor.getCount() > 0) {
					list = new ArrayList<OKRInfo>();
					cursor.moveToFirst();
					for (int i = 0; i < cursor.getCount(); i++) {
						// Inserting each row at the front reverses the ascending query, so sort
						// times "1","2","3" come back as [3,2,1].
						list.add(0, parseCursor(cursor));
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
	public ArrayList<OKRInfo> select_sorttime_notfiled(String uid) {
		synchronized (lock) {
			ArrayList<OKRInfo> list = null;
			SQLiteDatabase db = this.getWritableDatabase();
			namestr = OKRDB + uid;
			Cursor cursor = null;
			try {
				// Same reversed order as select_sorttime, limited to rows whose is_filed is 0.
				cursor = db.rawQuery("select * from " + namestr + " where is_filed='0' order by sort_time", null);
				if (cursor != null && cursor.getCount() > 0) {
					list = new ArrayList<OKRInfo>();
					cursor.moveToFirst();
					for (int i = 0; i < cursor.getCount(); i++) {
						list.add(0,parseCursor(cursor));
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
	 * Reads the current row without moving the cursor; positions rely on select * returning
	 * columns in CREATETABLE order.
	 */
	private OKRInfo parseCursor(Cursor c) {
		OKRInfo data = new OKRInfo(c.getInt(0),
				c.getString(1),c.getString(2),c.getInt(3),c.getString(4),c.getString(5),
				c.getString(6),c.getString(7),c.getString(8),c.getInt(9),
				c.getString(10),c.getString(11),c.getLong(12),c.getString(13),c.getString(14));
		return data;
	}

	public ArrayList<OKRInfo> select_search(String uid, String s) {
		synchronized (lock) {
			ArrayList<OKRInfo> list = null;
			SQLiteDatabase db = this.getWritableDatabase();
			namestr = OKRDB + uid;
			Cursor cursor = null;
			try {
				// Wrapping s in % matches any objective that contains s; % or _ inside s also act
				// as wildcards. The query already sorts descending, so rows are not reversed.
				cursor = db.rawQuery("select * from " + namestr
						+ " where objective like ? order by sort_time desc", new String[] { "%" + s + "%" });
				if (cursor != null && cursor.getCount() > 0) {
					list = new ArrayList<OKRInfo>();
					cursor.moveToFirst();
					for (int i = 0; i < cursor.getCount(); i++) {
						list.add(parseCursor(cursor));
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
	 * Returns the first row with this id, or null when none is found or the query fails.
	 */
	public OKRInfo selectone(int id,String uid) {
		synchronized (lock) {
			SQLiteDatabase db = this.getWritableDatabase();
			namestr = OKRDB + uid;
			Cursor cursor = null;
			try {
				cursor = db
						.rawQuery("select * from " + namestr
								+ " where id='" + id + "'", null);
				if (cursor != null && cursor.getCount() > 0) {
					cursor.moveToFirst();
					OKRInfo data = parseCursor(cursor);
					cursor.close();
					db.close();
					return data;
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
	public String getmaxdeal_time(String uid) {
		synchronized (lock) {
			SQLiteDatabase db = this.getWritableDatabase();
			namestr = OKRDB + uid;
			Cursor cursor = null;
			String time = "";
			try {
				// Returns the textually largest sort_time, or the empty string when the table is
				// empty or missing.
				cursor = db
						.rawQuery("select sort_time from " + namestr
								+ " where sort_time = (select max(sort_time) from "+namestr+")", null);
				if (cursor != null && cursor.getCount() > 0) {
					cursor.moveToFirst();
					time = cursor.getString(0);
					cursor.close();
					db.close();
				}
			} catch (Exception e) {
			}
			if (cursor != null) {
				cursor.close();
			}
			db.close();
			return time;
		}
	}
	/**
	 * 外网获取到数据，本地用local_creat_time查找更新id或者send_status
	 */
	public boolean update_fromnet_bytime(OKRInfo in,String uid) {
		synchronized (lock) {
			boolean ret = false;
			SQLiteDatabase db = this
					.getWritableDatabase();
			namestr = OKRDB + uid;
			try {
				// Writes the server id and send status onto the row found by local creation time,
				// so later syncs in replace_Servier match that row by id. Returns true even when
				// no row matched.
				db.execSQL(
						"update " + namestr
								+ " set id=?,sendstatus=? where local_creat_time='" 
								+ in.local_create_time + "'",
						new Object[] {in.id,in.getSendstatus()});
			} catch (SQLException e) {

				db.close();
				return ret;
			}
			db.close();
			return true;
		}
	}
	/*
	 * 更新发送状态
	 */
	public boolean update_sendstatus(String send_status,long local_create_time,String uid) {
		synchronized (lock) {
			boolean ret = false;
			SQLiteDatabase db = this
					.getWritableDatabase();
			namestr = OKRDB + uid;
			try {
				// Changes only sendstatus on the row found by local creation time; returns false
				// only when the statement throws.
				db.execSQL(
						"update " + namestr
								+ " set sendstatus=? where local_creat_time='" 
								+ local_create_time + "'",
						new Object[] {send_status});
			} catch (SQLException e) {
				db.close();
				return ret;
			}
			db.close();
			return true;
		}
	}
	/**
	 * 根据local_create_time 查找一条数据
	 */
	public OKRInfo select_bytime(String uid,long local_create_time) {
		synchronized (lock) {
			SQLiteDatabase db = this.getWritableDatabase();
			namestr = OKRDB + uid;
			Cursor cursor = null;
			try {
				// Returns the first row with this local creation time, or null when none is found.
				cursor = db
						.rawQuery("select * from " + namestr
								+ " where local_creat_time='"+local_create_time+"'", null);
				if (cursor != null && cursor.getCount() > 0) {
					cursor.moveToFirst();
					OKRInfo data = parseCursor(cursor);
					cursor.close();
					db.close();
					return data;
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
	 * 根据local_create_time 查找一条数据得到sendstatus
	 */
	public String get_status_bytime(String uid,long local_create_time){
		synchronized (lock) {
			SQLiteDatabase db = this.getWritableDatabase();
			namestr = OKRDB + uid;
			Cursor cursor = null;
			try {
				// Builds the whole record to read its send status; returns null when no row
				// matches or the query fails.
				cursor = db
						.rawQuery("select * from " + namestr
								+ " where local_creat_time='"+local_create_time+"'", null);
				if (cursor != null && cursor.getCount() > 0) {
					cursor.moveToFirst();
					OKRInfo data = parseCursor(cursor);
					cursor.close();
					db.close();
					return data.getSendstatus();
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
	 * 设置归档状态
	 */
	public boolean set_filed_status(int id,int is_filed,String filed_time,String uid) {
		synchronized (lock) {
			boolean ret = false;
			SQLiteDatabase db = this
					.getWritableDatabase();
			namestr = OKRDB + uid;
			try {
				// Matches by server id, so rows still lacking one are not reached; returns true
				// even when nothing matched.
				db.execSQL(
						"update " + namestr
								+ " set is_filed=?,filed_time=? where id='" 
								+ id + "'",
						new Object[] {is_filed,filed_time});
			} catch (SQLException e) {
				db.close();
				return ret;
			}
			db.close();
			return true;
		}
	}
	
	/**
	 * 设置okr_status
	 */
	public boolean set_okr_status(int id,String okr_status,String uid) {
		synchronized (lock) {
			boolean ret = false;
			SQLiteDatabase db = this
					.getWritableDatabase();
			namestr = OKRDB + uid;
			try {
				// The column has integer affinity, so a numeric string such as "2" is stored as
				// the integer 2.
				db.execSQL(
						"update " + namestr
								+ " set okr_status=? where id='" 
								+ id + "'",
						new Object[] {okr_status});
			} catch (SQLException e) {
				db.close();
				return ret;
			}
			db.close();
			return true;
		}
	}
	
}
