/*
 * Stores work notices in a local SQLite database, with one table per user named "worknotice"
 * followed by that user's id, and ten text columns in which back1 holds the notice type. Callers
 * share one helper instance obtained through get. Each data method rebuilds the table name from
 * its own myuid argument, and any method that opens the writable database closes it again before
 * returning. Every data method runs inside one static lock, so the shared namestr field is written
 * and read under it. Rows whose back1 is '10' are handled by the accept methods and are kept by
 * clear_noaccept.
 */
package org.lanvavo.college.db;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;

import org.lanvavo.college.entity.WorkNotice;

public class WorkNoticeDBClient extends SQLiteOpenHelper{
	private static final String DBNAME = "dingdingnotice.db";
	final protected static String WORKNOTICE = "worknotice";
	/**
	 * The single shared instance, built with the context and user id of the first get call.
	 */
	private static WorkNoticeDBClient mClient;
	private static Context mContext;
	/**
	 * Static monitor held by every data method, so writes to namestr from different threads cannot
	 * interleave.
	 */
	private static Object lock = new Object();
	String namestr = WORKNOTICE;
	String myuid;
	private WorkNoticeDBClient(Context context,String myuid) {
		super(context, DBNAME, null, 1);
		this.myuid = myuid;
	}
	/**
	 * Returns the shared instance. Later calls only replace mContext, and the instance keeps the
	 * myuid it was first built with, which is the id onCreate uses.
	 */
	public static WorkNoticeDBClient get(Context context,String myuid) {
		mContext = context;
		if (mClient==null) {
			mClient = new WorkNoticeDBClient(context,myuid);
		}
		return mClient;
	}
	@Override
	public void onCreate(SQLiteDatabase db) {
		// This runs only when the database file is first created, so it makes only the first
		// user's table. Other users get their tables from the "create table if not exists"
		// statements in the insert methods.
		namestr = WORKNOTICE+myuid;
		db.execSQL("create table "+namestr+" (id text,post_uid text,start_time text,end_time text,"
				+ " period_summary_val text,content text,post_nickname text,summary_notice_time text," +
						"back1 text,back2 text)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

	}
	/**
	 * Removes rows matching both the id and the type in back1. It returns false only when execSQL
	 * throws, which includes a missing table, and returns true even when no row matched.
	 */
	public boolean delete(String notice_id,String myuid,String type){
		synchronized (lock) {
			SQLiteDatabase db = this.getWritableDatabase();
			namestr = WORKNOTICE+myuid;
			String sql = "delete from "+namestr+" where id=? and back1=?";
			try{
				// String.valueOf turns a null id into the text "null", so such a call matches only
				// rows stored with that text.
				db.execSQL(sql,new Object[]{String.valueOf(notice_id),String.valueOf(type)});
			}catch(SQLException e){
				db.close();
				return false;
			}
			db.close();
			return true;
		}
	}
	/**
	 * Works like the three-argument delete, but removes every row with this id whatever its type.
	 */
	public boolean delete(String notice_id,String myuid){
		synchronized (lock) {
			SQLiteDatabase db = this.getWritableDatabase();
			namestr = WORKNOTICE+myuid;
			String sql = "delete from "+namestr+" where id=?";
			try{
				db.execSQL(sql,new Object[]{String.valueOf(notice_id)});
			}catch(SQLException e){
				db.close();
				return false;
			}
			db.close();
			return true;
		}
	}
	/**
	 * Overwrites every column except id and back1 on rows with this id whose back1 is '10'. flag
	 * never changes, so the result is false only when execSQL throws, and true even when nothing
	 * matched.
	 */
	public boolean update_accept(WorkNotice mNotice,String myuid){
		synchronized (lock) {
			boolean flag = true;
			SQLiteDatabase db = this.getWritableDatabase();
			namestr = WORKNOTICE+myuid;
			String sql = "update "+namestr+" set post_uid=?,start_time=?,end_time=?,period_summary_val=?,content=?,post_nickname=?,summary_notice_time=?,back2=?" +
					" where id=? and back1='10'";
			Object args[] = new Object[]{mNotice.post_uid,mNotice.start_time,mNotice.end_time,
					mNotice.period_summary_val,mNotice.content,mNotice.post_nickname,mNotice.summary_notice_time,mNotice.back2,
					String.valueOf(mNotice.id)};
			try{
				db.execSQL(sql,args);
			}catch(SQLException e){
				db.close();
				return false;
			}
			db.close();
			return flag;
		}
	}
	public boolean insert(WorkNotice mNotice,String myuid){
		synchronized (lock) {
			boolean flag = true;
			SQLiteDatabase db = this.getWritableDatabase();
			namestr = WORKNOTICE+myuid;
			// Creating the table if it does not exist lets a user whose table onCreate never made
			// get one on the first write.
			try{
				db.execSQL("create table if not exists "+namestr+
						" (id text,post_uid text,start_time text,end_time text,"
						+ " period_summary_val text,content text,post_nickname text,summary_notice_time text," +
						"back1 text,back2 text)");
				// back1 is filled from notice_type, which is the value the '10' checks in the
				// accept methods compare against.
				db.execSQL("insert into "+namestr+"(id,post_uid,start_time,end_time,period_summary_val,content,post_nickname," +
						"summary_notice_time,back1,back2) values (?,?,?,?,?,?,?,?,?,?)",
						new Object[]{mNotice.id,mNotice.post_uid,mNotice.start_time,mNotice.end_time,
						mNotice.period_summary_val,mNotice.content,mNotice.post_nickname,mNotice.summary_notice_time,
						mNotice.notice_type,mNotice.back2});
			}catch(SQLException e){
				flag = false;
			}
			db.close();
			return flag;
		}
	}
	/**
	 * Acts as an upsert keyed on the id plus the given type in back1.
	 */
	public boolean insert_orupdate(WorkNotice mNotice,String myuid,String type){
		synchronized (lock) {
			boolean flag = true;
			SQLiteDatabase db = this.getWritableDatabase();
			namestr = WORKNOTICE+myuid;
			Cursor cursor = null;
			try{
				db.execSQL("create table if not exists "+namestr+
						" (id text,post_uid text,start_time text,end_time text,"
						+ " period_summary_val text,content text,post_nickname text,summary_notice_time text," +
						"back1 text,back2 text)");
				cursor = db.rawQuery("select * from "+namestr+" where id=? and back1=?",
						new String[]{String.valueOf(mNotice.id),String.valueOf(type)});
				// An existing row has only content and summary_notice_time refreshed, and its
				// other columns keep their stored values.
				if(cursor!=null&&cursor.getCount()>0){
					db.execSQL("update "+namestr+" set content=?,summary_notice_time=? where id=? and back1=?",
							new Object[]{mNotice.content,mNotice.summary_notice_time,String.valueOf(mNotice.id),String.valueOf(type)});
				}else{
					// The new row's back1 comes from notice_type rather than from type, so the
					// lookup above finds this row on a later call only when the two are equal.
					db.execSQL("insert into "+namestr+"(id,post_uid,start_time,end_time,period_summary_val,content,post_nickname," +
							"summary_notice_time,back1,back2) values (?,?,?,?,?,?,?,?,?,?)",
							new Object[]{mNotice.id,mNotice.post_uid,mNotice.start_time,mNotice.end_time,
							mNotice.period_summary_val,mNotice.content,mNotice.post_nickname,mNotice.summary_notice_time,
							mNotice.notice_type,mNotice.back2});
				}
			}catch(SQLException e){
				flag = false;
			}
			// Closing the cursor after the catch releases it on both the success path and the
			// failure path.
			if(cursor!=null){
				cursor.close();
			}
			db.close();
			return flag;
		}
	}
	public boolean insert_accept(WorkNotice mNotice,String myuid){
		synchronized (lock) {
			boolean flag = true;
			SQLiteDatabase db = this.getWritableDatabase();
			namestr = WORKNOTICE+myuid;
			try{
				db.execSQL("create table if not exists "+namestr+
						" (id text,post_uid text,start_time text,end_time text,"
						+ " period_summary_val text,content text,post_nickname text,summary_notice_time text," +
						"back1 text,back2 text)");
				// Deleting the accepted copy first means a repeated call replaces that row instead
				// of adding a duplicate, as long as the notice's notice_type is '10'.
				db.execSQL("delete from "+namestr+" where id=? and back1='10'",
						new Object[]{String.valueOf(mNotice.id)});
				db.execSQL("insert into "+namestr+"(id,post_uid,start_time,end_time,period_summary_val,content,post_nickname," +
						"summary_notice_time,back1,back2) values (?,?,?,?,?,?,?,?,?,?)",
						new Object[]{mNotice.id,mNotice.post_uid,mNotice.start_time,mNotice.end_time,
							mNotice.period_summary_val,mNotice.content,mNotice.post_nickname,mNotice.summary_notice_time,
							mNotice.notice_type,mNotice.back2});
			}catch(SQLException e){
				flag = false;
			}
			db.close();
			return flag;
		}
	}
	/**
	 * A null or empty list returns false before the database is opened.
	 */
	public boolean insert(ArrayList<WorkNotice> mNotices,String myuid){
		synchronized (lock) {
			if (mNotices == null || mNotices.size() == 0) {
				return false;
			}
			SQLiteDatabase db = this.getWritableDatabase();
			namestr = WORKNOTICE+myuid;
			try{
				db.execSQL("create table if not exists "+namestr+
						" (id text,post_uid text,start_time text,end_time text,"
						+ " period_summary_val text,content text,post_nickname text,summary_notice_time text," +
						"back1 text,back2 text)");
			}catch(SQLException e){
				db.close();
				return false;
			}
			// The transaction groups all the inserts into a single commit.
			db.beginTransaction();
			for (WorkNotice notice : mNotices) {
				try{
				db.execSQL("insert into "+namestr+"(id,post_uid,start_time,end_time,period_summary_val,content,post_nickname," +
						"summary_notice_time,back1,back2) values (?,?,?,?,?,?,?,?,?,?)",
						new Object[]{notice.id,notice.post_uid,notice.start_time,notice.end_time,
						notice.period_summary_val,notice.content,notice.post_nickname,notice.summary_notice_time,
						notice.notice_type,notice.back2});
				}catch(SQLException e){
					// The transaction is still marked successful before it ends, so rows inserted
					// before the failing one stay committed while the method returns false. For
					// example, if the third of five notices fails, the first two remain in the
					// table.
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
	 * Deletes every row whose type is not '10'. A comparison with NULL is never true in SQL, so
	 * rows with a NULL back1 are kept as well. Errors, including a missing table, are ignored.
	 */
	public void clear_noaccept(String myuid){
		synchronized (lock) {
			SQLiteDatabase db = this.getWritableDatabase();
			namestr = WORKNOTICE+myuid;
			String sql = "delete from "+namestr+" where back1 != '10'";
			try{
				db.execSQL(sql);
			}catch(SQLiteException e){
			}catch(SQLException e){
			}
			db.close();
		}
	}
	public boolean isEmpty(String myuid){
		synchronized (lock) {
			SQLiteDatabase db = this.getWritableDatabase();
			namestr = WORKNOTICE+myuid;
			int size = 0;
			// If the user's table has never been created, it counts as empty.
			try{
				Cursor cursor = db.rawQuery("select * from "+namestr, null);
				size = cursor.getCount();
				cursor.close();
			}catch(SQLException e){
			}
			db.close();
			return size == 0;
		}
	}
	/**
	 * Reads every row into a WorkNotice, passing columns 0 to 9 in table order, from id through
	 * back2. When the table is empty or missing it returns null, not an empty list.
	 */
	public ArrayList<WorkNotice> select(String myuid){
		synchronized (lock) {
			SQLiteDatabase db = this.getWritableDatabase();
			namestr = WORKNOTICE+myuid;
			ArrayList<WorkNotice> mNotices = null;
			Cursor cursor = null;
			try{
				cursor = db.rawQuery("select * from "+namestr, null);
				if(cursor!=null&&cursor.getCount()>0){
					mNotices = new ArrayList<WorkNotice>();
					// moveToFirst followed by one moveToNext per iteration visits exactly getCount
					// rows.
					cursor.moveToFirst();
					for(int i=0;i<cursor.getCount();i++){
						WorkNotice mNotice = new WorkNotice(cursor.getString(0),cursor.getString(1),cursor.getString(2),
								cursor.getString(3),cursor.getString(4),cursor.getString(5),
								cursor.getString(6),cursor.getString(7),cursor.getString(8),cursor.getString(9));
						mNotices.add(mNotice);
						cursor.moveToNext();
					}
				}
			}catch(Exception e){
			}
			if(cursor!=null){
				cursor.close();
			}
			db.close();
			return mNotices;
		}
	}
	/**
	 * Removes the accepted row for this id and returns whether one was found beforehand. When
	 * there is no accepted row, nothing is deleted and the method returns false.
	 */
	public boolean delete_accept(String myuid,String id){
		synchronized (lock) {
			boolean b = false;
			SQLiteDatabase db = this.getWritableDatabase();
			namestr = WORKNOTICE + myuid;
			Cursor cursor = null;
			try {
				cursor = db.rawQuery("select * from " + namestr + " where id=? and back1='10'",
						new String[]{String.valueOf(id)});
				if (cursor != null && cursor.getCount() > 0) {
					b = true;
					db.execSQL("delete from " + namestr + " where id=? and back1='10'",
							new Object[]{String.valueOf(id)});
				}
			} catch (Exception e) {
			}
			if (cursor != null) {
				cursor.close();
			}
			db.close();
			return b;
		}
	}
}
