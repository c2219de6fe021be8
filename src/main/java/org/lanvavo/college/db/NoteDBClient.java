/*
 * Keeps notes in a SQLite database, note.db at schema version 4, with one table per user named
 * "note" followed by the uid. A single shared instance from get handles creation, upgrades and all
 * reads and writes. Each data method takes one static lock, opens a writable database, points
 * namestr at the user's table, runs its statement and closes the database before returning. Rows
 * are found either by server id or by local creation time, and parseCursor maps the twenty columns
 * by position into NoteInfo. Read methods swallow exceptions and return null or "" when the table
 * is missing or nothing matches.
 */
package org.lanvavo.college.db;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import java.util.ArrayList;
import java.util.Iterator;

import org.lanvavo.college.entity.NoteInfo;

import xtom.frame.util.ToastUtils;

/**
 * SQLiteOpenHelper opens the file on the first getWritableDatabase call, and at that point runs
 * onCreate, onUpgrade or onDowngrade depending on the stored version.
 */
public class NoteDBClient extends SQLiteOpenHelper
{
  private static final String DBNAME = "note.db";
  /**
   * Overwritten on every get call; only onDowngrade reads it, to show its toast.
   */
  private static Context mContext;
  /**
   * One static monitor shared by every method, so opening, querying and closing the database never
   * overlap between threads that use this class.
   */
  private static Object obj = new Object();
  /**
   * Created on the first get call and returned unchanged afterwards.
   */
  private static NoteDBClient mClient = null;
  protected static final String NOTEDB = "note";

  /**
   * Column order here matches the literal schemas below and the positional indexes in parseCursor:
   * id is column 0 and title is column 19.
   */
  protected static final String CREATETABLE = "(id integer,post_uid text,note_status integer,image_num integer,content text,audio text,duration text,post_nickname text, deal_time text, images_list text, order_num text, attachment_type integer, second_line text, attachment_url text,local_creat_time text,sendstatus text, file_name text, file_size text, file_url text, title text)";
  /**
   * Instance field reassigned to "note" + uid at the top of every data method and read by the
   * statements that follow. Sharing it between calls relies on those methods holding obj.
   */
  String namestr = "note";
  /**
   * Taken from the first get call only; onCreate and onUpgrade use it to name the table they
   * build.
   */
  String myuid;

  private NoteDBClient(Context context, String myuid)
  {
    // Version 4 drives the lifecycle callbacks: a file stored at a lower version runs onUpgrade,
    // and one at a higher version runs onDowngrade.
    super(context, "note.db", null, 4);
    this.myuid = myuid;
  }

  /**
   * Later arguments do not reach the existing instance. For example, get(ctx, "7") followed by
   * get(ctx, "9") returns the same object, still holding myuid "7", and only mContext changes.
   */
  public static NoteDBClient get(Context context, String myuid) {
    mContext = context;
    return mClient == null ? (mClient = new NoteDBClient(context, myuid)) : mClient;
  }

  /**
   * Runs only when note.db does not exist yet and creates just the first user's table. Tables for
   * other uids are created lazily by insert and replace_Servier with "create table if not exists".
   */
  public void onCreate(SQLiteDatabase db)
  {
    this.namestr = ("note" + this.myuid);
    db.execSQL("create table " + this.namestr + "(id integer," + "post_uid text,note_status integer,image_num integer,content text,audio text,duration text,post_nickname text, deal_time text, images_list text, order_num text, attachment_type integer, second_line text, attachment_url text,local_creat_time text,sendstatus text, file_name text, file_size text, file_url text, title text)");
  }

  /**
   * Leaves every table as it is and only shows a long toast through mContext. Without this
   * override, opening a newer file would not reach this code.
   */
  public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion)
  {
    ToastUtils.showLongToast(mContext, "你正在使用低版本存在数据风险，请尽快升级版本");
  }

  /**
   * Two independent steps run here: a rebuild only when coming from version 1, then a column check
   * whenever the target version is 3 or 4.
   */
  public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion)
  {
    // Version 1: rebuild the current user's table and drop every other note table
    if (oldVersion == 1)
    {
      this.namestr = ("note" + this.myuid);
      String tempname = this.namestr + "_temp";
      // Scans every table name in sqlite_master to test whether the current user's table exists
      // before it is renamed.
      Cursor cursor = db.rawQuery("select name from sqlite_master where type='table' order by name", null);
      boolean isExit = false;
      while (cursor.moveToNext())
      {
        if (cursor.getString(0).equals(this.namestr))
        {
          isExit = true;
        }

      }

      // If the current user has no table, the rebuild is skipped. All other note tables stay, and
      // the version 3/4 column step still runs.
      if (isExit)
      {
      // Renames the old table, recreates the name with the full twenty-column schema, then copies
      // the old rows across.
      db.execSQL("alter table " + this.namestr + " rename to " + tempname);
      db.execSQL("create table " + this.namestr + "(id integer," + "post_uid text," + "note_status integer," + "image_num integer," + "content text," + "audio text," + "duration text," + "post_nickname text," + "deal_time text," + "images_list text," + "order_num text," + "attachment_type integer," + "second_line text," + "attachment_url text," + "local_creat_time text," + "sendstatus text," + "file_name text," + "file_size text," + "file_url text," + "title text)");

      // No column list is given, so the copy works only when the temp table has exactly eighteen
      // columns. The two '' values fill the last two columns of the new schema.
      db.execSQL("insert into " + this.namestr + " select *,'','' from " + tempname);
      // Collects the names first, from a fresh sqlite_master query, and drops them afterwards.
      // Every name starting with "note" except the current table is collected, which includes the
      // temp copy: for uid 7 that means "note7_temp" and any "note9".
      ArrayList tables = new ArrayList();
      Cursor tableCursor = db.rawQuery("select name from sqlite_master where type='table' order by name", null);
      while (tableCursor.moveToNext())
      {
        String tablename = tableCursor.getString(0);
        Log.w("NoteDB", "find tablename = " + tablename);
        if ((!tablename.equals(this.namestr)) && (tablename.startsWith("note")))
          tables.add(tablename);

      }

      if (tables.size() > 0)
      {
        Iterator iterator = tables.iterator();
        while (iterator.hasNext())
        {
          String tablename = (String)iterator.next();
          Log.w("NoteDB", "del  tablename = " + tablename);
          db.execSQL("drop table " + tablename);
        }
      }
      }
    }

    // With the constructor fixed at 4, this step runs on every upgrade, including right after the
    // version-1 rebuild. Example: upgrading from 2, a table note7 without file_name gains
    // file_name text, while columns already present are left alone.
    if ((newVersion == 4) || (newVersion == 3))
    {
      Cursor cursor = db.rawQuery("select name from sqlite_master where type='table' order by name", null);
      while (cursor.moveToNext())
      {
        String tablename = cursor.getString(0);
        if (tablename.startsWith("note"))
        {
          addNewColum(db, tablename, "file_name");
          addNewColum(db, tablename, "file_size");
          addNewColum(db, tablename, "file_url");
          addNewColum(db, tablename, "title");
        }

      }

    }
  }

  // Adds the column unless the table's schema already mentions it
  private void addNewColum(SQLiteDatabase db, String tablename, String cul)
  {
    // The presence test is a LIKE substring match against the stored CREATE text of the table, not
    // a lookup of real column names.
    Cursor cursor = db.rawQuery("select * from sqlite_master where name='" + tablename + "' and sql like '%" + cul + "%'", null);

    // No matching sqlite_master row means the column is missing, so it is appended as text;
    // existing rows get NULL in it.
    if ((cursor == null) || (!cursor.moveToFirst()))
      db.execSQL("alter table " + tablename + " add " + cul + " text");
  }

  /**
   * Returns true even when no row has that id. It returns false only when the statement throws,
   * for example when the user's table does not exist.
   */
  public boolean delete(String id, String uid)
  {
    synchronized (obj)
    {
      SQLiteDatabase db = getWritableDatabase();
      this.namestr = ("note" + uid);
      try
      {
        db.execSQL("delete from " + this.namestr + " where id=?", new Object[] { id });
      }
      catch (SQLException e)
      {
        db.close();
        return false;
      }
      db.close();
      return true;
    }
  }

  /**
   * Creates the user's table if needed, so the first write for a new uid works without onCreate.
   * Each call appends a new row without checking for an existing id or local time, so calling it
   * twice stores two rows.
   */
  public boolean insert(NoteInfo info, String uid) {
    synchronized (obj) {
    	boolean success =true;
    	SQLiteDatabase db = getWritableDatabase();
    	this.namestr = ("note" + uid);
    	try {
    		db.execSQL("create table if not exists " + this.namestr + "(id integer," + "post_uid text,note_status integer,image_num integer,content text,audio text,duration text,post_nickname text, deal_time text, images_list text, order_num text, attachment_type integer, second_line text, attachment_url text,local_creat_time text,sendstatus text, file_name text, file_size text, file_url text, title text)");

    		// The column list differs from table order (attachment_url comes before order_num), so
    		// the twenty bind values follow this list, not the schema.
    		db.execSQL(
    				"insert into " + this.namestr + "(id,post_uid,note_status,image_num," + "content,audio,duration,post_nickname,deal_time,images_list," + "attachment_url,order_num,second_line, attachment_type,local_creat_time,sendstatus,file_name,file_size,file_url,title) values " + "(?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)", new Object[] { 
    						Integer.valueOf(info.getId()), info.getPostUID(), Integer.valueOf(info.getNoteStatus()), Integer.valueOf(info.getImageNum()), 
    						info.getContent(), info.getAudioPath(), info.getDuration(), info.getUserNick(), info.getDealTime(), info.getImageList(), 
    						info.getAttachmentUrl(), info.getOrderNum(), info.getSecondLine(), Integer.valueOf(info.getAttachmentType()),Long.valueOf(info.local_create_time), info.getSendstatus(), info.getFile_name(), info.getFile_size(), info.getFile_url(), info.getTitle() });
    	}
    	catch (SQLException e){
    		// Failure is logged and reported as false; the database is closed on both paths.
    		Log.e("Dbclent", "insert: e="+e);
    		success=false;
    	}
    	db.close();
    	return success;
    }
  }

  /**
   * Matches by local_creat_time through a quoted text literal, for example local_create_time 12345
   * gives where local_creat_time='12345'. Every column except id and local_creat_time is
   * overwritten, and true is returned even when no row matched.
   */
  public boolean update_bytime(NoteInfo info, String uid)
  {
    synchronized (obj)
    {
      SQLiteDatabase db = getWritableDatabase();
      this.namestr = ("note" + uid);
      String sql = "update " + this.namestr + " set post_uid=?,note_status=?," + "image_num=?,content=?,audio=?,duration=?,post_nickname=?,deal_time=?,images_list=?," + "attachment_url=?,order_num=?,second_line=?,attachment_type=?," + "sendstatus=?,file_name=?,file_size=?,file_url=?,title=? where local_creat_time='" + info.local_create_time + "'";
      
      // Eighteen values in the order of the set clause.
      Object[] bindArgs = new Object[] { info.getPostUID(), info.getNoteStatus(), info.getImageNum(), info.getContent(), info.getAudioPath(), info.getDuration(), info.getUserNick(), info.getDealTime(), info.getImageList(), info.getAttachmentUrl(), info.getOrderNum(), info.getSecondLine(), info.getAttachmentType(), info.getSendstatus(),info.getFile_name(),info.getFile_size(), info.getFile_url(), info.getTitle() };
      try
      {
        db.execSQL(sql,bindArgs);
      }
      catch (SQLException e)
      {
        db.close();
        Log.e("Dbclent", "update_bytime: e="+e);
        return false;
      }
      db.close();
      return true;
    }
     
  }

  /**
   * Same eighteen columns as update_bytime, but rows are chosen by id, and id and local_creat_time
   * keep their stored values.
   */
  public boolean update_byid(NoteInfo info, String uid)
  {
   
    synchronized (obj)
    {
      SQLiteDatabase db = getWritableDatabase();
      this.namestr = ("note" + uid);
      String sql = "update " + this.namestr + " set post_uid=?,note_status=?," + "image_num=?,content=?,audio=?,duration=?,post_nickname=?,deal_time=?,images_list=?," + "attachment_url=?,order_num=?,second_line=?,attachment_type=?," + "sendstatus=?,file_name=?,file_size=?,file_url=?,title=? where id='" + info.id + "'";
      
      Object[] bindArgs = new Object[] { info.getPostUID(), info.getNoteStatus(), info.getImageNum(), info.getContent(), info.getAudioPath(), info.getDuration(), info.getUserNick(), info.getDealTime(), info.getImageList(), info.getAttachmentUrl(), info.getOrderNum(), info.getSecondLine(), info.getAttachmentType(), info.getSendstatus(), info.getFile_name(),info.getFile_size(), info.getFile_url(), info.getTitle() };
      try
      {
        db.execSQL(sql,bindArgs);
      }
      catch (SQLException e)
      {
    	  db.close();
    	  Log.e("Dbclent", "update_byid: e="+e);
    	  return false;
      }
      db.close();
      return true;
    }
    
  }

  /**
   * A null or empty list returns false without opening the database. All rows are written in one
   * transaction: if the second of three inserts throws, setTransactionSuccessful is skipped,
   * endTransaction rolls back, no row is kept and false is returned.
   */
  public boolean insert(ArrayList<NoteInfo> notes, String uid)
  {
    synchronized (obj)
    {
      boolean success = true;
      if ((notes == null) || (notes.size() == 0))
      {
        success = false;
      }
      else
      {
        SQLiteDatabase db = getWritableDatabase();
        this.namestr = ("note" + uid);
        try
        {
          db.execSQL("create table if not exists " + this.namestr + "(id integer," + "post_uid text,note_status integer,image_num integer,content text,audio text,duration text,post_nickname text, deal_time text, images_list text, order_num text, attachment_type integer, second_line text, attachment_url text,local_creat_time text,sendstatus text, file_name text, file_size text, file_url text, title text)");
      
        }
        catch (SQLException e)
        {
          db.close();
          return false;
        }
        // The transaction starts only after the table exists; a failed create returns false before
        // any row is attempted.
        db.beginTransaction();
        try
        {
        Iterator iterator = notes.iterator();
        while (iterator.hasNext())
        {
          NoteInfo info = (NoteInfo)iterator.next();
          db.execSQL(
        		  "insert into " + this.namestr + 
        		  "(id,post_uid,note_status,image_num," + "content,audio,duration,post_nickname,deal_time,images_list," + "attachment_url,order_num,second_line, attachment_type,local_creat_time,sendstatus,file_name,file_size,file_url,title) values " + "(?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)", new Object[] { 
        				  Integer.valueOf(info.getId()), info.getPostUID(), Integer.valueOf(info.getNoteStatus()), Integer.valueOf(info.getImageNum()), 
        				  info.getContent(), info.getAudioPath(), info.getDuration(), info.getUserNick(), info.getDealTime(), info.getImageList(), 
        				  info.getAttachmentUrl(), info.getOrderNum(), info.getSecondLine(), Integer.valueOf(info.getAttachmentType()),Long.valueOf(info.local_create_time), info.getSendstatus(), info.getFile_name(), info.getFile_size(), info.getFile_url(), info.getTitle() });
        }
        db.setTransactionSuccessful();
        }
        catch (SQLException e)
        {
          Log.w("DB", "insert  e=" + e);
          success = false;
        }
        finally
        {
          // Ends the transaction and closes the database on both the success and the exception
          // path.
          db.endTransaction();
          db.close();
        }
      }
      return success;
    }
  }

  /**
   * Upsert per note. The key is id when it is above 0, otherwise local_create_time when it is
   * above 0; notes with neither are skipped. A missing row is inserted, and an existing one has
   * every written column replaced.
   */
  public boolean replace_Servier(ArrayList<NoteInfo> notes, String uid)
  {
      synchronized (obj)
      {
          if ((notes == null) || (notes.size() == 0))
              return false;

          SQLiteDatabase db = getWritableDatabase();
          this.namestr = ("note" + uid);
          try
          {
              db.execSQL("create table if not exists " + namestr + "(id integer," + "post_uid text,note_status integer,image_num integer,content text,audio text,duration text,post_nickname text, deal_time text, images_list text, order_num text, attachment_type integer, second_line text, attachment_url text,local_creat_time text,sendstatus text, file_name text, file_size text, file_url text, title text)");
          }
          catch (SQLException e)
          {
              db.close();
              return false;
          }

          db.beginTransaction();
          Iterator iterator = notes.iterator();
          while (iterator.hasNext())
          {
              NoteInfo note = (NoteInfo) iterator.next();

              try
              {
                  Cursor cursor = null;
                  if (note.id > 0){
                      cursor = db.rawQuery("select post_uid from " + namestr + " where id='" + note.id + "'", null);
                  }else if (note.local_create_time > 0){
                      cursor = db.rawQuery("select post_uid from " + namestr + " where local_creat_time='" + note.local_create_time + "'", null);
                  }else{
                      continue;
                  }

                  // A null cursor counts as no match, which routes the note to the insert branch.
                  int count = (cursor == null) ? 0 : cursor.getCount();
                  if (cursor != null) cursor.close();
                  if (count <= 0){
                      // This insert lists nineteen columns and leaves out images_list, so new rows
                      // store NULL there.
                      db.execSQL("insert into " + namestr + "(id,post_uid,note_status,image_num," + "content,audio,duration,post_nickname,deal_time," + "attachment_url,order_num,second_line, attachment_type,local_creat_time,sendstatus,file_name,file_size,file_url,title) values " + "(?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)", new Object[] { Integer.valueOf(note.getId()), note.getPostUID(), Integer.valueOf(note.getNoteStatus()), Integer.valueOf(note.getImageNum()), note.getContent(), note.getAudioPath(), note.getDuration(), note.getUserNick(), note.getDealTime(), note.getAttachmentUrl(), note.getOrderNum(), note.getSecondLine(), Integer.valueOf(note.getAttachmentType()), Long.valueOf(note.local_create_time), note.getSendstatus(), note.getFile_name(), note.getFile_size(), note.getFile_url(), note.getTitle() });
                          continue;
                      }

                      // The update also leaves images_list out, so an existing row keeps its
                      // stored value.
                      if(note.id > 0){
                          db.execSQL("update " + namestr + " set id=?,post_uid=?,note_status=?," + "image_num=?,content=?,audio=?,duration=?,post_nickname=?,deal_time=?," + "attachment_url=?,order_num=?,second_line=?,attachment_type=?," + "local_creat_time=?,sendstatus=?,file_name=?,file_size=?,file_url=?, title=? where id='" + note.id + "'",
                                  new Object[] { Integer.valueOf(note.getId()), note.getPostUID(), Integer.valueOf(note.getNoteStatus()), Integer.valueOf(note.getImageNum()), note.getContent(), note.getAudioPath(), note.getDuration(), note.getUserNick(), note.getDealTime(), note.getAttachmentUrl(), note.getOrderNum(), note.getSecondLine(), Integer.valueOf(note.getAttachmentType()),Long.valueOf(note.local_create_time), note.getSendstatus(),note.getFile_name(),note.getFile_size(),note.getFile_url(),note.getTitle() });
                      }else{
                          // Rows found by local time can receive a server id here: a row saved
                          // with id 0 takes note.id 42 when the note carries it.
                          db.execSQL("update " + namestr + " set id=?,post_uid=?,note_status=?," + "image_num=?,content=?,audio=?,duration=?,post_nickname=?,deal_time=?," + "attachment_url=?,order_num=?,second_line=?,attachment_type=?," + "local_creat_time=?,sendstatus=?,file_name=?,file_size=?,file_url=?,title=? where local_creat_time='" + note.local_create_time + "'",
                                  new Object[] { Integer.valueOf(note.getId()), note.getPostUID(), Integer.valueOf(note.getNoteStatus()), Integer.valueOf(note.getImageNum()), note.getContent(), note.getAudioPath(), note.getDuration(), note.getUserNick(), note.getDealTime(), note.getAttachmentUrl(), note.getOrderNum(), note.getSecondLine(), Integer.valueOf(note.getAttachmentType()),Long.valueOf(note.local_create_time), note.getSendstatus(),note.getFile_name(),note.getFile_size(),note.getFile_url(),note.getTitle() });
                      }
              }
              catch (SQLException e)
              {
                  Log.w("DB", "insert  e=" + e);
              // On the first SQLException the transaction is still marked successful, so rows
              // already written for earlier notes stay committed. The remaining notes are not
              // processed and false is returned.
              db.setTransactionSuccessful();
              db.endTransaction();
                  db.close();
                  return false;
              }
          }

          // Reached only when every note was either skipped or written.
          db.setTransactionSuccessful();
          db.endTransaction();
          db.close();
          return true;
      }
  }

  /**
   * Drops the user's whole table and ignores errors. A later insert or replace_Servier recreates
   * the table empty.
   */
  public void clear(String uid)
  {
    synchronized (obj)
    {
      SQLiteDatabase db = getWritableDatabase();
      this.namestr = ("note" + uid);
      try
      {
        db.execSQL("drop table if exists " + this.namestr);
      }
      catch (SQLiteException e)
      {
      }
      catch (SQLException e)
      {
      }
      db.close();
    }
  }

  /**
   * Counts rows by reading the full table. A user's table that does not exist yet counts as empty.
   */
  public boolean isEmpty(String uid)
  {
      synchronized (obj)
      {
          boolean empty = true;
          SQLiteDatabase db = getWritableDatabase();
          this.namestr = ("note" + uid);
          try
          {
              Cursor cursor = db.rawQuery("select * from " + this.namestr, null);
              if (cursor.getCount() != 0)
                  empty = false;

              cursor.close();
          }
          catch (SQLException e)
          {
          }
          db.close();
          return empty;
      }
  }

  /**
   * Returns rows in SQLite's default order, or null rather than an empty list when the table is
   * empty or missing, so callers must check for null.
   */
  public ArrayList<NoteInfo> select(String uid)
  {
      synchronized (obj)
      {
          SQLiteDatabase db = getWritableDatabase();
          this.namestr = ("note" + uid);
          Cursor cursor = null;
          ArrayList notes = null;
          try
          {
              cursor = db.rawQuery("select * from " + this.namestr, null);
              if ((cursor != null) && (cursor.getCount() > 0))
              {
                  notes = new ArrayList<NoteInfo>();
                  cursor.moveToFirst();
                  for (int i = 0; i < cursor.getCount(); i++)
                  {
                      notes.add(parseCursor(cursor));
                      cursor.moveToNext();
                  }

              }
          }
          catch (Exception e) {
          }
          if (cursor != null) {
        	  cursor.close();
          }
          db.close();
       
          return notes;
      }
  }

  /**
   * The query sorts ascending by deal_time as text, and each row is added at index 0, so the list
   * comes back in descending order. For deal_time values "a", "b" and "c" the list is c, b, a.
   */
  public ArrayList<NoteInfo> select_sorttime(String uid)
  {
      synchronized (obj)
      {
          SQLiteDatabase db = getWritableDatabase();
          namestr = ("note" + uid);
          Cursor cursor = null;
          ArrayList<NoteInfo> notes = null;
          try
          {
              cursor = db.rawQuery("select * from " + namestr+" order by deal_time", null);
              if ((cursor != null) && (cursor.getCount() > 0))
              {
                  notes = new ArrayList<NoteInfo>();
                  cursor.moveToFirst();
                  for (int i = 0; i < cursor.getCount(); i++)
                  {
                      notes.add(0,parseCursor(cursor));
                      cursor.moveToNext();
                  }

              }
          }
          catch (Exception e) {
          }
          if (cursor != null) {
        	  cursor.close();
          }
          db.close();
          return notes;
   
      }
  }

  /**
   * Reads by position, so it depends on select * returning the table's column order. Column 14,
   * local_creat_time, is stored as text but read with getLong.
   */
  private NoteInfo parseCursor(Cursor cursor)
  {
    return new NoteInfo(cursor.getInt(0), cursor.getString(1), cursor.getInt(2), cursor.getInt(3), cursor.getString(4), cursor.getString(5), cursor.getString(6), cursor.getString(7), cursor.getString(8), cursor.getString(9), cursor.getString(10), cursor.getInt(11), cursor.getString(12), cursor.getString(13), cursor.getLong(14), cursor.getString(15), cursor.getString(16), cursor.getString(17), cursor.getString(18), cursor.getString(19));
  }

  /**
   * The keyword is bound with % on both sides, so it matches any substring of content or title. An
   * empty keyword matches every row whose content or title is not NULL. Results come newest
   * deal_time first, or null when nothing matches.
   */
  public ArrayList<NoteInfo> select_search(String uid, String keyword)
  {
      synchronized (obj)
      {
          SQLiteDatabase db = getWritableDatabase();
          namestr = ("note" + uid);
          Cursor cursor = null;
          ArrayList<NoteInfo> notes = null;
          try
          {
              cursor = db.rawQuery("select * from " + namestr+" where content like ? or title like ? order by deal_time desc", new String[] { "%" + keyword + "%", "%" + keyword + "%" });
              if ((cursor != null) && (cursor.getCount() > 0))
              {
                  notes = new ArrayList<NoteInfo>();
                  cursor.moveToFirst();
                  for (int i = 0; i < cursor.getCount(); i++)
                  {
                      notes.add(parseCursor(cursor));
                      cursor.moveToNext();
                  }
              }
          }
          catch (Exception e)
          {
          }
          if (cursor != null)
              cursor.close();
          db.close();
          return notes;
      }
  }

  /**
   * Returns the first row with that id, or null when there is none or the query fails.
   */
  public NoteInfo selectone(int id, String uid)
  {
      synchronized (obj)
      {
          SQLiteDatabase db = getWritableDatabase();
          namestr = ("note" + uid);
          Cursor cursor = null;
          try
          {
              cursor = db.rawQuery("select * from " + namestr + " where id='" + id + "'", null);
              if ((cursor != null) && (cursor.getCount() > 0))
              {
                  cursor.moveToFirst();
                  NoteInfo info = parseCursor(cursor);
                  cursor.close();
                  db.close();
                  return info;
              }
          }
          catch (Exception e)
          {
          }
          if (cursor != null)
              cursor.close();
          db.close();
          return null;
      }
  }

  /**
   * Finds the greatest deal_time by text comparison and returns it, or "" when the table is empty
   * or missing.
   */
  public String getmaxdeal_time(String uid)
  {
      synchronized (obj)
      {
          SQLiteDatabase db = getWritableDatabase();
          namestr = ("note" + uid);
          Cursor cursor = null;
          String maxid = "";
          try
          {
              cursor = db.rawQuery("select deal_time from " + namestr + " where deal_time = (select max(deal_time) from " + namestr + ")", null);
              if ((cursor != null) && (cursor.getCount() > 0))
              {
                  cursor.moveToFirst();
                  maxid = cursor.getString(0);
                  cursor.close();
                  db.close();
              }
          }
          catch (Exception e)
          {
          }
          if (cursor != null)
              cursor.close();
          db.close();
          return maxid;
      }
  }

  /**
   * Sets only deal_time on the rows with that id. Returns true even when no row matched; false
   * only when the statement throws.
   */
  public boolean set_changetime(int id, String uid, String time)
  {
    synchronized (obj)
    {
      SQLiteDatabase db = getWritableDatabase();
      namestr = ("note" + uid);String str = "update " + namestr + " set deal_time=? where id='" + id + "'";
      Object[] bindArgs = { time };
      try
      {
        db.execSQL(str,bindArgs);
      }
      catch (SQLException e)
      {
        db.close();
        return false;
      }
      db.close();
    }
    return true;
  }

 

  /**
   * Returns "" when no row has the id. A stored NULL deal_time comes back as null from getString.
   */
  public String get_changetime(int id, String uid)
  {
      synchronized (obj)
      {
          SQLiteDatabase db = getWritableDatabase();
          namestr = ("note" + uid);
          Cursor cursor = null;
          String time = "";
          try
          {
              cursor = db.rawQuery("select deal_time from " + namestr + " where id ='" + id + "'", null);
              if (cursor != null && cursor.getCount() > 0)
              {
                  cursor.moveToFirst();
                  time = cursor.getString(0);
                  cursor.close();
                  db.close();
              }
          }
          catch (Exception e)
          {
          }
          if (cursor != null)
              cursor.close();
          db.close();
          return time;
      }
  }

  /**
   * Writes note_status and deal_time together in one statement, for the rows with that id.
   */
  public boolean set_note_status(int id, int sta, String time, String uid)
  {
    synchronized (obj)
    {
      SQLiteDatabase db = getWritableDatabase();
      namestr = ("note" + uid);
      String sql = "update " + namestr + " set note_status=?,deal_time=? where id='" + id + "'";
      Object[] bindArgs = { Integer.valueOf(sta), time };
      try
      {
        db.execSQL(sql,bindArgs);
      }
      catch (SQLException e)
      {
        db.close();
        return false;
      }
      db.close();
    }
    return true;
  }

 
  /**
   * Copies info.id and sendstatus onto the row matched by local creation time and leaves every
   * other column untouched.
   */
  public boolean update_fromnet_bytime(NoteInfo info, String uid)
  {
    synchronized (obj)
    {
      SQLiteDatabase db = getWritableDatabase();
      namestr = ("note" + uid);
      String sql = "update " + namestr + " set id=?," + "sendstatus=? where local_creat_time='" + info.local_create_time + "'";
      
      Object[] bindArgs = new Object[] { info.id, info.getSendstatus() };
      try
      {
        db.execSQL(sql,bindArgs);
      }
      catch (SQLException e)
      {
        db.close();
        return false;
      }
      db.close();
    }
     
    return true;
  }

  /**
   * Changes only sendstatus on the rows with info.id.
   */
  public boolean update_fromnet_byid(NoteInfo info, String uid)
  {
      synchronized (obj)
      {
          SQLiteDatabase db = getWritableDatabase();
          namestr = ("note" + uid);
          String str = "update " + namestr + " set sendstatus=? where id='" + info.id + "'";
          Object[] bindArgs = { info.getSendstatus() };
          try
          {
              db.execSQL(str, bindArgs);
          }
          catch (SQLException e)
          {
              db.close();
              return false;
          }
          db.close();
      }
      return true;
  }

  /**
   * Like update_fromnet_bytime, but takes the status and the local time directly and leaves id
   * unchanged.
   */
  public boolean update_sendstatus(String sendstatus, long time, String uid)
  {
    synchronized (obj)
    {
      SQLiteDatabase sqlLiteDatabase = getWritableDatabase();
      this.namestr = ("note" + uid);
      String str = "update " + this.namestr + " set sendstatus=? where local_creat_time='" + time + "'";
      Object[] bindArgs = { sendstatus };
      try
      {
    	  sqlLiteDatabase.execSQL(str,bindArgs);
      }
      catch (SQLException e)
      {
    	  sqlLiteDatabase.close();
        return false;
      }
      sqlLiteDatabase.close();
    }
    return true;
  }

  /**
   * Returns the first row with that local creation time, or null.
   */
  public NoteInfo select_bytime(String uid, long time)
  {
    synchronized (obj)
    {
      SQLiteDatabase db = getWritableDatabase();
      namestr = ("note" + uid);
      Cursor cursor = null;
      NoteInfo info =null;
      try
      {
        cursor = db.rawQuery("select * from " + namestr + " where local_creat_time='" + time + "'", null);
        if ((cursor != null) && (cursor.getCount() > 0))
        {
          cursor.moveToFirst();
          info = parseCursor(cursor);
          cursor.close();
          db.close();
          return info;
        }
      }
      catch (Exception e)
      {
      }
      if (cursor != null)
        cursor.close();
      db.close();
      return info;
    }
  }

  /**
   * Parses the whole first matching row but returns only its sendstatus. Returns null when no row
   * matches, and also when the stored status is NULL.
   */
  public String get_status_bytime(String uid, long time)
  {
    synchronized (obj)
    {
      SQLiteDatabase db = getWritableDatabase();
      namestr = ("note" + uid);
      Cursor cursor = null;
      NoteInfo info =null;
      try
      {
        cursor = db.rawQuery("select * from " + namestr + " where local_creat_time='" + time + "'", null);
        if ((cursor != null) && (cursor.getCount() > 0))
        {
          cursor.moveToFirst();
          info = parseCursor(cursor);
          
          cursor.close();
          db.close();
          return info.getSendstatus();
        }
      }
      catch (Exception e)
      {
      }
      if (cursor != null)
        cursor.close();
      db.close();
      return null;
    }
  }
}
