/*
 * Stores, per signed-in user, the latest sign-in for each group and the ids of notices already
 * seen, in lastqiandao.db at schema version 3. Tables are named by appending the current uid to
 * newqd or newfriend and are created on first write, so get must be called with the right uid
 * before the other methods. Each method rebuilds the table name into the shared namestr field from
 * myuid, opens the database, runs its statement and closes it. Errors come back as false or null
 * instead of being thrown.
 */
package org.lanvavo.college.db;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;
import java.util.Iterator;

import org.lanvavo.college.entity.LastSign;

public class QiandaoLastDBClient extends SQLiteOpenHelper
{
    private static final String DBNAME = "lastqiandao.db";
    /**
     * Column set for each newqd table; groupid as the primary key keeps one row per group.
     */
    protected static final String CREATETABLE = "(groupid integer primary key, usernickname text, uid text)";
    protected static final String QIANDAO = "newqd"; // 近期签到
    protected static final String NEWFRIEND = "newfriend"; // 消息通知
    private static QiandaoLastDBClient mClient; // 单例
    private static Context mContext;
    /**
     * Holds the table name of the latest call; each method overwrites it before use.
     */
    String namestr = "newqd";
    String myuid;

    private QiandaoLastDBClient(Context context,String uid)
    {
        super(context, DBNAME, null, 3);
        myuid = uid;
    }

    /**
     * 创建DBClient类单例对象
     * 
     * @return DBClient类单例对象
     */
    public static QiandaoLastDBClient get(Context context,String uid)
    {
        // Each call sets the uid whose tables the singleton uses.
        mContext = context.getApplicationContext();
        if (mClient == null)
            mClient = new QiandaoLastDBClient(mContext,uid);
        mClient.myuid = uid;
        return mClient;
    }

    @Override
    public void onCreate(SQLiteDatabase db)
    {
        // 表按用户在使用时创建
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion)
    {
        // Only an upgrade from version 2 migrates data; an upgrade from version 1 does nothing.
        // The migration uses the myuid the instance holds when the database is first opened.
        if (oldVersion == 2)
        {
            namestr = QIANDAO + myuid;
            String tempname = namestr + "_temp";
            // check exists
            Cursor c = db
                    .rawQuery(
                            "select name from sqlite_master where type='table' order by name",
                            null);
            boolean bmlExisted = false;
            while (c.moveToNext()) {
                if (c.getString(0).equals(namestr)) {
                    bmlExisted = true;
                }
            }
            if (bmlExisted) {
                // copy data
                db.execSQL("alter table " + namestr + " rename to " + tempname);
                db.execSQL("create table " + namestr + CREATETABLE);
                // The appended empty string fills the new uid column, so the old table must have
                // had exactly two columns. Each old row keeps its group and nickname, with an
                // empty uid.
                db.execSQL("insert into " + namestr + " select *,'' from "
                        + tempname);
                // drop the other newqd tables, including the temp table
                ArrayList<String> tables = new ArrayList<String>();
                c = db.rawQuery(
                        "select name from sqlite_master where type='table' order by name",
                        null);
                while (c.moveToNext()) {
                    String tablename = c.getString(0);
                    // Every other table whose name starts with newqd is collected for dropping,
                    // which includes the _temp copy and other users' tables; newfriend tables are
                    // not matched.
                    if (!tablename.equals(namestr)
                            && tablename.startsWith("newqd")) {
                        tables.add(tablename);
                    }
                }
                if (tables.size() > 0) {
                    Iterator<String> iterator = tables.iterator();
                    while (iterator.hasNext()) {
                        db.execSQL("drop table " + iterator.next());
                    }
                }
            }
        }
        return;
    }

    public boolean insert(int gid, String username, String uid)
    {
        boolean result = true;
        SQLiteDatabase db = this.getWritableDatabase();
        namestr = QIANDAO + myuid;
        try
        {
            // Creating the table when it is missing lets the first write for a uid work without
            // any setup.
            String sql1 = "create table if not exists " + namestr + " " + CREATETABLE;
            db.execSQL(sql1);
            // replace into overwrites by groupid: insert(5, "A", "u1") then insert(5, "B", "u2")
            // leaves one row holding B and u2.
            String sql = "replace into " + namestr
                    + "(groupid,usernickname,uid) values (?,?,?)";
            Object[] objs = new Object[3];
            objs[0] = gid;
            objs[1] = username;
            objs[2] = uid;
            db.execSQL(sql, objs);
        } catch (SQLException e)
        {
            result = false;
        }
        db.close();
        return result;
    }

    public boolean delete(int gid)
    {
        boolean result = true;
        SQLiteDatabase db = this.getWritableDatabase();
        namestr = QIANDAO + myuid;
        // The group id is quoted, and SQLite applies the column's integer affinity so '5' matches
        // groupid 5. A missing table raises SQLException and gives false.
        String sql = "delete from " + namestr + " where groupid='" + gid
                + "' ";
        try
        {
            db.execSQL(sql);
        } catch (SQLException e)
        {
            result = false;
        }
        db.close();
        return result;
    }

    public LastSign selectLastName(int gid)
    {
        LastSign result = null;
        SQLiteDatabase db = this.getWritableDatabase();

        namestr = QIANDAO + myuid;
        String sql = "select * from " + namestr + " where groupid='" + gid
                + "' ";
        Cursor cursor = null;
        try
        {
            cursor = db.rawQuery(sql, null);
            // Returns the group's single row, with groupid read back as text, or null when there
            // is no row or the table does not exist yet.
            if (cursor != null && cursor.getCount() > 0)
            {
                cursor.moveToFirst();
                result = new LastSign(cursor.getString(0),
                        cursor.getString(1), cursor.getString(2));
            }
        } catch (Exception e)
        {
            result = null;
        }
        if (cursor != null)
            cursor.close(); // close the Cursor used to get the result
        db.close(); // close the writable database
        return result;
    }

    /**
     * 保存通知id
     * 
     * @param str 通知id
     * @return true则保存成功; false 则出错
     */
    public boolean insert_notice(String str)
    {
        boolean result = true;
        SQLiteDatabase db = this.getWritableDatabase();
        namestr = NEWFRIEND + myuid;
        try
        {
            // noticeid is the primary key and the write uses replace, so saving the same id twice
            // leaves one row.
            String sql1 = "create table if not exists " + namestr + " (noticeid text primary key )";
            db.execSQL(sql1);
            String sql = "replace into " + namestr + "(noticeid) values (?)";
            Object[] objs = new Object[1];
            objs[0] = str;

            db.execSQL(sql, objs);
        } catch (SQLException e)
        {
            result = false;
        }
        db.close();
        return result;
    }

    public boolean has_notice(String str)
    {
        boolean result = false;
        SQLiteDatabase db = this.getReadableDatabase();

        namestr = NEWFRIEND + myuid;
        String sql = "select * from " + namestr + " where noticeid=? ";
        Cursor cursor = null;
        try
        {
            // A missing table makes the query throw; this is caught and read as not seen.
            cursor = db.rawQuery(sql, new String[]{String.valueOf(str)});
            if (cursor != null && cursor.getCount() > 0)
            {
                result = true;
            }
        } catch (Exception e)
        {
        }
        if (cursor != null)
            cursor.close(); // close the Cursor used to get the result
        db.close(); // close the database
        return result;
    }
    public boolean clear_notice()
    {
        boolean result = true;
        SQLiteDatabase db = this.getWritableDatabase();
        namestr = NEWFRIEND + myuid;
        // Drops the whole table rather than emptying it; the next insert_notice recreates it, and
        // dropping a table that does not exist gives false.
        String sql = "DROP TABLE " + namestr;
        try
        {
            db.execSQL(sql);
        } catch (SQLException e)
        {
            result = false;
        }
        db.close();
        return result;
    }
}
