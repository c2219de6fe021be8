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
 * One helper serves every user. Each user's notes live in their own table named "note" plus the
 * uid, so uid "42" maps to table note42.
 */
public class NoteDBClient extends SQLiteOpenHelper
{
  /**
   * The super call passes the same file name as a literal, not this constant.
   */
  private static final String DBNAME = "note.db";
  private static Context mContext;
  /**
   * Lock shared by every data method. The methods rewrite namestr and open and close the single
   * shared database, so calls must not interleave.
   */
  private static Object obj = new Object();
  /**
   * Holds the one instance. Only the first call to get() creates it, and the uid passed then stays
   * fixed for onCreate and onUpgrade.
   */
  private static NoteDBClient mClient = null;
  /**
   * Prefix for every per-user table. onUpgrade treats any table whose name starts with "note" as a
   * note table.
   */
  protected static final String NOTEDB = "note";

  /**
   * Column order here fixes the positions that parseCursor reads through "select *". Keep it the
   * same as the create statements written out below.
   */
  protected static final String CREATETABLE = "(id integer,post_uid text,note_status integer,image_num integer,content text,audio text,duration text,post_nickname text, deal_time text, images_list text, order_num text, attachment_type integer, second_line text, attachment_url text,local_creat_time text,sendstatus text, file_name text, file_size text, file_url text, title text)";
  /**
   * Scratch field for the current table name. Each method sets it before use, so its value only
   * holds inside the lock.
   */
  String namestr = "note";
  String myuid;

  private NoteDBClient(Context context, String myuid)
  {
    // Version 4. Raising it runs onUpgrade; lowering it below the installed version runs
    // onDowngrade.
    super(context, "note.db", null, 4);
    this.myuid = myuid;
  }

  /**
   * The second argument matters only on the first call. mContext is replaced on every call and is
   * used for the downgrade toast.
   */
  public static NoteDBClient get(Context context, String myuid) {
    NoteDBClient localNoteDBClient = null;
    mContext = context;
    // This check is not synchronized. Two threads making the first call at once can each build an
    // instance.
    if (mClient == null)
    {
      localNoteDBClient = new NoteDBClient(context, myuid);
      mClient = localNoteDBClient;
    }
    else
    {
      localNoteDBClient = mClient;
    }

    return localNoteDBClient;
  }

  /**
   * Creates a table only for the uid given at construction. Other users' tables are created lazily
   * by the "create table if not exists" in the insert methods.
   */
  public void onCreate(SQLiteDatabase paramSQLiteDatabase)
  {
    this.namestr = ("note" + this.myuid);
    paramSQLiteDatabase.execSQL("create table " + this.namestr + "(id integer," + "post_uid text,note_status integer,image_num integer,content text,audio text,duration text,post_nickname text, deal_time text, images_list text, order_num text, attachment_type integer, second_line text, attachment_url text,local_creat_time text,sendstatus text, file_name text, file_size text, file_url text, title text)");
  }

  /**
   * Overridden so a downgrade shows a toast instead of failing to open. The schema is left as it
   * is. mContext comes from the latest get().
   */
  public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion)
  {
    ToastUtils.showLongToast(mContext, "你正在使用低版本存在数据风险，请尽快升级版本");
  }

  /**
   * Both branches can run in one upgrade. A version 1 database is rebuilt first, and then the four
   * file/title columns are checked on every note table.
   */
  public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion)
  {
    // Version 1: rebuild the current user's table and drop every other note table
    if (oldVersion == 1)
    {
      // Old rows are kept only for the uid this instance was built with.
      this.namestr = ("note" + this.myuid);
      String str1 = this.namestr + "_temp";
      Cursor localCursor1 = db.rawQuery("select name from sqlite_master where type='table' order by name", null);
      boolean isExit = false;
      while (localCursor1.moveToNext())
      {
        if (localCursor1.getString(0).equals(this.namestr))
        {
          isExit = true;
        }

      }

      // If the current user has no table, the rebuild is skipped. All other note tables stay, and
      // the version 3/4 column step still runs.
      if (isExit)
      {
      // Renaming first lets the new table take the original name while the old rows stay readable
      // for the copy.
      db.execSQL("alter table " + this.namestr + " rename to " + str1);
      db.execSQL("create table " + this.namestr + "(id integer," + "post_uid text," + "note_status integer," + "image_num integer," + "content text," + "audio text," + "duration text," + "post_nickname text," + "deal_time text," + "images_list text," + "order_num text," + "attachment_type integer," + "second_line text," + "attachment_url text," + "local_creat_time text," + "sendstatus text," + "file_name text," + "file_size text," + "file_url text," + "title text)");

      // The "*" plus two empty strings fills all 20 columns, so the version 1 table must have had
      // 18. The two trailing values land in file_url and title.
      db.execSQL("insert into " + this.namestr + " select *,'','' from " + str1);
      ArrayList localArrayList = new ArrayList();
      // The list is read after the copy, so it also contains the "_temp" table. That name starts
      // with "note", so the loop below drops it together with other users' tables.
      Cursor localCursor2 = db.rawQuery("select name from sqlite_master where type='table' order by name", null);
      while (localCursor2.moveToNext())
      {
        String tablename = localCursor2.getString(0);
        Log.w("NoteDB", "find tablename = " + tablename);
        // Names are collected first and dropped after the cursor is read, so the schema is not
        // changed while sqlite_master is being iterated.
        if ((!tablename.equals(this.namestr)) && (tablename.startsWith("note")))
          localArrayList.add(tablename);

      }

      if (localArrayList.size() > 0)
      {
        Iterator localIterator = localArrayList.iterator();
        while (localIterator.hasNext())
        {
          String tablename = (String)localIterator.next();
          Log.w("NoteDB", "del  tablename = " + tablename);
          db.execSQL("drop table " + tablename);
        }
      }
      }
    }

    // Runs for any old version when the target is 3 or 4. addNewColum skips columns that already
    // exist, so repeating it is harmless.
    if ((newVersion == 4) || (newVersion == 3))
    {
      Cursor localCursor1 = db.rawQuery("select name from sqlite_master where type='table' order by name", null);
      while (localCursor1.moveToNext())
      {
        String tablename = localCursor1.getString(0);
        // Any table whose name starts with "note", including the current user's, gets the four
        // columns. They are appended at the end in the same order as in CREATETABLE, so
        // parseCursor positions still line up.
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
    // This is a substring match on the CREATE text, not an exact column lookup. Any schema text
    // containing the name counts as present.
    Cursor localCursor1 = db.rawQuery("select * from sqlite_master where name='" + tablename + "' and sql like '%" + cul + "%'", null);

    if ((localCursor1 == null) || (!localCursor1.moveToFirst()))
      db.execSQL("alter table " + tablename + " add " + cul + " text");
  }

  /**
   * Deletes by id. Returns true even if no row matched; false only when SQLite raises an error.
   */
  public boolean delete(String paramString, String uid)
  {
    synchronized (obj)
    {
      // Each method opens the database and closes it before returning. The next
      // getWritableDatabase() reopens it.
      SQLiteDatabase localSQLiteDatabase = getWritableDatabase();
      this.namestr = ("note" + uid);
      try
      {
        localSQLiteDatabase.execSQL("delete from " + this.namestr + " where id=?", new Object[] { paramString });
      }
      catch (SQLException localSQLException2)
      {
        localSQLiteDatabase.close();
        return false;
      }
      localSQLiteDatabase.close();
      return true;
    }
  }

  /**
   * Creates the user's table on first use, then appends one row. Rows are never checked for
   * duplicate ids, so calling this twice stores the note twice.
   */
  public boolean insert(NoteInfo info, String uid) {
    synchronized (obj) {
    	boolean bool =true;
    	SQLiteDatabase localSQLiteDatabase = getWritableDatabase();
    	this.namestr = ("note" + uid);
    	try {
    		localSQLiteDatabase.execSQL("create table if not exists " + this.namestr + "(id integer," + "post_uid text,note_status integer,image_num integer,content text,audio text,duration text,post_nickname text, deal_time text, images_list text, order_num text, attachment_type integer, second_line text, attachment_url text,local_creat_time text,sendstatus text, file_name text, file_size text, file_url text, title text)");

    		// The column list puts attachment_url before order_num, unlike the table. Bound values
    		// follow this list, not the table order.
    		localSQLiteDatabase.execSQL(
    				"insert into " + this.namestr + "(id,post_uid,note_status,image_num," + "content,audio,duration,post_nickname,deal_time,images_list," + "attachment_url,order_num,second_line, attachment_type,local_creat_time,sendstatus,file_name,file_size,file_url,title) values " + "(?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)", new Object[] { 
    						Integer.valueOf(info.getId()), info.getPostUID(), Integer.valueOf(info.getNoteStatus()), Integer.valueOf(info.getImageNum()), 
    						info.getContent(), info.getAudioPath(), info.getDuration(), info.getUserNick(), info.getDealTime(), info.getImageList(), 
    						info.getAttachmentUrl(), info.getOrderNum(), info.getSecondLine(), Integer.valueOf(info.getAttachmentType()),Long.valueOf(info.local_create_time), info.getSendstatus(), info.getFile_name(), info.getFile_size(), info.getFile_url(), info.getTitle() });
    	}
    	catch (SQLException localSQLException2){
    		Log.e("Dbclent", "insert: e="+localSQLException2);
    		bool=false;
    	}
    	localSQLiteDatabase.close();
    	return bool;
    }
  }

  /**
   * Matches rows by local creation time, compared as text against the stored value. Every field
   * except id and local_creat_time is overwritten.
   */
  public boolean update_bytime(NoteInfo info, String uid)
  {
    synchronized (obj)
    {
      SQLiteDatabase localSQLiteDatabase = getWritableDatabase();
      this.namestr = ("note" + uid);
      // A note created locally may not have a server id yet, so its local creation time identifies
      // the row.
      String localObject = "update " + this.namestr + " set post_uid=?,note_status=?," + "image_num=?,content=?,audio=?,duration=?,post_nickname=?,deal_time=?,images_list=?," + "attachment_url=?,order_num=?,second_line=?,attachment_type=?," + "sendstatus=?,file_name=?,file_size=?,file_url=?,title=? where local_creat_time='" + info.local_create_time + "'";
      
      Object[] arrayOfObject = new Object[] { info.getPostUID(), info.getNoteStatus(), info.getImageNum(), info.getContent(), info.getAudioPath(), info.getDuration(), info.getUserNick(), info.getDealTime(), info.getImageList(), info.getAttachmentUrl(), info.getOrderNum(), info.getSecondLine(), info.getAttachmentType(), info.getSendstatus(),info.getFile_name(),info.getFile_size(), info.getFile_url(), info.getTitle() };
      try
      {
        localSQLiteDatabase.execSQL(localObject,arrayOfObject);
      }
      catch (SQLException localSQLException2)
      {
        localSQLiteDatabase.close();
        Log.e("Dbclent", "update_bytime: e="+localSQLException2);
        return false;
      }
      localSQLiteDatabase.close();
      return true;
    }
     
  }

  /**
   * Same update as update_bytime, but keyed by server id. Returns true even when no row has that
   * id.
   */
  public boolean update_byid(NoteInfo info, String uid)
  {
   
    synchronized (obj)
    {
      SQLiteDatabase localSQLiteDatabase = getWritableDatabase();
      this.namestr = ("note" + uid);
      String localObject = "update " + this.namestr + " set post_uid=?,note_status=?," + "image_num=?,content=?,audio=?,duration=?,post_nickname=?,deal_time=?,images_list=?," + "attachment_url=?,order_num=?,second_line=?,attachment_type=?," + "sendstatus=?,file_name=?,file_size=?,file_url=?,title=? where id='" + info.id + "'";
      
      Object[] arrayOfObject = new Object[] { info.getPostUID(), info.getNoteStatus(), info.getImageNum(), info.getContent(), info.getAudioPath(), info.getDuration(), info.getUserNick(), info.getDealTime(), info.getImageList(), info.getAttachmentUrl(), info.getOrderNum(), info.getSecondLine(), info.getAttachmentType(), info.getSendstatus(), info.getFile_name(),info.getFile_size(), info.getFile_url(), info.getTitle() };
      try
      {
        localSQLiteDatabase.execSQL(localObject,arrayOfObject);
      }
      catch (SQLException localSQLException2)
      {
    	  localSQLiteDatabase.close();
    	  Log.e("Dbclent", "update_byid: e="+localSQLException2);
    	  return false;
      }
      localSQLiteDatabase.close();
      return true;
    }
    
  }

  /**
   * Bulk append for one user. Returns false for a null or empty list without opening the database.
   */
  public boolean insert(ArrayList<NoteInfo> paramArrayList, String uid)
  {
    synchronized (obj)
    {
      boolean bool = true;
      if ((paramArrayList == null) || (paramArrayList.size() == 0))
      {
        bool = false;
      }
      else
      {
        SQLiteDatabase localSQLiteDatabase = getWritableDatabase();
        this.namestr = ("note" + uid);
        try
        {
          localSQLiteDatabase.execSQL("create table if not exists " + this.namestr + "(id integer," + "post_uid text,note_status integer,image_num integer,content text,audio text,duration text,post_nickname text, deal_time text, images_list text, order_num text, attachment_type integer, second_line text, attachment_url text,local_creat_time text,sendstatus text, file_name text, file_size text, file_url text, title text)");
      
        }
        catch (SQLException localSQLException2)
        {
          localSQLiteDatabase.close();
          return false;
        }
        // All rows commit together when the transaction ends, so nothing is visible until the
        // whole list is written.
        localSQLiteDatabase.beginTransaction();
        try
        {
        Object localObject = paramArrayList.iterator();
        while (((Iterator)localObject).hasNext())
        {
          NoteInfo info = (NoteInfo)((Iterator)localObject).next();
          localSQLiteDatabase.execSQL(
        		  "insert into " + this.namestr + 
        		  "(id,post_uid,note_status,image_num," + "content,audio,duration,post_nickname,deal_time,images_list," + "attachment_url,order_num,second_line, attachment_type,local_creat_time,sendstatus,file_name,file_size,file_url,title) values " + "(?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)", new Object[] { 
        				  Integer.valueOf(info.getId()), info.getPostUID(), Integer.valueOf(info.getNoteStatus()), Integer.valueOf(info.getImageNum()), 
        				  info.getContent(), info.getAudioPath(), info.getDuration(), info.getUserNick(), info.getDealTime(), info.getImageList(), 
        				  info.getAttachmentUrl(), info.getOrderNum(), info.getSecondLine(), Integer.valueOf(info.getAttachmentType()),Long.valueOf(info.local_create_time), info.getSendstatus(), info.getFile_name(), info.getFile_size(), info.getFile_url(), info.getTitle() });
        }
        localSQLiteDatabase.setTransactionSuccessful();
        }
        catch (SQLException localSQLException1)
        {
          Log.w("DB", "insert  e=" + localSQLException1);
          bool = false;
        }
        finally
        {
          localSQLiteDatabase.endTransaction();
          localSQLiteDatabase.close();
        }
      }
      return bool;
    }
  }

  /**
   * Merges server notes into the user's table. A note with a positive id is matched by id;
   * otherwise it is matched by its positive local creation time; a note with neither is skipped.
   */
  public boolean replace_Servier(ArrayList<NoteInfo> paramArrayList, String uid)
  {
      synchronized (obj)
      {
          if ((paramArrayList == null) || (paramArrayList.size() == 0))
              return false;

          SQLiteDatabase localSQLiteDatabase = getWritableDatabase();
          this.namestr = ("note" + uid);
          try
          {
              localSQLiteDatabase.execSQL("create table if not exists " + namestr + "(id integer," + "post_uid text,note_status integer,image_num integer,content text,audio text,duration text,post_nickname text, deal_time text, images_list text, order_num text, attachment_type integer, second_line text, attachment_url text,local_creat_time text,sendstatus text, file_name text, file_size text, file_url text, title text)");
          }
          catch (SQLException localSQLException2)
          {
              localSQLiteDatabase.close();
              return false;
          }

          localSQLiteDatabase.beginTransaction();
          Iterator localObject = paramArrayList.iterator();
          while (localObject.hasNext())
          {
              NoteInfo note = (NoteInfo) localObject.next();

              try
              {
                  Cursor localCursor = null;
                  // Id takes priority. A note that has both keys is only looked up by id, never by
                  // time.
                  if (note.id > 0){
                      localCursor = localSQLiteDatabase.rawQuery("select post_uid from " + namestr + " where id='" + note.id + "'", null);
                  }else if (note.local_create_time > 0){
                      localCursor = localSQLiteDatabase.rawQuery("select post_uid from " + namestr + " where local_creat_time='" + note.local_create_time + "'", null);
                  }else{
                      continue;
                  }

                  // Inserts when no row matches. images_list is absent from this column list, so
                  // it stays null on new rows (19 columns, 19 values).
                  int count = (localCursor == null) ? 0 : localCursor.getCount();
                  if (localCursor != null) localCursor.close();
                  if (count <= 0){
                      localSQLiteDatabase.execSQL("insert into " + namestr + "(id,post_uid,note_status,image_num," + "content,audio,duration,post_nickname,deal_time," + "attachment_url,order_num,second_line, attachment_type,local_creat_time,sendstatus,file_name,file_size,file_url,title) values " + "(?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)", new Object[] { Integer.valueOf(note.getId()), note.getPostUID(), Integer.valueOf(note.getNoteStatus()), Integer.valueOf(note.getImageNum()), note.getContent(), note.getAudioPath(), note.getDuration(), note.getUserNick(), note.getDealTime(), note.getAttachmentUrl(), note.getOrderNum(), note.getSecondLine(), Integer.valueOf(note.getAttachmentType()), Long.valueOf(note.local_create_time), note.getSendstatus(), note.getFile_name(), note.getFile_size(), note.getFile_url(), note.getTitle() });
                          continue;
                      }

                      // The update also leaves images_list alone, so a stored image list survives
                      // a server merge.
                      if(note.id > 0){
                          localSQLiteDatabase.execSQL("update " + namestr + " set id=?,post_uid=?,note_status=?," + "image_num=?,content=?,audio=?,duration=?,post_nickname=?,deal_time=?," + "attachment_url=?,order_num=?,second_line=?,attachment_type=?," + "local_creat_time=?,sendstatus=?,file_name=?,file_size=?,file_url=?, title=? where id='" + note.id + "'",
                                  new Object[] { Integer.valueOf(note.getId()), note.getPostUID(), Integer.valueOf(note.getNoteStatus()), Integer.valueOf(note.getImageNum()), note.getContent(), note.getAudioPath(), note.getDuration(), note.getUserNick(), note.getDealTime(), note.getAttachmentUrl(), note.getOrderNum(), note.getSecondLine(), Integer.valueOf(note.getAttachmentType()),Long.valueOf(note.local_create_time), note.getSendstatus(),note.getFile_name(),note.getFile_size(),note.getFile_url(),note.getTitle() });
                      }else{
                          // Rewrites id too, which attaches a server id to a row found only by its
                          // local time.
                          localSQLiteDatabase.execSQL("update " + namestr + " set id=?,post_uid=?,note_status=?," + "image_num=?,content=?,audio=?,duration=?,post_nickname=?,deal_time=?," + "attachment_url=?,order_num=?,second_line=?,attachment_type=?," + "local_creat_time=?,sendstatus=?,file_name=?,file_size=?,file_url=?,title=? where local_creat_time='" + note.local_create_time + "'",
                                  new Object[] { Integer.valueOf(note.getId()), note.getPostUID(), Integer.valueOf(note.getNoteStatus()), Integer.valueOf(note.getImageNum()), note.getContent(), note.getAudioPath(), note.getDuration(), note.getUserNick(), note.getDealTime(), note.getAttachmentUrl(), note.getOrderNum(), note.getSecondLine(), Integer.valueOf(note.getAttachmentType()),Long.valueOf(note.local_create_time), note.getSendstatus(),note.getFile_name(),note.getFile_size(),note.getFile_url(),note.getTitle() });
                      }
              }
              catch (SQLException localSQLException1)
              {
                  Log.w("DB", "insert  e=" + localSQLException1);
              // Marked successful before ending, so rows already merged in this call are
              // committed; the method still returns false.
              localSQLiteDatabase.setTransactionSuccessful();
              localSQLiteDatabase.endTransaction();
                  localSQLiteDatabase.close();
                  return false;
              }
          }

          localSQLiteDatabase.setTransactionSuccessful();
          localSQLiteDatabase.endTransaction();
          localSQLiteDatabase.close();
          return true;
      }
  }

  /**
   * Drops the user's whole table. A later insert recreates it empty; read methods before that find
   * no table.
   */
  public void clear(String uid)
  {
    synchronized (obj)
    {
      SQLiteDatabase localSQLiteDatabase = getWritableDatabase();
      this.namestr = ("note" + uid);
      try
      {
        localSQLiteDatabase.execSQL("drop table if exists " + this.namestr);
      }
      catch (SQLiteException localSQLiteException)
      {
      }
      catch (SQLException localSQLException)
      {
      }
      localSQLiteDatabase.close();
    }
  }

  /**
   * Counts rows by reading the full table. A user's table that does not exist yet counts as empty.
   */
  public boolean isEmpty(String uid)
  {
      synchronized (obj)
      {
          boolean bool = true;
          SQLiteDatabase localSQLiteDatabase = getWritableDatabase();
          this.namestr = ("note" + uid);
          try
          {
              Cursor localCursor = localSQLiteDatabase.rawQuery("select * from " + this.namestr, null);
              if (localCursor.getCount() != 0)
                  bool = false;

              localCursor.close();
          }
          catch (SQLException localSQLException)
          {
          }
          localSQLiteDatabase.close();
          return bool;
      }
  }

  /**
   * Returns rows in storage order, or null, not an empty list, when the table is empty or the
   * query fails.
   */
  public ArrayList<NoteInfo> select(String uid)
  {
      synchronized (obj)
      {
          SQLiteDatabase localSQLiteDatabase = getWritableDatabase();
          this.namestr = ("note" + uid);
          Cursor localCursor = null;
          ArrayList localArrayList = null;
          try
          {
              localCursor = localSQLiteDatabase.rawQuery("select * from " + this.namestr, null);
              if ((localCursor != null) && (localCursor.getCount() > 0))
              {
                  localArrayList = new ArrayList<NoteInfo>();
                  localCursor.moveToFirst();
                  for (int i = 0; i < localCursor.getCount(); i++)
                  {
                      localArrayList.add(parseCursor(localCursor));
                      localCursor.moveToNext();
                  }

              }
          }
          catch (Exception e) {
          }
          if (localCursor != null) {
        	  localCursor.close();
          }
          localSQLiteDatabase.close();
       
          return localArrayList;
      }
  }

  public ArrayList<NoteInfo> select_sorttime(String uid)
  {
      synchronized (obj)
      {
          SQLiteDatabase localSQLiteDatabase = getWritableDatabase();
          namestr = ("note" + uid);
          Cursor localCursor = null;
          ArrayList<NoteInfo> localArrayList = null;
          try
          {
              localCursor = localSQLiteDatabase.rawQuery("select * from " + namestr+" order by deal_time", null);
              if ((localCursor != null) && (localCursor.getCount() > 0))
              {
                  localArrayList = new ArrayList<NoteInfo>();
                  localCursor.moveToFirst();
                  for (int i = 0; i < localCursor.getCount(); i++)
                  {
                      // Each row is put at the front, so ascending deal_time comes back newest
                      // first. deal_time is text, so ordering is by string comparison.
                      localArrayList.add(0,parseCursor(localCursor));
                      localCursor.moveToNext();
                  }

              }
          }
          catch (Exception e) {
          }
          if (localCursor != null) {
        	  localCursor.close();
          }
          localSQLiteDatabase.close();
          return localArrayList;
   
      }
  }

  /**
   * Reads by position, so it depends on "select *" returning columns in CREATETABLE order. Index
   * 14, local_creat_time, is read as a long.
   */
  private NoteInfo parseCursor(Cursor paramCursor)
  {
    return new NoteInfo(paramCursor.getInt(0), paramCursor.getString(1), paramCursor.getInt(2), paramCursor.getInt(3), paramCursor.getString(4), paramCursor.getString(5), paramCursor.getString(6), paramCursor.getString(7), paramCursor.getString(8), paramCursor.getString(9), paramCursor.getString(10), paramCursor.getInt(11), paramCursor.getString(12), paramCursor.getString(13), paramCursor.getLong(14), paramCursor.getString(15), paramCursor.getString(16), paramCursor.getString(17), paramCursor.getString(18), paramCursor.getString(19));
  }

  /**
   * Finds notes whose content or title contains the keyword, newest deal_time first. The keyword
   * is bound as a parameter, with % on both sides.
   */
  public ArrayList<NoteInfo> select_search(String uid, String keyword)
  {
      synchronized (obj)
      {
          SQLiteDatabase localSQLiteDatabase = getWritableDatabase();
          namestr = ("note" + uid);
          Cursor localCursor = null;
          ArrayList<NoteInfo> localArrayList = null;
          try
          {
              localCursor = localSQLiteDatabase.rawQuery("select * from " + namestr+" where content like ? or title like ? order by deal_time desc", new String[] { "%" + keyword + "%", "%" + keyword + "%" });
              if ((localCursor != null) && (localCursor.getCount() > 0))
              {
                  localArrayList = new ArrayList<NoteInfo>();
                  localCursor.moveToFirst();
                  for (int i = 0; i < localCursor.getCount(); i++)
                  {
                      localArrayList.add(parseCursor(localCursor));
                      localCursor.moveToNext();
                  }
              }
          }
          catch (Exception localException)
          {
          }
          if (localCursor != null)
              localCursor.close();
          localSQLiteDatabase.close();
          return localArrayList;
      }
  }

  /**
   * Returns the first row with that id, or null when there is none or the query fails.
   */
  public NoteInfo selectone(int id, String uid)
  {
      synchronized (obj)
      {
          SQLiteDatabase localSQLiteDatabase = getWritableDatabase();
          namestr = ("note" + uid);
          Cursor localCursor = null;
          try
          {
              localCursor = localSQLiteDatabase.rawQuery("select * from " + namestr + " where id='" + id + "'", null);
              if ((localCursor != null) && (localCursor.getCount() > 0))
              {
                  localCursor.moveToFirst();
                  NoteInfo info = parseCursor(localCursor);
                  localCursor.close();
                  localSQLiteDatabase.close();
                  return info;
              }
          }
          catch (Exception localException)
          {
          }
          if (localCursor != null)
              localCursor.close();
          localSQLiteDatabase.close();
          return null;
      }
  }

  /**
   * Returns the largest deal_time as text, or "" when the table is empty or missing.
   */
  public String getmaxdeal_time(String uid)
  {
      synchronized (obj)
      {
          SQLiteDatabase localSQLiteDatabase = getWritableDatabase();
          namestr = ("note" + uid);
          Cursor localCursor = null;
          String maxid = "";
          try
          {
              localCursor = localSQLiteDatabase.rawQuery("select deal_time from " + namestr + " where deal_time = (select max(deal_time) from " + namestr + ")", null);
              if ((localCursor != null) && (localCursor.getCount() > 0))
              {
                  localCursor.moveToFirst();
                  maxid = localCursor.getString(0);
                  localCursor.close();
                  localSQLiteDatabase.close();
              }
          }
          catch (Exception localException)
          {
          }
          if (localCursor != null)
              localCursor.close();
          localSQLiteDatabase.close();
          return maxid;
      }
  }

  /**
   * Changes only deal_time. Returns true even if no row has that id.
   */
  public boolean set_changetime(int id, String uid, String time)
  {
    synchronized (obj)
    {
      SQLiteDatabase localSQLiteDatabase = getWritableDatabase();
      namestr = ("note" + uid);String str = "update " + namestr + " set deal_time=? where id='" + id + "'";
      Object[] arrayOfObject = { time };
      try
      {
        localSQLiteDatabase.execSQL(str,arrayOfObject);
      }
      catch (SQLException localSQLException2)
      {
        localSQLiteDatabase.close();
        return false;
      }
      localSQLiteDatabase.close();
    }
    return true;
  }

 

  /**
   * Returns "" when no row has the id.
   */
  public String get_changetime(int id, String uid)
  {
      synchronized (obj)
      {
          SQLiteDatabase localSQLiteDatabase = getWritableDatabase();
          namestr = ("note" + uid);
          Cursor localCursor = null;
          String time = "";
          try
          {
              localCursor = localSQLiteDatabase.rawQuery("select deal_time from " + namestr + " where id ='" + id + "'", null);
              if (localCursor != null && localCursor.getCount() > 0)
              {
                  localCursor.moveToFirst();
                  time = localCursor.getString(0);
                  localCursor.close();
                  localSQLiteDatabase.close();
              }
          }
          catch (Exception localException)
          {
          }
          if (localCursor != null)
              localCursor.close();
          localSQLiteDatabase.close();
          return time;
      }
  }

  /**
   * Updates status and deal_time together, so a status change also counts as a change time.
   */
  public boolean set_note_status(int id, int sta, String time, String uid)
  {
    synchronized (obj)
    {
      SQLiteDatabase localSQLiteDatabase = getWritableDatabase();
      namestr = ("note" + uid);
      String localObject = "update " + namestr + " set note_status=?,deal_time=? where id='" + id + "'";
      Object[] arrayOfObject = { Integer.valueOf(sta), time };
      try
      {
        localSQLiteDatabase.execSQL(localObject,arrayOfObject);
      }
      catch (SQLException localSQLException2)
      {
        localSQLiteDatabase.close();
        return false;
      }
      localSQLiteDatabase.close();
    }
    return true;
  }

 
  /**
   * Stores the server id and send status on the row created locally at that time, linking the
   * local row to the server copy.
   */
  public boolean update_fromnet_bytime(NoteInfo info, String uid)
  {
    synchronized (obj)
    {
      SQLiteDatabase localSQLiteDatabase = getWritableDatabase();
      namestr = ("note" + uid);
      String localObject = "update " + namestr + " set id=?," + "sendstatus=? where local_creat_time='" + info.local_create_time + "'";
      
      Object[] arrayOfObject = new Object[] { info.id, info.getSendstatus() };
      try
      {
        localSQLiteDatabase.execSQL(localObject,arrayOfObject);
      }
      catch (SQLException localSQLException2)
      {
        localSQLiteDatabase.close();
        return false;
      }
      localSQLiteDatabase.close();
    }
     
    return true;
  }

  /**
   * Updates only sendstatus, for rows that already carry the server id.
   */
  public boolean update_fromnet_byid(NoteInfo info, String uid)
  {
      synchronized (obj)
      {
          SQLiteDatabase localSQLiteDatabase = getWritableDatabase();
          namestr = ("note" + uid);
          String str = "update " + namestr + " set sendstatus=? where id='" + info.id + "'";
          Object[] arrayOfObject = { info.getSendstatus() };
          try
          {
              localSQLiteDatabase.execSQL(str, arrayOfObject);
          }
          catch (SQLException localSQLException)
          {
              localSQLiteDatabase.close();
              return false;
          }
          localSQLiteDatabase.close();
      }
      return true;
  }

  /**
   * Sets the send status of the row created at the given local time.
   */
  public boolean update_sendstatus(String paramString, long time, String uid)
  {
    synchronized (obj)
    {
      SQLiteDatabase sqlLiteDatabase = getWritableDatabase();
      this.namestr = ("note" + uid);
      String str = "update " + this.namestr + " set sendstatus=? where local_creat_time='" + time + "'";
      Object[] arrayOfObject = { paramString };
      try
      {
    	  sqlLiteDatabase.execSQL(str,arrayOfObject);
      }
      catch (SQLException localSQLException2)
      {
    	  sqlLiteDatabase.close();
        return false;
      }
      sqlLiteDatabase.close();
    }
    return true;
  }

  /**
   * Returns null when no row was created at that time.
   */
  public NoteInfo select_bytime(String uid, long time)
  {
    synchronized (obj)
    {
      SQLiteDatabase localSQLiteDatabase = getWritableDatabase();
      namestr = ("note" + uid);
      Cursor localCursor = null;
      NoteInfo info =null;
      try
      {
        localCursor = localSQLiteDatabase.rawQuery("select * from " + namestr + " where local_creat_time='" + time + "'", null);
        if ((localCursor != null) && (localCursor.getCount() > 0))
        {
          localCursor.moveToFirst();
          info = parseCursor(localCursor);
          localCursor.close();
          localSQLiteDatabase.close();
          return info;
        }
      }
      catch (Exception localException)
      {
      }
      if (localCursor != null)
        localCursor.close();
      localSQLiteDatabase.close();
      return info;
    }
  }

  /**
   * Returns the send status of the row created at that time, or null when no such row exists.
   */
  public String get_status_bytime(String uid, long time)
  {
    synchronized (obj)
    {
      SQLiteDatabase localSQLiteDatabase = getWritableDatabase();
      namestr = ("note" + uid);
      Cursor localCursor = null;
      NoteInfo info =null;
      try
      {
        localCursor = localSQLiteDatabase.rawQuery("select * from " + namestr + " where local_creat_time='" + time + "'", null);
        if ((localCursor != null) && (localCursor.getCount() > 0))
        {
          localCursor.moveToFirst();
          info = parseCursor(localCursor);
          
          localCursor.close();
          localSQLiteDatabase.close();
          return info.getSendstatus();
        }
      }
      catch (Exception localException)
      {
      }
      if (localCursor != null)
        localCursor.close();
      localSQLiteDatabase.close();
      return null;
    }
  }
}
