/*
 * Keeps contact records in SQLite, with one table per account named ALLUSER plus the account uid
 * and separate snapshot tables named SOME_USER plus uid plus id. Callers share the single instance
 * from get; each data method first sets namestr to its target table, opens a writable database,
 * runs its SQL and closes the database before returning. The insert methods create the table if
 * needed, then replace any row with the same uid by deleting it and inserting again, so each of
 * them keeps one row per uid. The select methods rebuild OneUser or SimpleUser objects from column
 * positions and return null when nothing is found or the query throws.
 */
package org.lanvavo.college.db;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;

import org.lanvavo.college.entity.OneUser;
import org.lanvavo.college.entity.SimpleUser;

/**
 * 用户
 */
public class ChangUserDBClient extends SQLiteOpenHelper {

    /**
     * Shared instance handed out by get; it is built once, on the first call.
     */
    private static ChangUserDBClient mClient = null;
    private static Context mContext = null;
    private static final String DBNAME = "dingdingchuser.db";
    /**
     * Table name prefix; the account uid is appended, so uid "42" uses table "chuser42".
     */
    protected static final String ALLUSER = "chuser";
    /**
     * Prefix for snapshot tables; the full name is SOME_USER + uid + id.
     */
    protected static final String SOME_USER = "some_user_";
    /**
     * Name of the table the latest call worked on; each data method overwrites it before building
     * SQL, and the single instance shares it across all callers.
     */
    String namestr = ALLUSER;
    /**
     * Account uid from the first get call; only onCreate reads it.
     */
    String myuid;

    /**
     * Private so that instances come only through get; database version 1.
     */
    private ChangUserDBClient(Context context, String uid) {
        super(context, DBNAME, null, 1);
        myuid = uid;
    }

    /**
     * Returns the first instance ever built, so the uid only counts on the first call: get(ctx,
     * "7") then get(ctx, "9") returns a helper whose myuid is still "7".
     */
    public static ChangUserDBClient get(Context context, String uid) {
        mContext = context;
        if (mClient == null)
            mClient = new ChangUserDBClient(context, uid);
        return mClient;
    }

    /**
     * Runs only when the database file is first created, so it makes a table for the first account
     * only; the insert methods create other accounts' tables themselves.
     */
    @Override
    public void onCreate(SQLiteDatabase db) {
        namestr = ALLUSER + myuid;
        // Twelve text columns; the insert methods store job in back1 and company in back2.
        db.execSQL("create table " + namestr
                + " (uid text,usercode text,nickname text,pinyin text, mobile text,avatar text,avatar_large text,is_activated text,workgroup_id text,note_nickname text,back1 text,back2 text)");

    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    /**
     * 根据id删除
     */
    public boolean delete(String id, String uid) {
        SQLiteDatabase db = getWritableDatabase();
        namestr = ALLUSER + uid;
        try {
            // Returns true even when no row matches id; false only when SQLite throws.
            db.execSQL("delete from " + namestr + " where uid=?", new Object[]{String.valueOf(id)});
        } catch (SQLException e) {
            db.close();
            return false;
        }
        db.close();
        return true;
    }

    /**
     * 更新
     */
    public boolean update(OneUser user, String uid) {
        SQLiteDatabase db = getWritableDatabase();
        namestr = ALLUSER + uid;
        // Changes every column of the row whose uid matches the user; a user with no row is not
        // added, and the method still returns true.
        String sql = "update " + namestr
                + " set usercode=?,nickname=?,pinyin=?,mobile=?,avatar=?,avatar_large=?,is_activated=?,workgroup_id=?,note_nickname=?,back1=?,back2=? where uid=?";
        // Order must follow the placeholders: job goes to back1, company to back2, and the uid is
        // last because it fills the where clause.
        Object[] values = new Object[]{user.getusercode(), user.getNickname(), user.getPinyin(),
                user.getmobile(), user.getAvatar(), user.getAvatar_large(),
                user.getis_activated(), user.getworkgroup_id(), user.getnote_nickname(), user.getjob(),
                user.getcompany(), String.valueOf(user.getUid())};
        try {
            db.execSQL(sql, values);
        } catch (SQLException e) {
            db.close();
            return false;
        }
        db.close();
        return true;
    }

    /**
     * 向chuser表中，插入一条记录
     */
    public boolean insert(OneUser user, String uid) {
        // The account's own entry is never stored in its contact table; that case returns false
        // without touching the database.
        if (uid.equals(user.getUid())) {
            return false;
        }

        SQLiteDatabase db = getWritableDatabase();
        namestr = ALLUSER + uid;
        // Needed because onCreate only made the table for the first account; for any other uid
        // this is the first place its table appears.
        String tablecheck = "create table if not exists " + namestr
                + " (uid text,usercode text,nickname text,pinyin text, mobile text,avatar text,avatar_large text,is_activated text,workgroup_id text,note_nickname text,back1 text,back2 text)";
        try {
            db.execSQL(tablecheck);
            String sql = "select * from " + namestr + " where uid=?";
            int size = 0;
            // Counts existing rows for this uid so that the insert below replaces them instead of
            // adding a duplicate.
            Cursor cursor = db.rawQuery(sql, new String[]{String.valueOf(user.getUid())});
            if (cursor != null) {
                size = cursor.getCount();
                cursor.close();
            }
            if (size > 0) {
                String sql1 = "delete from " + namestr + " where uid=?";
                db.execSQL(sql1, new Object[]{String.valueOf(user.getUid())});
            }
            String sqli = "insert into " + namestr
                    + "(uid,usercode,nickname,pinyin,mobile,avatar,avatar_large,is_activated,workgroup_id,note_nickname,back1,back2) values (?,?,?,?,?,?,?,?,?,?,?,?)";
            // Values in column order: job and company fill back1 and back2.
            Object[] values = new Object[]{user.getUid(),
                    user.getusercode(),
                    user.getNickname(), user.getPinyin(),
                    user.getmobile(),
                    user.getAvatar(), user.getAvatar_large(),
                    user.getis_activated(), user.getworkgroup_id(),
                    user.getnote_nickname(), user.getjob(), user.getcompany()};
            db.execSQL(sqli, values);
        } catch (SQLException e) {
            db.close();
            return false;
        }
        db.close();
        return true;
    }

    /**
     * 向chuser表中，插入一条记录
     */
    public boolean insert(SimpleUser user, String uid) {
        // Same flow as the OneUser insert, but SimpleUser's client id serves as the row uid.
        if (uid.equals(user.getClient_id())) {
            return false;
        }

        SQLiteDatabase db = getWritableDatabase();
        namestr = ALLUSER + uid;
        String tablecheck = "create table if not exists " + namestr
                + " (uid text,usercode text,nickname text,pinyin text, mobile text,avatar text,avatar_large text,is_activated text,workgroup_id text,note_nickname text,back1 text,back2 text)";
        try {
            db.execSQL(tablecheck);
            String sql = "select * from " + namestr + " where uid=?";
            int size = 0;
            Cursor cursor = db.rawQuery(sql, new String[]{String.valueOf(user.getClient_id())});
            if (cursor != null) {
                size = cursor.getCount();
                cursor.close();
            }
            if (size > 0) {
                String sql1 = "delete from " + namestr + " where uid=?";
                db.execSQL(sql1, new Object[]{String.valueOf(user.getClient_id())});
            }
            String sqli = "insert into " + namestr
                    + "(uid,usercode,nickname,pinyin,mobile,avatar,avatar_large,is_activated,workgroup_id,note_nickname,back1,back2) values (?,?,?,?,?,?,?,?,?,?,?,?)";
            // Charindex is stored in the pinyin column and workgroup_id is always "0", since
            // SimpleUser supplies neither.
            Object[] values = new Object[]{user.getClient_id(),
                    user.getusercode(),
                    user.getNickname(), user.getCharindex(),
                    user.getmobile(),
                    user.getAvatar(), user.getAvatar_large(),
                    user.getis_activated(), "0",
                    user.getnote_nickname(), user.getjob(), user.getcompany()};
            db.execSQL(sqli, values);
        } catch (SQLException e) {
            db.close();
            return false;
        }
        db.close();
        return true;
    }

    /**
     * 将联系人users，插入chuser表中
     */
    public boolean insert(ArrayList<OneUser> users, String uid) {
        // Null or empty lists return false without opening the database.
        if (users == null || users.size() == 0)
            return false;

        SQLiteDatabase db = getWritableDatabase();
        namestr = ALLUSER + uid;
        String tablecheck = "create table if not exists " + namestr
                + " (uid text,usercode text,nickname text,pinyin text, mobile text,avatar text,avatar_large text,is_activated text,workgroup_id text,note_nickname text,back1 text,back2 text)";
        try {
            db.execSQL(tablecheck);
        } catch (SQLException e) {
            db.close();
            return false;
        }
        // Rows are written one at a time without a transaction, so if a later row fails the rows
        // already written stay in the table.
        for (OneUser user : users) {
            try {
                // Skipping the account itself does not count as failure; the loop goes on.
                if (uid.equals(user.getUid())) {
                    continue;
                }
                String sql = "select * from " + namestr + " where uid=?";
                int size = 0;
                Cursor cursor = db.rawQuery(sql, new String[]{String.valueOf(user.getUid())});
                if (cursor != null) {
                    size = cursor.getCount();
                    cursor.close();
                }
                if (size > 0) {
                    String sql1 = "delete from " + namestr + " where uid=?";
                    db.execSQL(sql1, new Object[]{String.valueOf(user.getUid())});
                }
                String sqli = "insert into "
                        + namestr
                        + "(uid,usercode,nickname,pinyin,mobile,avatar,avatar_large,is_activated,workgroup_id,note_nickname,back1,back2) values (?,?,?,?,?,?,?,?,?,?,?,?)";
                Object[] values = new Object[]{user.getUid(),
                        user.getusercode(),
                        user.getNickname(), user.getPinyin(),
                        user.getmobile(),
                        user.getAvatar(), user.getAvatar_large(),
                        user.getis_activated(), user.getworkgroup_id(),
                        user.getnote_nickname(),
                        user.getjob(), user.getcompany()};
                db.execSQL(sqli, values);
            } catch (SQLException e) {
                db.close();
                return false;
            }
        }
        db.close();
        return true;
    }

    /**
     * 将联系人users，插入chuser表中
     */
    public boolean insert(ArrayList<SimpleUser> users, String uid, int f) {
        if (users == null || users.size() == 0)
            return false;

        SQLiteDatabase db = getWritableDatabase();
        namestr = ALLUSER + uid;
        String tablecheck = "create table if not exists " + namestr
                + " (uid text,usercode text,nickname text,pinyin text, mobile text,avatar text,avatar_large text,is_activated text,workgroup_id text,note_nickname text,back1 text,back2 text)";
        try {
            db.execSQL(tablecheck);
        } catch (SQLException e) {
            db.close();
            return false;
        }
        for (SimpleUser user : users) {
            try {
                if (uid.equals(user.getClient_id())) {
                    continue;
                }
                String sql = "select * from " + namestr + " where uid=?";
                int size = 0;
                Cursor cursor = db.rawQuery(sql, new String[]{String.valueOf(user.getClient_id())});
                if (cursor != null) {
                    size = cursor.getCount();
                    cursor.close();
                }
                if (size > 0) {
                    String sql1 = "delete from " + namestr + " where uid=?";
                    db.execSQL(sql1, new Object[]{String.valueOf(user.getClient_id())});
                }
                String sqli = "insert into "
                        + namestr
                        + "(uid,usercode,nickname,pinyin,mobile,avatar,avatar_large,is_activated,workgroup_id,note_nickname,back1,back2) values (?,?,?,?,?,?,?,?,?,?,?,?)";
                // Same mapping as the single SimpleUser insert: charindex into pinyin and "0" for
                // workgroup_id.
                Object[] values = new Object[]{user.getClient_id(),
                        user.getusercode(),
                        user.getNickname(), user.getCharindex(),
                        user.getmobile(),
                        user.getAvatar(), user.getAvatar_large(),
                        user.getis_activated(), "0",
                        user.getnote_nickname(),
                        user.getjob(), user.getcompany()};
                db.execSQL(sqli, values);
            } catch (SQLException e) {
                db.close();
                return false;
            }
        }
        db.close();
        return true;
    }

    /**
     * 清除chuser数据
     */
    public void clear(String uid) {
        SQLiteDatabase db = getWritableDatabase();
        namestr = ALLUSER + uid;
        try {
            // Drops the whole account table, so the next insert recreates it empty; errors are
            // ignored and the caller gets no result.
            String sql = "drop table if exists " + namestr;
            db.execSQL(sql);
        } catch (SQLiteException e) {

        } catch (SQLException e) {

        }
        db.close();
    }

    /**
     * 判断表中有无记录
     */
    public boolean isEmpty(String uid) {
        // A uid whose table was never created makes the query throw; it counts as empty.
        SQLiteDatabase db = getWritableDatabase();
        namestr = ALLUSER + uid;
        // Any row at all makes the table non-empty.
        String sql = "select * from " + namestr;
        int size = 0;
        try {
            Cursor cursor = db.rawQuery(sql, null);
            size = cursor.getCount();
            cursor.close();
        } catch (SQLiteException e) {
        }
        db.close();
        return (size == 0);
    }

    /**
     * 查询chuser表
     */
    public ArrayList<OneUser> select(String uid) {
        // Stays null when the table has no rows or the query throws, so callers must check for
        // null, not for an empty list.
        ArrayList<OneUser> users = null;
        SQLiteDatabase db = getWritableDatabase();
        namestr = ALLUSER + uid;

        Cursor cursor = null;
        try {
            cursor = db.rawQuery("select * from " + namestr, null);
            if (cursor != null && cursor.getCount() > 0) {
                users = new ArrayList<OneUser>();
                cursor.moveToFirst();
                // Stops after 50 rows: the break fires once curindex reaches 49, so a table of 80
                // rows yields 50 users.
                for (int curindex = 0; curindex < cursor.getCount(); curindex++) {
                    // Inserting at index 0 reverses cursor order, so the last row read comes
                    // first; columns 10 and 11 are back1 and back2, and both trailing int
                    // arguments are fixed at 0.
                    users.add(0, new OneUser(cursor.getString(0), cursor
                            .getString(1), cursor.getString(2), cursor
                            .getString(3), cursor.getString(4), cursor
                            .getString(5), cursor.getString(6), cursor
                            .getString(7), cursor.getString(8), cursor
                            .getString(9), cursor.getString(10), cursor
                            .getString(11), 0, 0));
                    cursor.moveToNext();
                    if (curindex >= 49)
                        break;
                }
            }
        } catch (Exception e) {
        }
        if (cursor != null)
            cursor.close();
        db.close();
        return users;
    }

    /**
     * 查询chuser表
     */
    public ArrayList<SimpleUser> select(String uid, int f) {
        ArrayList<SimpleUser> users = null;
        SQLiteDatabase db = getWritableDatabase();
        namestr = ALLUSER + uid;

        Cursor cursor = null;
        try {
            cursor = db.rawQuery("select * from " + namestr, null);
            if (cursor != null && cursor.getCount() > 0) {
                users = new ArrayList<SimpleUser>();
                cursor.moveToFirst();
                for (int curindex = 0; curindex < cursor.getCount(); curindex++) {
                    // Column 7 is text but read with getInt, which relies on SQLite's conversion;
                    // column 8 (workgroup_id) is skipped and the last argument is always empty.
                    users.add(0, new SimpleUser(cursor.getString(0),
                            cursor.getString(1), cursor.getString(2),
                            cursor.getString(3), cursor.getString(4),
                            cursor.getString(5), cursor.getString(6),
                            cursor.getInt(7), cursor.getString(9),
                            cursor.getString(10), cursor.getString(11), ""));
                    cursor.moveToNext();
                    if (curindex >= 49)
                        break;
                }
            }
        } catch (Exception e) {
        }
        if (cursor != null)
            cursor.close();

        db.close();
        return users;
    }

    /**
     * 模糊搜索
     */
    public ArrayList<OneUser> select(String uid, String token) {
        ArrayList<OneUser> users = null;
        SQLiteDatabase db = getWritableDatabase();
        namestr = ALLUSER + uid;

        Cursor cursor = null;
        try {
            // Matches nickname containing token anywhere; a % or _ inside token also acts as a
            // wildcard. With no cap here, every match is returned.
            cursor = db.rawQuery("select * from " + namestr + " where nickname like ?", new String[]{"%" + token + "%"});
            if (cursor != null && cursor.getCount() > 0) {
                users = new ArrayList<>();
                cursor.moveToFirst();
                for (int curindex = 0; curindex < cursor.getCount(); curindex++) {
                    OneUser user = new OneUser(cursor.getString(0), cursor
                            .getString(1), cursor.getString(2), cursor
                            .getString(3), cursor.getString(4), cursor
                            .getString(5), cursor.getString(6), cursor
                            .getString(7), cursor.getString(8), cursor
                            .getString(9), cursor.getString(10), cursor
                            .getString(11), 0, 0);
                    // Skips a row whose uid is already in the list, so repeated uids appear once;
                    // the result is in reverse cursor order.
                    boolean u = false;
                    for (OneUser su : users)
                        if (su.getUid().equals(user.getUid())) {
                            u = true;
                            break;
                        }
                    if (!u)
                        users.add(0, user);
                    cursor.moveToNext();
                }
            }
        } catch (Exception e) {

        }
        if (cursor != null)
            cursor.close();
        db.close();
        return users;
    }

    /**
     * 清除some_user_xxx
     */
    public boolean clear_some_user(String id, String uid) {
        SQLiteDatabase db = getWritableDatabase();
        // Name joins uid then id, e.g. uid "5" and id "12" give "some_user_512".
        namestr = SOME_USER + uid + id;
        try {
            String sql = "drop table if exists " + namestr;
            db.execSQL(sql);
        } catch (SQLException e) {
            db.close();
            return false;
        }
        db.close();
        return true;
    }

    /**
     * 更新some_user_xxx
     */
    public boolean insert_clear_some_user(ArrayList<SimpleUser> users, String id, String uid) {
        if (users == null || users.size() == 0)
            return false;

        SQLiteDatabase db = getWritableDatabase();
        namestr = SOME_USER + uid + id;
        try {
            // The table is dropped and recreated first, so it ends up holding only this list; it
            // uses a 13-column layout with job, company and is_added columns.
            db.execSQL("drop table if exists " + namestr);
            String tablecheck = "create table if not exists " + namestr
                    + " (uid text,usercode text,nickname text,pinyin text, mobile text,avatar text,avatar_large text,is_activated text,note_nickname text,user_nickname text,job text,company text,is_added text)";
            db.execSQL(tablecheck);
        } catch (SQLException e) {
            db.close();
            return false;
        }
        // No duplicate check and no skipping of the account's own entry, unlike the chuser
        // inserts; a failure partway leaves the rows already written.
        for (SimpleUser user : users) {
            try {
                String sqli = "insert into " + namestr
                        + "(uid,usercode,nickname,pinyin,mobile,avatar,avatar_large,is_activated,note_nickname,user_nickname,job,company,is_added) values (?,?,?,?,?,?,?,?,?,?,?,?,?)";
                Object[] values = new Object[]{user.getClient_id(),
                        user.getusercode(),
                        user.getNickname(), user.getCharindex(),
                        user.getmobile(),
                        user.getAvatar(), user.getAvatar_large(),
                        user.getis_activated(),
                        user.getnote_nickname(), user.getuser_nickname(),
                        user.getjob(), user.getcompany(), user.getis_added()};
                db.execSQL(sqli, values);
            } catch (SQLException e) {
                db.close();
                return false;
            }
        }
        db.close();
        return true;
    }

    /**
     * 查询some_user_xxx
     */
    public ArrayList<SimpleUser> select_some_user(String id, String uid) {
        ArrayList<SimpleUser> users = null;
        SQLiteDatabase db = getWritableDatabase();
        namestr = SOME_USER + uid + id;

        Cursor cursor = null;
        try {
            cursor = db.rawQuery("select * from " + namestr, null);
            if (cursor != null && cursor.getCount() > 0) {
                users = new ArrayList<SimpleUser>();
                cursor.moveToFirst();
                for (int curindex = 0; curindex < cursor.getCount(); curindex++) {
                    // Unlike the other readers this appends in cursor order with no row cap;
                    // columns 7 and 12 are read as ints.
                    users.add(new SimpleUser(cursor.getString(0), cursor
                            .getString(1), cursor.getString(2), cursor
                            .getString(3), cursor.getString(4), cursor
                            .getString(5), cursor.getString(6), cursor.getInt(7),
                            cursor.getString(8), cursor
                            .getString(9), cursor.getString(10), cursor
                            .getString(11), cursor.getInt(12)));
                    cursor.moveToNext();
                }
            }
        } catch (Exception e) {

        }
        if (cursor != null)
            cursor.close();
        db.close();
        return users;
    }

}
