/*
 * Stores GongGao records in one SQLite file, with a separate table per user named by appending the
 * uid to the "gonggao_" prefix. get hands out a single shared instance. Each public method takes
 * the static lock, opens the writable database, points namestr at that user's table, runs its SQL
 * and closes the database before returning. Reads turn rows into GongGao objects by column
 * position in parseCursorGongGao; some wrap them in WorkList with the uid. Errors are caught and
 * come back as false, null, zero or an empty string rather than as exceptions.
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

import org.lanvavo.college.entity.GongGao;
import org.lanvavo.college.entity.WorkList;

import xtom.frame.util.Prefs;

public class GongGaoDBClient extends SQLiteOpenHelper
{
	protected static final String GONGGAO = "gonggao_";// 运行时要拼接用户id，否则就不是当前用户的表
	private static final String DBNAME = "gonggao.db";
	/**
	 * Overwritten on every get call, so onUpgrade writes Prefs through the context of the most
	 * recent caller.
	 */
	private static Context mContext;
	/**
	 * Static and shared by every method, so an open, query and close sequence on one thread cannot
	 * interleave with another thread's use of the same helper.
	 */
	private static Object lock = new Object();
	private static GongGaoDBClient mClient;
	/**
	 * Shared mutable table name: every method rewrites it from its uid argument before building
	 * SQL, so its value is only meaningful inside the lock.
	 */
	String namestr = GONGGAO;
	/**
	 * Fixed when the instance is built; only onCreate and onUpgrade read it, while the data
	 * methods use their own uid argument.
	 */
	String myuid = "";

	/**
	 * The uid reaches the constructor only on the first call; later calls return that same
	 * instance with its original myuid, and only mContext is replaced.
	 */
	public static GongGaoDBClient get(Context context, String uid)
	{
		mContext = context;
		if (mClient == null)
		{
			mClient = new GongGaoDBClient(context, uid);
		}
		return mClient;
	}

	private GongGaoDBClient(Context context, String uid)
	{
		// Version 6: when an existing file carries a lower version, the framework runs onUpgrade
		// on the next open.
		super(context, DBNAME, null, 6);
		myuid = uid;
	}

	@Override
	public void onCreate(SQLiteDatabase db)
	{
		// onCreate runs only when the file is first made, so only the constructing user's table
		// exists then; other users' tables are created lazily by insert and replace_Servier.
		namestr = GONGGAO + myuid;
		createTable(db);
	}

	private void createTable(SQLiteDatabase db)
	{
		// This column order fixes the indexes parseCursorGongGao reads through select *, so adding
		// or moving a column means updating that mapping too. "if not exists" makes repeated calls
		// harmless.
		final String COMMAND = "create table if not exists " + namestr + " (id integer primary key,workgroup_id text,create_uid text,title text, content text,create_nickname text,create_time text,is_read text,read_num text,deal_time text,is_filed integer,filed_time text,is_image text,sendstatus text, local_create_time text, ma_id text DEFAULT '0')";
		db.execSQL(COMMAND);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion)
	{
		Prefs.putInt(mContext, "maxgonggao_id_" + myuid, 0);// 升级时重置最大公告id
		// Lists every table in the file. Any table starting with "gonggao_" other than the first
		// caller's is dropped, which clears other users' data on upgrade.
		String sql = "select name from sqlite_master where type='table' order by name";
		// Matching tables are collected first and dropped only after the scan finishes, so the
		// schema is not changed while the sqlite_master cursor is still being read.
		ArrayList<String> gongggaoback = new ArrayList<String>();  
		Cursor c = db.rawQuery(sql, null);
		while (c.moveToNext())
		{
			String table = c.getString(0);
			// namestr may still be only the bare prefix here, so the kept table is named from myuid.
			if (!table.equals(GONGGAO + myuid))
			{
				if (table.startsWith(GONGGAO))
				{
					gongggaoback.add(table);
				}
			}

		}
		if (gongggaoback.size() > 0)
		{
			for (String tablename : gongggaoback)
			{
				Log.w("NoteDB", "del  tablename = " + tablename);
				db.execSQL("drop table " + tablename);
				// Stripping the prefix recovers the owner's uid, e.g. "gonggao_42" gives "42", so
				// that user's "maxgonggao_id_42" counter is reset along with the dropped table.
				Prefs.putInt(mContext, "maxgonggao_id_" + tablename.substring(GONGGAO.length()), 0);

			}

		}
		// Upgrading from version 1 or 2 also removes the current user's table, and nothing here
		// recreates it; reads return empty results until insert or replace_Servier calls
		// createTable.
		if (oldVersion == 1 || oldVersion == 2)
		{ // 从版本1、2升级时删除当前用户的表
			try
			{
				namestr = GONGGAO + myuid;
				// A plain drop throws if the table is missing; the empty catch absorbs that case.
				db.execSQL("drop table " + namestr);
			}
			catch (Exception e)
			{
			}
		}
	}

	// 更新是否查看和查看时间
	public boolean update(String is_read, String deal_time, String uid, int id)
	{
		boolean result = true;
		synchronized (lock)
		{
			SQLiteDatabase db = getWritableDatabase();
			namestr = GONGGAO + uid;
			// execSQL reports no row count, so true only means no exception was thrown; an id with
			// no matching row still yields true.
			String sql = "update " + namestr + " set is_read=?,deal_time=? where id='" + id + "'";
			Object[] bindArgs = { is_read, deal_time };
			try
			{
				db.execSQL(sql, bindArgs);
			}
			catch (SQLException e)
			{
				result = false;
			}
			finally
			{
				db.close();
			}
		}
		return result;
	}
	
	// 更新ma_id
	public boolean updateArriveTips(String ma_id, String uid, int id)
	{
		boolean result = true;
		// A null or empty ma_id returns false before the database is opened.
		if (ma_id==null || ma_id.isEmpty()){
		    return false;
		}
		
		synchronized (lock)
		{
			SQLiteDatabase db = getWritableDatabase();
			namestr = GONGGAO + uid;
			String sql = "update " + namestr + " set ma_id=?  where id='" + id + "'";
			Object[] bindArgs = { ma_id };
			try
			{
				db.execSQL(sql, bindArgs);
			}
			catch (SQLException e)
			{
				result = false;
			}
			finally
			{
				db.close();
			}
		}
		return result;
	}

	// 插入信息
	public boolean insert(GongGao gonggao, String uid)
	{
		boolean result = true;
		synchronized (lock)
		{
			SQLiteDatabase db = getWritableDatabase();
			namestr = GONGGAO + uid;
			try
			{
				// The table is created here so a user whose table was not made in onCreate can
				// still insert; a duplicate id raises SQLException and the method returns false.
				createTable(db);
				// The sixteen bound values must follow the column list exactly; is_filed is read
				// from the field directly rather than through a getter.
				db.execSQL("insert into " + namestr + "(id,workgroup_id,create_uid,title,content,create_nickname,create_time,is_read,read_num,deal_time,is_filed,filed_time,is_image,sendstatus,local_create_time,ma_id) values (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)",
						new Object[] { gonggao.getid(), gonggao.getworkgroup_id(), gonggao.getcreate_uid(), gonggao.gettitle(), gonggao.getcontent(), gonggao.getcreate_nickname(), gonggao.getcreate_time(), gonggao.getis_read(), gonggao.getread_num(), gonggao.getDeal_time(), gonggao.is_filed, gonggao.getFiled_time(), gonggao.getis_image(), gonggao.getSendstatus(), gonggao.getLocal_create_time(),gonggao.getMa_id() });
			}
			catch (SQLException e)
			{
				result = false;
			}
			finally
			{
				db.close();
			}
		}
		return result;

	}

	// 删除
	public boolean delete(int id, String uid)
	{
		synchronized (lock)
		{
			SQLiteDatabase db = getWritableDatabase();
			namestr = GONGGAO + uid;
			try
			{
				// Deleting an id that is not present still returns true.
				db.execSQL("delete from " + namestr + " where id='" + id + "'");
			}
			catch (SQLException e)
			{
				return false;
			}
			finally
			{
				db.close();
			}
			return true;
		}
	}

	// 加入服务器的表
	public boolean replace_Servier(ArrayList<GongGao> Serviereddata, String uid)
	{
		synchronized (lock)
		{
			// A null or empty list returns false without opening the database.
			if (Serviereddata == null || Serviereddata.size() == 0)
			{
				return false;
			}
			SQLiteDatabase db = getWritableDatabase();
			namestr = GONGGAO + uid;
			try
			{
				createTable(db);
			}
			catch (SQLException e)
			{
				db.close();
				return false;
			}
			// replace into deletes any row with the same id and inserts the new one, so local
			// values such as is_read are overwritten by the incoming record.
			db.beginTransaction();
			for (GongGao gonggao : Serviereddata)
			{
				try
				{
					db.execSQL("replace into " + namestr + "(id,workgroup_id,create_uid,title,content,create_nickname,create_time,is_read,read_num,deal_time,is_filed,filed_time,is_image,sendstatus,local_create_time,ma_id) values (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)", new Object[] {
							gonggao.getid(), gonggao.getworkgroup_id(), gonggao.getcreate_uid(), gonggao.gettitle(), gonggao.getcontent(), gonggao.getcreate_nickname(), gonggao.getcreate_time(), gonggao.getis_read(), gonggao.getread_num(), gonggao.getDeal_time(), gonggao.is_filed, gonggao.getFiled_time(),
							gonggao.getis_image(), gonggao.getSendstatus(), gonggao.getLocal_create_time(), gonggao.getMa_id() });

				}
				catch (SQLException e)
				{
					// Ending the transaction without marking it successful rolls back every row
					// written earlier in this batch, so either all records land or none do.
					db.endTransaction();
					Log.w("DB", "insert  e=" + e);
					db.close();
					return false;
				}
			}

			// Must come before endTransaction, otherwise the batch is rolled back.
			db.setTransactionSuccessful();
			db.endTransaction();
			db.close();

		}
		return true;

	}
	public void clear(String uid)
	{
		synchronized (lock)
		{
			SQLiteDatabase db = getWritableDatabase();
			namestr = GONGGAO + uid;
			try
			{
				// Drops the whole table; the next insert or replace_Servier recreates it empty.
				// The Prefs counter for this user is left as is.
				db.execSQL("drop table if exists " + namestr);
			}
			catch (SQLiteException e)
			{
			}
			catch (SQLException e)
			{
			}
			finally
			{
				db.close();
			}
		}
	}

	public boolean isEmpty(String uid)
	{
		synchronized (lock)
		{
			SQLiteDatabase db = getWritableDatabase();
			namestr = GONGGAO + uid;
			// Like getnum, a query failure such as a missing table is caught and counts as empty.
			Cursor cursor = null;
			int count = 0;
			try
			{
				cursor = db.rawQuery("select * from " + namestr, null);
				count = cursor.getCount();
			}
			catch (Exception e)
			{
			}
			finally
			{
				if (cursor != null)
				{
					cursor.close();
				}
				db.close();
			}
			return count == 0;
		}
	}

	/**
	 * A missing table or failed query is caught and returns 0.
	 */
	public int getnum(String uid)
	{
		synchronized (lock)
		{
			SQLiteDatabase db = getWritableDatabase();
			namestr = GONGGAO + uid;
			Cursor cursor = null;
			int le = 0;
			try
			{
				cursor = db.rawQuery("select * from " + namestr, null);
				if (cursor != null)
				{
					le = cursor.getCount();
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
			return le;
		}

	}

	// 查询某一条通知
	public GongGao getOneGongGao(String uid, int id)
	{
		synchronized (lock)
		{
			SQLiteDatabase db = getWritableDatabase();
			namestr = GONGGAO + uid;
			GongGao one_GongGao = null;
			Cursor cursor = null;
			try
			{
				cursor = db.rawQuery("select * from " + namestr + " where id='" + id + "'", null);
				if (cursor != null)
				{
					try
					{
						if (cursor.getCount() > 0)
						{
							cursor.moveToFirst();
							one_GongGao = parseCursorGongGao(cursor);
						}
					}
					catch (Exception e)
					{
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
			return one_GongGao;
		}

	}

	
	/**
	 * Returns null, not an empty list, when the table is empty or missing, so callers must check
	 * for null; the other list queries below behave the same way.
	 */
	public ArrayList<GongGao> select(String uid)
	{
		synchronized (lock)
		{
			SQLiteDatabase db = getWritableDatabase();
			namestr = GONGGAO + uid;
			ArrayList<GongGao> gonggao_list = null;
			Cursor cursor = null;
			try
			{
				cursor = db.rawQuery("select * from " + namestr, null);
				if (cursor != null)
				{
					try
					{
						if (cursor.getCount() > 0)
						{
							gonggao_list = new ArrayList<GongGao>();
							cursor.moveToFirst();
							for (int i = 0; i < cursor.getCount(); i++)
							{
								gonggao_list.add(parseCursorGongGao(cursor));
								cursor.moveToNext();
							}
						}
					}
					catch (Exception e)
					{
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
			return gonggao_list;
		}
	}

	@NonNull
	private GongGao parseCursorGongGao(Cursor cursor)
	{
		// Positional mapping: index 0 and 10 are read as int, 14 (local_create_time) as long, the
		// rest as strings, matching the column order in createTable.
		return new GongGao(cursor.getInt(0), cursor.getString(1), cursor.getString(2), cursor.getString(3), cursor.getString(4), cursor.getString(5), cursor.getString(6), cursor.getString(7), cursor.getString(8), cursor.getString(9), cursor.getInt(10), cursor.getString(11), cursor.getString(12), cursor.getString(13), cursor.getLong(14), cursor.getString(15));
	}

	public ArrayList<WorkList> select_no_filed(String uid)
	{
		synchronized (lock)
		{
			SQLiteDatabase db = getWritableDatabase();
			namestr = GONGGAO + uid;
			ArrayList<WorkList> gonggao_list = null;
			Cursor cursor = null;
			try
			{
				// Only rows whose is_filed equals 0 are returned; rows with a null is_filed do not
				// match.
				cursor = db.rawQuery("select * from " + namestr + " where is_filed ='" + 0 + "'", null);
				if (cursor != null)
				{
					try
					{
						if (cursor.getCount() > 0)
						{
							gonggao_list = new ArrayList<WorkList>();
							cursor.moveToFirst();
							for (int i = 0; i < cursor.getCount(); i++)
							{
								GongGao gonggao = parseCursorGongGao(cursor);
								WorkList worklist = new WorkList(gonggao, uid);
								gonggao_list.add(worklist);
								cursor.moveToNext();
							}
						}
					}
					catch (Exception e)
					{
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
			return gonggao_list;
		}
	}

	public ArrayList<WorkList> select_search(String uid, String content)
	{
		synchronized (lock)
		{
			SQLiteDatabase db = getWritableDatabase();
			namestr = GONGGAO + uid;
			ArrayList<WorkList> gonggao_list = null;
			Cursor cursor = null;
			try
			{
				// The text is wrapped in % for a substring match, so any % or _ inside it also
				// acts as a wildcard. A null content becomes "%null%" through string
				// concatenation.
				String pattern = "%" + content + "%";
				// Matches on title or content, newest first; create_time is a text column, so the
				// order follows string comparison.
				cursor = db.rawQuery("select * from " + namestr + " where title like ? or content like ? order by create_time desc", new String[] { pattern, pattern });
				if (cursor != null)
				{
					try
					{
						if (cursor.getCount() > 0)
						{
							gonggao_list = new ArrayList<WorkList>();
							cursor.moveToFirst();
							for (int i = 0; i < cursor.getCount(); i++)
							{
								GongGao gonggao = parseCursorGongGao(cursor);
								WorkList worklist = new WorkList(gonggao, uid);
								gonggao_list.add(worklist);
								cursor.moveToNext();
							}
						}
					}
					catch (Exception e)
					{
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
			return gonggao_list;
		}
	}

	
	
	// 按工作组查询
	public ArrayList<GongGao> selectbygroup(String uid, String workgroup_id)
	{
		synchronized (lock)
		{
			SQLiteDatabase db = getWritableDatabase();
			namestr = GONGGAO + uid;
			ArrayList<GongGao> gonggao_list = null;
			Cursor cursor = null;
			try
			{
				// String.valueOf turns a null workgroup_id into the text "null", which then
				// matches only rows storing that literal.
				cursor = db.rawQuery("select * from " + namestr + " where workgroup_id=?", new String[] { String.valueOf(workgroup_id) });
				if (cursor != null)
				{
					try
					{
						if (cursor.getCount() > 0)
						{
							gonggao_list = new ArrayList<GongGao>();
							cursor.moveToFirst();
							for (int i = 0; i < cursor.getCount(); i++)
							{
								GongGao gonggao = parseCursorGongGao(cursor);
								gonggao_list.add(gonggao);
								cursor.moveToNext();
							}
						}
					}
					catch (Exception e)
					{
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
			return gonggao_list;
		}
	}

	// 按local_create_time更新发送状态和id
	public boolean set_status(String uid, long local_create_time, String sendstatus, int id)
	{
		boolean result = true;
		synchronized (lock)
		{
			SQLiteDatabase db = getWritableDatabase();
			namestr = GONGGAO + uid;
			// Rewrites both sendstatus and the primary key of every row with this
			// local_create_time. If the new id already belongs to another row, the conflict throws
			// and false is returned.
			String sql = "update " + namestr + " set sendstatus=?,id=? where local_create_time='" + local_create_time + "'";
			Object[] bindArgs = { sendstatus, id };
			try
			{
				db.execSQL(sql, bindArgs);
			}
			catch (SQLException e)
			{
				result = false;
			}
			finally
			{
				db.close();
			}
		}
		return result;
	}

	// 按local_create_time更新发送状态
	public boolean set_status(String uid, long local_create_time, String sendstatus)
	{
		boolean result = true;
		synchronized (lock)
		{
			SQLiteDatabase db = getWritableDatabase();
			namestr = GONGGAO + uid;
			// Same lookup as the overload above, but the id is left unchanged.
			String sql = "update " + namestr + " set sendstatus=? where local_create_time='" + local_create_time + "'";
			Object[] bindArgs = { sendstatus };
			try
			{
				db.execSQL(sql, bindArgs);
			}
			catch (SQLException e)
			{
				result = false;
			}
			finally
			{
				db.close();
			}
		}
		return result;
	}

	// 通过local_create_time查找一条通知
	public GongGao select_bytime(String uid, long local_create_time)
	{
		synchronized (lock)
		{
			SQLiteDatabase db = getWritableDatabase();
			namestr = GONGGAO + uid;
			GongGao gonggao = null;
			Cursor cursor = null;
			try
			{
				// If several rows share this local_create_time, only the first one from the cursor
				// is returned.
				cursor = db.rawQuery("select * from " + namestr + " where local_create_time='" + local_create_time + "'", null);
				if (cursor != null)
				{
					try
					{
						if (cursor.getCount() > 0)
						{
							cursor.moveToFirst();
							gonggao = parseCursorGongGao(cursor);
						}
					}
					catch (Exception e)
					{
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
			return gonggao;
		}
	}

	// 取最新一条通知的标题
	public String getlast_content(String uid)
	{
		synchronized (lock)
		{
			SQLiteDatabase db = getWritableDatabase();
			namestr = GONGGAO + uid;
			String create_time = null;
			String content = "";
			Cursor cursor = null;
			try
			{
				// Two steps: first find the greatest create_time (string comparison), then read
				// the title of a row with that time. When several rows tie, the first one the
				// cursor returns wins. An empty or missing table leaves the result as "".
				cursor = db.rawQuery("select create_time from " + namestr + " where create_time = (select max(create_time) from " + namestr + ")", null);
				if (cursor != null && cursor.getCount() > 0)
				{
					cursor.moveToFirst();
					create_time = cursor.getString(0);
					cursor.close();
				}
				if (!TextUtils.isEmpty(create_time))
				{
					Cursor cursor1 = db.rawQuery("select title from " + namestr + " where create_time =?", new String[] { create_time });
					if (cursor1 != null && cursor1.getCount() > 0)
					{
						cursor1.moveToFirst();
						content = cursor1.getString(0);
						cursor1.close();
					}
				}

			}
			catch (Exception e)
			{
			}

			db.close();
			return content;
		}

	}

	public boolean set_filed_status(int id, int is_filed, String filed_time, String uid)
	{
		boolean result = true;
		synchronized (lock)
		{
			SQLiteDatabase db = getWritableDatabase();
			namestr = GONGGAO + uid;
			String sql = "update " + namestr + " set is_filed=?,filed_time=? where id='" + id + "'";
			// Returns true even when no row has this id, as with update.
			Object[] bindArgs = { is_filed, filed_time };
			try
			{
				db.execSQL(sql, bindArgs);
			}
			catch (SQLException e)
			{
				result = false;
			}
			finally
			{
				db.close();
			}
		}
		return result;
	}

	// 批量归档
	public boolean set_filed_list_status(ArrayList<WorkList> uses, int is_filed, String uid)
	{
		synchronized (lock)
		{
			SQLiteDatabase db = getWritableDatabase();
			namestr = GONGGAO + uid;
			// Updates run one by one without a transaction, so rows changed before a failure keep
			// their new is_filed even though false is returned.
			for (WorkList u : uses)
			{
				try
				{
					db.execSQL("update " + namestr + " set is_filed=? where id='" + u.id + "'", new Object[] { is_filed });
				}
				catch (SQLException e)
				{
					Log.w("DB", "insert  e=" + e);
					db.close();
					return false;
				}
			}

			db.close();
			return true;
		}
	}

	// 查询自己发送的通知
	public ArrayList<WorkList> select_sent(String uid)
	{
		synchronized (lock)
		{
			SQLiteDatabase db = getWritableDatabase();
			namestr = GONGGAO + uid;
			ArrayList<WorkList> gonggao_list = null;
			Cursor cursor = null;
			try
			{
				// Keeps only rows whose create_uid equals the table owner's uid, newest
				// create_time first.
				cursor = db.rawQuery("select * from " + namestr + " where create_uid=? order by create_time desc", new String[] { uid });
				if (cursor != null)
				{
					try
					{
						if (cursor.getCount() > 0)
						{
							gonggao_list = new ArrayList<WorkList>();
							cursor.moveToFirst();
							for (int i = 0; i < cursor.getCount(); i++)
							{
								GongGao gonggao = parseCursorGongGao(cursor);
								WorkList worklist = new WorkList(gonggao, uid);
								gonggao_list.add(worklist);
								cursor.moveToNext();
							}
						}
					}
					catch (Exception e)
					{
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
			return gonggao_list;
		}
	}
}
