/*
 * Keeps a per-user list of recent contacts and groups in one SQLite database, with one table per
 * user named by the RECENT prefix plus that user's uid. Each operation sets namestr to the table
 * for the uid it is given, opens a writable database, runs its statements and closes the database
 * before returning. Inserts first delete any row with the same rid, so adding an entry again
 * leaves a single row for it. A stored rid starts with '1' for a group or '0' for a single
 * contact: delete builds that prefix and select strips it. One shared instance lives in a static
 * field and is created by get or by the static inserRecent helpers.
 */
package org.lanvavo.college.db;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;
import android.text.TextUtils;

import com.brirobex.share.entity.Recent;

import java.util.ArrayList;

public class RecentDbClient extends SQLiteOpenHelper {
	private static final String DBNAME = "dingdingrecent.db";
	protected static final String RECENT = "recent_";
	/**
	 * Holds the table name of the most recent call; every method overwrites it before use, so it
	 * has no meaning between calls.
	 */
	String namestr = RECENT;
    private static RecentDbClient mClient;
    /**
     * Only onCreate reads this, to name the first user's table.
     */
    String myuid;
    private RecentDbClient(Context context,String myuid) {
        super(context, DBNAME, null, 1);
        this.myuid=myuid;
    }
    
    /**
     * The context and myuid matter only on the first call; later calls return the existing client
     * whatever uid they pass.
     */
    static public RecentDbClient get(Context context,String myuid) {
    	if (mClient == null) {
        	mClient = new RecentDbClient(context,myuid);
    	}
    	return mClient;
	}

    @Override
	public void onCreate(SQLiteDatabase db) {
    	// This runs only when the database file is first created, so only the constructing user's
    	// table is made here; tables for other users come from the "create table if not exists"
    	// steps in insert and isEmpty.
    	namestr=RECENT+myuid;
        db.execSQL("create table "+namestr+" (rid text,usercode text,nickname text,pinyin text, mobile text,avatar text,note_nickname text,group_type integer,short_name text)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {}

	public boolean delete(String id,boolean type,String myuid) {
		SQLiteDatabase mDatabase=getWritableDatabase();
		this.namestr=RECENT+myuid;
		// For example, id "42" with type true deletes the row whose rid is "142".
		String temp = type ? ("1" + id) : ("0" + id);
		try {
		  mDatabase.execSQL( "delete from "+namestr+ " where rid=?", new Object[] { temp });
		} catch (SQLException e) {
		  mDatabase.close();
		return false;
		}
		mDatabase.close();
		return true;
	}
	
	public static boolean inserRecent(Context context,ArrayList<Recent> data,String uid){
		// Returns false without touching the database if the list is null or empty, the uid is
		// empty or the context is null.
		if(data != null && data.size() !=0 && !TextUtils.isEmpty(uid) && context != null){
			if(mClient == null){
				mClient = new RecentDbClient(context, uid);
			}
			return mClient.insert(data, uid);
		}
			return false;
	}		
	
	public static boolean inserRecent(Context context,Recent recent,String uid){
		if(!(recent == null || TextUtils.isEmpty(uid) || context == null)){
			if(mClient == null){
				mClient = new RecentDbClient(context, uid);
			}
			return mClient.insert(recent, uid);
		}
			return false;
	}
	
	public boolean insert(Recent recent, String uid) {
		// A single contact whose id equals the uid is never stored; groups are stored regardless
		// of id.
		if (!recent.isBgroup() && recent.getId().equals(uid))
			return false;
		SQLiteDatabase mDatabase = getWritableDatabase();
		this.namestr = RECENT + uid;
		try {
			mDatabase
					.execSQL("create table if not exists "
							+ namestr
							+ " (rid text,usercode text,nickname text,pinyin text, mobile text,avatar text,note_nickname text,group_type integer,short_name text)");
			Cursor c = mDatabase.rawQuery("select * from " + namestr + " where rid=?",
					new String[] { String.valueOf(recent.getRid()) });
			int count = 0;
			if (c != null) {
				count = c.getCount();
				c.close();
			}
			// Deleting before inserting keeps rid unique even though the table has no key
			// constraint.
			if (count > 0) {
				mDatabase.execSQL( "delete from "+namestr+ " where rid=?", new Object[] { String.valueOf(recent.getRid()) });
			}
			mDatabase
					.execSQL(
							"insert into "+namestr+"(rid,usercode,nickname,pinyin,mobile,avatar,note_nickname,group_type,short_name) values (?,?,?,?,?,?,?,?,?)",
							new Object[] { recent.getRid(), recent.getUsercode(),
									recent.getNickname(), "",
									recent.getMobile(), recent.getAvatar(),
									recent.getNote_nickname(),
									recent.getGroup_type(), recent.getShort_name() });
		} catch (SQLException e) {
			// No transaction wraps these statements, so a delete that ran before a failing insert
			// stays applied.
			mDatabase.close();
			return false;
		}
		mDatabase.close();
		return true;
	}

	public boolean insert(ArrayList<Recent> data, String uid) {
		if (data != null && data.size() != 0) {
			SQLiteDatabase mDatabase = getWritableDatabase();
			this.namestr = RECENT + uid;
			try {
				mDatabase
						.execSQL("create table if not exists "
								+ namestr
								+ " (rid text,usercode text,nickname text,pinyin text, mobile text,avatar text,note_nickname text,group_type integer,short_name text)");
				 for (Recent recent : data) {
					Cursor c = mDatabase.rawQuery("select * from " + namestr + " where rid=?",
							new String[] { String.valueOf(recent.getRid()) });
					int count = 0;
					if (c != null) {
						count = c.getCount();
						c.close();
					}
					if (count > 0) {
						mDatabase.execSQL( "delete from "+namestr+ " where rid=?", new Object[] { String.valueOf(recent.getRid()) });
					}
					mDatabase
							.execSQL(
									"insert into "+namestr+"(rid,usercode,nickname,pinyin,mobile,avatar,note_nickname,group_type,short_name) values (?,?,?,?,?,?,?,?,?)",
									new Object[] { recent.getRid(), recent.getUsercode(),
											recent.getNickname(), "",
											recent.getMobile(), recent.getAvatar(),
											recent.getNote_nickname(),
											recent.getGroup_type(), recent.getShort_name() });

				}
			} catch (SQLException e) {
				// Rows written for earlier items in the list stay in the table when a later item
				// fails.
				mDatabase.close();
				return false;
			}
			mDatabase.close();
			return true;
		}
		return false;
	}
	

	public void clear(String myuid) {
		SQLiteDatabase mDatabase=getWritableDatabase();
		this.namestr=RECENT+myuid;
		try {
			// Both exception types are swallowed, so callers cannot tell whether the drop failed.
			mDatabase.execSQL("drop table if exists "+namestr);
		} catch (SQLiteException e) {} catch (SQLException e) {
		}
	    mDatabase.close();
	}
	
	public boolean isEmpty(String myuid)
	{
		SQLiteDatabase mDatabase=getWritableDatabase();
		this.namestr=RECENT+myuid;
		// Creating the table first means a user with no table yet gets true rather than a query
		// error.
		mDatabase
		.execSQL("create table if not exists "
				+ namestr
				+ " (rid text,usercode text,nickname text,pinyin text, mobile text,avatar text,note_nickname text,group_type integer,short_name text)");
		Cursor c = mDatabase.rawQuery("select * from " + namestr , null);
		int count=c.getCount();
		c.close();
		mDatabase.close();
	    return count==0;
	}
	
	public ArrayList<Recent> select(String myuid){
		ArrayList<Recent>listRecent=null;
		SQLiteDatabase mDatabase=getWritableDatabase();
		this.namestr=RECENT+myuid;
		Cursor cursor = null;
		try{
			cursor = mDatabase.rawQuery("select * from "+namestr, null);
			// listRecent stays null when there are no rows or the query throws, for example
			// because the table is missing, so callers get null rather than an empty list.
			if (cursor != null&&cursor.getCount()>0) {
				listRecent=new ArrayList<Recent>();
				cursor.moveToFirst();
				String rid;
				byte type;
				for (int j=0;j<cursor.getCount();j++){
					rid=cursor.getString(0);
					// the first character of rid marks a group ('1') or a single contact ('0')
					type=(byte) (rid.charAt(0) == '1' ? 1 : 0);
					// Cursor column 3, pinyin, is skipped; columns 4 to 8 map to mobile, avatar,
					// note_nickname, group_type and short_name.
					Recent re=new Recent(rid.substring(1), type == 1, cursor.getString(1), cursor.getString(2),
							cursor.getString(4), cursor.getString(5), cursor.getString(6), cursor.getInt(7),cursor.getString(8));
					// Adding at index 0 returns the rows in the reverse of cursor order.
					listRecent.add(0,re);
					cursor.moveToNext();
				}
			}
		}catch(Exception e){
		}
		if (cursor != null)
			cursor.close();
		mDatabase.close();
		return listRecent;
		
	}
	
}
