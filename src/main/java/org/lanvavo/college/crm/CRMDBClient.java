/*
 * Stores customer schedule rows in a local SQLite database, with one table per user id named
 * "schedule" followed by that id. Every public data method takes the shared lock, opens the
 * writable database, points the shared namestr field at the caller's table, runs its statements
 * and closes the database before it returns. The private helpers read namestr, so they only work
 * after a public method has set it inside the lock. Writes report failure by returning false.
 * Reads catch their errors and return an empty list, null or an empty string instead of throwing.
 * Updates and deletes find rows by customer_name, not by id.
 */
package org.lanvavo.college.crm;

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

import org.lanvavo.college.util.BaseUtil;

public class CRMDBClient extends SQLiteOpenHelper {

	private final static String DBNAME = "crm.db";
	/**
	 * Raising this makes SQLiteOpenHelper call onUpgrade on the next open, and onUpgrade drops
	 * every other user's schedule table.
	 */
	private final static int VERSION = 5;
	/**
	 * The single shared instance, created on the first get call and kept from then on.
	 */
	private static CRMDBClient mClient;
	/**
	 * Every public data method synchronizes on this, so two threads never change namestr or open
	 * and close the database at the same time.
	 */
	private static Object obj = new Object();
	/**
	 * User id fixed at construction. onCreate and onUpgrade use it, while the data methods use the
	 * id passed to them.
	 */
	String myuid;
	protected final static String TABLENAME = "schedule";
	/**
	 * The column order here fixes the cursor indices that getDataFromCursor reads: 0 is id, and 1
	 * to 8 follow in this order.
	 */
	private String SELECTFROMSTR = "select id,customer_name,customer_id,user_name,create_time,unread,user_id,punch_time,username from ";
	/**
	 * The current table name. Each public method overwrites it before use, so between calls it
	 * holds whatever the last call set.
	 */
	String namestr = TABLENAME;

	private CRMDBClient(Context context, String uid) {
		super(context, DBNAME, null, VERSION);
		myuid = uid;
	}

	/**
	 * Context and uid only matter on the first call. Later calls return the existing instance even
	 * for a different uid, so myuid stays the first caller's id.
	 */
	public static CRMDBClient get(Context context, String uid) {
		if (mClient == null) {
			mClient = new CRMDBClient(context, uid);
		}
		return mClient;
	}

	@Override
	public void onCreate(SQLiteDatabase db) { // 创建表
		// SQLiteOpenHelper calls this only when the database file is first created, so only the
		// construction uid's table is made here. Other users' tables are made later, when an
		// insert method calls dbCreateTable.
		namestr = TABLENAME + myuid;
		dbCreateTable(db);
	}

	private void dbCreateTable(SQLiteDatabase db) {
		// "if not exists" lets the insert paths call this before every write without failing on a
		// table that already exists.
		db.execSQL("create table if not exists " + namestr
				+ " (id integer primary key,"
				+ "customer_name text,"
				+ "customer_id text,"
				+ "user_name text,"
				+ "create_time text,"
				+ "unread text,"
				+ "user_id text,"
				+ "punch_time text"
				+ ",username text)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// drop table
		ArrayList<String> delaryList = new ArrayList<String>();
		// On a version change, every table whose name starts with "schedule" is dropped except the
		// one for the uid given at construction. That table is kept as it is, with no schema change.
		Cursor c = db.rawQuery(
				"select name from sqlite_master where type='table' order by name",
				null);
		while (c.moveToNext()) {
			// Example: with myuid "42", "schedule42" is kept, "schedule7" is dropped, and tables
			// whose names don't start with "schedule" are left alone.
			String name = c.getString(0);
			if (!name.equals(TABLENAME + myuid)
					&& name.startsWith(TABLENAME)) {
				delaryList.add(name);
			}
		}
		if (delaryList.size() > 0) {
			for (String tablename : delaryList) {
				Log.w("NoteDB", "del  tablename = " + tablename);
				db.execSQL("drop table " + tablename);
			}
		}

	}

	/**
	 * Removes every row in myId's table whose customer_name equals filename. Returns false if the
	 * statement throws, for example when that table does not exist.
	 */
	public boolean delete(String filename, String myId) { // 删除数据
		boolean rt = true;
		synchronized (obj) {
			SQLiteDatabase db = getWritableDatabase();
			namestr = TABLENAME + myId;
			try {
				db.execSQL("delete from " + namestr
						+ " where customer_name=?", new Object[] { filename });
			} catch (SQLException e) {
				rt = false;
			}
			db.close();
		}
		return rt;
	}

	/**
	 * Creates myId's table if needed, then updates the rows that have this customer_name, or
	 * inserts a new row when none match.
	 */
	public boolean insert(CustomerSchedule customerSchedule, String myId) { // 插入数据
		boolean rt = true;
		synchronized (obj) {
			SQLiteDatabase db = getWritableDatabase();
			namestr = TABLENAME + myId;
			try {
				dbCreateTable(db);
				dbInsertOrUpdateData(customerSchedule, db);
			} catch (SQLException e) {
				rt = false;
			}
			db.close();
		}
		return rt;
	}

	private void dbInsertOrUpdateData(CustomerSchedule customerSchedule,
			SQLiteDatabase db) {

		Cursor c = db.rawQuery("select id from " + namestr
				+ " where customer_name=?",
				new String[] { String.valueOf(customerSchedule.getCustomer_name()) });
		// Any count above zero, even from duplicate names, leads to the update path, and the update
		// rewrites all rows with that name.
		int count = c == null ? 0 : c.getCount();
		if (c != null) {
			c.close();
		}
		if (count > 0) {
			dbUpdateData(customerSchedule, db);
		} else {
			dbInsertData(customerSchedule, db);
		}

	}

	private void dbUpdateData(CustomerSchedule customerSchedule,
			SQLiteDatabase db) {
		// Rewrites every matching row from the object's getters. The punch_time column takes the
		// value of getType(), the same mapping dbInsertData uses.
		db.execSQL(
				"update " + namestr + " set customer_name=?," + "customer_id=?,"
						+ "user_name=?," + "create_time=?," + "unread=?,"
						+ "user_id=?," + "punch_time=?," + "username=? "
						+ "where customer_name=?",
				new Object[] { customerSchedule.getCustomer_name(),
						customerSchedule.getCustomer_id(),
						customerSchedule.getUser_name(),
						customerSchedule.getCreate_time(),
						customerSchedule.getUnread(),
						customerSchedule.getUser_id(),
						customerSchedule.getType(),
						customerSchedule.getUsername(),
						String.valueOf(customerSchedule.getCustomer_name()) });

	}

	private void dbInsertData(CustomerSchedule customerSchedule,
			SQLiteDatabase db) {
		// id is left out, so SQLite assigns it as the integer primary key.
		db.execSQL("insert into "
				+ namestr
				+ "(customer_name,customer_id,user_name,create_time,unread, user_id, punch_time, username) values (?,?,?,?,?,?,?,?)",
				new Object[] { customerSchedule.getCustomer_name(),
						customerSchedule.getCustomer_id(),
						customerSchedule.getUser_name(),
						customerSchedule.getCreate_time(),
						customerSchedule.getUnread(),
						customerSchedule.getUser_id(),
						customerSchedule.getType(),
						customerSchedule.getUsername() });// 执行插入操作
	}

	/**
	 * Adds each item as a new row without checking customer_name, so repeated names give duplicate
	 * rows. No transaction wraps the loop: on the first failing row it returns false, and the rows
	 * already inserted stay. A null or empty list returns false before the database is opened.
	 */
	public boolean insert(ArrayList<CustomerSchedule> customerSchedules,
			String myId) { // 插入数据
		synchronized (obj) {
			if (customerSchedules == null || customerSchedules.size() == 0)
				return false;
			SQLiteDatabase db = getWritableDatabase();
			namestr = TABLENAME + myId;
			try {
				dbCreateTable(db);
			} catch (SQLException e) {
				db.close();
				return false;
			}
			for (CustomerSchedule customerSchedule : customerSchedules) {
				try {
					dbInsertData(customerSchedule, db);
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
	 * Same steps as the list insert, except that a failing insert is logged first. Rows already in
	 * the table are not removed beforehand, so the new rows sit next to the old ones.
	 */
	public boolean replace_Servier(ArrayList<CustomerSchedule> customerSchedule,
			String myId) { // 插入数据
		synchronized (obj) {
			if (customerSchedule == null || customerSchedule.size() == 0)
				return false;
			SQLiteDatabase db = getWritableDatabase();
			namestr = TABLENAME + myId;
			try {
				dbCreateTable(db);
			} catch (SQLException e) {
				db.close();
				return false;
			}
			for (CustomerSchedule customerSchedules : customerSchedule) {
				try {
					dbInsertData(customerSchedules, db);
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
	 * Drops the whole table rather than deleting its rows. A later insert recreates it through
	 * dbCreateTable. Reads made before then find no table and return their empty results.
	 */
	public void clear(String myId) { // 清空表
		synchronized (obj) {
			SQLiteDatabase db = getWritableDatabase();
			namestr = TABLENAME + myId;
			try {
				db.execSQL("drop table if exists " + namestr);
			} catch (SQLiteException e) {

			} catch (SQLException e) {

			}
			db.close();
		}
	}

	public boolean isEmpty(String myId) {
		synchronized (obj) {
			SQLiteDatabase db = getWritableDatabase();
			namestr = TABLENAME + myId;
			// If this user's table does not exist, rawQuery throws here; it counts as empty.
			int nCount = 0;
			try {
				Cursor c = db.rawQuery("select customer_name from " + namestr, null);

				nCount = c.getCount();

				c.close();
			} catch (SQLiteException e) {
			}
			db.close();

			if (nCount == 0) {
				return true;
			}

			return false;
		}
	}

	/**
	 * Returns every row in the order SQLite yields, with no sorting. A missing table or any
	 * failure gives an empty list, never null.
	 */
	public ArrayList<CustomerSchedule> select(String myId) { // 获取表中全部数据
		synchronized (obj) {
			ArrayList<CustomerSchedule> arrayList = new ArrayList<CustomerSchedule>();
			SQLiteDatabase db = getWritableDatabase();
			namestr = TABLENAME + myId;
			Cursor c = null;
			try {
				c = db.rawQuery(this.SELECTFROMSTR + namestr, null);

				if (c != null && c.getCount() > 0) {
					c.moveToFirst();
					for (int i = 0; i < c.getCount(); i++) {
						CustomerSchedule data = getDataFromCursor(c);
						arrayList.add(data);
						c.moveToNext();
					}
				}
			} catch (Exception e) {
			}
			if (c != null) {
				c.close();
			}
			db.close();
			return arrayList;
		}
	}

	@NonNull
	private CustomerSchedule getDataFromCursor(Cursor c) {
		CustomerSchedule data = new CustomerSchedule(c.getString(1),
				c.getString(2),c.getString(3),c.getString(4),
				c.getString(5),c.getString(6),c.getString(7),
				c.getString(8));


		return data;
	}

		/**
		 * Returns the customer_name of the row with the greatest create_time, or an empty string
		 * when the table is missing or empty. max compares create_time as text, so it finds the
		 * latest time only while all values share one fixed-width format. If several rows share
		 * that time, the first row the query returns supplies the title.
		 */
		public String getlast_content(String uid) {
			synchronized (obj) {
				SQLiteDatabase db = getWritableDatabase();
				  namestr = TABLENAME + uid;
				Cursor c = null;
				String create_time = null;
				String title="";

				try {
					  c = db.rawQuery("select create_time from "+namestr+" where create_time = (select max(create_time) from "+namestr+")",null);
					if (c != null && c.getCount() > 0) {
						c.moveToFirst();
						create_time = c.getString(0);
						c.close();
					}
					if (!TextUtils.isEmpty(create_time)){
						 // The customer name is the follow-up's title, as the today list shows it.
						 c = db.rawQuery("select customer_name from " + namestr + " where create_time =?", new String[] { create_time });
						if (c != null && c.getCount() > 0) {
							c.moveToFirst();
							title = c.getString(0);
							c.close();
						}

					}
				
				} catch (Exception e) {}
				db.close();
				return title;
			}

		}

	/**
	 * Returns null, not an empty list, when nothing matches or the query fails. The keyword is
	 * matched in the customer name or the due time, the two texts the today list shows.
	 */
	public ArrayList<CustomerSchedule> select_search(String uid, String keyword) {
		synchronized (obj) {
			SQLiteDatabase db = getWritableDatabase();
			namestr = TABLENAME + uid;
			ArrayList<CustomerSchedule> arrayList = null;
			Cursor c = null;
			try {
				// keyword becomes a bound LIKE pattern, so any % or _ inside it acts as a
				// wildcard, and a null keyword becomes the text "%null%". The newest create_time
				// comes first.
				c = db.rawQuery(this.SELECTFROMSTR + namestr + " where customer_name like ? or punch_time like ? order by create_time desc",
						new String[] { "%" + keyword + "%", "%" + keyword + "%" });

				if (c != null && c.getCount() > 0) {
					arrayList = new ArrayList<CustomerSchedule>();
					c.moveToFirst();
					for (int i = 0; i < c.getCount(); i++) {
						CustomerSchedule data = getDataFromCursor(c);
						arrayList.add(data);
						c.moveToNext();
					}
				} else {
					arrayList = null;
				}
			} catch (Exception e) {
			}
			if (c != null) {
				c.close();
			}
			db.close();
			return arrayList;
		}
	}

	/**
	 * Returns null when nothing is found or on failure. uid2 is matched against user_id, which the
	 * today list carries as the item's do_uid.
	 */
	public ArrayList<CustomerSchedule> select_search_other(String uid, String key, String uid2) {
		synchronized (obj) {
			SQLiteDatabase db = getWritableDatabase();
			namestr = TABLENAME + uid;
			ArrayList<CustomerSchedule> arrayList = null;
			Cursor c = null;
			try {
				c = db.rawQuery(this.SELECTFROMSTR + namestr + " where customer_name like ? and user_id=? order by create_time desc",
						new String[] { "%" + key + "%", String.valueOf(uid2) });
				if (c != null && c.getCount() > 0) {
					arrayList = new ArrayList<CustomerSchedule>();
					c.moveToFirst();
					for (int i = 0; i < c.getCount(); i++) {
						CustomerSchedule data = getDataFromCursor(c);
						arrayList.add(data);
						c.moveToNext();
					}
				} else {
					arrayList = null;
				}

			} catch (Exception e) {
			}
			if (c != null) {
				c.close();
			}
			db.close();
			return arrayList;

		}
	}

	/**
	 * Looks up one row by its integer primary key. Returns null when no row has that id or the
	 * query fails.
	 */
	public CustomerSchedule selectone(int i, String myId) {
		synchronized (obj) {
			CustomerSchedule data = null;
			SQLiteDatabase db = getWritableDatabase();
			namestr = TABLENAME + myId;
			Cursor c = null;
			try {
				// i is an int, so the quoted literal only ever holds an optional minus sign and
				// digits.
				c = db.rawQuery(this.SELECTFROMSTR + namestr + " where id='"
						+ i + "'", null);
				if (c != null && c.getCount() > 0) {
					c.moveToFirst();
					data = getDataFromCursor(c);
					c.close();
					db.close();
					return data;
				}
			} catch (Exception e) {
				data = null;
			}
			if (c != null) {
				c.close();
			}
			db.close();
			return data;
		}
	}

	/**
	 * Returns the first row whose create_time is the given time, or null. create_time holds the
	 * date-time text ("yyyy-MM-dd HH:mm:ss") that the today list sorts beside its other items.
	 */
	public CustomerSchedule select_bytime(String uid, long time) {
		synchronized (obj) {
			CustomerSchedule data = null;
			SQLiteDatabase db = getWritableDatabase();
			namestr = TABLENAME + uid;
			Cursor c = null;
			try {
				// time is turned into text by BaseUtil.TransLongTimeAndDate and compared for exact
				// equality, so only rows stored with that same text match.
				c = db.rawQuery(this.SELECTFROMSTR + namestr
						+ " where create_time=?", new String[] { BaseUtil.TransLongTimeAndDate(time) });
				if (c != null && c.getCount() > 0) {
					ArrayList<CustomerSchedule> arrayList = new ArrayList<CustomerSchedule>();
					c.moveToFirst();
					// The loop body returns on its first pass, so only the first matching row is
					// read.
					for (int i = 0; i < c.getCount(); i++) {
						data = getDataFromCursor(c);
						c.close();
						db.close();
						return data;
					}
				}
			} catch (Exception e) {
				data = null;
			}
			if (c != null) {
				c.close();
			}
			db.close();
			return data;
		}
	}

}
