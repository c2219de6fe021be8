/*
 * Keeps approval records in a local SQLite database, with one table per user named "approve"
 * followed by that user's id. One shared helper instance comes from get. Each public operation
 * takes the static lock, opens the writable database, points namestr at the requested user's
 * table, runs its statements and closes the database before it returns. The insert paths create
 * the table when it is missing, and every read maps rows to Approve objects through
 * parseCursorApprove. Most failures are caught, so callers get false, null, zero or an empty
 * string instead of an exception.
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

import org.lanvavo.college.entity.Approve;
import org.lanvavo.college.entity.WorkList;

import xtom.frame.util.Prefs;

public class ApproveDBClient extends SQLiteOpenHelper {

	/**
	 * The helper opens this file with schema version 6; a file at a lower version is passed to
	 * onUpgrade on its next open.
	 */
	private final static String DBNAME = "approve4.db";
	/**
	 * Built by the first call to get and reused after that, so the uid given to any later get call
	 * never reaches myuid.
	 */
	private static ApproveDBClient mClient = null;
	/**
	 * Replaced on every get call; onUpgrade uses it to reset the Prefs counters.
	 */
	private static Context mContext;

	/**
	 * Table name shared by all methods of the single instance; each method sets it again before
	 * use, while holding lock.
	 */
	String namestr;
	protected final static String APPROVE = "approve";
	/**
	 * Column list appended after a table name. Readers depend on this order, because
	 * parseCursorApprove reads most columns by position. ma_id defaults to '0' when an insert
	 * leaves it out.
	 */
	protected final static String CREATETABLE	= " (id integer,post_uid text,approve_status text,title text,post_nickname text,create_time text,deal_time text,is_delete integer,status integer,do_uid text, do_nickname text, do_user_num integer, back1 text," +	// 0-12
			"is_filed integer,filed_time text,local_creat_time text,copy_from_uid text,copy_nickname text,back3 text, ma_id text DEFAULT '0')";

	/**
	 * Static, so every database operation of every instance runs one at a time.
	 */
	private static Object lock = new Object();
	/**
	 * Fixed by the constructor; onCreate and onUpgrade name their table from it, while the other
	 * methods use their own uid argument.
	 */
	String myuid;

	private ApproveDBClient(Context c, String uid) {
		super(c, DBNAME, null, 6);
		namestr = APPROVE;
		myuid = uid;
	}

	/**
	 * Stores the context on every call but builds the helper only once.
	 */
	public static ApproveDBClient get(Context context, String uid) {
		mContext = context;
		return mClient == null ? (mClient = new ApproveDBClient(context, uid))
				: mClient;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		namestr = APPROVE + myuid;
		db.execSQL("create table " + namestr + CREATETABLE);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

		ArrayList<String> namearraylist;
		Cursor c;
		// Version-1 path: rename the old table, recreate it with the current columns, copy the
		// rows across, then drop the other approve tables. The code after this block still drops
		// every approve table, including the one rebuilt here.
		if (oldVersion == 1) {
			namestr = APPROVE + myuid;
			String newstr = APPROVE + myuid + "_temp";

			boolean isHas = false;
			c = db.rawQuery(
					"select name from sqlite_master where type='table' order by name",
					null);
			// Checks whether myuid's table exists, because the rename below would throw if it did
			// not.
			while (c.moveToNext()) {
				String tablename = c.getString(0);
				if (tablename.equals(namestr)) {
					isHas = true;
				}
			}
			if (isHas) {


			db.execSQL("alter table " + namestr + " rename to " + newstr);
			// create new tablename.
			db.execSQL("create table " + namestr + CREATETABLE);
			// "select *,''" adds one empty value per row, which fills ma_id. The copy only works
			// when the renamed table has exactly one column fewer than CREATETABLE.
			db.execSQL("insert into " + namestr + " select *,'' from " + newstr);

			// Every copied row gets copy_from_uid "0", which matters later because replace_Servier
			// and set_filed_status match on that column.
			db.execSQL("update " + namestr + " set copy_from_uid=?", new Object[] { "0" });

			namearraylist = new ArrayList<String>();
			c = db.rawQuery(
					"select name from sqlite_master where type='table' order by name",
					null);
			while (c.moveToNext()) {
				String tablename = c.getString(0);
				Log.w("NoteDB", "find tablename = " + tablename);
				// Matches every other table whose name starts with "approve", including the
				// "_temp" copy made above.
				if (!tablename.equals(namestr) && tablename.startsWith(APPROVE)) {
					namearraylist.add(tablename);
				}
			}

			if (namearraylist.size() > 0) {
				for (String tablename : namearraylist) {
					Log.w("APPROVEDB", "del  tablename = " + tablename);
					db.execSQL("drop table " + tablename);
				}
			}
			}

		}

		// Resets the stored id counter for myuid. Its key is "maxapprove4_id_" followed by the
		// uid.
		Prefs.putInt(mContext, "maxapprove4_id_" + myuid, 0);

		namearraylist = new ArrayList<String>();
		c = db.rawQuery(
				"select name from sqlite_master where type='table' order by name",
				null);
		while (c.moveToNext()) {
			String tablename = c.getString(0);
			Log.w("NoteDB", "find tablename = " + tablename);
			// Every approve table is collected, whatever its user. onCreate does not run on
			// upgrade, so tables come back only when an insert path runs "create table if not
			// exists".
			if (tablename.startsWith(APPROVE)) {
				namearraylist.add(tablename);
			}
		}

		if (namearraylist.size() > 0) {
			for (String tablename : namearraylist) {
				Log.w("APPROVEDB", "del  tablename = " + tablename);
				db.execSQL("drop table " + tablename);
				// The uid is taken back out of the table name; for example, "approve42" minus the
				// 7 characters of "approve" leaves "42", so key "maxapprove4_id_42" is set to 0.
				Prefs.putInt(mContext, "maxapprove4_id_" + tablename.substring(APPROVE.length()), 0);
			}
		}

	}

	/**
	 * Returns true once the statement runs without SQLException, even when no row has that id.
	 */
	public boolean delete(String id, String uid) {
		boolean result = false;
		synchronized (lock) {
			SQLiteDatabase db = getWritableDatabase();


			namestr = APPROVE + uid;
			try {
				String aql = "delete from " + namestr + " where id=?";
				db.execSQL(aql, new Object[] { id });
				result = true;
			} catch (SQLException e) {
			}

			// Closing after each call means the next call reopens the database through
			// getWritableDatabase.
			db.close();
			return result;
		}
	}

	/**
	 * Soft delete: sets is_delete to 1 so that select_deled returns the row and select_nodel and
	 * getnum_nodel skip it. The quoted id still matches the integer column, because SQLite applies
	 * the column's numeric affinity to the literal.
	 */
	public boolean set_delete(int id, String uid) {

		boolean result = false;
		synchronized (lock) {
			SQLiteDatabase db = getWritableDatabase();


			namestr = APPROVE + uid;
			try {
				String aql = "update " + namestr
						+ " set is_delete=? where id='" + id
						+ "'";
				db.execSQL(aql, new Object[] { 1 });
				result = true;
			} catch (SQLException e) {
			}

			db.close();
			return result;
		}

	}

	/**
	 * Overwrites approve_status for rows with this id; true means only that no SQLException was
	 * raised.
	 */
	public boolean set_approve_status(int id, String str, String uid) {

		boolean result = false;
		synchronized (lock) {
			SQLiteDatabase db = getWritableDatabase();


			namestr = APPROVE + uid;
			try {
				String aql = "update " + namestr
						+ " set approve_status=? where id='" + id
						+ "'";
				db.execSQL(aql, new Object[] { str });
				result = true;
			} catch (SQLException e) {
			}

			db.close();
			return result;
		}

	}

	/**
	 * The id column has no unique constraint, so inserting the same record twice leaves two rows.
	 * The record's content is stored in the back1 column.
	 */
	public boolean insert(Approve approve, String uid) {

		boolean result = false;
		synchronized (lock) {
			SQLiteDatabase db = getWritableDatabase();

			namestr = APPROVE + uid;
			try {
				// Creates the user's table on first write, since onCreate builds only myuid's
				// table.
				db.execSQL("create table if not exists " + namestr + CREATETABLE);
				db.execSQL(
						"insert into "
								+ namestr
								+ "(id,post_uid,approve_status,title,post_nickname,create_time,deal_time,is_delete,status,do_uid,do_nickname,do_user_num,back1,is_filed,filed_time,local_creat_time,copy_from_uid,copy_nickname,ma_id"
								+ ") values (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)",
						new Object[] { approve.getId(), approve.getpost_uid(),
								approve.getapprove_status(),
								approve.gettitle(),
								approve.getpost_nickname(),
								approve.getcreate_time(),
								approve.getdeal_time(), approve.getis_delete(),
								approve.getstatus(), approve.getdo_uid(),
								approve.getdo_nickname(),
								approve.getdo_user_num(),
								approve.getcontent(),
								approve.getis_filed(),
								approve.getfiled_time(),
								approve.local_create_time,
								approve.getCopy_from_uid(), approve.getCopy_nickname(), approve.getMa_id()});

				result = true;
			} catch (SQLException e) {
			}

			db.close();
			return result;
		}

	}

	/**
	 * Null or empty input returns false without opening the database.
	 */
	public boolean insert(ArrayList<Approve> daylist, String uid) {

		boolean result = false;
		synchronized (lock) {
			if (daylist == null || daylist.size() == 0) {
				return false;
			}

			SQLiteDatabase db = getWritableDatabase();

			namestr = APPROVE + uid;

			try {
				db.execSQL("create table if not exists " + namestr + CREATETABLE);
			} catch (SQLException e) {
				db.close();
				return false;
			}

			// All rows go into one transaction. If any insert fails, the transaction ends without
			// being marked successful, so the whole batch is rolled back and false is returned.
			db.beginTransaction();

			for (Approve approve : daylist) {
				try {
					db.execSQL(
							"insert into "
									+ namestr
									+ "(id,post_uid,approve_status,title,post_nickname,create_time,deal_time,is_delete,status,do_uid,do_nickname,do_user_num,back1,is_filed,filed_time,local_creat_time,copy_from_uid,copy_nickname,ma_id"
									+ ") values (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)",
							new Object[] { approve.getId(),
									approve.getpost_uid(),
									approve.getapprove_status(),
									approve.gettitle(),
									approve.getpost_nickname(),
									approve.getcreate_time(),
									approve.getdeal_time(),
									approve.getis_delete(),
									approve.getstatus(),
									approve.getdo_uid(),
									approve.getdo_nickname(),
									approve.getdo_user_num(),
									approve.getcontent(),
									approve.getis_filed(),
									approve.getfiled_time(),
									approve.local_create_time,
									approve.getCopy_from_uid(), approve.getCopy_nickname(), approve.getMa_id()});

				} catch (SQLException e) {
					db.endTransaction();
					db.close();
					return false;
				}
			}
			db.setTransactionSuccessful();
			db.endTransaction();

			db.close();
			result = true;
			return result;
		}

	}

	// updates rows matching id and copy_from_uid, inserts the others
	public boolean replace_Servier(ArrayList<Approve> daylist, String uid) {

		synchronized (lock) {
			if (daylist == null || daylist.size() == 0) {
				return false;
			}

			SQLiteDatabase db = getWritableDatabase();

			namestr = APPROVE + uid;

			try {
				db.execSQL("create table if not exists " + namestr + CREATETABLE);
			} catch (SQLException e) {
				db.close();
				return false;
			}

			db.beginTransaction();

			for (Approve approve : daylist) {
				try {
					Cursor c = db.rawQuery("select post_uid from " + namestr
							+ " where id=? and copy_from_uid=?",
							new String[] { String.valueOf(approve.getId()),
									String.valueOf(approve.getCopy_from_uid()) });
					// An existing row is updated in place. copy_from_uid is left out of the set
					// list because it is part of the match.
					if (c != null && c.getCount() > 0) {
						db.execSQL(
								"update "
										+ namestr
										+ " set post_uid=?,approve_status=?,title=?,post_nickname=?,create_time=?,deal_time=?,is_delete=?,status=?,do_uid=?,do_nickname=?,do_user_num=?,back1=?,is_filed=?,filed_time=?,local_creat_time=?,copy_nickname=?,ma_id=? where id=? and copy_from_uid=?",
								new Object[] { approve.getpost_uid(),
										approve.getapprove_status(),
										approve.gettitle(),
										approve.getpost_nickname(),
										approve.getcreate_time(),
										approve.getdeal_time(),
										approve.getis_delete(),
										approve.getstatus(),
										approve.getdo_uid(),
										approve.getdo_nickname(),
										approve.getdo_user_num(),
										approve.getcontent(),
										approve.getis_filed(),
										approve.getfiled_time(),
										approve.local_create_time,
										approve.getCopy_nickname(), approve.getMa_id(),
										String.valueOf(approve.getId()),
										String.valueOf(approve.getCopy_from_uid())});
					} else {
						db.execSQL(
								"insert into "
										+ namestr
										+ " (id,post_uid,approve_status,title,post_nickname,create_time,deal_time,is_delete,status,do_uid,do_nickname,do_user_num,back1,is_filed,filed_time,local_creat_time,copy_from_uid,copy_nickname,ma_id"
										+ ") values (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)",
								new Object[] { approve.getId(),
										approve.getpost_uid(),
										approve.getapprove_status(),
										approve.gettitle(),
										approve.getpost_nickname(),
										approve.getcreate_time(),
										approve.getdeal_time(),
										approve.getis_delete(),
										approve.getstatus(),
										approve.getdo_uid(),
										approve.getdo_nickname(),
										approve.getdo_user_num(),
										approve.getcontent(),
										approve.getis_filed(),
										approve.getfiled_time(),
										approve.local_create_time,
										approve.getCopy_from_uid(), approve.getCopy_nickname(), approve.getMa_id()});
					}
					if (c != null) {
						c.close();
					}
				} catch (SQLException e) {
					Log.w("DB", "insert  e=" + e);
					// The transaction is marked successful before it ends, so rows written before
					// the failing record are kept even though false is returned.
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

	// drop a table
	public void clear(String uid) {
		// Errors, for example from a locked database, are caught and ignored, and callers get no
		// signal.
		synchronized (lock) {
			SQLiteDatabase db = getWritableDatabase();

			namestr = APPROVE + uid;

			String dropSql = "drop table if exists " + namestr;

			try {
				db.execSQL(dropSql);
			} catch (SQLiteException e) {
			} catch (SQLException e) {
			}
			db.close();

		}
	}

	/**
	 * A query on a table that does not exist throws here; it counts as empty.
	 */
	public boolean isEmpty(String uid) {
		synchronized (lock) {
			SQLiteDatabase db = getWritableDatabase();

			namestr = APPROVE + uid;
			// Starts at 1, so the answer is false unless the query reports zero rows or throws
			// SQLiteException.
			int i = 1;
			try {
				Cursor c = db.rawQuery("select * from " + namestr, null);
				if (c != null) {
					i = c.getCount();
				}
				c.close();
			} catch (SQLiteException e) {
				i = 0;
			}

			db.close();

			return i == 0 ? true : false;
		}
	}

	/**
	 * Returns null, not an empty list, when the table has no rows or the query fails. Rows come
	 * back in the table's storage order.
	 */
	public ArrayList<Approve> select(String uid) {

		ArrayList<Approve> list = null;
		Cursor c = null;

		synchronized (lock) {
			SQLiteDatabase db = getWritableDatabase();

			namestr = APPROVE + uid;

			try {
				c = db.rawQuery("select * from " + namestr, null);
				if (c != null) {
					if (c.getCount() > 0) {
						list = new ArrayList<Approve>();
						c.moveToFirst();
						// Walks the cursor by row count after moveToFirst, one parse per row.
						for (int i = 0; i < c.getCount(); i++) {
							Approve temp = parseCursorApprove(c);
							list.add(temp);
							c.moveToNext();
						}
					}
				}
			} catch (Exception e) {
			}

			if (c != null) {
				c.close();
			}
			db.close();

			return list;
		}

	}

	@NonNull
	private Approve parseCursorApprove(Cursor c) {
		return new Approve(c.getInt(0), c.getString(1), c.getString(2),
				c.getString(3), c.getString(4), c.getString(5),
				c.getString(6), c.getInt(7), c.getInt(8), c.getString(9),
				c.getString(10), c.getInt(11), c.getString(12),
				c.getInt(13), c.getString(14), c.getString(16),
				c.getString(17), c.getString(c.getColumnIndex("ma_id")));
	}

	/**
	 * The literal '0' matches integer 0 through column affinity. The result is null when no rows
	 * qualify.
	 */
	public ArrayList<Approve> select_nodel(String uid) {

		ArrayList<Approve> list = null;
		Cursor c = null;
		synchronized (lock) {

			SQLiteDatabase db = getWritableDatabase();

			namestr = APPROVE + uid;

			try {
				c = db.rawQuery("select * from " + namestr
						+ " where is_delete ='0'", null);
				if (c != null) {
					if (c.getCount() > 0) {
						list = new ArrayList<Approve>();
						c.moveToFirst();
						for (int i = 0; i < c.getCount(); i++) {
							Approve temp = parseCursorApprove(c);
							list.add(temp);
							c.moveToNext();
						}
					}
				}
			} catch (Exception e) {
			}

			if (c != null) {
				c.close();
			}
			db.close();

			return list;
		}
	}

	/**
	 * Counts the same rows select_nodel returns; gives 0 when the table is missing.
	 */
	public int getnum_nodel(String uid) {

		int count = 0;
		Cursor c = null;
		synchronized (lock) {
			SQLiteDatabase db = getWritableDatabase();

			namestr = APPROVE + uid;

			try {
				c = db.rawQuery("select * from " + namestr
						+ " where is_delete ='0'", null);
				if (c != null) {
					count = c.getCount();
				}
			} catch (Exception e) {
			}

			if (c != null) {
				c.close();
			}
			db.close();

			return count;
		}
	}

	/**
	 * Two steps: find the largest create_time, then return the title of a row with that time. If
	 * several rows share it, the cursor's first is used. create_time is text, so max compares
	 * strings: "9" beats "10".
	 */
	public String getlast_content(String uid) {
		String back = "";
		String createtime = null;
		synchronized (lock) {
			SQLiteDatabase db = getWritableDatabase();

			namestr = APPROVE + uid;
			Cursor c;
			try {
				c = db.rawQuery("select create_time from " + namestr
						+ " where create_time = (select max(create_time) from "
						+ namestr + ")", null);
				if (c != null && c.getCount() > 0) {
					c.moveToFirst();
					createtime = c.getString(0);
					c.close();
				}

				// Skips the second query when the table is empty, so the result stays "".
				if (!TextUtils.isEmpty(createtime)) {
					c = db.rawQuery("select title from " + namestr
							+ " where create_time =?", new String[] { createtime });

					if (c != null && c.getCount() > 0) {
						c.moveToFirst();
						back = c.getString(0);
						c.close();
					}
				}
			} catch (Exception e) {
			}
			db.close();

			return back;
		}
	}

	public ArrayList<Approve> select_deled(String uid) {

		ArrayList<Approve> list = null;
		Cursor c = null;
		synchronized (lock) {
			SQLiteDatabase db = getWritableDatabase();

			namestr = APPROVE + uid;

			try {
				c = db.rawQuery("select * from " + namestr
						+ " where is_delete ='1'", null);
				if (c != null) {
					if (c.getCount() > 0) {
						list = new ArrayList<Approve>();
						c.moveToFirst();
						for (int i = 0; i < c.getCount(); i++) {
							Approve temp = parseCursorApprove(c);
							list.add(temp);
							c.moveToNext();
						}
					}
				}
			} catch (Exception e) {
			}
			if (c != null) {
				c.close();
			}
			db.close();
			return list;
		}
	}

	/**
	 * Matches the text anywhere in title or back1, newest create_time first by text order. For
	 * search "abc" the pattern is "%abc%". A null search becomes "%null%" through string
	 * concatenation.
	 */
	public ArrayList<Approve> select_search(String uid, String search) {

		ArrayList<Approve> list = null;
		Cursor c = null;
		synchronized (lock) {
			SQLiteDatabase db = getWritableDatabase();

			namestr = APPROVE + uid;

			try {
				c = db.rawQuery("select * from " + namestr + " where title like ?"
						+ " or back1 like ? order by create_time desc",
						new String[] { "%" + search + "%", "%" + search + "%" });
				if (c != null) {
					if (c.getCount() > 0) {
						list = new ArrayList<Approve>();
						c.moveToFirst();
						for (int i = 0; i < c.getCount(); i++) {
							Approve temp = parseCursorApprove(c);
							list.add(temp);
							c.moveToNext();
						}
					}
				}
			} catch (Exception e) {
			}
			if (c != null) {
				c.close();
			}
			db.close();
			return list;
		}
	}

	/**
	 * Returns the first row with this id, or null when none exists or the query fails.
	 */
	public Approve selectone(int id, String uid) {

		Cursor c = null;
		synchronized (lock) {
			SQLiteDatabase db = getWritableDatabase();

			namestr = APPROVE + uid;

			try {
				c = db.rawQuery("select * from " + namestr + " where id='"
						+ id + "'", null);
				if (c != null) {
					if (c.getCount() > 0) {
						c.moveToFirst();
						Approve one = parseCursorApprove(c);
						if (c != null) {
							c.close();
						}
						db.close();
						return one;
					}
				}
			} catch (Exception e) {
			}

			if (c != null) {
				c.close();
			}
			db.close();
			return null;
		}
	}

	/**
	 * Compares local_creat_time with the decimal text of time. parseCursorApprove does not read
	 * that column back into the result.
	 */
	public Approve select_bytime(String uid, long time) {

		Cursor c = null;
		synchronized (lock) {
			SQLiteDatabase db = getWritableDatabase();

			namestr = APPROVE + uid;

			try {
				c = db.rawQuery("select * from " + namestr
						+ " where local_creat_time ='" + time + "'", null);
				if (c != null) {
					if (c.getCount() > 0) {
						c.moveToFirst();
						Approve one = parseCursorApprove(c);
						if (c != null) {
							c.close();
						}
						db.close();
						return one;
					}
				}
			} catch (Exception e) {
			}

			if (c != null) {
				c.close();
			}
			db.close();
			return null;
		}
	}

	/**
	 * Keeps only rows whose post_uid equals the table's own uid, wraps each in a WorkList and
	 * sorts by create_time as text, newest first.
	 */
	public ArrayList<WorkList> select_sent(String uid) {

		ArrayList<WorkList> list = null;
		Cursor c = null;

		synchronized (lock) {
			SQLiteDatabase db = getWritableDatabase();

			namestr = APPROVE + uid;

			try {
				c = db.rawQuery("select * from " + namestr
						+ " where post_uid=? order by create_time desc",
						new String[] { String.valueOf(uid) });
				if (c != null) {
					if (c.getCount() > 0) {
						list = new ArrayList<WorkList>();
						c.moveToFirst();
						for (int i = 0; i < c.getCount(); i++) {
							Approve temp = parseCursorApprove(c);
							WorkList templist = new WorkList(temp);
							list.add(templist);
							c.moveToNext();
						}
					}
				}
			} catch (Exception e) {
			}

			if (c != null) {
				c.close();
			}
			db.close();

			return list;
		}
	}

	/**
	 * Returns "" when the table is empty or missing. The max is a text comparison, as in
	 * getlast_content.
	 */
	public String getmaxdeal_time(String uid) {
		String maxdeal_time = "";
		synchronized (lock) {
			SQLiteDatabase db = getWritableDatabase();
			namestr = APPROVE + uid;
			Cursor c = null;
			try {
				c = db.rawQuery("select deal_time from "
						+ namestr
						+ " where deal_time = (select max(deal_time) from "
						+ namestr + ")", null);
				if (c != null) {
					if (c.getCount() > 0) {
						c.moveToFirst();
						maxdeal_time = c.getString(0);
						c.close();
						db.close();
					}
				}
			} catch (Exception e) {
			}

			if (c != null) {
				c.close();
			}
			db.close();
			return maxdeal_time;
		}
	}

	/**
	 * The table is chosen by fromuid. The row must match both id and a copy_from_uid equal to
	 * touid.
	 */
	public boolean set_filed_status(int id, int is_filed, String local_time,
                                    String fromuid, String touid) {

		boolean result = false;
		synchronized (lock) {
			SQLiteDatabase db = getWritableDatabase();


			namestr = APPROVE + fromuid;
			try {
				String aql = "update " + namestr
						+ " set is_filed=?,filed_time=? where id='" + id
						+ "' and copy_from_uid=?";
				db.execSQL(aql, new Object[] { is_filed, local_time, String.valueOf(touid) });
				result = true;
			} catch (SQLException e) {
			}

			db.close();
			return result;
		}
	}

	/**
	 * A null or empty maId returns false before the lock is taken. Otherwise the result is true
	 * unless SQLException is raised, even when no row has localId.
	 */
	public boolean updateArriveTips(String maId, String uid, int localId) {

		if(maId == null || maId.isEmpty())
			return false;
		boolean result = true;
		synchronized (lock){
			SQLiteDatabase db = getWritableDatabase();

			namestr = APPROVE + uid;
			try{
				String aql = "update " + namestr + " set ma_id=?  where id='" + localId +"'";
				db.execSQL(aql, new Object[] {maId});
				db.close();
			}
			catch (SQLException e){
				result = false;
				db.close();
			}
		}

		return result;
	}
}
