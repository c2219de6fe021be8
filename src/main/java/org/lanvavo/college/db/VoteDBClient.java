/*
 * Stores vote records in a per-user SQLite table named "vote" followed by the user id, inside one
 * shared database file opened through a single process-wide instance from get. Every public method
 * takes the static lock, points the shared namestr field at the caller's table, opens the writable
 * database, runs its statement and closes the database before returning, so calls from different
 * threads run one at a time. Write methods create the user's table on demand, while read methods
 * swallow errors and return null, zero, "" or an empty result when the table is missing.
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

import org.lanvavo.college.entity.Vote;
import org.lanvavo.college.entity.WorkList;

/**
 * 投票类数据库
 *
 */
public class VoteDBClient extends SQLiteOpenHelper {
	/**
	 * Overwritten on every call to get, so it holds the context passed most recently.
	 */
	private static Context mContext;
	/**
	 * Single shared instance; the lock in each method serializes access through it.
	 */
	private static VoteDBClient mClient;
	private static final String DBNAME = "vote.db";
	protected static final String VOTE = "vote";
	/**
	 * Current table name, reassigned to VOTE + uid at the start of each method; safe to share only
	 * because every method sets it while holding obj.
	 */
	String namestr = VOTE;
	/**
	 * Static lock used by every data method, so reads and writes on any user's table never
	 * overlap.
	 */
	private static Object obj = new Object();
	/**
	 * User id taken from the first construction only; onCreate uses it to name the first table.
	 */
	String myuid;

	private VoteDBClient(Context context, String myuid) {
		super(context, DBNAME, null, 1);
		this.myuid = myuid;
	}

	/**
	 * Returns the one instance; the myuid of later calls is ignored once it exists, so table
	 * choice for queries always comes from each method's uid argument instead.
	 */
	public static VoteDBClient get(Context context, String myuid) {
		mContext = context;

		if (mClient == null) {
			mClient = new VoteDBClient(context, myuid);
		}

		return mClient;
	}

	/**
	 * Runs only when the database file is first created, so it builds just the table for the
	 * constructing user; other users' tables come from the create-if-not-exists in the insert
	 * methods.
	 */
	@Override
	public void onCreate(SQLiteDatabase db) {
		namestr = VOTE + myuid;
		db.execSQL("create table "
				+ namestr
				+ " (id integer primary key,"
				+ "post_uid text,"
				+ "post_name text,"
				+ " vote_status text,"
				+ "vote_title text,"
				+ "vote_content text,"
				+ "create_time text,"
				+ "deal_time text,"
				+ "is_filed integer,"
				+ "filed_time text,"
				+  "local_creat_time text,"
				+ "end_time text,"
				+ "back3 text)");
	}

	/**
	 * Schema version stays at 1 and this does nothing, so column changes here would not reach
	 * existing installs.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

	}

	/**
	 * 根据id删除 当前或者某条信息
	 * 
	 * @param id
	 * @param uid
	 */
	public boolean delete(String id, String uid) {
		// Returns false only when the statement throws; deleting an id that is absent still
		// returns true.
		synchronized (obj) {
			SQLiteDatabase db = getWritableDatabase();
			namestr = VOTE + uid;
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

	/**
	 * Sets status and deal_time for the row with this id; true means no exception, not that a row
	 * matched.
	 */
	public boolean set_vote_status(int id, String vote_status, String deal_time, String uid) {
		synchronized (obj) {
			SQLiteDatabase db = getWritableDatabase();
			namestr = VOTE + uid;
			try {
				// The integer id is quoted, and SQLite's integer affinity on the primary key still
				// compares it as a number.
				db.execSQL("update "
						+ namestr
						+ " set vote_status=?,deal_time=? where id='" + id+ "'",
						new Object[] { vote_status, deal_time });

			} catch (SQLException e) {
				db.close();
				return false;
			}
			db.close();
			return true;
		}
	}


	/**
	 * 插入一条信息
	 * 
	 * @param post
	 * @param uid
	 */
	public boolean insert(Vote post, String uid) {
		synchronized (obj) {
			SQLiteDatabase db = getWritableDatabase();
			namestr = VOTE + uid;
			try {
				// Creates this user's table on first write, since onCreate covered only the first
				// user.
				db.execSQL("create table if not exists "
						+ namestr
						+ " (id integer primary key,"
						+ "post_uid text,"
						+ "post_name text,"
						+ " vote_status text,"
						+ "vote_title text,"
						+ "vote_content text,"
						+ "create_time text,"
						+ "deal_time text,"
						+ "is_filed integer,"
						+ "filed_time text,"
						+  "local_creat_time text,"
						+ "end_time text,"
						+ "back3 text)");
				// Column 13, back3, is always stored as an empty string; a duplicate id violates
				// the primary key, throws, and makes this return false.
				db.execSQL(
						"insert into " + namestr +
						"(id,post_uid,post_name,vote_status,vote_title,vote_content,create_time,deal_time,is_filed,filed_time,local_creat_time,end_time,back3) values (?,?,?,?,?,?,?,?,?,?,?,?,?)",
						new Object[] {post.getId(),
								post.getSender_uid(),
								post.getSender_name(), post.getVote_status(), post.getVote_title(),post.getVote_content()
								,post.getCreate_time(),post.getDeal_time(),post.getis_filed(), post.getFiled_time(),
								post.local_create_time,post.getEnd_time(),"" });
			} catch (SQLException e) {
				db.close();

				return false;
			}
			db.close();
			return true;
		}
	}

	/**
	 * 插入多条信息
	 * 
	 * @param posts
	 * @param uid
	 */
	public boolean insert(ArrayList<Vote> posts, String uid) {
		synchronized (obj) {
			// Empty or null input returns false before the database is opened.
			if (posts == null || posts.size() == 0)
				return false;
			SQLiteDatabase db = getWritableDatabase();
			namestr = VOTE + uid;
			try {
				db.execSQL("create table if not exists "
						+ namestr
						+ " (id integer primary key,"
						+ "post_uid text,"
						+ "post_name text,"
						+ " vote_status text,"
						+ "vote_title text,"
						+ "vote_content text,"
						+ "create_time text,"
						+ "deal_time text,"
						+ "is_filed integer,"
						+ "filed_time text,"
						+  "local_creat_time text,"
						+ "end_time text,"
						+ "back3 text)");
			} catch (SQLException e) {
				db.close();

				return false;
			}
			// All inserts run in one transaction, so the batch commits with a single write.
			db.beginTransaction();
			for (Vote post : posts) {
				try {
					db.execSQL(
							"insert into " + namestr +
							"(id,post_uid,post_name,vote_status,vote_title,vote_content,create_time,deal_time,is_filed,filed_time,local_creat_time,end_time,back3) values (?,?,?,?,?,?,?,?,?,?,?,?,?)",
							new Object[] {post.getId(),
									post.getSender_uid(),
									post.getSender_name(), post.getVote_status(), post.getVote_title(),post.getVote_content()
									,post.getCreate_time(),post.getDeal_time(),post.getis_filed(), post.getFiled_time(),
									post.local_create_time,post.getEnd_time(),"" });
				} catch (SQLException e) {
					// Marking the transaction successful here commits the rows inserted before the
					// failing one; the remaining list items are skipped and false is returned.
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

	/**
	 * Like the batch insert but uses replace into, so a row whose id already exists is deleted and
	 * rewritten with the new values rather than raising a key error.
	 */
	public boolean replace_Servier(ArrayList<Vote> posts, String uid) {
		synchronized (obj) {
			if (posts == null || posts.size() == 0)
				return false;
			SQLiteDatabase db = getWritableDatabase();
			namestr = VOTE + uid;
			try {
				db.execSQL("create table if not exists "
						+ namestr
						+ " (id integer primary key,"
						+ "post_uid text,"
						+ "post_name text,"
						+ " vote_status text,"
						+ "vote_title text,"
						+ "vote_content text,"
						+ "create_time text,"
						+ "deal_time text,"
						+ "is_filed integer,"
						+ "filed_time text,"
						+  "local_creat_time text,"
						+ "end_time text,"
						+ "back3 text)");
			} catch (SQLException e) {
				db.close();

				return false;
			}
			db.beginTransaction();
			for (Vote post : posts) {
				try {
					db.execSQL(
							"replace into " + namestr +
									"(id,post_uid,post_name,vote_status,vote_title,vote_content,create_time,deal_time,is_filed,filed_time,local_creat_time,end_time,back3) values (?,?,?,?,?,?,?,?,?,?,?,?,?)",
							new Object[] {post.getId(),
									post.getSender_uid(),
									post.getSender_name(), post.getVote_status(), post.getVote_title(),post.getVote_content()
									,post.getCreate_time(),post.getDeal_time(),post.getis_filed(), post.getFiled_time(),
									post.local_create_time, post.getEnd_time(),"" });
				} catch (SQLException e) {
					Log.w("DB", "insert  e="+e);
					// As in the batch insert, rows written before the failure stay committed and
					// false is returned.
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

	/**
	 * 清除数据库
	 */
	public void clear(String uid) {
		// Drops the user's whole table; the next insert recreates it empty, and reads before that
		// return null, zero or "".
		synchronized (obj) {
			SQLiteDatabase db = getWritableDatabase();
			namestr = VOTE + uid;
			try {
				db.execSQL("drop table if exists "+namestr);
			} catch (SQLiteException e) {
			} catch (SQLException ex) {
			}
			db.close();
		}
	}

	/**
	 * 判断数据库是否为空
	 */
	public boolean isEmpty(String uid) {
		synchronized (obj) {
			SQLiteDatabase db = getWritableDatabase();
			namestr = VOTE + uid;
			Cursor cursor = null;
			int result = 0;
			// If this user's table does not exist yet, it is treated as empty.
			try {
				// Reads every row just to count them.
				cursor = db.rawQuery("select * from " + namestr, null);
				result = cursor.getCount();
			} catch (SQLException e) {
			}
			if (cursor != null) {
				cursor.close();
			}
			db.close();
			return result == 0;
		}
	}

	/**
	 * 查找数据库所有信息
	 */
	public ArrayList<Vote> select(String uid) {
		// Returns null rather than an empty list when the table is empty or missing, so callers
		// must check for null.
		synchronized (obj) {
			SQLiteDatabase db = getWritableDatabase();
			Cursor cursor = null;
			ArrayList<Vote> list = null;
			namestr = VOTE + uid;
			try {
				cursor = db.rawQuery("select * from " + namestr, null);
				if (cursor != null && cursor.getCount() > 0) {
					list = new ArrayList<Vote>();
					cursor.moveToFirst();
					// Maps columns 0 to 9 and 11 (end_time); local_creat_time (10) and back3 (12)
					// are not read back into the Vote.
					for (int i = 0; i < cursor.getCount(); i++) {
						Vote post = new Vote(cursor.getInt(0),
								cursor.getString(1),cursor.getString(2),
								cursor.getString(3), cursor.getString(4),
								cursor.getString(5), cursor.getString(6),
								cursor.getString(7),cursor.getInt(8), cursor.getString(9),
                                cursor.getString(11));
						list.add(post);
						cursor.moveToNext();
					}
				}
			} catch (Exception e) {
			}
			if (cursor != null) {
				cursor.close();
			}
			db.close();
			return list;
		}
	}



	public ArrayList<WorkList> select_no_filed(String uid) {
		synchronized (obj) {
			SQLiteDatabase db = getWritableDatabase();
			Cursor cursor = null;
			ArrayList<WorkList> list = null;
			namestr = VOTE + uid;
			try {
				// The integer is_filed column is compared with the text '0'; SQLite's integer
				// affinity converts it, so rows stored with 0 match.
				cursor = db.rawQuery("select * from " + namestr +
						" where is_filed ='0'", null);
				if (cursor != null && cursor.getCount() > 0) {
					list = new ArrayList<WorkList>();
					cursor.moveToFirst();
					for (int i = 0; i < cursor.getCount(); i++) {
						Vote post = new Vote(cursor.getInt(0),
								cursor.getString(1),cursor.getString(2),
								cursor.getString(3), cursor.getString(4),
								cursor.getString(5), cursor.getString(6),
								cursor.getString(7),cursor.getInt(8), cursor.getString(9),
								cursor.getString(11));
						// Each row is wrapped with the uid so the list can be used as a mixed work
						// list.
						list.add(new WorkList(post, uid));
						cursor.moveToNext();
					}
				}
			} catch (Exception e) {
			}
			if (cursor != null) {
				cursor.close();
			}
			db.close();
			return list;
		}
	}


	/**
	 * Counts all rows in the user's table, returning 0 when the table does not exist.
	 */
	public int getnum_nodel(String uid) {
		synchronized (obj) {
			int result = 0;
			SQLiteDatabase db = getWritableDatabase();
			Cursor cursor = null;
			namestr = VOTE + uid;
			try {
				cursor = db.rawQuery("select * from " + namestr, null);
				if (cursor != null) {
					result = cursor.getCount();
				}
			} catch (Exception e) {
			}
			if (cursor != null) {
				cursor.close();
			}
			db.close();
			return result;
		}
	}

	/**
	 * Two steps: find the largest create_time, then fetch a vote_title for that time; returns ""
	 * when the table is empty or missing.
	 */
	public String getlast_content(String uid) {
		synchronized (obj) {
			SQLiteDatabase db = getWritableDatabase();
			Cursor cursor = null;
			String result = "";
			String create_time = null;
			namestr = VOTE + uid;
			try {
				// create_time is a text column, so max compares as text: with values "9" and "10"
				// it picks "9".
				cursor = db.rawQuery("select create_time from " + namestr
						+ " where create_time = (select max(create_time) from "
						+ namestr + ")",null);
				if (cursor != null && cursor.getCount() > 0) {
					cursor.moveToFirst();
					create_time = cursor.getString(0);
					cursor.close();
				}
				if (!TextUtils.isEmpty(create_time)) {
					// If several rows share the latest create_time, the title of the first row
					// SQLite returns is used.
					cursor = db.rawQuery("select vote_title from "
							+ namestr + " where create_time =?",
							new String[] { create_time });
					if (cursor != null && cursor.getCount() > 0) {
						cursor.moveToFirst();
						result = cursor.getString(0);
						cursor.close();
					}
				}

			} catch (Exception e) {
			}
			db.close();
			return result;
		}
	}

	public ArrayList<WorkList> select_search(String uid, String content) {
		synchronized (obj) {
			SQLiteDatabase db = getWritableDatabase();
			Cursor cursor = null;
			ArrayList<WorkList> list = null;
			namestr = VOTE + uid;
			try {
				// search text is bound as a parameter instead of being concatenated
				cursor = db.rawQuery("select * from " + namestr +
						" where vote_title like ? or vote_content like ?"
								+" order by create_time desc ",
						new String[] { "%" + content + "%", "%" + content + "%" });
				if (cursor != null && cursor.getCount() > 0) {
					list = new ArrayList<WorkList>();
					cursor.moveToFirst();
					for (int i = 0; i < cursor.getCount(); i++) {
						Vote post = new Vote(cursor.getInt(0),
								cursor.getString(1),cursor.getString(2),
								cursor.getString(3), cursor.getString(4),
								cursor.getString(5), cursor.getString(6),
								cursor.getString(7),cursor.getInt(8), cursor.getString(9),
								cursor.getString(11));
						list.add(new WorkList(post, uid));
						cursor.moveToNext();
					}
				}
			} catch (Exception e) {
			}
			if (cursor != null) {
				cursor.close();
			}
			db.close();
			return list;
		}
	}

	/**
	 * 根据id查找信息
	 */
	public Vote selectone(int id, String uid) {
		synchronized (obj) {
			SQLiteDatabase db = getWritableDatabase();
			Cursor cursor = null;
			Vote posts = null;
			namestr = VOTE + uid;
			try {
				// Returns the first row with this id, or null when none exists or the query fails.
				cursor = db.rawQuery("select * from "+namestr+" where id='" + id+"'", null);
				if (cursor != null && cursor.getCount() > 0) {
					cursor.moveToFirst();
					posts = new Vote(cursor.getInt(0),
							cursor.getString(1),cursor.getString(2),
							cursor.getString(3), cursor.getString(4),
							cursor.getString(5), cursor.getString(6),
							cursor.getString(7), cursor.getInt(8),cursor.getString(9),
							cursor.getString(11));
					// The early return path closes the cursor and database itself, skipping the
					// shared cleanup below.
					cursor.close();
					db.close();
					return posts;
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
	 * 根据local_create_time查找信息
	 */
	public Vote select_bytime(String uid, long local_create_time) {
		synchronized (obj) {
			SQLiteDatabase db = getWritableDatabase();
			Cursor cursor = null;
			Vote posts = null;
			namestr = VOTE + uid;
			try {
				// local_creat_time is stored as text, so the long is compared as its decimal
				// string; a row inserted with the same long value matches.
				cursor = db.rawQuery("select * from "
						+ namestr
						+ " where local_creat_time ='"
						+ local_create_time
						+ "'", null);
				if (cursor != null && cursor.getCount() > 0) {
					cursor.moveToFirst();
					posts = new Vote(cursor.getInt(0),
							cursor.getString(1), cursor.getString(2),
							cursor.getString(3), cursor.getString(4),
							cursor.getString(5), cursor.getString(6),
							cursor.getString(7), cursor.getInt(8), cursor.getString(9),
							cursor.getString(11));
					cursor.close();
					db.close();
					return posts;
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
	 * Returns the largest deal_time compared as text, or "" when the table is empty, missing, or
	 * has only null deal_time values, because "= NULL" matches no row.
	 */
	public String getmaxdeal_time(String uid) {
		synchronized (obj) {
			SQLiteDatabase db = getWritableDatabase();
			namestr = VOTE + uid;
			String deal_time = "";
			Cursor cursor = null;
			try {
				cursor = db.rawQuery("select deal_time from " + namestr
						+ " where deal_time = (select max(deal_time) from "
						+ namestr + ")", null);
				if (cursor != null && cursor.getCount() > 0) {
					cursor.moveToFirst();
					deal_time = cursor.getString(0);
					cursor.close();
					db.close();
				}
			} catch (Exception e) {
			}
			if (cursor != null) {
				cursor.close();
			}
			db.close();
			return deal_time;
		}
	}

	/**
	 * Sets is_filed and filed_time by id; as with set_vote_status, true means no exception, not
	 * that a row was changed.
	 */
	public boolean set_filed_status(int id, int filed_status, String filed_time, String uid) {

		synchronized (obj) {
			SQLiteDatabase db = getWritableDatabase();
			namestr = VOTE + uid;
			try {
				db.execSQL("update "
						+ namestr
						+ " set is_filed=?,filed_time=? where id='" + id+ "'",
						new Object[] { filed_status, filed_time });

			} catch (SQLException e) {
				db.close();
				return false;
			}
			db.close();
			return true;
		}
	}

	/**
	 * Selects rows whose post_uid equals the table owner's uid, newest create_time first, wrapped
	 * as WorkList entries; returns null when there are none.
	 */
	public ArrayList<WorkList> select_sent(String uid) {
		synchronized (obj) {
			SQLiteDatabase db = getWritableDatabase();
			Cursor cursor = null;
			ArrayList<WorkList> list = null;
			namestr = VOTE + uid;
			try {
				cursor = db.rawQuery("select * from " + namestr +
						" where post_uid=?"+" order by create_time desc ", new String[] { uid });
				if (cursor != null && cursor.getCount() > 0) {
					list = new ArrayList<WorkList>();
					cursor.moveToFirst();

					for (int i = 0; i < cursor.getCount(); i++) {
						Vote post = new Vote(cursor.getInt(0),
								cursor.getString(1),cursor.getString(2),
								cursor.getString(3), cursor.getString(4),
								cursor.getString(5), cursor.getString(6),
								cursor.getString(7), cursor.getInt(8), cursor.getString(9),
								cursor.getString(11));
						list.add(new WorkList(post, uid));
						cursor.moveToNext();
					}
				}
			} catch (Exception e) {
			}
			if (cursor != null) {
				cursor.close();
			}
			db.close();
			return list;
		}
	}



}
