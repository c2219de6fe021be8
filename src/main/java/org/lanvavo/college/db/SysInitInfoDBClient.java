/*
 * Keeps a single row of app start-up settings in the sysinitinfo table and reads it back as a
 * SysInitInfo. The class is a process-wide singleton over DBClient's database. insertOrUpdate
 * first checks for the row with id 1, then either updates that row or inserts a new one. Every
 * database method takes the shared obj lock and opens the writable database for its own work.
 */
package org.lanvavo.college.db;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import org.lanvavo.college.entity.SysInitInfo;

public class SysInitInfoDBClient extends DBClient{

	/**
	 * Created on the first get call; later calls return this instance whatever context they pass.
	 */
	private static SysInitInfoDBClient mClient;
	
	private SysInitInfoDBClient(Context context){
		super(context);
	}
	
	public static SysInitInfoDBClient get(Context context){
		if(mClient == null){
			mClient = new SysInitInfoDBClient(context);
		}
		return mClient;
	}
	
	/*
	 * 插入或更新
	 */
	public boolean insertOrUpdate(SysInitInfo i){
		// isExist and the write each take the lock on their own, so the check and the write run as
		// two separate locked steps.
		if(isExist()){
			return update(i);
		}else{
			return insert(i);
		}
	}
	
	private boolean insert(SysInitInfo i){
		boolean result = true;
		synchronized (obj) {
			SQLiteDatabase db = getWritableDatabase();
			try{
				// Values follow the column list by position: sys_last_version fills
				// android_version, share content and service uid go into back1 and back2, and
				// back3 gets an empty string.
				Object[] a = {i.getSys_must_update(), i.getSys_web_root(),i.getSys_web_service(),i.getSys_last_version(),i.getandroid_update_url(),i.getSys_pagesize(),i.getSys_service_phone(),i.getSys_default_avatar(),i.getSys_default_avatarbig(),i.getSys_msg_invite(),i.getupdate_log(),i.getsys_website_url(),i.getsys_bbs_url(),i.getsys_share_content(),i.getsys_service_uid(),""};
				db.execSQL("insert into sysinitinfo (sys_must_update,sys_web_root,sys_web_service,android_version,android_update_url,sys_pagesize,sys_service_phone,sys_default_avatar,sys_default_avatarbig,sys_msg_invite,update_log,sys_website_url,sys_bbs_url,back1,back2,back3) values (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)", a);
				db.close();
			}catch(SQLException e){
				result = false;
			}
		}
		return result;
	}
	
	private boolean update(SysInitInfo i){
		boolean result = true;
		synchronized (obj) {
			SQLiteDatabase db = getWritableDatabase();
			try{
				Object[] o = { i.getSys_must_update(), i.getSys_web_root(),i.getSys_web_service(),i.getSys_last_version(),i.getandroid_update_url(),i.getSys_pagesize(),i.getSys_service_phone(),i.getSys_default_avatar(),i.getSys_default_avatarbig(),i.getSys_msg_invite(),i.getupdate_log(),i.getsys_website_url(),i.getsys_bbs_url(),i.getsys_share_content(),i.getsys_service_uid(),""};
				// Binds the same sixteen values, in the same order as insert, but only to the row
				// whose id is 1. If no such row exists, the statement changes nothing and raises
				// no exception.
				String sql = "update sysinitinfo set sys_must_update=?,sys_web_root=?,sys_web_service=?,android_version=?,android_update_url=?,sys_pagesize=?,sys_service_phone=?,sys_default_avatar=?,sys_default_avatarbig=?,sys_msg_invite=?,update_log=?,sys_website_url=?,sys_bbs_url=?,back1=?,back2=?,back3=?where id='"+1+"'";
				db.execSQL(sql,o);
				db.close();
			}catch(SQLException e){
				result = false;
			}
		}
		return result;
	}
	
	private boolean isExist(){
		boolean result = false;
		synchronized (obj) {
			SQLiteDatabase db = getWritableDatabase();
			// Counts rows with id 1, the only row that update and select address.
			Cursor cursor = db.rawQuery("select * from sysinitinfo where id='"+1+"'", null);
			int a = 0;
			if(cursor != null ){
				a = cursor.getCount();
				cursor.close();
			}
			db.close();
			if(a > 0){
				result = true;
			}
		}
		return result;
	}
	
	/*
	 * 查询出全部信息
	 */
	public SysInitInfo select(){
		synchronized (obj) {
			SQLiteDatabase db = getWritableDatabase();
			// Reads the columns in the same order insert wrote them, so the sixteen values map by
			// position into the SysInitInfo constructor. sys_pagesize, at index 5, is read as an
			// int.
			Cursor cursor = db.rawQuery("select sys_must_update,sys_web_root,sys_web_service,android_version,android_update_url,sys_pagesize,sys_service_phone,sys_default_avatar,sys_default_avatarbig,sys_msg_invite,update_log,sys_website_url,sys_bbs_url,back1,back2,back3 from sysinitinfo where id='"+1+"'", null);
			// Stays null when there is no row with id 1, and that null is what the caller
			// receives.
			SysInitInfo i = null;
			if(cursor != null && cursor.getCount() > 0){
				cursor.moveToFirst();
				String o = cursor.getString(0);
				String p = cursor.getString(1);
				String q = cursor.getString(2);
				String r = cursor.getString(3);
				String s = cursor.getString(4);
				int t = cursor.getInt(5);
				String u = cursor.getString(6);
				String v = cursor.getString(7);
				String w = cursor.getString(8);
				String x = cursor.getString(9);
				String y = cursor.getString(10);
				String z = cursor.getString(11);
				String a = cursor.getString(12);
				String b = cursor.getString(13);
				String c = cursor.getString(14);
				String d = cursor.getString(15);
				i = new SysInitInfo(o, p, q, r, s, t, u, v,w,x,y,z,a,b,c,d);
				cursor.close();
				db.close();
			}else{
				cursor.close();
				db.close();
			}
			return i;
		}
	}
}
