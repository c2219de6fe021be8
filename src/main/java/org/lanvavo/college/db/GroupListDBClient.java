/*
 * Keeps per-user tables of Group rows in a local SQLite database, each named "groups" plus the
 * user code, and maps rows to and from Group objects. A single instance comes from get. Each
 * method that reads or writes a user's table takes the lock obj from DBClient, points the shared
 * namestr at that user's table, opens a writable database, runs its SQL and closes the database on
 * its normal return paths. Only the three insert methods create the table on demand, so reads for
 * a user with no table yet end in their exception handlers and return null, 0 or true. onUpgrade
 * drops every such table when moving up from schema 2 or 3.
 */
package org.lanvavo.college.db;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.util.Log;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

import org.lanvavo.college.entity.Group;

public class GroupListDBClient extends DBClient {
	/**
	 * Table name for the current call. Each method rebuilds it inside the lock as "groups" +
	 * usercode before use, so usercode "42" gives "groups42". Its starting value is the same
	 * prefix that onUpgrade matches.
	 */
	String namestr = "groups";
	/**
	 * Single shared instance, created on the first call to get.
	 */
	private static GroupListDBClient mClient;
	private static Context mContext;

	private GroupListDBClient(Context context) {
		super(context);
	}

	public static GroupListDBClient get(Context context) {
		// Each call replaces the stored context, but only the first call's context reaches the
		// constructor.
		mContext = context;
		if (mClient == null) {
			mClient = new GroupListDBClient(context);
		}
		return mClient;
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Only upgrades from schema version 2 or 3 do anything here; any other old version leaves
		// the tables as they are.
		if (oldVersion == 2 || oldVersion == 3) {
			ArrayList<String> list = new ArrayList<String>();
			String tablename;
			// Lists every table name in the database from sqlite_master, sorted by name.
			Cursor cursor = db
					.rawQuery(
							"select name from sqlite_master where type='table' order by name",
							null);
			while (cursor.moveToNext()) {
				// 遍历出表名
				tablename = cursor.getString(0);
				Log.w("GroupListDBClient", "find tablename = " + tablename);
				// The prefix match picks up every per-user table, and also any other table whose
				// name begins with "groups".
				if (tablename.startsWith("groups")) {
					list.add(tablename);
				}
			}

			// All names are gathered before any drop, so the sqlite_master cursor is read through
			// before the schema changes. A dropped table is created again by the next insert for
			// that user.
			if (list.size() > 0) {
				for (String tname : list) {
					Log.w("GroupListDBClient", "del  tablename = " + tname);
					db.execSQL("drop table " + tname);
				}
			}
		}
	}

	/**
	 * delete group
	 * 
	 * @param group
	 *            group need delete
	 * @param usercode
	 *            login user code
	 * @return true:success, false:failed
	 */
	public boolean delete(Group group, String usercode) {
		// Removes every row whose id equals the group's id. A missing table raises SQLException
		// and gives false, while a call that matches no row still gives true.
		synchronized (obj) {
			SQLiteDatabase db = getWritableDatabase();
			namestr = "groups" + usercode;
			try {
				db.execSQL("delete from " + namestr + " where id=?",
						new Object[] { group.getGroup_id() });
			} catch (SQLException e) {
				db.close();
				return false;
			}
			db.close();
			return true;
		}
	}

	/**
	 * update a group's data
	 * 
	 * @param group
	 *            group will be updated
	 * @param usercode
	 *            login user code
	 * @return true:success, false:failed
	 */
	public boolean update(Group group, String usercode) {
		// Overwrites every column except id and usercode on the rows matching the group's id.
		// Matching no row is not an error, so the result is still true.
		synchronized (obj) {
			boolean flag = true;
			SQLiteDatabase db = getWritableDatabase();
			namestr = "groups" + usercode;
			try {
				db.execSQL(
						"update "
								+ namestr
								+ " set name=?,pinyin=?,group_avatar=?,group_avatar_large=?,lng=?,lat=?,location=?,back1=?,back2=?,group_type=?,short_name=?,parent_id=?,company_id=?,order_num=?,member_status=?,group_scale=? where id=?",
						new Object[] { group.getNickname(),
								group.getPinyin(), group.getgroup_avatar(),
								group.getgroup_avatar_large(), group.getlng(),
								group.getlat(), group.getlocation(),
								group.getback1(), group.getback2(),
								group.getGroup_type(), group.getShort_name(),
								group.getParent_id(), group.getCompany_id(),
								group.getOrder_num(), group.getMember_status(),
								group.getGroup_scale(), group.getGroup_id() });
			} catch (SQLException e) {
				db.close();
				return false;
			}
			db.close();
			return flag;
		}
	}

	/**
	 * insert a new group to table, If table does not exists it will be created
	 * 
	 * @param group
	 * @param usercode
	 * @return true:success, false:failed
	 */
	public boolean insert(Group group, String usercode) {
		// Creates the table first if needed, then adds one row. The table has no key on id, so
		// inserting an id that is already stored adds a second row with that id. If either
		// statement fails the result is false, and the database is closed either way.
		synchronized (obj) {
			boolean flag = true;
			SQLiteDatabase db = getWritableDatabase();
			namestr = "groups" + usercode;
			try {
				db.execSQL("create table if not exists "
						+ namestr
						+ " (id text,name text,usercode text,pinyin text, group_avatar text,group_avatar_large text,lng text,lat text,location text,back1 text,back2 text,group_type integer,short_name text,parent_id text,company_id text,order_num integer,member_status integer, group_scale text)");
				db.execSQL(
						"insert into "
								+ namestr
								+ "(id,name,usercode,pinyin,group_avatar,group_avatar_large,lng,lat,location,back1,back2,group_type,short_name,parent_id,company_id,order_num,member_status,group_scale) values (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)",
						new Object[] { group.getGroup_id(),
								group.getNickname(), group.getGroup_usercode(),
								group.getPinyin(), group.getgroup_avatar(),
								group.getgroup_avatar_large(), group.getlng(),
								group.getlat(), group.getlocation(),
								group.getback1(), group.getback2(),
								group.getGroup_type(), group.getShort_name(),
								group.getParent_id(), group.getCompany_id(),
								group.getOrder_num(), group.getMember_status(),
								group.getGroup_scale() });
			} catch (SQLException e) {
				flag = false;
			}
			db.close();
			return flag;
		}

	}

	/**
	 * insert some new groups to table, If table does not exists it will be
	 * created
	 * 
	 * @param groups
	 *            groups will be insert to table
	 * @param usercode
	 *            login user code
	 * @return true:success, false:failed
	 */
	public boolean insert(ArrayList<Group> groups, String usercode) {
		synchronized (obj) {
			// A null list returns false without opening the database or creating the table. An
			// empty list creates the table, runs an empty transaction and returns true.
			if (groups != null) {
				SQLiteDatabase db = getWritableDatabase();
				namestr = "groups" + usercode;
				try {
					// Table creation runs before the transaction below, so the table stays even if
					// a later insert fails.
					db.execSQL("create table if not exists "
							+ namestr
							+ " (id text,name text,usercode text,pinyin text, group_avatar text,group_avatar_large text,lng text,lat text,location text,back1 text,back2 text,group_type integer,short_name text,parent_id text,company_id text,order_num integer,member_status integer,group_scale text)");
				} catch (SQLException e) {
					db.close();
					return false;
				}
				// All rows are written in one transaction and are committed together at
				// endTransaction.
				db.beginTransaction();
				for (Group group : groups) {
					try {
						db.execSQL(
								"insert into "
										+ namestr
										+ "(id,name,usercode,pinyin,group_avatar,group_avatar_large,lng,lat,location,back1,back2,group_type,short_name,parent_id,company_id,order_num,member_status,group_scale) values (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)",
								new Object[] { group.getGroup_id(),
										group.getNickname(),
										group.getGroup_usercode(),
										group.getPinyin(),
										group.getgroup_avatar(),
										group.getgroup_avatar_large(),
										group.getlng(), group.getlat(),
										group.getlocation(), group.getback1(),
										group.getback2(),
										group.getGroup_type(),
										group.getShort_name(),
										group.getParent_id(),
										group.getCompany_id(),
										group.getOrder_num(),
										group.getMember_status(),
										group.getGroup_scale() });
					} catch (SQLException e) {
						// The transaction is still marked successful here, so rows inserted before
						// the failing one are committed. The failing row and any later rows are
						// not written, and the caller gets false.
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
			} else
				return false;
		}
	}

	/**
	 * insert some new groups to table without deleting exists data, groups
	 * that already exist are updated
	 * 
	 * @param groups
	 *            groups will be inserted
	 * @param usercode
	 *            login user code
	 * @return true:success, false:failed
	 */
	public boolean insertOrUpdate(ArrayList<Group> groups, String usercode) {
		synchronized (obj) {
			// A null list returns false untouched; otherwise the table is created outside the
			// transaction, as in the batch insert.
			if (groups != null) {
				SQLiteDatabase db = getWritableDatabase();
				namestr = "groups" + usercode;
				try {
					db.execSQL("create table if not exists "
							+ namestr
							+ " (id text,name text,usercode text,pinyin text, group_avatar text,group_avatar_large text,lng text,lat text,location text,back1 text,back2 text,group_type integer,short_name text,parent_id text,company_id text,order_num integer,member_status integer,group_scale text)");
				} catch (SQLException e) {
					db.close();
					return false;
				}
				Cursor cursor = null;
				db.beginTransaction();
				for (Group group : groups) {
					try {
						// Each pass closes the previous cursor before reassigning it, so only the
						// cursor from the last group is closed after the loop.
						if (cursor != null)
							cursor.close();
						// Looks up the group's id. Any returned row selects the update branch:
						// with id "7" stored and id "8" absent, group 7 is updated and group 8 is
						// inserted.
						cursor = db.rawQuery("select usercode from "
								+ namestr + " where id=?",
								new String[] { String.valueOf(group
										.getGroup_id()) });
						if (cursor == null || cursor.getCount() <= 0) {
							db.execSQL(
									"insert into "
											+ namestr
											+ "(id,name,usercode,pinyin,group_avatar,group_avatar_large,lng,lat,location,back1,back2,group_type,short_name,parent_id,company_id,order_num,member_status,group_scale) values (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)",
									new Object[] { group.getGroup_id(),
											group.getNickname(),
											group.getGroup_usercode(),
											group.getPinyin(),
											group.getgroup_avatar(),
											group.getgroup_avatar_large(),
											group.getlng(), group.getlat(),
											group.getlocation(),
											group.getback1(), group.getback2(),
											group.getGroup_type(),
											group.getShort_name(),
											group.getParent_id(),
											group.getCompany_id(),
											group.getOrder_num(),
											group.getMember_status(),
											group.getGroup_scale() });

						} else {
							// This branch leaves usercode and group_scale as they are stored,
							// whereas update also writes group_scale.
							db.execSQL(
									"update "
											+ namestr
											+ " set name=?,pinyin=?,group_avatar=?,group_avatar_large=?,lng=?,lat=?,location=?,back1=?,back2=?,group_type=?,short_name=?,parent_id=?,company_id=?,order_num=?,member_status=? where id=?",
									new Object[] { group.getNickname(),
											group.getPinyin(),
											group.getgroup_avatar(),
											group.getgroup_avatar_large(),
											group.getlng(), group.getlat(),
											group.getlocation(),
											group.getback1(), group.getback2(),
											group.getGroup_type(),
											group.getShort_name(),
											group.getParent_id(),
											group.getCompany_id(),
											group.getOrder_num(),
											group.getMember_status(),
											group.getGroup_id() });
						}
					} catch (SQLException e) {
						// On failure the current cursor is closed, and rows already written in
						// this call are committed before false is returned.
						if (cursor != null)
							cursor.close();
						db.setTransactionSuccessful();
						db.endTransaction();
						db.close();
						return false;
					}
				}
				// Closes the cursor from the last group, which the loop never got to reassign.
				if (cursor != null) {
					cursor.close();
				}
				db.setTransactionSuccessful();
				db.endTransaction();
				db.close();
				return true;
			} else
				return false;
		}
	}

	/**
	 * drop the group table of the user
	 * 
	 * @param usercode
	 *            login user code
	 */
	public void clear(String usercode) {
		// Drops the user's whole table instead of deleting rows. Because of "if exists", a missing
		// table is not an error, and any other SQL error is swallowed, so the caller gets no
		// result either way. SQLiteException extends SQLException, so the first catch takes SQLite
		// errors.
		synchronized (obj) {
			SQLiteDatabase db = getWritableDatabase();
			namestr = "groups" + usercode;
			try {
				db.execSQL("drop table if exists " + namestr);
			} catch (SQLiteException e) {
			} catch (SQLException e) {
			}
			db.close();
		}
	}

	/**
	 * Counts every row of the user's table. A missing table makes rawQuery throw, the exception is
	 * swallowed, the cursor stays null and count stays 0, so a user with no table reports true.
	 */
	public boolean isEmpty(String usercode) {
		synchronized (obj) {
			boolean flag;
			SQLiteDatabase db = getWritableDatabase();
			namestr = "groups" + usercode;
			int count = 0;
			Cursor cursor = null;
			try {
				cursor = db.rawQuery("select * from " + namestr, null);
			} catch (SQLiteException e) {
			} catch (SQLException e) {
			}
			if (cursor != null) {
				count = cursor.getCount();
				cursor.close();
			}
			db.close();
			if (count == 0)
				flag = true;
			else
				flag = false;
			return flag;
		}
	}

	// 查询群业务， 通过群ID查询群信息
	public Group select(String id, String usercode) {
		// Returns the first row with the given id as a Group. It returns null when no row matches,
		// the table is missing or reading fails. The matching path closes the cursor and the
		// database itself before returning.
		synchronized (obj) {
			Cursor cursor = null;
			SQLiteDatabase db = getWritableDatabase();
			Group group = null;
			namestr = "groups" + usercode;
			try {
				cursor = db.rawQuery("select * from " + namestr
						+ " where id=?", new String[] { id });
				if (cursor != null && cursor.getCount() > 0) {
					cursor.moveToFirst();
					// Column indexes follow the create table order: 0 id, 1 name, 2 usercode, 3
					// pinyin, 4 and 5 the two avatars, 6 lng, 7 lat, 8 location, 9 back1, 10
					// back2, 11 group_type, 12 short_name, 13 parent_id, 14 company_id, 15
					// order_num, 16 member_status, 17 group_scale. Ints are read at 11, 15 and 16.
					group = new Group(cursor.getString(0),
							cursor.getString(1), cursor.getString(2),
							cursor.getString(3), cursor.getString(4),
							cursor.getString(5), cursor.getString(6),
							cursor.getString(7), cursor.getString(8),
							cursor.getString(9), cursor.getString(10),
							cursor.getInt(11), cursor.getString(12),
							cursor.getString(13), cursor.getString(14),
							cursor.getInt(15), cursor.getInt(16),
							cursor.getString(17));
					cursor.close();
					db.close();
					return group;
				}
			} catch (Exception e) {
			}
			if (cursor != null)
				cursor.close();
			db.close();
			return null;
		}
	}

	/**
	 * select all groups from group table
	 * 
	 * @param usercode
	 *            login user code
	 * @return ArrayList<Group> group list
	 */
	public ArrayList<Group> select(String usercode) {
		// Reads every row into a new list. It returns null, not an empty list, when the table is
		// empty or missing, so callers have to check for null.
		synchronized (obj) {
			Cursor cursor = null;
			SQLiteDatabase db = getWritableDatabase();
			ArrayList<Group> groups = null;
			Group group;
			namestr = "groups" + usercode;
			try {
				cursor = db.rawQuery("select * from " + namestr, null);

				if (cursor != null && cursor.getCount() > 0) {
					groups = new ArrayList<Group>();
					cursor.moveToFirst();
					// Runs getCount times, building each Group with the same column order as the
					// select by id and then advancing with moveToNext.
					for (int i = 0; i < cursor.getCount(); i++) {
						group = new Group(cursor.getString(0),
								cursor.getString(1), cursor.getString(2),
								cursor.getString(3), cursor.getString(4),
								cursor.getString(5), cursor.getString(6),
								cursor.getString(7), cursor.getString(8),
								cursor.getString(9), cursor.getString(10),
								cursor.getInt(11), cursor.getString(12),
								cursor.getString(13), cursor.getString(14),
								cursor.getInt(15), cursor.getInt(16),
								cursor.getString(17));
						groups.add(group);
						cursor.moveToNext();
					}
				}

			} catch (Exception e) {
			}
			if (cursor != null) {
				cursor.close();
			}
			db.close();
			return groups;
		}
	}

	/**
	 * select all group where name like '%query%' or short_name like '%query%'
	 * 
	 * @param usercode
	 *            login user code
	 * @param query
	 *            query string
	 * @return ArrayList<Group> group list
	 */
	public ArrayList<Group> select(String usercode, String query,
			boolean ignorecase) {
		// Matches rows whose name or short_name contains query as a substring, and returns null
		// when nothing matches.
		synchronized (obj) {
			Cursor cursor = null;
			SQLiteDatabase db = getWritableDatabase();
			ArrayList<Group> groups = null;
			Group group;
			namestr = "groups" + usercode;
			try {
				// Query "dev" gives the pattern "%dev%". A % or _ inside query also acts as a LIKE
				// wildcard, and a null query becomes "%null%". SQLite's LIKE compares ASCII
				// letters without regard to case by default.
				String pattern = "%" + query + "%";
				cursor = db.rawQuery("select * from " + namestr
						+ " where name like ? or short_name like ?",
						new String[] { pattern, pattern });

				if (cursor != null && cursor.getCount() > 0) {
					groups = new ArrayList<Group>();
					cursor.moveToFirst();
					for (int i = 0; i < cursor.getCount(); i++) {
						group = new Group(cursor.getString(0),
								cursor.getString(1), cursor.getString(2),
								cursor.getString(3), cursor.getString(4),
								cursor.getString(5), cursor.getString(6),
								cursor.getString(7), cursor.getString(8),
								cursor.getString(9), cursor.getString(10),
								cursor.getInt(11), cursor.getString(12),
								cursor.getString(13), cursor.getString(14),
								cursor.getInt(15), cursor.getInt(16),
								cursor.getString(17));
						groups.add(group);
						cursor.moveToNext();
					}
				}

			} catch (Exception e) {
			}
			if (cursor != null) {
				cursor.close();
			}
			db.close();
			return groups;
		}
	}

	/**
	 * 获取所有id
	 * 
	 * @param usercode
	 * @return
	 */
	public Set<String> selectall_id(String usercode) {
		// Collects column 0, the id, of every row into a set, so a repeated id appears once.
		// Returns null when the table is empty or missing.
		synchronized (obj) {
			Cursor cursor = null;
			SQLiteDatabase db = getWritableDatabase();
			Set<String> users = null;
			namestr = "groups" + usercode;
			try {
				cursor = db.rawQuery("select * from " + namestr, null);
				if (cursor != null && cursor.getCount() > 0) {
					users = new HashSet<String>();
					cursor.moveToFirst();
					for (int i = 0; i < cursor.getCount(); i++) {
						users.add(cursor.getString(0));
						cursor.moveToNext();
					}
				}

			} catch (Exception e) {
			}
			if (cursor != null) {
				cursor.close();
			}
			db.close();
			return users;
		}
	}

	/**
	 * get department num in parent_id
	 * 
	 * @param parent_id
	 *            parent department id
	 * @param usercode
	 *            login user code
	 * @return
	 */
	public int get_departmentnum(String parent_id, String usercode) {
		// Counts the rows whose parent_id equals the argument, so three rows with parent_id "5"
		// give 3. Returns 0 when nothing matches, the table is missing or the query fails.
		synchronized (obj) {
			Cursor cursor = null;
			SQLiteDatabase db = getWritableDatabase();
			namestr = "groups" + usercode;
			try {
				cursor = db.rawQuery("select * from " + namestr
						+ " where parent_id=?", new String[] { parent_id });
				if (cursor != null && cursor.getCount() > 0) {
					int num = cursor.getCount();
					cursor.close();
					db.close();
					return num;
				}
			} catch (Exception e) {
			}
			if (cursor != null)
				cursor.close();
			db.close();
			return 0;
		}
	}

	/**
	 * selectCompany -- 获取公司下的群
	 * 
	 * @param usercode
	 * @return
	 */
	public ArrayList<Group> selectCompany(String usercode, String group_id) {
		// Lists the rows whose company_id equals group_id, using the same column order as select.
		// Returns null when none match.
		synchronized (obj) {
			Cursor cursor = null;
			SQLiteDatabase db = getWritableDatabase();
			ArrayList<Group> groups = null;
			Group group;
			namestr = "groups" + usercode;
			try {
				cursor = db.rawQuery("select * from " + namestr
						+ " where company_id=?", new String[] { group_id });

				if (cursor != null && cursor.getCount() > 0) {
					groups = new ArrayList<Group>();
					cursor.moveToFirst();
					for (int i = 0; i < cursor.getCount(); i++) {
						group = new Group(cursor.getString(0),
								cursor.getString(1), cursor.getString(2),
								cursor.getString(3), cursor.getString(4),
								cursor.getString(5), cursor.getString(6),
								cursor.getString(7), cursor.getString(8),
								cursor.getString(9), cursor.getString(10),
								cursor.getInt(11), cursor.getString(12),
								cursor.getString(13), cursor.getString(14),
								cursor.getInt(15), cursor.getInt(16),
								cursor.getString(17));
						groups.add(group);
						cursor.moveToNext();
					}
				}

			} catch (Exception e) {
			}
			if (cursor != null) {
				cursor.close();
			}
			db.close();
			return groups;
		}
	}

	/**
	 * 获取父部门下的子部门
	 * 
	 * @param usercode
	 * @return
	 */
	public ArrayList<Group> selectCompanyChildDepartment(String usercode,
			String group_id) {
		// Lists the rows whose parent_id equals group_id, which are the same rows that
		// get_departmentnum counts. Returns null when none match.
		synchronized (obj) {
			Cursor cursor = null;
			SQLiteDatabase db = getWritableDatabase();
			ArrayList<Group> groups = null;
			Group group;
			namestr = "groups" + usercode;
			try {
				cursor = db.rawQuery("select * from " + namestr
						+ " where parent_id=?", new String[] { group_id });

				if (cursor != null && cursor.getCount() > 0) {
					groups = new ArrayList<Group>();
					cursor.moveToFirst();
					for (int i = 0; i < cursor.getCount(); i++) {
						group = new Group(cursor.getString(0),
								cursor.getString(1), cursor.getString(2),
								cursor.getString(3), cursor.getString(4),
								cursor.getString(5), cursor.getString(6),
								cursor.getString(7), cursor.getString(8),
								cursor.getString(9), cursor.getString(10),
								cursor.getInt(11), cursor.getString(12),
								cursor.getString(13), cursor.getString(14),
								cursor.getInt(15), cursor.getInt(16),
								cursor.getString(17));
						groups.add(group);
						cursor.moveToNext();
					}
				}

			} catch (Exception e) {
			}
			if (cursor != null) {
				cursor.close();
			}
			db.close();
			return groups;
		}
	}

	/**
	 * 获取当前用户加入的公司
	 * 
	 * @param usercode
	 * @return
	 */
	public Group getCompany(String usercode) {
		// Returns one Group from the rows with group_type 2 and member_status other than 3, or
		// null if none match or the query fails. The finally block closes the cursor and the
		// database on both paths.
		synchronized (obj) {
			Cursor cursor = null;
			SQLiteDatabase db = getWritableDatabase();
			Group group = null;
			namestr = "groups" + usercode;
			try {
				cursor = db.rawQuery("select * from " + namestr + " where "
						+ "group_type=2 and member_status<>3", null);
				if (cursor != null && cursor.getCount() > 0) {
					cursor.moveToFirst();
					// Each pass overwrites group and never adds it to a list, so with several
					// matching rows the last one in cursor order is returned: two matches give the
					// second.
					for (int i = 0; i < cursor.getCount(); i++) {
						group = new Group(cursor.getString(0),
								cursor.getString(1), cursor.getString(2),
								cursor.getString(3), cursor.getString(4),
								cursor.getString(5), cursor.getString(6),
								cursor.getString(7), cursor.getString(8),
								cursor.getString(9), cursor.getString(10),
								cursor.getInt(11), cursor.getString(12),
								cursor.getString(13), cursor.getString(14),
								cursor.getInt(15), cursor.getInt(16),
								cursor.getString(17));
						cursor.moveToNext();
					}
				}
			} catch (Exception e) {
				Log.e("getcompany", "查询失败");
			} finally {
				if (cursor != null) {
					cursor.close();
				}
				db.close();
			}
			return group;
		}
	}

	/**
	 * 获取当前用户加入的部门
	 * 
	 * @param usercode
	 * @return
	 */
	public ArrayList<Group> selectDepartments(String usercode) {
		// Uses the same filter as getCompany but with group_type 1, and returns every matching row
		// as a list, or null when none match.
		synchronized (obj) {
			Cursor cursor = null;
			SQLiteDatabase db = getWritableDatabase();
			ArrayList<Group> groups = null;
			Group group;
			namestr = "groups" + usercode;
			try {
				cursor = db.rawQuery("select * from " + namestr + " where "
						+ "group_type=1 and member_status<>3", null);

				if (cursor != null && cursor.getCount() > 0) {
					groups = new ArrayList<Group>();
					cursor.moveToFirst();
					for (int i = 0; i < cursor.getCount(); i++) {
						group = new Group(cursor.getString(0),
								cursor.getString(1), cursor.getString(2),
								cursor.getString(3), cursor.getString(4),
								cursor.getString(5), cursor.getString(6),
								cursor.getString(7), cursor.getString(8),
								cursor.getString(9), cursor.getString(10),
								cursor.getInt(11), cursor.getString(12),
								cursor.getString(13), cursor.getString(14),
								cursor.getInt(15), cursor.getInt(16),
								cursor.getString(17));
						groups.add(group);
						cursor.moveToNext();
					}
				}

			} catch (Exception e) {
			}
			if (cursor != null) {
				cursor.close();
			}
			db.close();
			return groups;
		}
	}
}
