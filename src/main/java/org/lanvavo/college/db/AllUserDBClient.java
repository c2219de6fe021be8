/*
 * Keeps a local SQLite copy of the users and group memberships a signed-in user can see, with one
 * table per signed-in uid named ALLUSER plus that uid. Each row pairs one user with one
 * workgroup_id and holds that user's admin and leader flags for that group. The single instance
 * from get serves all callers; each data method points the shared namestr field at the table it
 * needs, opens the writable database, runs its SQL and closes the database before returning. The
 * data methods run under one static lock, so calls from different threads run one at a time and
 * cannot overwrite namestr under one another. The insert methods create the table on demand and
 * report failure as false, while most readers swallow errors and return null, an empty list, zero
 * or false.
 */
package org.lanvavo.college.db;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.brirobex.selectuser.entity.DdUser;

import java.util.ArrayList;
import java.util.Iterator;

import org.lanvavo.college.entity.Group;
import org.lanvavo.college.entity.OneUser;
import org.lanvavo.college.entity.SimpleUser;
import org.lanvavo.college.entity.UidInfo;

import xtom.frame.http.TaskPool;

/**
 * 本地存储全部用户的数据库客户端，每个登录用户一张表
 */
public class AllUserDBClient extends SQLiteOpenHelper
{
	/**
	 * The only instance, created by the first get call and reused by every later one.
	 */
	private static AllUserDBClient mClient;
	/**
	 * Application context passed to the constructor; get overwrites it on every call.
	 */
	private static Context mContext;
		/**
		 * Prefix of every per-user table name; for example a uid of 1001 gives the table
		 * alluser21001.
		 */
		protected static final String ALLUSER = "alluser2";
	private static final String DBNAME = "dingdingalluser.db";
	/**
	 * Table name for the current statement, rewritten as ALLUSER plus a uid at the start of each
	 * method; because this instance field is shared by all methods, it is only set and read while
	 * lock is held.
	 */
	String namestr = ALLUSER;
	/**
	 * Static, so it serialises access across the whole process; onCreate and onUpgrade also run
	 * under it, because getWritableDatabase triggers them from inside the locked blocks.
	 */
	private static Object lock = new Object();// 为了在多线程情况下操作数据库时的同步
	/**
	 * Uid read by onCreate, onUpgrade and insertandclear_group_async; the other methods take the
	 * owner's uid as a parameter and ignore this field.
	 */
	String myuid;// 当前用户的uid
	
	/**
	 * Private so that instances come only from get.
	 */
	private AllUserDBClient(Context context, String myuid)
	{
		// Database DBNAME at version 2 with the default cursor factory; a new file goes through
		// onCreate and a file still at version 1 through onUpgrade.
		super(context, DBNAME, null, 2);
		this.myuid = myuid;
	}
	
	/**
	 * Single shared instance; each call makes its myuid (the signed-in user's) the instance's, so
	 * that a user who signs in after another gets his own table. The context is stored as the
	 * application context so no Activity is held by the static field.
	 */
	public static AllUserDBClient get(Context context, String myuid)
	{
		AllUserDBClient client;
		mContext = context.getApplicationContext();
		if (mClient == null)
		{
			client = new AllUserDBClient(mContext, myuid);
			mClient = client;
		}
		else
		{
			client = mClient;
			// Only the field is switched; the helper and its single database file stay the same,
			// since users are kept apart by table rather than by file.
			client.myuid = myuid;
		}
		return client;
	}
	
	/**
	 * Runs only when the database file is first created and builds only the table of the uid in
	 * myuid at that moment. Columns by index: uid 0, usercode 1, nickname 2, pinyin 3, mobile 4,
	 * avatar 5, avatar_large 6, is_activated 7, workgroup_id 8, note_nickname 9, back1 10, back2
	 * 11, admin_flag 12, leader_flag 13. Every reader below depends on this order through
	 * positional getString and getInt calls.
	 */
	@Override
	public void onCreate(SQLiteDatabase db)
	{
		namestr = ALLUSER + myuid;
		db.execSQL("create table " + namestr
								+ " (uid text,usercode text,nickname text,pinyin text,"
								+ " mobile text,avatar text,avatar_large text,is_activated text,"
								+ "workgroup_id text,note_nickname text,back1 text,back2 text,admin_flag integer,leader_flag integer)");
	}
	
	/**
	 * Moving from version 1 drops the table of the current myuid, which the next insert recreates
	 * through create if not exists; a missing table throws and is ignored. Any other old version
	 * changes nothing.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion)
	{
		if (oldVersion == 1)
		{
			try
			{
				namestr = ALLUSER + myuid;
				db.execSQL("drop table " + namestr);
			}
			catch (Exception e)
			{
				
			}
		}
	}
	
	/**
	 * Removes every row of uid from the owner's table, in all of that user's groups at once; zero
	 * matching rows still returns true, and only an SQLException gives false.
	 */
	public boolean delete(String uid, String myuid)
	{
		synchronized (lock)
		{
			SQLiteDatabase database = getWritableDatabase();
			namestr = ALLUSER + myuid;
			try
			{
				database.execSQL("delete from " + namestr + " where uid=?",
										new Object[]{ uid });
			}
			catch (SQLException e)
			{
				database.close();
				return false;
			}
			database.close();
			return true;
		}
	}
	
	/**
	 * Job is written into back1 and company into back2, the same mapping insert uses. Both
	 * statements run outside a transaction, one after the other.
	 */
	public boolean update(OneUser useritem, String myuid)
	{
		synchronized (lock)
		{
			boolean ret = true;
			SQLiteDatabase database = getWritableDatabase();
			namestr = ALLUSER + myuid;
			try
			{
				// Updates the shared fields on every row with this uid, one per group the user
				// belongs to; the flags change only on the row for the user's workgroup_id. Zero
				// matches is not an error and still returns true.
				database.execSQL(
										"update "
																+ namestr
																+ " set "
																+ "usercode=?,nickname=?,pinyin=?,mobile=?,avatar=?,avatar_large=?,is_activated=?,note_nickname=?,back1=?,back2=? where uid=?",
										new Object[]{ useritem.getusercode(),
															useritem.getNickname(),
															useritem.getPinyin(),
															useritem.getmobile(),
															useritem.getAvatar(),
															useritem.getAvatar_large(),
															useritem.getis_activated(),
															useritem.getnote_nickname(),
															useritem.getjob(),
															useritem.getcompany(),
															useritem.getUid() });
				// Runs after the shared-field update; if this statement throws, the first update
				// stays applied and the method returns false.
				database.execSQL(
										"update "
																+ namestr
																+ " set admin_flag=?,leader_flag=? where uid=? and workgroup_id=?",
										new Object[]{ useritem.getadmin_flag(),
															useritem.getLeader_flag(),
															useritem.getUid(),
															useritem.getworkgroup_id() });
			}
			catch (SQLException e)
			{
				ret = false;
			}
			database.close();
			return ret;
		}
	}
	
	/**
	 * Adds one row without checking for an existing uid and workgroup_id pair, so two calls for
	 * the same pair leave two rows; job goes into back1 and company into back2.
	 */
	public boolean insert(OneUser useritem, String myuid)
	{
		synchronized (lock)
		{
			boolean ret = true;
			SQLiteDatabase database = getWritableDatabase();
			namestr = ALLUSER + myuid;
			try
			{
				// Needed because onCreate only builds the table of the uid held in myuid when the
				// file is first created; the tables of later owners come into being here.
				database.execSQL("create table if not exists "
										+ namestr
										+ " (uid text,usercode text,nickname text,pinyin text,"
										+ " mobile text,avatar text,avatar_large text,is_activated text,"
										+ "workgroup_id text,note_nickname text,back1 text,back2 text,admin_flag integer,leader_flag integer)");
				database.execSQL(
										"insert into "
																+ namestr
																+ "(uid,usercode,nickname,pinyin,"
																+ "mobile,avatar,avatar_large,is_activated,workgroup_id,note_nickname,back1,back2,admin_flag,leader_flag) values (?,?,?,?,?,?,?,?,?,?,?,?,?,?)",
										new Object[]{ useritem.getUid(),
															useritem.getusercode(),
															useritem.getNickname(),
															useritem.getPinyin(),
															useritem.getmobile(),
															useritem.getAvatar(),
															useritem.getAvatar_large(),
															useritem.getis_activated(),
															useritem.getworkgroup_id(),
															useritem.getnote_nickname(),
															useritem.getjob(),
															useritem.getcompany(),
															useritem.getadmin_flag(),
															useritem.getLeader_flag() });
			}
			catch (SQLException e)
			{
				ret = false;
			}
			database.close();
			return ret;
		}
	}
	
	/**
	 * All-or-nothing batch: null or empty input returns false before the database is opened, and
	 * one failing row rolls back every row of this call.
	 */
	public boolean insert(ArrayList<OneUser> useritems, String myuid)
	{
		synchronized (lock)
		{
			if (useritems == null || useritems.size() == 0)
				return false;
			SQLiteDatabase database = getWritableDatabase();
			namestr = ALLUSER + myuid;
			try
			{
				database.execSQL("create table if not exists "
										+ namestr
										+ " (uid text,usercode text,nickname text,pinyin text,"
										+ " mobile text,avatar text,avatar_large text,is_activated text,"
										+ "workgroup_id text,note_nickname text,back1 text,back2 text,admin_flag integer,leader_flag integer)");
			}
			catch (SQLException e)
			{
				database.close();
				return false;
			}
			// The transaction starts after the create statement, so the table stays created even
			// when the batch rolls back.
			database.beginTransaction();
			for (int i = 0; i < useritems.size(); i++)
			{
				OneUser useritem = useritems.get(i);
				try
				{
					database.execSQL(
											"insert into "
																	+ namestr
																	+ "(uid,usercode,nickname,pinyin,"
																	+ "mobile,avatar,avatar_large,is_activated,workgroup_id,note_nickname,back1,back2,admin_flag,leader_flag) values (?,?,?,?,?,?,?,?,?,?,?,?,?,?)",
											new Object[]{ useritem.getUid(),
																useritem.getusercode(),
																useritem.getNickname(),
																useritem.getPinyin(),
																useritem.getmobile(),
																useritem.getAvatar(),
																useritem.getAvatar_large(),
																useritem.getis_activated(),
																useritem.getworkgroup_id(),
																useritem.getnote_nickname(),
																useritem.getjob(),
																useritem.getcompany(),
																useritem.getadmin_flag(),
																useritem.getLeader_flag() });
				}
				catch (SQLException e)
				{
					// Ending without setTransactionSuccessful rolls back the rows inserted earlier
					// in this call.
					database.endTransaction();
					database.close();
					return false;
				}
			}
			// Marks the batch as successful; endTransaction then commits all rows together.
			database.setTransactionSuccessful();
			database.endTransaction();
			database.close();
			return true;
		}
	}
	
	// 该接口将删除已存储的该workgroup_id的组员，然后添加新的组员列表
	public boolean insertandclear_group(ArrayList<SimpleUser> useritems,
													String myuid, String workgroup_id)
	{
		// Null or empty input returns false and leaves the stored members untouched. SimpleUser's
		// client_id goes into uid and charindex into pinyin, while job and company fill back1 and
		// back2.
		synchronized (lock)
		{
			if (useritems == null || useritems.size() == 0)
				return false;
			SQLiteDatabase database = getWritableDatabase();
			namestr = ALLUSER + myuid;
			try
			{
				database.execSQL("create table if not exists "
										+ namestr
										+ " (uid text,usercode text,nickname text,pinyin text,"
										+ " mobile text,avatar text,avatar_large text,is_activated text,"
										+ "workgroup_id text,note_nickname text,back1 text,back2 text,admin_flag integer,leader_flag integer)");
			}
			catch (SQLException e)
			{
				database.close();
				return false;
			}
			try
			{
				// This delete commits on its own before the transaction below begins, so if an
				// insert later fails, the group's old rows stay deleted and only this call's new
				// rows are rolled back, leaving the group with no rows.
				database.execSQL("delete from " + namestr
										+ " where workgroup_id=?", new Object[]{ workgroup_id });
			}
			catch (SQLException e)
			{
				database.close();
				return false;
			}
			database.beginTransaction();
			for (int i = 0; i < useritems.size(); i++)
			{
				SimpleUser useritem = useritems.get(i);
				try
				{
					database.execSQL(
											"insert into "
																	+ namestr
																	+ "(uid,usercode,nickname,pinyin,"
																	+ "mobile,avatar,avatar_large,is_activated,workgroup_id,note_nickname,back1,back2,admin_flag,leader_flag) values (?,?,?,?,?,?,?,?,?,?,?,?,?,?)",
											new Object[]{ useritem.getClient_id(),
																useritem.getusercode(),
																useritem.getNickname(),
																useritem.getCharindex(),
																useritem.getmobile(),
																useritem.getAvatar(),
																useritem.getAvatar_large(),
																useritem.getis_activated(),
																useritem.getworkgroup_id(),
																useritem.getnote_nickname(),
																useritem.getjob(),
																useritem.getcompany(),
																useritem.getadmin_flag(),
																useritem.getLeader_flag() });
				}
				catch (SQLException e)
				{
					database.endTransaction();
					database.close();
					return false;
				}
			}
			database.setTransactionSuccessful();
			database.endTransaction();
			database.close();
			return true;
		}
	}
	
	/**
	 * Runs insertandclear_group on a TaskPool thread and only logs the result. myuid here is the
	 * instance field read when the task runs, not when it is queued, so a get call for another
	 * user in between sends the rows to that user's table.
	 */
	public void insertandclear_group_async(final ArrayList<SimpleUser> useritems,
													final String workgroup_id)
	{
		Runnable runnable = new Runnable()
		{
			@Override
			public void run()
			{
				boolean ret = insertandclear_group(useritems, myuid, workgroup_id);
				Log.w("alluser", "ret=" + ret);
			}
		};
		TaskPool.getInstance().execute(runnable);
	}
	
	// 根据uid清空该用户数据库
	public void clear(String myuid)
	{
		// Drops the owner's whole table, so every stored user and group row for that owner is
		// gone; the next insert recreates it empty, and errors are ignored.
		synchronized (lock)
		{
			SQLiteDatabase database = getWritableDatabase();
			namestr = ALLUSER + myuid;
			try
			{
				// With if exists, clearing an owner whose table is already gone does nothing.
				database.execSQL("drop table if exists " + namestr);
			}
			catch (SQLiteException e)
			{}
			catch (SQLException e)
			{}
			database.close();
		}
	}
	
	// 根据uid查询是否为空
	public boolean isEmpty(String myuid)
	{
		synchronized (lock)
		{
			SQLiteDatabase database = getWritableDatabase();
			namestr = ALLUSER + myuid;
			// A missing table makes rawQuery throw here; it counts as empty.
			int len = 0;
			try
			{
				Cursor c = database.rawQuery("select * from " + namestr, null);
				len = c.getCount();
				c.close();
			}
			catch (SQLiteException e)
			{}
			database.close();
			// True for zero rows or a failed query; for example three stored rows give len 3 and
			// false.
			return len == 0;
		}
	}
	
	// 查询某个用户
	public OneUser getOnesUer(String myuid, String uid)
	{
		
		// A uid has one row per group, so only the first row SQLite returns is used; null when
		// there is no row or the query fails.
		synchronized (lock)
		{
			SQLiteDatabase database = getWritableDatabase();
			Cursor c = null;
			OneUser ret = null;
			namestr = ALLUSER + myuid;
			try
			{
				c = database.rawQuery(
										"select * from " + namestr + " where uid=?",
										new String[]{ uid });
				if (c != null && c.getCount() > 0)
				{
					c.moveToFirst();
					// The single pass reads only the row the cursor was moved to.
					for (int i = 0; i < 1; i++)
					{
						OneUser user = new OneUser(c.getString(0), c.getString(1), c.getString(2),
												c.getString(3), c.getString(4), c.getString(5),
												c.getString(6), c.getString(7), c.getString(8),
												c.getString(9), c.getString(10), c.getString(11),
												c.getInt(12), c.getInt(13));
						ret = user;
					}
				}
			}
			catch (Exception e)
			{
			}
			
			// Closed after the try so the cursor is released on both the success path and the
			// exception path.
			if (c != null)
			{
				c.close();
			}
			database.close();
			return ret;
		}
	}
	
	/**
	 * Looks up each uid in turn and returns results in the order of uids, skipping uids that have
	 * no row and using only the first row of a uid with several groups. Null or empty uids and an
	 * empty result both give null, never an empty list.
	 */
	public ArrayList<DdUser> getDdUers(String myuid, String uids[])
	{
		synchronized (lock)
		{
			if (uids == null || uids.length == 0)
				return null;
			SQLiteDatabase database = getWritableDatabase();
			namestr = ALLUSER + myuid;
			database.beginTransaction();
			ArrayList<DdUser> list = new ArrayList<DdUser>();
			for (String uid : uids)
			{
				// Each uid has its own try, so a failing query skips that uid and the loop goes on
				// with the next one.
				try
				{
					Cursor c = database.rawQuery("select * from " + namestr
											+ " where uid=?", new String[]{ uid });
					if (c != null && c.getCount() > 0)
					{
						c.moveToFirst();
						for (int i = 0; i < 1; i++)
						{
							// DdUser takes columns 0 to 7 plus note_nickname (9), leaving out
							// workgroup_id (8), with an empty string as its last argument.
							DdUser user = new DdUser(c.getString(0), c.getString(1),
													c.getString(2), c.getString(3),
													c.getString(4), c.getString(5),
													c.getString(6), c.getString(7),
													c.getString(9), "");
							list.add(user);
						}
					}
					if (c != null)
						c.close();
				}
				catch (Exception e)
				{}
			}
			database.setTransactionSuccessful();
			database.endTransaction();
			database.close();
			// Returns null instead of an empty list, for example when none of the uids has a row.
			if (list.size() == 0)
			{
				list.clear();
				list = null;
			}
			return list;
		}
	}
	
	// 查询某个用户
	public ArrayList<OneUser> getUers(String myuid, String uid)
	{
		// Returns every row of uid, one OneUser per group the user belongs to; null when there is
		// none or the query fails.
		synchronized (lock)
		{
			SQLiteDatabase database = getWritableDatabase();
			namestr = ALLUSER + myuid;
			Cursor c = null;
			ArrayList<OneUser> ret = null;
			try
			{
				c = database.rawQuery(
										"select * from " + namestr + " where uid=?",
										new String[]{ uid });
				if (c != null && c.getCount() > 0)
				{
					ret = new ArrayList<OneUser>();
					c.moveToFirst();
					int len = c.getCount();
					for (int i = 0; i < len; i++)
					{
						OneUser user = new OneUser(c.getString(0), c.getString(1), c.getString(2),
												c.getString(3), c.getString(4), c.getString(5),
												c.getString(6), c.getString(7), c.getString(8),
												c.getString(9), c.getString(10), c.getString(11),
												c.getInt(12), c.getInt(13));
						ret.add(user);
						c.moveToNext();
					}
				}
			}
			catch (Exception e)
			{
			}
			
			if (c != null)
			{
				c.close();
			}
			database.close();
			return ret;
		}
	}
	
	/**
	 * Every row of the owner's table, so a user in two groups appears twice; null when the table
	 * is empty or missing.
	 */
	public ArrayList<OneUser> select(String myuid)
	{
		synchronized (lock)
		{
			SQLiteDatabase database = getWritableDatabase();
			namestr = ALLUSER + myuid;
			Cursor c = null;
			ArrayList<OneUser> ret = null;
			try
			{
				c = database.rawQuery("select * from " + namestr, null);
				if (c != null && c.getCount() > 0)
				{
					ret = new ArrayList<OneUser>();
					c.moveToFirst();
					int len = c.getCount();
					for (int i = 0; i < len; i++)
					{
						OneUser user = new OneUser(c.getString(0), c.getString(1), c.getString(2),
												c.getString(3), c.getString(4), c.getString(5),
												c.getString(6), c.getString(7), c.getString(8),
												c.getString(9), c.getString(10), c.getString(11),
												c.getInt(12), c.getInt(13));
						ret.add(user);
						c.moveToNext();
					}
				}
			}
			catch (Exception e)
			{
			}
			
			if (c != null)
			{
				c.close();
			}
			database.close();
			return ret;
		}
	}
	
	/**
	 * Searches nickname and note_nickname and leaves out the owner's own rows; returns at most one
	 * user per uid, or null when nothing matches or the query fails.
	 */
	public ArrayList<OneUser> select(String myuid, String kkey)
	{
		synchronized (lock)
		{
			SQLiteDatabase database = getWritableDatabase();
			namestr = ALLUSER + myuid;
			Cursor c = null;
			ArrayList<OneUser> ret = null;
			try
			{
				c = database.rawQuery("select * from " + namestr
										+ " where " + " uid != ? and"
										+ " ( nickname like ? or "
										+ "note_nickname like ? " + ")",
										new String[]{ myuid, "%" + kkey + "%", "%" + kkey + "%" });
				if (c != null && c.getCount() > 0)
				{
					ret = new ArrayList<OneUser>();
					c.moveToFirst();
					int len = c.getCount();
					for (int i = 0; i < len; i++)
					{
						OneUser user = new OneUser(c.getString(0), c.getString(1), c.getString(2),
												c.getString(3), c.getString(4), c.getString(5),
												c.getString(6), c.getString(7), c.getString(8),
												c.getString(9), c.getString(10), c.getString(11),
												c.getInt(12), c.getInt(13));
						// Keeps only the first row per uid, since a user has one row per group,
						// and puts each kept user at index 0, so the list ends in reverse cursor
						// order. For rows A (group 1), B (group 1), A (group 2): A gives [A], B
						// gives [B, A], and the second A is skipped.
						boolean hasInret = false;
						Iterator<OneUser> iterator = ret.iterator();
						while (iterator.hasNext())
						{
							if (iterator.next().getUid().equals(user.getUid()))
							{
								hasInret = true;
								break;
							}
						}
						if (!hasInret)
							ret.add(0, user);
						
						c.moveToNext();
					}
					
				}
			}
			catch (Exception e)
			{
				
			}
			
			if (c != null)
			{
				c.close();
			}
			database.close();
			return ret;
		}
	}
	
	/**
	 * Same search as select with a key, but the owner's own uid is not left out, and rows map into
	 * SimpleUser, with is_activated read as an int and workgroup_id (8) not passed.
	 */
	public ArrayList<SimpleUser> select_s(String myuid, String kkey)
	{
		synchronized (lock)
		{
			SQLiteDatabase database = getWritableDatabase();
			namestr = ALLUSER + myuid;
			Cursor c = null;
			ArrayList<SimpleUser> ret = null;
			try
			{
				c = database.rawQuery("select * from " + namestr
										+ " where nickname like ? or "
										+ "note_nickname like ?",
										new String[]{ "%" + kkey + "%", "%" + kkey + "%" });
				if (c != null && c.getCount() > 0)
				{
					ret = new ArrayList<SimpleUser>();
					c.moveToFirst();
					int len = c.getCount();
					for (int i = 0; i < len; i++)
					{
						SimpleUser user = new SimpleUser(c.getString(0), c.getString(1),
												c.getString(2), c.getString(3), c.getString(4),
												c.getString(5), c.getString(6), c.getInt(7),
												c.getString(9), c.getString(10), c.getString(11),
												c.getInt(12), c.getInt(13));
						boolean hasInret = false;
						Iterator<SimpleUser> iterator = ret.iterator();
						while (iterator.hasNext())
						{
							// Deduplicates on client_id, which holds the uid column; kept users
							// again go to index 0.
							if (iterator.next().getClient_id().equals(user.getClient_id()))
							{
								hasInret = true;
								break;
							}
						}
						if (!hasInret)
							ret.add(0, user);
						c.moveToNext();
					}
					
				}
			}
			catch (Exception e)
			{
				
			}
			
			if (c != null)
			{
				c.close();
			}
			database.close();
			return ret;
		}
	}
	
	// 根据组id查询所有组员
	public ArrayList<OneUser> getGroupUers(String myuid, String groupid)
	{
		// Unlike most readers here, returns an empty list rather than null when the group has no
		// rows or the query fails.
		synchronized (lock)
		{
			SQLiteDatabase database = getWritableDatabase();
			ArrayList<OneUser> ret = new ArrayList<OneUser>();
			Cursor c = null;
			namestr = ALLUSER + myuid;
			try
			{
				c = database.rawQuery(
										"select * from " + namestr + " where workgroup_id=?",
										new String[]{ groupid });
				if (c != null && c.getCount() > 0)
				{
					c.moveToFirst();
					int len = c.getCount();
					for (int i = 0; i < len; i++)
					{
						OneUser user = new OneUser(c.getString(0), c.getString(1), c.getString(2),
												c.getString(3), c.getString(4), c.getString(5),
												c.getString(6), c.getString(7), c.getString(8),
												c.getString(9), c.getString(10), c.getString(11),
												c.getInt(12), c.getInt(13));
						ret.add(user);
						c.moveToNext();
					}
				}
			}
			catch (Exception e)
			{
			}
			
			if (c != null)
			{
				c.close();
			}
			database.close();
			return ret;
		}
	}
	
	/**
	 * Same column mapping as getDdUers but with null as the last DdUser argument; null when the
	 * group has no rows.
	 */
	public ArrayList<DdUser> getGroupUers_dd(String myuid, String groupid)
	{
		synchronized (lock)
		{
			SQLiteDatabase database = getWritableDatabase();
			namestr = ALLUSER + myuid;
			Cursor c = null;
			ArrayList<DdUser> ret = null;
			try
			{
				c = database.rawQuery(
										"select * from " + namestr + " where workgroup_id=?",
										new String[]{ groupid });
				if (c != null && c.getCount() > 0)
				{
					ret = new ArrayList<DdUser>();
					c.moveToFirst();
					int len = c.getCount();
					for (int i = 0; i < len; i++)
					{
						DdUser user = new DdUser(c.getString(0), c.getString(1), c.getString(2),
												c.getString(3), c.getString(4), c.getString(5),
												c.getString(6), c.getString(7), c.getString(9),
												null);
						ret.add(user);
						c.moveToNext();
					}
				}
			}
			catch (Exception e)
			{
			}
			
			if (c != null)
			{
				c.close();
			}
			database.close();
			return ret;
		}
	}
	
	/**
	 * First row of uid mapped to DdUser as in getGroupUers_dd; null when there is no row.
	 */
	public DdUser getUers_dd(String myuid, String uid)
	{
		synchronized (lock)
		{
			SQLiteDatabase database = getWritableDatabase();
			namestr = ALLUSER + myuid;
			Cursor c = null;
			DdUser ret = null;
			try
			{
				c = database.rawQuery(
										"select * from " + namestr + " where uid=?",
										new String[]{ uid });
				if (c != null && c.getCount() > 0)
				{
					c.moveToFirst();
					for (int i = 0; i < 1; i++)
					{
						DdUser user = new DdUser(c.getString(0), c.getString(1), c.getString(2),
												c.getString(3), c.getString(4), c.getString(5),
												c.getString(6), c.getString(7), c.getString(9),
												null);
						ret = user;
					}
				}
			}
			catch (Exception e)
			{
			}
			
			if (c != null)
			{
				c.close();
			}
			database.close();
			return ret;
		}
	}
	
	/**
	 * count(*) always yields one row, so moveToFirst succeeds on any existing table and the count
	 * comes back as text, for example "12" for twelve rows; limit 0,1 means offset 0 and one row.
	 * There is no try block, so an error such as a missing table is thrown to the caller.
	 */
	public String getGroupCount(String myuid, String groupid)
	{
		synchronized (lock)
		{
			SQLiteDatabase database = getWritableDatabase();
			namestr = ALLUSER + myuid;
			Cursor c = database.rawQuery("select count(*) as group_count from " + namestr + " where workgroup_id=? limit 0,1",
									new String[]{ groupid });
			c.moveToFirst();
			String groupuers_count = c.getString(0);
			
			if (c != null)
			{
				c.close();
			}
			database.close();
			return groupuers_count;
		}
	}
	
	// 根据组id查询所有组员
	public ArrayList<SimpleUser> getGroupUers_s(String myuid, String groupid)
	{
		// Passes groupid as an extra final SimpleUser argument, which select_s and getGroupUser do
		// not; null when the group has no rows.
		synchronized (lock)
		{
			SQLiteDatabase database = getWritableDatabase();
			namestr = ALLUSER + myuid;
			Cursor c = null;
			ArrayList<SimpleUser> ret = null;
			try
			{
				c = database.rawQuery(
										"select * from " + namestr + " where workgroup_id=?",
										new String[]{ groupid });
				if (c != null && c.getCount() > 0)
				{
					ret = new ArrayList<SimpleUser>();
					c.moveToFirst();
					int len = c.getCount();
					for (int i = 0; i < len; i++)
					{
						SimpleUser user = new SimpleUser(c.getString(0), c.getString(1),
												c.getString(2), c.getString(3), c.getString(4),
												c.getString(5), c.getString(6), c.getInt(7),
												c.getString(9), c.getString(10), c.getString(11),
												c.getInt(12), c.getInt(13), groupid);
						ret.add(user);
						c.moveToNext();
					}
				}
			}
			catch (Exception e)
			{
			}
			
			if (c != null)
			{
				c.close();
			}
			database.close();
			return ret;
		}
	}
	
	// 查询组内成员数量
	public int getGroupUers_num(String myuid, String groupid)
	{
		// Counts by loading every matching row; 0 comes back for no rows, a missing table or any
		// error alike.
		synchronized (lock)
		{
			SQLiteDatabase database = getWritableDatabase();
			namestr = ALLUSER + myuid;
			int num = 0;
			Cursor c = null;
			try
			{
				c = database.rawQuery("select * from " + namestr + " where workgroup_id=?",
										new String[]{ groupid });
				if (c != null && c.getCount() > 0)
				{
					num = c.getCount();
				}
			}
			catch (Exception e)
			{
			}
			if (c != null)
			{
				c.close();
			}
			database.close();
			return num;
		}
	}
	
	/**
	 * Builds each UidInfo from uid (0), nickname (2) and avatar (5) only; null when the group has
	 * no rows.
	 */
	public ArrayList<UidInfo> getGroupUers_uidInfo(String myuid, String groupid)
	{
		synchronized (lock)
		{
			SQLiteDatabase database = getWritableDatabase();
			namestr = ALLUSER + myuid;
			Cursor c = null;
			ArrayList<UidInfo> ret = null;
			try
			{
				c = database.rawQuery(
										"select * from " + namestr + " where workgroup_id=?",
										new String[]{ groupid });
				if (c != null && c.getCount() > 0)
				{
					ret = new ArrayList<UidInfo>();
					c.moveToFirst();
					int len = c.getCount();
					for (int i = 0; i < len; i++)
					{
						UidInfo user = new UidInfo(c.getString(0), c.getString(2), c.getString(5));
						ret.add(user);
						c.moveToNext();
					}
				}
			}
			catch (Exception e)
			{
			}
			
			if (c != null)
			{
				c.close();
			}
			database.close();
			return ret;
		}
	}
	
	/**
	 * Only the uid column is selected, so index 0 is the uid; null when the group has no rows.
	 */
	public ArrayList<String> getGroupUers_uid(String myuid, String groupid)
	{
		synchronized (lock)
		{
			SQLiteDatabase database = getWritableDatabase();
			namestr = ALLUSER + myuid;
			Cursor c = null;
			ArrayList<String> ret = null;
			try
			{
				c = database.rawQuery(
										"select uid from " + namestr + " where workgroup_id=?",
										new String[]{ groupid });
				if (c != null && c.getCount() > 0)
				{
					ret = new ArrayList<String>();
					c.moveToFirst();
					int len = c.getCount();
					for (int i = 0; i < len; i++)
					{
						String user = c.getString(0);
						ret.add(user);
						c.moveToNext();
					}
				}
			}
			catch (Exception e)
			{
			}
			if (c != null)
			{
				c.close();
			}
			database.close();
			return ret;
		}
	}
	
	/**
	 * For groups with ids 3, 7 and 9 the query becomes "in (?,?,?)" with arguments "3", "7" and
	 * "9", and group by uid returns each uid once even when it sits in several of them. Returns an
	 * empty list, not null, on no rows or a failed query; groups must not be null, because the
	 * loop runs before the try.
	 */
	public ArrayList<String> getCompanyUersList(String myuid,
									ArrayList<Group> groups)
	{
		synchronized (lock)
		{
			ArrayList<String> ret = new ArrayList<String>();
			SQLiteDatabase database = getWritableDatabase();
			namestr = ALLUSER + myuid;
			String groupidUnion = "";
			ArrayList<String> groupidArgs = new ArrayList<String>();
			for (Group group : groups)
			{
				// A comma goes only between placeholders: the first group adds "?" and each later
				// one ",?".
				if (!groupidUnion.isEmpty())
					groupidUnion += ",";
				groupidUnion += "?";
				groupidArgs.add(String.valueOf(group.getGroup_id()));
			}
			Cursor c = null;
			try
			{
				c = database.rawQuery(
										"select uid from " + namestr + " where workgroup_id in ("
																+ groupidUnion + ") group by uid",
										groupidArgs.toArray(new String[groupidArgs.size()]));
				if (c != null && c.getCount() > 0)
				{
					c.moveToFirst();
					int len = c.getCount();
					for (int i = 0; i < len; i++)
					{
						ret.add(c.getString(0));
						c.moveToNext();
					}
				}
			}
			catch (Exception e)
			{}
			if (c != null)
			{
				c.close();
			}
			database.close();
			return ret;
		}
	}
	
	/**
	 * Whether the owner's own uid has a row for groupid in the owner's table; false both when
	 * there is no row and when the query fails.
	 */
	public boolean isInGroup(String myuid, String groupid)
	{
		synchronized (lock)
		{
			boolean ret = false;
			SQLiteDatabase database = getWritableDatabase();
			namestr = ALLUSER + myuid;
			try
			{
				Cursor c = database.rawQuery(
										"select uid from " + namestr
																+ " where workgroup_id=? and uid=?",
										new String[]{ groupid, myuid });
				int len = c.getCount();
				c.close();
				if (len != 0)
				{
					ret = true;
					database.close();
					return ret;
				}
			}
			catch (Exception e)
			{
				database.close();
				return ret;
			}
			database.close();
			return ret;
		}
		
	}
	
	/**
	 * Same membership check as isInGroup, but for any uid within the owner's table.
	 */
	public boolean isUserInGroup(String myuid, String uid, String groupid)
	{
		synchronized (lock)
		{
			boolean ret = false;
			SQLiteDatabase database = getWritableDatabase();
			namestr = ALLUSER + myuid;
			try
			{
				Cursor c = database.rawQuery(
										"select uid from " + namestr
																+ " where workgroup_id=? and uid=?",
										new String[]{ groupid, uid });
				int len = c.getCount();
				c.close();
				if (len != 0)
				{
					ret = true;
					database.close();
					return ret;
				}
			}
			catch (Exception e)
			{
				database.close();
				return ret;
			}
			database.close();
			return ret;
		}
		
	}
	
	/**
	 * Membership that also needs admin_flag above zero on that group's row.
	 */
	public boolean isUserManagerInGroup(String myuid, String uid, String groupid)
	{
		synchronized (lock)
		{
			boolean ret = false;
			SQLiteDatabase database = getWritableDatabase();
			namestr = ALLUSER + myuid;
			try
			{
				Cursor c = database.rawQuery(
										"select uid from " + namestr
																+ " where workgroup_id=? and uid=?"
																+ " and admin_flag > 0", new String[]{ groupid, uid });
				int len = c.getCount();
				c.close();
				if (len != 0)
				{
					ret = true;
					database.close();
					return ret;
				}
			}
			catch (Exception e)
			{
				database.close();
				return ret;
			}
			database.close();
			return ret;
		}
		
	}
	
	/**
	 * Checks the owner's own membership against the owner's own table.
	 */
	public ArrayList<Group> getJoinedGroups(String myuid,
									ArrayList<Group> groups)
	{
		return getJoinedGroups(myuid, myuid, groups);
	}
	
	/**
	 * Reads fromuid's table: a group of type 1 is kept only if touid has a row with its id, and
	 * groups of any other type are kept without a lookup. Order follows groups; null groups gives
	 * an empty list, and if a lookup throws, the loop stops and the groups added so far are
	 * returned.
	 */
	public ArrayList<Group> getJoinedGroups(String fromuid, String touid,
									ArrayList<Group> groups)
	{
		synchronized (lock)
		{
			ArrayList<Group> ret = new ArrayList<Group>();
			SQLiteDatabase database = getWritableDatabase();
			namestr = ALLUSER + fromuid;
			try
			{
				if (groups != null)
				{
					for (Group group : groups)
					{
						// String.valueOf makes the group id a string argument for the comparison
						// with the text workgroup_id column.
						if (group.getGroup_type() == 1)
						{
							Cursor c = database.rawQuery(
													"select uid from "
																			+ namestr
																			+ " where workgroup_id=? and uid=?",
													new String[]{ String.valueOf(group.getGroup_id()), touid });
							int len = c.getCount();
							c.close();
							if (len != 0)
								ret.add(group);
						}
						else
						{
							// 其他类型的组直接加入
							ret.add(group);
						}
					}
				}
			}
			catch (Exception e)
			{
				database.close();
			}
			database.close();
			return ret;
		}
	}
	
	/**
	 * 将用户从组中删除
	 */
	public boolean removeGroup(String groupId, String clientId)
	{
		// Both the table and the uid come from clientId, so this removes clientId's own row for
		// groupId from clientId's table; other members' rows and clientId's other groups stay.
		// Returns true even when no row matched.
		synchronized (lock)
		{
			SQLiteDatabase database = getWritableDatabase();
			namestr = ALLUSER + clientId;
			try
			{
				database.execSQL("delete from " + namestr + " where uid=?"
										+ " and workgroup_id=?", new Object[]{ clientId, groupId });
			}
			catch (SQLException e)
			{
				database.close();
				return false;
			}
			database.close();
			return true;
		}
	}
	
	public boolean joinGroup(String groupId, String clientId)
	{
		synchronized (lock)
		{
			SQLiteDatabase database = getWritableDatabase();
			namestr = ALLUSER + clientId;
			database.close();
			return true;
		}
	}
	
	public ArrayList<SimpleUser> getDepartmentLeader(String myuid,
									String groupid)
	{
		// Rows of groupid with leader_flag above zero, returned as SimpleUser objects that hold
		// only client_id and admin_flag; null when there are none.
		synchronized (lock)
		{
			SQLiteDatabase database = getWritableDatabase();
			namestr = ALLUSER + myuid;
			Cursor c = null;
			ArrayList<SimpleUser> ret = null;
			try
			{
				c = database.rawQuery("select uid,admin_flag from "
										+ namestr + " where workgroup_id=?"
										+ " and leader_flag > 0", new String[]{ groupid });
				if (c != null && c.getCount() > 0)
				{
					ret = new ArrayList<SimpleUser>();
					c.moveToFirst();
					int len = c.getCount();
					for (int i = 0; i < len; i++)
					{
						SimpleUser user = new SimpleUser();
						user.setClient_id(c.getString(0));
						user.setadmin_flag(c.getInt(1));
						ret.add(user);
						c.moveToNext();
					}
				}
			}
			catch (Exception e)
			{}
			if (c != null)
			{
				c.close();
			}
			database.close();
			return ret;
		}
	}
	
	public ArrayList<SimpleUser> getCompanyManager(String myuid, String groupid)
	{
		// Same shape as getDepartmentLeader, selecting rows whose admin_flag is above zero
		// instead.
		synchronized (lock)
		{
			SQLiteDatabase database = getWritableDatabase();
			namestr = ALLUSER + myuid;
			Cursor c = null;
			ArrayList<SimpleUser> ret = null;
			try
			{
				c = database.rawQuery("select uid,admin_flag from "
										+ namestr + " where workgroup_id=?"
										+ " and admin_flag > 0", new String[]{ groupid });
				if (c != null && c.getCount() > 0)
				{
					ret = new ArrayList<SimpleUser>();
					c.moveToFirst();
					int len = c.getCount();
					for (int i = 0; i < len; i++)
					{
						SimpleUser user = new SimpleUser();
						user.setClient_id(c.getString(0));
						user.setadmin_flag(c.getInt(1));
						ret.add(user);
						c.moveToNext();
					}
				}
			}
			catch (Exception e)
			{}
			if (c != null)
			{
				c.close();
			}
			database.close();
			return ret;
		}
	}
	
	public ArrayList<SimpleUser> getGroupCreater(String myuid, String groupid)
	{
		// Narrower than getCompanyManager: admin_flag must equal 2 exactly (SQLite treats == as
		// =), and the nickname is filled in as well.
		synchronized (lock)
		{
			SQLiteDatabase database = getWritableDatabase();
			namestr = ALLUSER + myuid;
			Cursor c = null;
			ArrayList<SimpleUser> ret = null;
			try
			{
				c = database.rawQuery("select uid,admin_flag,nickname  from "
										+ namestr + " where workgroup_id=?"
										+ " and admin_flag == 2", new String[]{ groupid });
				if (c != null && c.getCount() > 0)
				{
					ret = new ArrayList<SimpleUser>();
					c.moveToFirst();
					int len = c.getCount();
					for (int i = 0; i < len; i++)
					{
						SimpleUser user = new SimpleUser();
						user.setClient_id(c.getString(0));
						user.setadmin_flag(c.getInt(1));
						user.setNickname(c.getString(2));
						ret.add(user);
						c.moveToNext();
					}
				}
			}
			catch (Exception e)
			{}
			if (c != null)
			{
				c.close();
			}
			database.close();
			return ret;
		}
	}
	
	public ArrayList<String> getManagerGroupId(String myuid)
	{
		// Workgroup ids of every group in which the owner's own row has admin_flag above zero;
		// null when there are none.
		synchronized (lock)
		{
			SQLiteDatabase database = getWritableDatabase();
			namestr = ALLUSER + myuid;
			Cursor c = null;
			ArrayList<String> ret = null;
			try
			{
				c = database.rawQuery("select workgroup_id from "
										+ namestr + " where admin_flag > 0 and uid = ?",
										new String[]{ myuid });
				if (c != null && c.getCount() > 0)
				{
					ret = new ArrayList<String>();
					c.moveToFirst();
					int len = c.getCount();
					for (int i = 0; i < len; i++)
					{
						String id = c.getString(0);
						ret.add(id);
						c.moveToNext();
					}
				}
			}
			catch (Exception e)
			{}
			if (c != null)
			{
				c.close();
			}
			database.close();
			return ret;
		}
	}
	
	// 根据组id查询当前用户在该组的信息
	public SimpleUser getGroupUser(String myuid, String groupid)
	{
		// The owner's own row in groupid as a SimpleUser; the loop never moves the cursor, so
		// several matching rows still yield the first one, and null comes back when there is none.
		synchronized (lock)
		{
			SQLiteDatabase database = getWritableDatabase();
			namestr = ALLUSER + myuid;
			SimpleUser ret = null;
			Cursor c = null;
			try
			{
				c = database.rawQuery(
										"select * from " + namestr
																+ " where workgroup_id=? and uid=?",
										new String[]{ groupid, myuid });
				if (c != null && c.getCount() > 0)
				{
					c.moveToFirst();
					int len = c.getCount();
					for (int i = 0; i < len; i++)
					{
						SimpleUser user = new SimpleUser(c.getString(0), c.getString(1),
												c.getString(2), c.getString(3), c.getString(4),
												c.getString(5), c.getString(6), c.getInt(7),
												c.getString(9), c.getString(10), c.getString(11),
												c.getInt(12), c.getInt(13));
						ret = user;
					}
				}
			}
			catch (Exception e)
			{
			}
			if (c != null)
			{
				c.close();
			}
			database.close();
			return ret;
		}
	}
	
	// 根据组id查询该用户管理权限标识
	public int getAdminFlag(String myuid, String groupid)
	{
		// The owner's admin_flag in groupid, read by column name; 0 comes back for no row, a
		// failed query or a stored 0 alike, and with several rows the loop rereads the first.
		synchronized (lock)
		{
			SQLiteDatabase database = getWritableDatabase();
			namestr = ALLUSER + myuid;
			Cursor c = null;
			int admin_flag = 0;
			try
			{
				c = database.rawQuery("select admin_flag from " + namestr
										+ " where workgroup_id=? and uid=?",
										new String[]{ groupid, myuid });
				if (c != null && c.getCount() > 0)
				{
					c.moveToFirst();
					int len = c.getCount();
					for (int i = 0; i < len; i++)
					{
						admin_flag = c.getInt(c.getColumnIndex("admin_flag"));
					}
				}
			}
			catch (Exception e)
			{}
			if (c != null)
			{
				c.close();
			}
			database.close();
			return admin_flag;
		}
	}
	
	// 根据组id查询该用户的领导权限标识
	public int getLeaderFlag(String myuid, String groupid)
	{
		// The owner's leader_flag in groupid, with the same rules as getAdminFlag: 0 for no row, a
		// failed query or a stored 0.
		synchronized (lock)
		{
			SQLiteDatabase database = getWritableDatabase();
			namestr = ALLUSER + myuid;
			Cursor c = null;
			int leader_flag = 0;
			try
			{
				c = database.rawQuery("select leader_flag from " + namestr
										+ " where workgroup_id=? and uid=?",
										new String[]{ groupid, myuid });
				if (c != null && c.getCount() > 0)
				{
					c.moveToFirst();
					int len = c.getCount();
					for (int i = 0; i < len; i++)
					{
						leader_flag = c.getInt(c.getColumnIndex("leader_flag"));
					}
				}
			}
			catch (Exception e)
			{}
			if (c != null)
			{
				c.close();
			}
			database.close();
			return leader_flag;
		}
	}
	
	/**
	 * True when uid's row in groupid has leader_flag or admin_flag above zero; for example
	 * leader_flag 0 with admin_flag 1 gives true.
	 */
	public boolean isUserLeaderInGroup(String myuid, String uid, String groupid)
	{
		synchronized (lock)
		{
			boolean ret = false;
			SQLiteDatabase database = getWritableDatabase();
			namestr = ALLUSER + myuid;
			try
			{
				Cursor c = database.rawQuery(
										"select uid from " + namestr
																+ " where workgroup_id=? and uid=?"
																+ " and (leader_flag > 0 or admin_flag > 0)", new String[]{ groupid, uid });
				int len = c.getCount();
				c.close();
				if (len != 0)
				{
					ret = true;
					database.close();
					return ret;
				}
			}
			catch (Exception e)
			{
				database.close();
				return ret;
			}
			database.close();
			return ret;
		}
		
	}
	
	/**
	 * Like getAdminFlag, but for any uid within the owner's table rather than the owner.
	 */
	public int getUserInGroupAdminFlag(String myuid, String uid, String groupid)
	{
		synchronized (lock)
		{
			SQLiteDatabase database = getWritableDatabase();
			namestr = ALLUSER + myuid;
			Cursor c = null;
			int admin_flag = 0;
			try
			{
				c = database.rawQuery("select admin_flag from " + namestr
										+ " where workgroup_id=? and uid=?",
										new String[]{ groupid, uid });
				if (c != null && c.getCount() > 0)
				{
					c.moveToFirst();
					int len = c.getCount();
					for (int i = 0; i < len; i++)
					{
						admin_flag = c.getInt(c.getColumnIndex("admin_flag"));
					}
				}
			}
			catch (Exception e)
			{}
			if (c != null)
			{
				c.close();
			}
			database.close();
			return admin_flag;
		}
	}
	
	/**
	 * Like getLeaderFlag, but for any uid within the owner's table; 0 when no row matches or the
	 * query fails.
	 */
	public int getUserInGroupLeaderFlag(String myuid, String uid,
									String groupid)
	{
		synchronized (lock)
		{
			SQLiteDatabase database = getWritableDatabase();
			namestr = ALLUSER + myuid;
			Cursor c = null;
			int leader_flag = 0;
			try
			{
				c = database.rawQuery("select leader_flag from " + namestr
										+ " where workgroup_id=? and uid=?",
										new String[]{ groupid, uid });
				if (c != null && c.getCount() > 0)
				{
					c.moveToFirst();
					int len = c.getCount();
					for (int i = 0; i < len; i++)
					{
						leader_flag = c.getInt(c.getColumnIndex("leader_flag"));
					}
				}
			}
			catch (Exception e)
			{}
			if (c != null)
			{
				c.close();
			}
			database.close();
			return leader_flag;
		}
	}
}
