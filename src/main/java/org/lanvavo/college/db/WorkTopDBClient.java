/*
 * Keeps each user's pinned items in a separate SQLite database, with one table per user named
 * "worktop" followed by the user id, holding integer id, category and time. Callers share one
 * helper from get. Each method rebuilds the table name from its myuid argument, opens a writable
 * database and closes it before returning. These methods take no lock. select returns null when
 * nothing is stored, and isSetTop tests for an id.
 */
package org.lanvavo.college.db;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;

import org.lanvavo.college.entity.WorkTop;

public class WorkTopDBClient extends SQLiteOpenHelper{
	private static final String DBNAME = "dingdingtop.db";
	final protected static String WORKTOP = "worktop";
	private static WorkTopDBClient mClient;
	private static Context mContext;
	String namestr = WORKTOP;
	String myuid;
	private WorkTopDBClient(Context context,String myuid) {
		super(context, DBNAME, null, 1);
		this.myuid = myuid;
	}
	/**
	 * Later calls keep the instance and the myuid from the first call and only replace mContext.
	 */
	public static WorkTopDBClient get(Context context,String myuid) {
		mContext = context;
		if (mClient==null) {
			mClient = new WorkTopDBClient(context,myuid);
		}
		return mClient;
	}
	@Override
	public void onCreate(SQLiteDatabase db) {
		// Only the first user's table is created here; other users' tables come from insert.
		namestr = WORKTOP+myuid;
		db.execSQL("create table "+namestr+" (id integer,category integer,time integer)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		
	}
	public boolean delete(int id,int category,String myuid){
		SQLiteDatabase db = this.getWritableDatabase();
		namestr = WORKTOP + myuid;
		// The values are spliced in as quoted text. SQLite applies the integer columns' affinity
		// to them before comparing, so '5' compares as 5, and id 5 with category 2 matches the
		// stored row.
		String sql = "delete from "+namestr+" where id='"+id+"' and category='"+category+"'";
		try{
			db.execSQL(sql);
		}catch(SQLException e){
			db.close();
			return false;
		}
		db.close();
		return true;
	}
	/**
	 * Nothing checks for an existing row, so inserting the same id and category twice stores two
	 * rows, and delete later removes both.
	 */
	public boolean insert(int id,int category,int time,String myuid){
		boolean flag = true;
		SQLiteDatabase db = this.getWritableDatabase();
		namestr = WORKTOP + myuid;
		try{
		db.execSQL("create table if not exists "+namestr+
				" (id integer,category integer,time integer)");
		db.execSQL("insert into "+namestr+"(id,category,time) values (?,?,?)"
				,new Object[]{id,category,time});
		}catch(SQLException e){
			flag = false;
		}
		db.close();
		return flag;
	}
	public boolean isEmpty(String myuid){
		SQLiteDatabase db = this.getWritableDatabase();
		namestr = WORKTOP + myuid;
		int size = 0;
		// A user's table that does not exist yet makes rawQuery throw; it counts as empty.
		try{
		Cursor cursor = db.rawQuery("select * from "+namestr, null);
		size = cursor.getCount();
		cursor.close();
		}catch(SQLException e){
		}
		db.close();
		return size == 0;
	}
	/**
	 * Maps columns 0 to 2 into WorkTop objects, and returns null when the table is empty or
	 * missing.
	 */
	public ArrayList<WorkTop> select(String myuid){
		Cursor cursor = null;
		SQLiteDatabase db = this.getWritableDatabase();
		namestr = WORKTOP + myuid;
		ArrayList<WorkTop> mTops = null;
		try{
			cursor = db.rawQuery("select * from "+namestr, null);
			if(cursor!=null&&cursor.getCount()>0){
				mTops = new ArrayList<WorkTop>();
				cursor.moveToFirst();
				for(int i=0;i<cursor.getCount();i++){
					WorkTop mTop = new WorkTop(cursor.getInt(0), cursor.getInt(1), cursor.getInt(2));
					mTops.add(mTop);
					cursor.moveToNext();
				}
			}
		}catch(Exception e){
		}
		if(cursor!=null){
			cursor.close();
		}
		db.close();
		return mTops;
	}
	/**
	 * The query matches on id only and never uses the category argument, so an id pinned under any
	 * category returns true. A missing table is caught and gives false.
	 */
	public boolean isSetTop(String id,String myuid,String category){
		Cursor cursor = null;
		SQLiteDatabase db = this.getWritableDatabase();
		namestr = WORKTOP + myuid;
		boolean b = false;
		try {
			cursor = db.rawQuery("select * from " + namestr+" where id=?", new String[]{String.valueOf(id)});
			if (cursor!=null&&cursor.getCount()>0) {
				b = true;
			}
		} catch (Exception e) {
		}
		if(cursor!=null){
			cursor.close();
		}
		db.close();
		return b;
	}
}
