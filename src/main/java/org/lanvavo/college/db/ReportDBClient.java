/*
 * Keeps a local SQLite cache of reports for each user, storing each user's rows in a table named
 * "report" followed by that user's id, all in one database file. A single shared instance comes
 * from get. Each data method then takes the static LOCK, opens a writable handle, points the
 * shared namestr field at the caller's table, runs its SQL and closes the handle. The insert paths
 * create the table when needed, so writes still work after clear or an upgrade has dropped it.
 * Reads rebuild Report objects through getReportFromCursor from the fixed column list in
 * SELECTFROMSTR. The flag columns is_delete, is_read and is_filed let callers mark rows instead of
 * removing them.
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

import org.lanvavo.college.entity.Report;
import org.lanvavo.college.entity.WorkList;

import xtom.frame.util.Prefs;

/**
 * Extends SQLiteOpenHelper so the platform calls onCreate when the file is first made, and
 * onUpgrade when the stored schema version is below the 6 passed to the constructor.
 */
public class ReportDBClient extends SQLiteOpenHelper {
    /**
     * Name of the table the next statement targets. It starts as the bare prefix, and each data
     * method overwrites it with the prefix plus the user id before building SQL.
     * dbCreateReportTable, dbInsertReport and onUpgrade all read it.
     */
    String namestr = "report";
    private static final String DBNAME = "report5.db";
    /**
     * Process-wide instance. Only the first call to get constructs it, so the user id captured for
     * onCreate is the one from that first call.
     */
    private static ReportDBClient mClient;
    protected static final String REPORT = "report";

    /**
     * Static lock held around every database method, so that setting namestr and running the
     * statements that read it cannot interleave between threads.
     */
    private static Object LOCK = new Object();
    /**
     * Context from the most recent call to get, used by onUpgrade to reach Prefs.
     */
    private static Context mContext;
    /**
     * The column order here fixes the cursor indices that getReportFromCursor reads, from 0 for id
     * to 15 for ma_id. The table name is appended directly after "from".
     */
    private String SELECTFROMSTR = "select id,post_uid,post_nickname,title,content,create_time,deal_time,workreport_status" +
            ",status,do_uid,do_nickname,copy_from_uid,copy_nickname,is_filed,filed_time,ma_id from ";
    /**
     * User id given when the instance was built; onCreate names the first table from it.
     */
    String myuid;

    /**
     * Private, so instances come only through get.
     */
    private ReportDBClient(Context context, String _myuid) {
        super(context, DBNAME, null, 6);
        myuid = _myuid;
    }

    /**
     * Replaces the stored context on each call but keeps the existing instance, so a later call
     * with another user id does not change myuid. The per-user table is instead chosen by the
     * myuid argument that each data method takes.
     */
    public static ReportDBClient get(Context context, String _myuid) {
        mContext = context;
        if (mClient == null)
            mClient = new ReportDBClient(context, _myuid);
        return mClient;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // Runs inside the first getWritableDatabase call on a new file, before the calling method
        // has set namestr, so the table name is built here from the constructor's user id.
        namestr = REPORT+myuid;
        dbCreateReportTable(db);
    }
    /**
     * "if not exists" lets this run repeatedly without error, which is why the insert paths call
     * it before writing. The table defines more columns than SELECTFROMSTR reads, such as
     * is_image, week, is_read and local_creat_time.
     */
    private void dbCreateReportTable(SQLiteDatabase db) {
        db.execSQL("create table if not exists " + namestr + " (id integer primary key,"
                + "post_uid text,is_image text,week text,content text,post_nickname text,"
                + "start_time text,create_time text,is_read integer,is_delete integer, deal_time text, "
                + "do_uid text, do_nickname text,do_user_num integer, read_num integer, read_time_1st text,is_filed integer,"
                + "filed_time text,back2 integer,local_creat_time text,back3 text,title text,workreport_status text,status text,"
                + "copy_from_uid text,copy_nickname text,ma_id text DEFAULT '0')");
    }
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Stores 0 through Prefs under "maxgonggao_id_" plus the user id, before any tables are
        // removed.
        Prefs.put(mContext,"maxgonggao_id_"+myuid,0);
        ArrayList<String> al_tablename = new ArrayList<>();
        // Lists every table in the file by name, using the schema rows SQLite keeps in
        // sqlite_master.
        Cursor c = db.rawQuery("select name from sqlite_master where type='table' order by name", null);
        while (c.moveToNext()) {
            String tablename = c.getString(0);
            // Keeps only the table whose name equals namestr at this moment and collects every
            // other table starting with "report". For example, with namestr "report42", tables
            // report42 and report7 leave only report7 to drop. namestr holds whatever onCreate or
            // the last data method set, or the bare prefix if neither has run.
            if(!tablename.equals(namestr) && tablename.startsWith(REPORT)){
                al_tablename.add(tablename);
            }
        }
        if(al_tablename.size()>0){
            for(String s:al_tablename){
                Log.w("NoteDB","del  tablename = "+s);
                // Tables dropped here are not recreated. The next insert, batch insert or
                // replace_Servier recreates the current user's table through dbCreateReportTable.
                db.execSQL("drop table " + s);
            }
        }
    }
    /**
     * Removes the row outright, unlike set_delete. It returns false only if execSQL throws, so
     * deleting an id that is not present still returns true.
     */
    public boolean delete(String s,String myuid) {
        synchronized (LOCK) {
            SQLiteDatabase db = getWritableDatabase();
            namestr = REPORT+myuid;
            try {
                db.execSQL("delete from " + namestr + " where id=?", new Object[]{s});
            } catch (SQLException e) {
                db.close();
                return false;
            }
            db.close();
            return true;
        }
    }
    /**
     * Soft delete: setting is_delete to 1 drops the row from select_nodel and getnum_nodel results
     * and shows it in select_deled, while it stays in the table.
     */
    public boolean set_delete(int id,String myuid) {
        synchronized (LOCK) {
            SQLiteDatabase db = getWritableDatabase();
            namestr = REPORT+myuid;
            try {
                db.execSQL("update " + namestr + " set is_delete=? where id='" + id + "'",
                        new Object[]{1});
            } catch (SQLException e) {
                db.close();
                return false;
            }
            db.close();
            return true;
        }
    }
    /**
     * 将数据插入到数据库中
     *
     **/
    public boolean insert(Report report,String myuid) {
        // Creates the table if needed, then inserts one row. Since id is the integer primary key,
        // inserting an id already present throws a constraint error, which is a subclass of
        // SQLException, so the method returns false. replace_Servier handles ids that may already
        // exist.
        synchronized (LOCK) {
            SQLiteDatabase db = getWritableDatabase();
            namestr = REPORT+myuid;
            try {
                dbCreateReportTable(db);
                dbInsertReport(report,db);
            } catch (SQLException e) {
                db.close();
                return false;
            }
            db.close();
            return true;
        }
    }
    /**
     * 将数据插入到数据库中
     *
     **/
    private void dbInsertReport(Report report,SQLiteDatabase db) {
        // Binds 26 values to 26 placeholders in column-list order. back2 is fixed at 0 and back3
        // is not listed, so it stays null. Because ma_id is always listed, its DEFAULT '0' never
        // applies on this path, and a null from getMa_id is stored as null.
        db.execSQL(
                "insert into " + namestr
                        + "(id,post_uid,is_image,week,content,"
                        + "post_nickname,start_time,create_time,is_read,"
                        + "is_delete,deal_time,do_uid,do_nickname,"
                        + "do_user_num,read_num,read_time_1st,is_filed,"
                        + "filed_time,back2,local_creat_time,title,workreport_status,status," +
                        "copy_from_uid,copy_nickname,ma_id) values (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)",
                new Object[]{report.getId(),report.getpost_uid(),report.getis_image(),report.getweek(),
                        report.getcontent(),report.getpost_nickname(),report.getstart_time(),report.getcreate_time(),
                        report.getis_read(),report.getis_delete(),report.getdeal_time(),report.getdo_uid(),
                        report.getdo_nickname(),report.getdo_user_num(),report.getread_num(), report.getread_time_1st(),
                        report.is_filed, report.getfiled_time(),0,report.local_create_time,report.getTitle(),
                        report.getWorkreport_status(),report.getStatus(),report.getCopy_from_uid(),
                        report.getCopy_nickname(),report.getMa_id()});
    }
    public boolean insert(ArrayList<Report> reports,String myuid) {
        synchronized (LOCK) {
            // A null or empty list returns false without opening the database.
            if (reports == null || reports.size() == 0) return false;
            SQLiteDatabase db = getWritableDatabase();
            namestr = REPORT+myuid;
            try {
                dbCreateReportTable(db);
            } catch (SQLException e) {
                db.close();
                return false;
            }
            // No transaction wraps the loop. If the third of five reports fails, the first two
            // stay stored, the rest are skipped and the method returns false.
            for (Report report:reports) {
                try {
                    dbInsertReport(report,db);
                } catch (SQLException e) {
                    db.close();
                    return false;
                }
            }
            db.close();
            return true;
        }
    }
    /**
     * Upserts by id: a report whose id is absent is inserted in full, and one already present has
     * its listed fields overwritten. Null or empty input returns false without opening the
     * database.
     */
    public boolean replace_Servier(ArrayList<Report> reports,String myuid) {
        synchronized (LOCK) {
            if (reports == null || reports.size() == 0) return false;
            SQLiteDatabase db = getWritableDatabase();
            namestr = REPORT+myuid;
            try {
                dbCreateReportTable(db);
            } catch (SQLException e) {
                db.close();
                return false;
            }
            for (Report report:reports) {
                try {
                    // Only whether a row exists matters here; the selected post_uid value is never
                    // read.
                    Cursor cursor = db.rawQuery("select post_uid from " + namestr + " where id=?",
                            new String[]{String.valueOf(report.getId())});
                    if (cursor==null || cursor.getCount() <= 0) {
                        dbInsertReport(report,db);
                    } else {
                        // post_uid, is_image, week, content, post_nickname, back2 and
                        // local_creat_time keep their values from the first insert of that id.
                        // is_read and is_delete are replaced from the incoming report, so flags
                        // set locally by set_read or set_delete are overwritten.
                        db.execSQL("update " + namestr
                                        + " set start_time=?,create_time=?,is_read=?,"
                                        + "is_delete=?,deal_time=?,do_uid=?,do_nickname=?,"
                                        + "do_user_num=?,read_num=?,read_time_1st=?,is_filed=?,"
                                        + "filed_time=?,title=?,workreport_status=?,status=?,copy_from_uid=?,copy_nickname=?,ma_id=? where id=?"
                                , new Object[]{report.getstart_time(),report.getcreate_time(),report.getis_read(),
                                        report.getis_delete(),report.getdeal_time(),report.getdo_uid(),
                                        report.getdo_nickname(),report.getdo_user_num(),report.getread_num(),
                                        report.getread_time_1st(),report.is_filed,report.getfiled_time(),report.getTitle(),
                                        report.getWorkreport_status(),report.getStatus(),report.getCopy_from_uid(),
                                        report.getCopy_nickname(),report.getMa_id(),String.valueOf(report.getId())});
                    }
                    if(cursor!=null){
                        cursor.close();
                    }
                } catch (SQLException e) {
                    // A failure on any report stops the loop and returns false, keeping the
                    // changes already made for earlier reports.
                    Log.w("DB", "insert  e=" + e);
                    db.close();
                    return false;
                }
            }
            db.close();
            return true;
        }
    }
    /**
     * 删除当前用户的数据表
     *
     */
    public void clear(String myuid) {
        // Drops the whole table for the given user, ignoring any failure. The table comes back on
        // the next insert path.
        synchronized (LOCK) {
            SQLiteDatabase db = getWritableDatabase();
            namestr = REPORT+myuid;
            try {
                db.execSQL("drop table if exists " + namestr);
            } catch (SQLiteException e) {
            } catch (SQLException e) {
            }
            db.close();
        }
    }
    /**
     * 判断数据库是否有记录
     *
     */
    public boolean isEmpty(String myuid){
        synchronized (LOCK) {
            SQLiteDatabase db = getWritableDatabase();
            namestr = REPORT+myuid;
            int size = 0;
            try {
                // If this query throws, for example because the table has been dropped, size stays
                // 0 and the method reports the table as empty.
                Cursor cursor = db.rawQuery("select * from " + namestr, null);
                size = cursor.getCount();
                cursor.close();
            } catch (SQLException e) {
            }
            db.close();
            if(size==0)
                return true;
            return false;
        }
    }
    /**
     * 查询所有的汇报
     *
     */
    public ArrayList<Report> select(String myuid) {
        // Returns every row, or null both when the table has no rows and when the query fails, so
        // callers must check for null rather than for an empty list.
        synchronized (LOCK) {
            SQLiteDatabase db = getWritableDatabase();
            namestr = REPORT+myuid;
            Cursor cursor = null;
            ArrayList<Report> reports = null;
            try {
                cursor = db.rawQuery(SELECTFROMSTR + namestr, null);
                if (cursor != null && cursor.getCount() > 0) {
                    reports = new ArrayList<Report>();
                    cursor.moveToFirst();
                    // The cursor starts on the first row via moveToFirst and advances once per row
                    // after it is read, for getCount rows in total.
                    for (int i = 0; i < cursor.getCount(); i++) {
                        Report report = getReportFromCursor(cursor);
                        reports.add(report);
                        cursor.moveToNext();
                    }
                }

            } catch (Exception e) {
                reports = null;
            }
            if (cursor != null) {
                cursor.close();
            }
            db.close();
            return reports;
        }
    }

    @NonNull
    private Report getReportFromCursor(Cursor cursor) {
        // Values are read purely by index, so this must stay in step with SELECTFROMSTR and with
        // the Report constructor's parameter order. Indices 0 and 13 (id and is_filed) are read as
        // ints; the rest, including ma_id at 15, are read as strings.
        return new Report(cursor.getInt(0), cursor.getString(1), cursor.getString(2),
                cursor.getString(3), cursor.getString(4),cursor.getString(5),cursor.getString(6),cursor.getString(7),
                cursor.getString(8), cursor.getString(9),cursor.getString(10),cursor.getString(11),
                cursor.getString(12),cursor.getInt(13),cursor.getString(14),cursor.getString(15));
    }

    /**
     * 查询所有未删除的汇报
     *
     */
    public ArrayList<Report> select_nodel(String myuid) {
        synchronized (LOCK) {
            SQLiteDatabase db = getWritableDatabase();
            namestr = REPORT+myuid;
            Cursor cursor = null;
            ArrayList<Report> reports = null;
            try {
                // Matches is_delete against '0'. A row whose is_delete is null matches neither
                // this query nor select_deled's '1'.
                cursor = db.rawQuery(SELECTFROMSTR + namestr + " where is_delete ='0'", null);
                if (cursor != null && cursor.getCount() > 0) {
                    reports = new ArrayList<Report>();
                    cursor.moveToFirst();
                    for (int i = 0; i < cursor.getCount(); i++) {
                        Report report = getReportFromCursor(cursor);
                        reports.add(report);
                        cursor.moveToNext();
                    }
                }

            } catch (Exception e) {
                reports = null;
            }
            if (cursor != null) {
                cursor.close();
            }
            db.close();
            return reports;
        }
    }
    public int getnum_nodel(String myuid) {
        synchronized (LOCK) {
            SQLiteDatabase db = getWritableDatabase();
            namestr = REPORT+myuid;
            Cursor cursor = null;
            int size = 0;
            try {
                // Counts the rows that are not deleted by loading them and taking the cursor
                // count. Returns 0 when none match or the query fails.
                cursor = db.rawQuery("select * from " + namestr + " where is_delete ='0'", null);
                if (cursor != null){
                    size = cursor.getCount();
                }
            } catch (Exception e) {
            }
            if (cursor != null) {
                cursor.close();
            }
            db.close();
            return size;
        }
    }
    /**
     * Returns the title of the row with the greatest create_time, or "" when the table is empty or
     * the query fails.
     */
    public String getlast_content(String myuid) {
        synchronized (LOCK) {
            SQLiteDatabase db = getWritableDatabase();
            namestr = REPORT+myuid;
            Cursor cursor = null;
            String back2 = null;
            String title = "";
            try {
                // create_time is a text column, so max compares strings character by character:
                // "9" ranks above "10". The result follows the intended order only when all values
                // share the same width and format.
                cursor = db.rawQuery("select create_time from " + namestr + " where create_time = (select max(create_time) from "+namestr+")", null);
                if (cursor != null && cursor.getCount() > 0) {
                    cursor.moveToFirst();
                    back2 = cursor.getString(0);
                    cursor.close();
                }
                if(!TextUtils.isEmpty(back2)){
                    // Looks the row up again by that create_time. If several rows share it, the
                    // title comes from whichever row the cursor returns first.
                    cursor = db.rawQuery("select title from " + namestr + " where create_time =?", new String[]{back2});
                    if (cursor != null && cursor.getCount() > 0) {
                        cursor.moveToFirst();
                        title = cursor.getString(0);
                        cursor.close();
                    }
                }
            } catch (Exception e) {
            }
            db.close();
            return title;
        }
    }
    /**
     * 查询已删除的汇报
     *
     */
    public ArrayList<Report> select_deled(String myuid) {
        synchronized (LOCK) {
            SQLiteDatabase db = getWritableDatabase();
            namestr = REPORT+myuid;
            Cursor cursor = null;
            ArrayList<Report> reports = null;
            try {
                // Returns the rows marked by set_delete, matched on '1', or null when there are
                // none or the query fails.
                cursor = db.rawQuery(SELECTFROMSTR + namestr + " where is_delete ='1'", null);
                if (cursor != null && cursor.getCount() > 0) {
                    reports = new ArrayList<Report>();
                    cursor.moveToFirst();
                    for (int i = 0; i < cursor.getCount(); i++) {
                        Report report = getReportFromCursor(cursor);
                        reports.add(report);
                        cursor.moveToNext();
                    }
                }

            } catch (Exception e) {
                reports = null;
            }
            if (cursor != null) {
                cursor.close();
            }
            db.close();
            return reports;
        }
    }
    /**
     * 按内容或标题搜索汇报
     *
     */
    public ArrayList<Report> select_search(String myuid,
            String str) {
        synchronized (LOCK) {
            SQLiteDatabase db = getWritableDatabase();
            namestr = REPORT+myuid;
            Cursor cursor = null;
            ArrayList<Report> reports = null;
            try {
                // Matches str anywhere in content or title, newest create_time first. Characters %
                // and _ inside str are passed through unescaped, so they work as LIKE wildcards:
                // "a_c" also matches "abc". SQLite's LIKE ignores case for ASCII letters by
                // default.
                cursor = db.rawQuery(SELECTFROMSTR
                        + namestr
                        + " where content like ? or title like ? order by create_time desc",
                        new String[]{"%" + str + "%", "%" + str + "%"});
                if (cursor != null && cursor.getCount() > 0) {
                    reports = new ArrayList<Report>();
                    cursor.moveToFirst();
                    for (int i = 0; i < cursor.getCount(); i++) {
                        Report report = getReportFromCursor(cursor);
                        reports.add(report);
                        cursor.moveToNext();
                    }
                }

            } catch (Exception e) {
                reports = null;
            }
            if (cursor != null) {
                cursor.close();
            }
            db.close();
            return reports;
        }
    }
    /**
     * 按内容和执行人搜索汇报
     *
     */
    public ArrayList<Report> select_search_other(String myuid,
                                               String str,String do_uid) {
        synchronized (LOCK) {
            SQLiteDatabase db = getWritableDatabase();
            namestr = REPORT+myuid;
            Cursor cursor = null;
            ArrayList<Report> reports = null;
            try {
                // Unlike select_search, only content is searched, and the row must also have
                // do_uid equal to the given value.
                cursor = db.rawQuery(SELECTFROMSTR
                        + namestr
                        + " where content like ? and do_uid=? order by create_time desc",
                        new String[]{"%" + str + "%", String.valueOf(do_uid)});
                if (cursor != null && cursor.getCount() > 0) {
                    reports = new ArrayList<Report>();
                    cursor.moveToFirst();
                    for (int i = 0; i < cursor.getCount(); i++) {
                        Report report = getReportFromCursor(cursor);
                        reports.add(report);
                        cursor.moveToNext();
                    }
                }

            } catch (Exception e) {
                reports = null;
            }
            if (cursor != null) {
                cursor.close();
            }
            db.close();
            return reports;
        }
    }
    /**
     * 选取某一条id的数据
     * @param id
     */
    public Report selectone(int id,String myuid) {
        synchronized (LOCK) {
            SQLiteDatabase db = getWritableDatabase();
            namestr = REPORT+myuid;
            Cursor cursor = null;
            try {
                // Returns the first row with this id, or null when no row matches or the query
                // fails.
                cursor = db.rawQuery(SELECTFROMSTR + namestr + " where id='" + id + "'", null);
                if (cursor != null && cursor.getCount() > 0) {
                    cursor.moveToFirst();
                    Report report = getReportFromCursor(cursor);
                    cursor.close();
                    db.close();
                    return report;
                }
            } catch (Exception e) {
            }
            if (cursor != null) {
                cursor.close();
            }
            db.close();
            return null;
        }
    }
    /**
     * 按本地创建时间选取一条数据
     */
    public Report select_bytime(String myuid,long local_create_time) {
        synchronized (LOCK) {
            SQLiteDatabase db = getWritableDatabase();
            namestr = REPORT+myuid;
            Cursor cursor = null;
            try {
                // The long is matched as its decimal text, so 1500 becomes '1500'. The loop body
                // returns on its first pass, so only the first matching row comes back.
                cursor = db.rawQuery(SELECTFROMSTR + namestr + " where local_creat_time ='" + local_create_time + "'", null);
                if (cursor != null && cursor.getCount() > 0) {
                    ArrayList<Report> reports = new ArrayList<Report>();
                    cursor.moveToFirst();
                    for (int i = 0; i < cursor.getCount(); i++) {
                        Report report = getReportFromCursor(cursor);
                        reports.add(report);
                        cursor.close();
                        db.close();
                        return report;
                    }
                }
            } catch (Exception e) {
            }
            if (cursor != null) {
                cursor.close();
            }
            db.close();
            return null;
        }
    }
/**
 * 查询所有我发布的
 *
 */
public ArrayList<WorkList> select_sent(String
        myuid) {
    synchronized (LOCK) {
        SQLiteDatabase db = getWritableDatabase();
        namestr = REPORT+myuid;
        Cursor cursor = null;
        ArrayList<WorkList> worklists = null;
        try {
            // Returns the rows whose post_uid equals the same user id that names the table, newest
            // create_time first, each wrapped in a WorkList. Returns null when there are none or
            // the query fails.
            cursor = db.rawQuery(SELECTFROMSTR+namestr
                    + " where post_uid=? order by create_time desc", new String[]{myuid});
            if (cursor != null && cursor.getCount() > 0) {
                worklists = new ArrayList<>();
                cursor.moveToFirst();
                for (int i = 0; i < cursor.getCount(); i++) {
                    Report report = getReportFromCursor(cursor);
                    worklists.add(new WorkList(report));
                    cursor.moveToNext();
                }
            }

        } catch (Exception e) {
            worklists = null;
        }
        if (cursor != null) {
            cursor.close();
        }
        db.close();
        return worklists;
    }
}
    public String getmaxdeal_time(String myuid) {
        synchronized (LOCK) {
            SQLiteDatabase db = getWritableDatabase();
            namestr = REPORT+myuid;
            Cursor cursor = null;
            String back2 = "";
            try {
                // Uses the same text-ordered max as getlast_content, applied to deal_time. Returns
                // "" when the table is empty or the query fails.
                cursor = db.rawQuery("select deal_time from " + namestr + " where deal_time = (select max(deal_time) from "+namestr+")", null);
                if (cursor != null && cursor.getCount() > 0) {
                    cursor.moveToFirst();
                    back2 = cursor.getString(0);
                    cursor.close();
                    db.close();
                }

            } catch (Exception e) {
            }
            if (cursor != null) {
                cursor.close();
            }
            db.close();
            return back2;
        }
    }
    public boolean set_read(int id,String myuid,String time) {
        synchronized (LOCK) {
            SQLiteDatabase db = getWritableDatabase();
            namestr = REPORT+myuid;
            try {
                // Applies only while is_read is '0', so the first read time is kept and deal_time
                // is set to the same value. A second call for the same id changes nothing, yet
                // still returns true because execSQL does not report how many rows changed.
                db.execSQL("update " + namestr
                        + " set is_read=?,read_time_1st=?,deal_time=? where id='" + id + "' and is_read='0'", new Object[]{1,time,time});
            } catch (SQLException e) {
                db.close();
                return false;
            }
            db.close();
            return true;
        }
    }
    public boolean set_changetime(int id,String myuid,String deal_time) {
        synchronized (LOCK) {
            SQLiteDatabase db = getWritableDatabase();
            namestr = REPORT+myuid;
            try {
                // Overwrites deal_time for one id, which can change the value getmaxdeal_time
                // reports.
                db.execSQL("update " + namestr
                        + " set deal_time=? where id='" + id + "'", new Object[]{deal_time});
            } catch (SQLException e) {
                db.close();
                return false;
            }
            db.close();
            return true;
        }
    }
    public String get_changetime(int id,String myuid) {
        synchronized (LOCK) {
            SQLiteDatabase db = getWritableDatabase();
            namestr = REPORT+myuid;
            Cursor cursor = null;
            String back2 = "";
            try {
                // Returns deal_time for the id, or "" when the id is absent or the query fails.
                cursor = db.rawQuery("select deal_time from " + namestr + " where id ='" + id + "'", null);
                if (cursor != null && cursor.getCount() > 0) {
                    cursor.moveToFirst();
                    back2 = cursor.getString(0);
                    cursor.close();
                    db.close();
                }

            } catch (Exception e) {
            }
            if (cursor != null) {
                cursor.close();
            }
            db.close();
            return back2;
        }
    }
    public boolean set_filed_status(int id,int filed_status,String filed_time,String myuid,String local_copy_from_uid) {
        synchronized (LOCK) {
            SQLiteDatabase db = getWritableDatabase();
            namestr = REPORT+myuid;
            try {
                // Changes is_filed and filed_time only when both the id and copy_from_uid match. A
                // different copy_from_uid leaves the row unchanged, and the method still returns
                // true.
                db.execSQL("update " + namestr
                        + " set is_filed=?,filed_time=? where id='" + id + "' and copy_from_uid=?", new Object[]{filed_status,filed_time,local_copy_from_uid});
            } catch (SQLException e) {
                db.close();
                return false;
            }
            db.close();
            return true;
        }
    }
    // 更新列表 抄送人为自己已读
    public boolean setCopyIsRead(int id,String myuid) {
        synchronized (LOCK) {
            SQLiteDatabase db = getWritableDatabase();
            namestr = REPORT+myuid;
            try {
                // Sets workreport_status to 1 for the id, whatever its current value.
                db.execSQL("update " + namestr
                        + " set workreport_status=? where id='" + id + "'", new Object[]{1});
            } catch (SQLException e) {
                db.close();
                return false;
            }
            db.close();
            return true;
        }
    }

    /**
     *  更新列表里面 到达提醒id
     */
    public boolean updateArriveTips(String ma_id,String myuid,int id) {
        // A null or empty ma_id returns false before the lock is taken or the database is opened.
        if(ma_id==null || ma_id.isEmpty()){
            return false;
        }
        synchronized (LOCK) {
            SQLiteDatabase db = getWritableDatabase();
            namestr = REPORT+myuid;
            try {
                // Returns true even when no row has this id.
                db.execSQL("update " + namestr
                        + " set ma_id=?  where id='" + id + "'", new Object[]{ma_id});
            } catch (SQLException e) {
                db.close();
                return false;
            }
            db.close();
            return true;
        }
    }
}
