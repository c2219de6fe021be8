/*
 * Keeps a local SQLite table of member contacts and maps its rows to and from SimpleUser, DdUser,
 * OneUser and NoteName objects. Callers get the one shared instance through get, then call the
 * write and query methods. Every method except insertOrUpdate takes the static lock, opens the
 * writable database, runs one statement or query, closes the database and returns. Reads use
 * select * and pick values by position, so they depend on the column order onCreate sets: uid,
 * usercode, nickname, pinyin, mobile, avatar, avatarbig, back1, back2, job, company, back3. SQL
 * errors from writes come back as false (clear ignores them), and empty or failed reads come back
 * as null.
 */
package org.lanvavo.college.db;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;

import com.brirobex.selectuser.entity.DdUser;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

import org.lanvavo.college.entity.NoteName;
import org.lanvavo.college.entity.OneUser;
import org.lanvavo.college.entity.SimpleUser;

public class PersionDBClient extends SQLiteOpenHelper
{
    /**
     * File name of the database this helper opens; the constructor pairs it with schema version 1.
     */
    private static final String DBNAME = "ddmember.db";

    /**
     * Table name that every statement in this class builds into its SQL.
     */
    protected static final String PERSIONS = "members"; // 联系人

    /**
     * Created on the first call to get and returned by every later call.
     */
    private static PersionDBClient mClient; // 单例
    /**
     * Overwritten on each call to get, but only the context from the first call reaches the
     * helper.
     */
    private static Context mContext;  // 上下文
    /** 锁对象 */
    private static Object lock = new Object();

    /**
     * Private, so instances come only from get; opens ddmember.db at version 1 with the default
     * cursor factory.
     */
    private PersionDBClient(Context context)
    {
        super(context, DBNAME, null, 1);
    }

    /**
     * 创建PersionDBClient类单例对象
     * 
     * @return PersionDBClient类单例对象
     */
    public static PersionDBClient get(Context context)
    {
        // The context is replaced on every call, but the helper is built only once, so it keeps
        // the context passed when mClient was still null.
        mContext = context;
        if (mClient == null)
            mClient = new PersionDBClient(mContext);
        return mClient;
    }

    /**
     * Runs when ddmember.db does not yet exist. uid is the primary key, so a second row with the
     * same uid is rejected, which insert reports as false. back1 holds the activation flag, back2
     * the note nickname, and back3 is written as an empty string by every writer here.
     */
    @Override
    public void onCreate(SQLiteDatabase db)
    {
        // 创建数据库表PERSIONS
        String INTOTABLE4 = "create table " + PERSIONS + " ("
                + "uid" + " text primary key,"
                + "usercode" + " text,"
                + "nickname" + " text,"
                + "pinyin" + " text, "
                + "mobile" + " text,"
                + "avatar" + " text,"
                + "avatarbig" + " text,"
                + "back1" + " text,"
                + "back2" + " text,"
                + "job" + " text,"
                + "company" + " text,"
                + "back3" + " text)";

        db.execSQL(INTOTABLE4);
        return;
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion)
    {
        return;
    }

    /**
     * 插入或更新联系人到表PERSIONS中
     * 
     * @param user 要插入或更新的SimpleUser
     * @return true则成功; false 则出错
     */
    public boolean insertOrUpdate(SimpleUser user)
    {
        // The existence check and the write are two separate locked calls, each opening and
        // closing the database. A uid already present is updated in place; otherwise a new row is
        // added.
        if (isExist(user.getClient_id()))
            return update(user);
        else
            return insert(user);
    }

    /**
     * 插入新的SimpleUser到表PERSIONS中
     * 
     * @param user 要插入的新SimpleUser
     * @return true则插入成功; false 则插入错误
     */
    public boolean insert(SimpleUser user)
    {
        synchronized (lock)
        {
            boolean result = true;
            SQLiteDatabase db = this.getWritableDatabase();
            String sql = "insert into "
                    + PERSIONS
                    + " (uid,usercode,nickname,pinyin,mobile,avatar,avatarbig,back1,back2,job,company,back3)"
                    + " values (?,?,?,?,?,?,?,?,?,?,?,?)";

            // back3 is always stored as this empty string.
            String cd = "";

            // The order must match the column list above: index 7 is the activation flag kept in
            // back1, and index 8 is the note nickname kept in back2.
            Object[] objs = new Object[12];
            objs[0] = user.getClient_id();
            objs[1] = user.getusercode();
            objs[2] = user.getNickname();
            objs[3] = user.getCharindex();
            objs[4] = user.getmobile();
            objs[5] = user.getAvatar();
            objs[6] = user.getAvatar_large();
            objs[7] = user.getis_activated();
            objs[8] = user.getnote_nickname();
            objs[9] = user.getjob();
            objs[10] = user.getcompany();
            objs[11] = cd;

            try
            {
                // A uid that is already stored violates the primary key and raises SQLException,
                // which turns the result to false.
                db.execSQL(sql, objs);
            } catch (SQLException e)
            {
                result = false;
            }
            // Closing inside the lock means no other method of this class is using the database at
            // that moment; the next call reopens it through getWritableDatabase.
            db.close();
            return result;
        }
    }


    /**
     * 在一个事务中插入多个SimpleUser到表PERSIONS中
     * 
     * @param data 要插入的SimpleUser列表
     * @return true则插入成功; false 则插入错误
     */
    public boolean insert(ArrayList<SimpleUser> data)
    {
        synchronized (lock)
        {
            boolean result = true;
            SQLiteDatabase db = this.getWritableDatabase();
            // All rows share one transaction, so they are written together when it ends.
            db.beginTransaction();
            // An empty list ends an empty transaction and returns true.
            for(SimpleUser user:data){
                String sql = "insert into "
                        + PERSIONS
                        + " (uid,usercode,nickname,pinyin,mobile,avatar,avatarbig,back1,back2,job,company,back3)"
                        + " values (?,?,?,?,?,?,?,?,?,?,?,?)";

                String cd = "";

                Object[] objs = new Object[12];
                objs[0] = user.getClient_id();
                objs[1] = user.getusercode();
                objs[2] = user.getNickname();
                objs[3] = user.getCharindex();
                objs[4] = user.getmobile();
                objs[5] = user.getAvatar();
                objs[6] = user.getAvatar_large();
                objs[7] = user.getis_activated();
                objs[8] = user.getnote_nickname();
                objs[9] = user.getjob();
                objs[10] = user.getcompany();
                objs[11] = cd;

                try
                {
                    db.execSQL(sql, objs);
                } catch (SQLException e)
                {
                    // On the first failing row the transaction is still marked successful before
                    // it ends. Rows inserted before it stay committed, and the rest of the list is
                    // never tried. With three users where the second has a stored uid, the first
                    // is kept, the third is skipped and false comes back.
                    result = false;
                    db.setTransactionSuccessful();
                    db.endTransaction();
                    db.close();
                    return result;
                }
            }
            db.setTransactionSuccessful();
            db.endTransaction();
            db.close();
            return result;
        }
    }
    public boolean update(SimpleUser user)
    {
        synchronized (lock)
        {
            boolean result = true;
            SQLiteDatabase db = this.getWritableDatabase();
            // Sets every column, including uid, to its current value for the row whose uid
            // matches; there are 13 placeholders, the last one for the where clause.
            String sql = "update "
                    + PERSIONS
                    + " set "
                    + "uid=?,usercode=?,nickname=?,pinyin=?,mobile=?,avatar=?"
                    + ", avatarbig=?,back1=?,back2=?,job=?,company=?,back3=?"
                    + "where uid=?";
            String cd = "";

            Object[] objs = new Object[13];
            objs[0] = user.getClient_id();
            objs[1] = user.getusercode();
            objs[2] = user.getNickname();
            objs[3] = user.getCharindex();
            objs[4] = user.getmobile();
            objs[5] = user.getAvatar();
            objs[6] = user.getAvatar_large();
            objs[7] = user.getis_activated();
            objs[8] = user.getnote_nickname();
            objs[9] = user.getjob();
            objs[10] = user.getcompany();
            objs[11] = cd;
            // Binds the where clause. A uid with no row updates nothing and still returns true,
            // since no exception is raised.
            objs[12] = String.valueOf(user.getClient_id());
            try
            {
                db.execSQL(sql, objs);
            } catch (SQLException e)
            {
                result = false;
            }
            db.close();
            return result;
        }
    }


    public boolean isExist(String uid)
    {
        synchronized (lock)
        {
            boolean result = false;
            SQLiteDatabase db = this.getWritableDatabase();

            String sql = "select * from " + PERSIONS + " where uid=?";
            // String.valueOf turns a null uid into the text "null", so a null id looks for a row
            // whose uid is that string.
            Cursor cursor = db.rawQuery(sql, new String[]{String.valueOf(uid)});
            int num = 0;
            if (cursor != null)
            {
                // uid is the primary key, so the count is 0 or 1, and any count above zero means
                // the row exists.
                num = cursor.getCount();
                cursor.close();
            }
            db.close();
            if (num > 0)
                result = true;
            return result;
        }
    }
    /**
     * Removes the row whose uid equals the user's client id; no matching row is not an error and
     * still returns true.
     */
    public boolean delete(SimpleUser user)
    {
        synchronized (lock)
        {
            boolean result = true;
            SQLiteDatabase db = this.getWritableDatabase();
            String sql = "delete from " + PERSIONS + " where uid=?";
            try
            {
                db.execSQL(sql, new Object[]{String.valueOf(user.getClient_id())});
            } catch (SQLException e)
            {
                result = false;
            }
            db.close();
            return result;
        }
    }
    /**
     * Same delete, keyed by the uid passed in; returns false only when SQLException is raised.
     */
    public boolean delete(String uid)
    {
        synchronized (lock)
        {
            boolean result = true;
            SQLiteDatabase db = this.getWritableDatabase();
            String sql = "delete from " + PERSIONS + " where uid=?";
            try
            {
                db.execSQL(sql, new Object[]{String.valueOf(uid)});
            } catch (SQLException e)
            {
                result = false;
            }
            db.close();
            return result;
        }
    }
    /**
     * 清空某表的数据
     */
    public void clear()
    {
        // Removes every row but keeps the table; any SQL error is swallowed and the caller gets no
        // signal.
        synchronized (lock)
        {
            SQLiteDatabase db = this.getWritableDatabase();
            String sql = "delete from " + PERSIONS;
            try
            {
                db.execSQL(sql);
            } catch (SQLiteException e)
            {
            } catch (SQLException e)
            {
            }
            db.close();
        }
    }

    public boolean isEmpty()
    {
        synchronized (lock)
        {
            boolean result = false;
            SQLiteDatabase db = this.getWritableDatabase();

            // Counts rows by loading them all; a null cursor counts as zero rows, so the result is
            // true.
            String sql = "select * from " + PERSIONS;
            Cursor cursor = db.rawQuery(sql, null);
            int num = 0;
            if (cursor != null)
            {
                num = cursor.getCount();
                cursor.close();
            }
            db.close();
            if (num == 0)
                result = true;
            return result;
        }
    }

    /**
     * 查询数据库中所有的SimpleUser
     * 
     * @return ArrayList<SimpleUser>: 按查询结果倒序排列的联系人列表
     */
    public ArrayList<SimpleUser> select()
    {
        synchronized (lock)
        {
            SQLiteDatabase db = this.getWritableDatabase(); // get writable
            // Stays null when the table is empty or the query throws, so callers must check for
            // null rather than for an empty list.
            ArrayList<SimpleUser> userList = null;
            Cursor cursor = null;
            try
            {
                String sql = "select * from " + PERSIONS;

                cursor = db.rawQuery(sql, null);
                if (cursor != null && cursor.getCount() > 0)
                {
                    userList = new ArrayList<SimpleUser>();
                    cursor.moveToFirst();
                    for (int i = 0; i < cursor.getCount(); i++)
                    {
                        // Adding at index 0 reverses cursor order: rows read as A, B, C come back
                        // as C, B, A. Column 7 (back1) is read as an int for the activation flag.
                        userList.add(0, new SimpleUser(cursor.getString(0),
                                cursor.getString(1), cursor.getString(2),
                                cursor.getString(3), cursor.getString(4),
                                cursor.getString(5), cursor.getString(6),
                                cursor.getInt(7),
                                cursor.getString(8),
                                cursor.getString(9), cursor.getString(10), cursor.getString(11)));
                        cursor.moveToNext();
                    }

                }
            } catch (Exception e)
            {
            }
            if (cursor != null)
                cursor.close(); // close the Cursor used to get the result
            db.close(); // close the writable database
            return userList;
        }
    }
    public ArrayList<DdUser> select_dduser()
    {
        synchronized (lock)
        {
            SQLiteDatabase db = this.getWritableDatabase(); // get writable
            // Null on an empty table or a failed query, as in select.
            ArrayList<DdUser> userList = null;
            Cursor cursor = null;
            try
            {
                String sql = "select * from " + PERSIONS;

                cursor = db.rawQuery(sql, null);
                if (cursor != null && cursor.getCount() > 0)
                {
                    userList = new ArrayList<DdUser>();
                    cursor.moveToFirst();
                    for (int i = 0; i < cursor.getCount(); i++)
                    {
                        // Appends in cursor order, unlike select. The back1 int is passed as text,
                        // columns 9 to 11 are not read, and the last argument is null.
                        userList.add( new DdUser(cursor.getString(0),
                                cursor.getString(1), cursor.getString(2),
                                cursor.getString(3), cursor.getString(4),
                                cursor.getString(5), cursor.getString(6),String.valueOf(cursor.getInt(7)),
                                cursor.getString(8), null));
                        cursor.moveToNext();
                    }

                }
            } catch (Exception e)
            {
            }
            if (cursor != null)
                cursor.close(); // close the Cursor used to get the result
            db.close(); // close the writable database
            return userList;
        }
    }
    public ArrayList<SimpleUser> select(String name)
    {
        synchronized (lock)
        {
            SQLiteDatabase db = this.getWritableDatabase(); // get writable
            ArrayList<SimpleUser> userList = null;
            Cursor cursor = null;
            try
            {
                String sql = "select * from " + PERSIONS
                        + " where nickname like ?";

                // Matches a nickname containing name anywhere. A % or _ inside name acts as a LIKE
                // wildcard, an empty name matches every non-null nickname, and a null name becomes
                // the text "null".
                cursor = db.rawQuery(sql, new String[]{"%" + name + "%"});
                if (cursor != null && cursor.getCount() > 0)
                {
                    userList = new ArrayList<SimpleUser>();
                    cursor.moveToFirst();
                    for (int i = 0; i < cursor.getCount(); i++)
                    {
                        // Reversed into last-row-first order, as in select.
                        userList.add(0, new SimpleUser(cursor.getString(0),
                                cursor.getString(1), cursor.getString(2),
                                cursor.getString(3), cursor.getString(4),
                                cursor.getString(5), cursor.getString(6),
                                cursor.getInt(7),
                                cursor.getString(8),
                                cursor.getString(9), cursor.getString(10), cursor.getString(11)));
                        cursor.moveToNext();
                    }

                }
            } catch (Exception e)
            {
            }
            if (cursor != null)
                cursor.close(); // close the Cursor used to get the result
            db.close(); // close the writable database
            return userList;
        }
    }
    public SimpleUser getuserbyuid(String uid)
    {
        synchronized (lock)
        {
            SQLiteDatabase db = this.getWritableDatabase(); // get writable
            SimpleUser user;
            Cursor cursor = null;
            try
            {
                String sql = "select * from " + PERSIONS
                        + " where uid=?";

                cursor = db.rawQuery(sql, new String[]{String.valueOf(uid)});
                // Only the first matching row is used; no match or any exception gives null.
                if (cursor != null && cursor.getCount() > 0)
                {
                    cursor.moveToFirst();
                    user = new SimpleUser(cursor.getString(0),
                            cursor.getString(1), cursor.getString(2),
                            cursor.getString(3), cursor.getString(4),
                            cursor.getString(5), cursor.getString(6),
                            cursor.getInt(7),
                            cursor.getString(8),
                            cursor.getString(9), cursor.getString(10), cursor.getString(11));

                } else
                    user = null;
            } catch (Exception e)
            {
                user = null;
            }
            if (cursor != null)
                cursor.close(); // close the Cursor used to get the result
            db.close(); // close the writable database
            return user;
        }
    }
    public ArrayList<NoteName> selectnotes()
    {

        Cursor cursor = null;
        synchronized (lock)
        {
            SQLiteDatabase db = this.getWritableDatabase(); // get writable
            ArrayList<NoteName> namelist = null;
            try
            {
                String sql = "select * from " + PERSIONS;

                cursor = db.rawQuery(sql, null);

                if (cursor != null && cursor.getCount() > 0)
                {
                    namelist = new ArrayList<NoteName>();
                    cursor.moveToFirst();
                    for (int i = 0; i < cursor.getCount(); i++)
                    {
                        // Only rows with a non-empty back2 (the note nickname) become NoteName
                        // entries, built from uid, nickname and that note. If no row has one the
                        // list is empty, not null; an empty table gives null.
                        String id = cursor.getString(8);

                        if(id!=null && id.length() > 0){
                            NoteName note = new NoteName(
                                    cursor.getString(0),
                                    cursor.getString(2),
                                    cursor.getString(8))
                                    ;
                            namelist.add(note);
                        }
                        cursor.moveToNext();
                    }

                } else
                    namelist = null;
            } catch (Exception e)
            {
                namelist = null;
            }
            if (cursor != null)
                cursor.close(); // close the Cursor used to get the result
            db.close(); // close the writable database
            return namelist;
        }
    }
    public Set<String> selectall_id()
    {
        Cursor cursor = null;
        synchronized (lock)
        {
            SQLiteDatabase db = this.getWritableDatabase(); // get writable
            Set<String> namelist = null;
            try
            {
                String sql = "select * from " + PERSIONS;

                cursor = db.rawQuery(sql, null);

                if (cursor != null && cursor.getCount() > 0)
                {
                    // Collects every uid; the result is null when the table is empty or the query
                    // fails.
                    namelist = new HashSet<String>();
                    cursor.moveToFirst();
                    for (int i = 0; i < cursor.getCount(); i++)
                    {
                        namelist.add(cursor.getString(0));
                        cursor.moveToNext();
                    }

                } else
                    namelist = null;
            } catch (Exception e)
            {
                namelist = null;
            }
            if (cursor != null)
                cursor.close(); // close the Cursor used to get the result
            db.close(); // close the writable database
            return namelist;
        }
    }
    public ArrayList<OneUser> select_search(String name,String myuid)
    {
        synchronized (lock)
        {
            SQLiteDatabase db = this.getWritableDatabase(); // get writable
            ArrayList<OneUser> userList = null;
            Cursor cursor = null;
            try
            {
                // Leaves out the caller's own uid and matches the pattern against either the
                // nickname or the note nickname in back2.
                String sql = "select * from " + PERSIONS
                        + " where uid != ? and (nickname like ? or back2 like ?)";

                String pattern = "%" + name + "%";
                // With name "li" the pattern is %li%, which matches a nickname such as "ali" and
                // any note containing "li".
                cursor = db.rawQuery(sql, new String[]{String.valueOf(myuid), pattern, pattern});
                if (cursor != null && cursor.getCount() > 0)
                {
                    userList = new ArrayList<OneUser>();
                    cursor.moveToFirst();
                    for (int i = 0; i < cursor.getCount(); i++)
                    {
                        int friend = cursor.getInt(7);
                        // Built in reverse cursor order. The ninth argument is an empty string,
                        // the last two are zero, and back3 is not read.
                        userList.add(0, new OneUser(cursor.getString(0),
                                cursor.getString(1), cursor.getString(2),
                                cursor.getString(3), cursor.getString(4),
                                cursor.getString(5), cursor.getString(6),String.valueOf(friend)
                                ,"",
                                cursor.getString(8),
                                cursor.getString(9), cursor.getString(10),0,0));
                        cursor.moveToNext();
                    }

                }
            } catch (Exception e)
            {
            }
            if (cursor != null)
                cursor.close(); // close the Cursor used to get the result
            db.close(); // close the writable database
            return userList;
        }
    }
}
