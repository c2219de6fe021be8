/*
 * Stores attendance schedule entities in a local SQLite database, with one table per user named
 * "schedule" followed by the uid. A single helper instance is handed out by get. Every public
 * method takes the static lock, points the shared namestr field at the caller's table, opens the
 * writable database, works through the private helpers, then closes the database before returning.
 * Writes are upserts keyed on the text id column. Removal is either a hard delete or a soft delete
 * through the is_delete flag, and the read methods turn cursor rows back into entities through
 * getDataFromCursor. Because namestr is reassigned on each call, the private helpers must run only
 * after a public method has set it while holding the lock.
 */
package org.lanvavo.college.db;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;
import android.support.annotation.NonNull;
import android.util.Log;

import java.util.ArrayList;

import org.lanvavo.college.attendance.AttendanceSignIndexScheduleEntity;
import org.lanvavo.college.util.BaseUtil;

public class AttendanceScheduleDBClient extends SQLiteOpenHelper {
    /**
     * One database file holds every user's table; only the table names differ by uid.
     */
    private static final String DBNAME = "correct.db";
    protected static final String TABLENAME = "schedule";
    /**
     * Static lock taken by every public data method, so work on any user's table, including the
     * shared namestr update, never overlaps another call.
     */
    private static Object obj = new Object();
    /**
     * Single instance created by the first call to get and returned by every later call.
     */
    private static AttendanceScheduleDBClient mClient = null;

    /**
     * Table being worked on. It starts as the bare prefix and is overwritten with prefix plus uid
     * at the start of each public method and in onCreate, then read by dbCreateTable and the
     * insert and update helpers.
     */
    String namestr = TABLENAME;
    /**
     * The column order here fixes the indices read in getDataFromCursor. The string ends with
     * "from " so a table name can be appended directly.
     */
    private String SELECTFROMSTR = "select id, team_id, date, push_time, schedule, schedule_id, punch_txt, punch_txt_final, enabled, number, photo, type from ";
    private static Context mContext;

    /**
     * The uid given when the single instance was built. Only onCreate and onUpgrade read it; the
     * data methods use their own thisuid argument.
     */
    String myuid;

    private AttendanceScheduleDBClient(Context context, String thisuid) {
        // Database version 4. Raising it makes SQLiteOpenHelper call onUpgrade on the next open of
        // an existing file.
        super(context, DBNAME, null, 4);
        myuid = thisuid;
    }

    public static AttendanceScheduleDBClient get(Context ctx, String thisuid) {
        // The context is stored on every call, but the instance and its myuid come from the first
        // call only. A later call with another uid gets the same object, and data access still
        // reaches the right table because every data method takes the uid again.
        mContext = ctx;
        if (mClient == null) {
            mClient = new AttendanceScheduleDBClient(mContext, thisuid);
        }
        return mClient;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // Runs only when the file is first created, so only the constructor uid's table exists up
        // front. Tables for other uids are created lazily by insert and replace_Servier.
        namestr = TABLENAME + myuid;
        dbCreateTable(db);
    }

    private void dbCreateTable(SQLiteDatabase db) {
        // is_delete is written as 0 by insert and left unchanged by update, until set_delete
        // marks the row; filters on is_delete '0' therefore match the rows not deleted.
        String sql = "create table if not exists " + namestr + " (id text primary key,team_id text,date text,push_time text,schedule text,schedule_id text,punch_txt text,punch_txt_final text,enabled integer,number text,photo text,type text,is_delete integer)";
        db.execSQL(sql);
    }

    /**
     * On any version change this drops every table whose name starts with "schedule" except the
     * current namestr and the table of the constructor uid, since namestr may still hold only the
     * bare prefix at that point. Rows in the kept tables are not migrated.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

        ArrayList<String> dellist = new ArrayList<String>();
        // Table names are collected during the scan and dropped only after it, so the list being
        // read is not changed while it is walked.
        Cursor tmpcur = db.rawQuery("select name from sqlite_master where type='table' order by name", null);
        while (tmpcur.moveToNext()) {
            String tablename = tmpcur.getString(0);
            // For example, with myuid "7" the table "schedule7" is kept and "schedule12" is
            // dropped, while tables whose names do not start with "schedule" are left alone.
            if (!tablename.equals(namestr) && !tablename.equals(TABLENAME + myuid) && tablename.startsWith(TABLENAME)) {
                dellist.add(tablename);
            }
        }
        if (dellist.size() > 0) {
            for (String tablename : dellist) {
                Log.w("NoteDB", "del  tablename = " + tablename);
                db.execSQL("drop table " + tablename);
            }
        }
    }

    public boolean delete(String id, String thisuid) {
        synchronized (obj) {
            SQLiteDatabase db = this.getWritableDatabase();
            namestr = TABLENAME + thisuid;
            boolean flag = true;
            try {
                // Hard delete of one row, with the id bound as a parameter. An absent id still
                // returns true; a missing table raises an SQLException and returns false.
                String sql = "delete from " + namestr + " where id=?";
                db.execSQL(sql, new Object[]{id});
            } catch (SQLException e) {
                flag = false;
            }
            db.close();
            return flag;
        }
    }

    public boolean set_delete(int id, String thisuid) {
        synchronized (obj) {
            SQLiteDatabase db = this.getWritableDatabase();
            namestr = TABLENAME + thisuid;
            boolean flag = true;
            try {
                // Soft delete that sets is_delete to 1, so select_nodel and getnum_nodel skip the
                // row and select_deled returns it. The int id is written into the SQL as quoted
                // text, so 42 gives id='42' and matches the text primary key. An unknown id
                // changes nothing and still returns true.
                String sql = "update " + namestr + " set is_delete=? where id='" + id + "'";
                Object[] p = {1};
                db.execSQL(sql, p);
            } catch (SQLException e) {
                flag = false;
            }
            db.close();
            return flag;
        }
    }

    public boolean insert(AttendanceSignIndexScheduleEntity checkworkSchedule, String thisuid) {
        synchronized (obj) {
            SQLiteDatabase db = this.getWritableDatabase();
            namestr = TABLENAME + thisuid;
            boolean flag = true;
            try {
                // Creating the table first lets the first insert for a new uid succeed. Because
                // the statement uses "if not exists", an existing table is left untouched.
                dbCreateTable(db);
                dbInsertOrUpdateData(checkworkSchedule, db);
            } catch (SQLException e) {
                flag = false;
            }
            db.close();
            return flag;
        }
    }

    private void dbInsertOrUpdateData(AttendanceSignIndexScheduleEntity checkworkSchedule, SQLiteDatabase db) {
        // The entity id is bound in its string form to match the text id column.
        Cursor cursor = db.rawQuery("select id from " + namestr + " where id=?",
                new String[]{String.valueOf(checkworkSchedule.getId())});
        // Update when a row with this id already exists, otherwise insert
        if (cursor != null && cursor.getCount() > 0) {
            dbUpdateData(checkworkSchedule, db);
        } else {
            dbInsertData(checkworkSchedule, db);
        }
        if (cursor != null)
            cursor.close();
    }

    private void dbUpdateData(AttendanceSignIndexScheduleEntity checkworkSchedule, SQLiteDatabase db) {
        // The trailing bound value fills "where id=?" with the same id that is written into the id
        // column, so the row keeps its key.
        String sql = "update " + namestr + " set id=?,team_id=?, date=?, push_time=?, schedule=?, " +
                "schedule_id=?, punch_txt=?, punch_txt_final=?, enabled=?, number=?, photo=?, type=? " +
                " where id=?";
        Object[] content = {checkworkSchedule.getId(), checkworkSchedule.getTeam_id(),
                checkworkSchedule.getDate(), checkworkSchedule.getPush_time(), checkworkSchedule.getSchedule(),
                checkworkSchedule.getSchedule_id(), checkworkSchedule.getPunch_txt(), checkworkSchedule.getPunch_txt_final(),
                checkworkSchedule.isEnabled() ? 1 : 0, checkworkSchedule.getNumber(), checkworkSchedule.getPhoto(),
                checkworkSchedule.getType(), String.valueOf(checkworkSchedule.getId())};
        db.execSQL(sql, content);
    }

    private void dbInsertData(AttendanceSignIndexScheduleEntity checkworkSchedule, SQLiteDatabase db) {
        String sql = "insert into " + namestr + "(id, team_id, date, push_time, schedule, schedule_id, " +
                "punch_txt, punch_txt_final, enabled, number, photo, type, is_delete ) values (?,?,?,?,?,?,?,?,?,?,?,?,?)";

        // Thirteen values in the column order of the insert. enabled becomes 1 or 0 and is read
        // back as cursor.getInt(8) == 1.
        Object[] content = {checkworkSchedule.getId(), checkworkSchedule.getTeam_id(),
                checkworkSchedule.getDate(), checkworkSchedule.getPush_time(), checkworkSchedule.getSchedule(),
                checkworkSchedule.getSchedule_id(), checkworkSchedule.getPunch_txt(), checkworkSchedule.getPunch_txt_final(),
                checkworkSchedule.isEnabled() ? 1 : 0, checkworkSchedule.getNumber(), checkworkSchedule.getPhoto(),
                checkworkSchedule.getType(), 0};
        db.execSQL(sql, content);
    }

    public boolean insert(ArrayList<AttendanceSignIndexScheduleEntity> checkworkscheduleList, String thisuid) {
        synchronized (obj) {
            // Null or empty input returns false without opening the database.
            if (checkworkscheduleList == null || checkworkscheduleList.size() == 0)
                return false;
            SQLiteDatabase db = this.getWritableDatabase();
            namestr = TABLENAME + thisuid;
            try {
                dbCreateTable(db);
            } catch (SQLException e) {
                db.close();
                return false;
            }
            // No transaction wraps the loop. On the first failing entity the method returns false,
            // and the entities written before it stay in the table.
            for (AttendanceSignIndexScheduleEntity checkworkschedule : checkworkscheduleList) {
                try {
                    dbInsertOrUpdateData(checkworkschedule, db);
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
     * Has the same effect as the list insert, with the upsert written inline and the failure
     * logged before returning false.
     */
    public boolean replace_Servier(ArrayList<AttendanceSignIndexScheduleEntity> checkworkscheduleList, String thisuid) {
        synchronized (obj) {
            if (checkworkscheduleList == null || checkworkscheduleList.size() == 0)
                return false;
            SQLiteDatabase db = this.getWritableDatabase();
            namestr = TABLENAME + thisuid;
            try {
                dbCreateTable(db);
            } catch (SQLException e) {
                db.close();
                return false;
            }

            for (AttendanceSignIndexScheduleEntity checkworkschedule : checkworkscheduleList) {
                try {
                    Cursor cursor = db.rawQuery("select id from " + namestr + " where id=?",
                            new String[]{String.valueOf(checkworkschedule.getId())});
                    // Update when a row with this id already exists, otherwise insert
                    if (cursor != null && cursor.getCount() > 0) {
                        dbUpdateData(checkworkschedule, db);
                    } else {
                        dbInsertData(checkworkschedule, db);
                    }
                    if (cursor != null)
                        cursor.close();
                } catch (SQLException e) {
                    Log.w("DB", "insert  e=" + e);
                    db.close();
                    return false;
                }
            }
            db.close();
            return true;
        }
    }

    public void clear(String thisuid) {
        synchronized (obj) {
            SQLiteDatabase db = this.getWritableDatabase();
            namestr = TABLENAME + thisuid;
            try {
                // Drops the whole user table, soft-deleted rows included. Errors are ignored, and
                // the next insert or replace_Servier recreates the table empty.
                String sql = "drop table if exists " + namestr;
                db.execSQL(sql);
            } catch (SQLiteException e) {

            } catch (SQLException e) {
            }
            db.close();
        }
    }

    public boolean isEmpty(String thisuid) {
        synchronized (obj) {
            SQLiteDatabase db = this.getWritableDatabase();
            namestr = TABLENAME + thisuid;
            // If this uid's table does not exist, the SQLiteException counts as empty.
            int num = 0;
            try {
                // Counts every row, including those with is_delete 1, unlike getnum_nodel.
                Cursor cursor = db.rawQuery("select * from " + namestr, null);
                num = cursor.getCount();
                cursor.close();
            } catch (SQLiteException e) {
            }
            db.close();
            return num == 0;
        }
    }

    public ArrayList<AttendanceSignIndexScheduleEntity> select(String thisuid) {
        synchronized (obj) {
            // The list starts non-null, so callers get an empty list rather than null when there
            // are no rows, no table or an error. The other list queries return null in those
            // cases.
            ArrayList<AttendanceSignIndexScheduleEntity> resultlist = new ArrayList<AttendanceSignIndexScheduleEntity>();
            SQLiteDatabase db = this.getWritableDatabase();
            namestr = TABLENAME + thisuid;
            Cursor cursor = null;
            try {
                // Keeps rows whose date text is not less than the BaseUtil.getnowdaystr string
                // followed by " 00:00". The comparison is between text values, and soft-deleted
                // rows are not filtered out.
                cursor = db.rawQuery(SELECTFROMSTR + namestr + " where date>='" + BaseUtil.getnowdaystr() + " 00:00'", null);
                if (cursor != null && cursor.getCount() > 0) {
                    resultlist = new ArrayList<AttendanceSignIndexScheduleEntity>();
                    cursor.moveToFirst();

                    for (int i = 0; i < cursor.getCount(); i++) {

                        resultlist.add(getDataFromCursor(cursor));
                        cursor.moveToNext();
                    }
                } // end if
            } catch (Exception e) {

            }
            if (cursor != null)
                cursor.close();
            db.close();
            return resultlist;
        }
    }

    @NonNull
    private AttendanceSignIndexScheduleEntity getDataFromCursor(Cursor cursor) {
        // Indices 0 to 11 follow SELECTFROMSTR's column order, so changing that string means
        // changing these reads. enabled is true only when the stored value is 1.
        return new AttendanceSignIndexScheduleEntity(cursor.getString(0), cursor.getString(1),
                cursor.getString(2), cursor.getString(3), cursor.getString(4),
                cursor.getString(5), cursor.getString(6), cursor.getString(7),
                cursor.getInt(8) == 1, cursor.getString(9),
                cursor.getString(10), cursor.getString(11));
    }

    public ArrayList<AttendanceSignIndexScheduleEntity> select_nodel(String thisuid) {
        synchronized (obj) {
            // Stays null when the table is missing, empty or has no undeleted row, so callers must
            // check for null.
            ArrayList<AttendanceSignIndexScheduleEntity> resultlist = null;
            SQLiteDatabase db = this.getWritableDatabase();
            namestr = TABLENAME + thisuid;
            Cursor cursor = null;
            try {
                // is_delete holds integers, and the column's integer affinity makes the text '0'
                // compare as the number 0.
                cursor = db.rawQuery(SELECTFROMSTR + namestr + " where is_delete ='0'", null);
                if (cursor != null && cursor.getCount() > 0) {
                    resultlist = new ArrayList<AttendanceSignIndexScheduleEntity>();
                    cursor.moveToFirst();

                    for (int i = 0; i < cursor.getCount(); i++) {

                        resultlist.add(getDataFromCursor(cursor));
                        cursor.moveToNext();
                    }
                }
            } catch (Exception e) {
            }
            if (cursor != null)
                cursor.close();
            db.close();
            return resultlist;
        }
    }

    public int getnum_nodel(String thisuid) {
        synchronized (obj) {
            int num = 0;
            SQLiteDatabase db = this.getWritableDatabase();
            namestr = TABLENAME + thisuid;
            Cursor cursor = null;
            try {
                // Returns 0 both when there are no undeleted rows and when the table does not
                // exist yet, because the exception leaves num at 0.
                cursor = db.rawQuery("select * from " + namestr + " where is_delete ='0'", null);
                if (cursor != null)
                    num = cursor.getCount();

            } catch (Exception e) {
            }
            if (cursor != null)
                cursor.close();
            db.close();
            return num;
        }
    }

    public ArrayList<AttendanceSignIndexScheduleEntity> select_deled(String thisuid) {
        synchronized (obj) {
            ArrayList<AttendanceSignIndexScheduleEntity> resultlist = null;
            SQLiteDatabase db = this.getWritableDatabase();
            namestr = TABLENAME + thisuid;
            Cursor cursor = null;
            try {
                // Returns the rows marked by set_delete, or null when there are none.
                cursor = db.rawQuery(SELECTFROMSTR + namestr + " where is_delete ='1'", null);
                if (cursor != null && cursor.getCount() > 0) {
                    resultlist = new ArrayList<AttendanceSignIndexScheduleEntity>();
                    cursor.moveToFirst();
                    for (int i = 0; i < cursor.getCount(); i++) {
                        resultlist.add(getDataFromCursor(cursor));
                        cursor.moveToNext();
                    }
                } // end if
            } catch (Exception e) {

            }
            if (cursor != null)
                cursor.close();
            db.close();
            return resultlist;
        }
    }


    public ArrayList<AttendanceSignIndexScheduleEntity> select_search(String thisuid, String str) {
        synchronized (obj) {
            ArrayList<AttendanceSignIndexScheduleEntity> resultlist = null;
            SQLiteDatabase db = this.getWritableDatabase();
            namestr = TABLENAME + thisuid;
            Cursor cursor = null;
            try {
                // Only the schedule column is matched; rows are ordered by date, latest first.
                cursor = db.rawQuery(SELECTFROMSTR + namestr + " where schedule like ? order by date desc",
                        new String[]{"%" + str + "%"});
                // The search text is wrapped in %, so "lab" matches "chem lab 2". A % or _ inside
                // str acts as a wildcard, and a null str becomes the pattern "%null%". The result
                // stays null when nothing matches.
                if (cursor != null && cursor.getCount() > 0) {
                    resultlist = new ArrayList<AttendanceSignIndexScheduleEntity>();
                    cursor.moveToFirst();

                    for (int i = 0; i < cursor.getCount(); i++) {
                        resultlist.add(getDataFromCursor(cursor));
                        cursor.moveToNext();
                    }
                } // end if
            } catch (Exception e) {

            }
            if (cursor != null)
                cursor.close();
            db.close();
            return resultlist;
        }
    }

    public ArrayList<AttendanceSignIndexScheduleEntity> select_search_other(String thisuid, String str, String do_id) {
        synchronized (obj) {
            ArrayList<AttendanceSignIndexScheduleEntity> resultlist = null;
            SQLiteDatabase db = this.getWritableDatabase();
            namestr = TABLENAME + thisuid;
            Cursor cursor = null;
            try {
                // A schedule's do_uid is its team_id, as turnToIndexWorklist maps it; rows are
                // ordered by date, latest first, as in select_search.
                cursor = db.rawQuery(SELECTFROMSTR + namestr + " where schedule like ? and team_id=? order by date desc",
                        new String[]{"%" + str + "%", String.valueOf(do_id)});
                // Uses the same substring match as select_search, limited to rows whose team_id
                // equals do_id. The result is null when nothing matches.
                if (cursor != null && cursor.getCount() > 0) {
                    resultlist = new ArrayList<AttendanceSignIndexScheduleEntity>();
                    cursor.moveToFirst();
                    for (int i = 0; i < cursor.getCount(); i++) {
                        resultlist.add(getDataFromCursor(cursor));
                        cursor.moveToNext();
                    }
                } // end if
            } catch (Exception e) {

            }
            if (cursor != null)
                cursor.close();
            db.close();
            return resultlist;
        }
    }

    public AttendanceSignIndexScheduleEntity selectone(int cloud_id, String thisuid) {
        synchronized (obj) {
            AttendanceSignIndexScheduleEntity resultOne = null;
            SQLiteDatabase db = this.getWritableDatabase();
            namestr = TABLENAME + thisuid;
            Cursor cursor = null;
            try {
                // The int is written as quoted text, so 42 gives id='42'. Returns null when no row
                // has that id or the table is missing.
                cursor = db.rawQuery(SELECTFROMSTR + namestr + " where id='" + cloud_id + "'", null);
                if (cursor != null && cursor.getCount() > 0) {
                    cursor.moveToFirst();
                    resultOne = getDataFromCursor(cursor);
                }
            } catch (Exception e) {

            }
            if (cursor != null)
                cursor.close();
            db.close();
            return resultOne;
        }
    }

    public AttendanceSignIndexScheduleEntity select_bytime(String thisuid, long cloud_id) {
        synchronized (obj) {
            AttendanceSignIndexScheduleEntity resultOne = null;
            SQLiteDatabase db = this.getWritableDatabase();
            namestr = TABLENAME + thisuid;
            Cursor cursor = null;
            try {
                // Matches only rows whose date text equals the decimal form of the long, so 1700
                // gives date='1700'. Only the first matching row is returned, or null when none
                // matches.
                cursor = db.rawQuery(SELECTFROMSTR + namestr + " where date ='" + cloud_id + "'", null);
                if (cursor != null && cursor.getCount() > 0) {
                    ArrayList<AttendanceSignIndexScheduleEntity> result = new ArrayList<AttendanceSignIndexScheduleEntity>();
                    cursor.moveToFirst();
                    for (int i = 0; i < cursor.getCount(); i++) {
                        resultOne = getDataFromCursor(cursor);
                        break;
                    }
                }
            } catch (Exception e) {
            }
            if (cursor != null)
                cursor.close();
            db.close();
            return resultOne;
        }
    }

    public String getmaxdeal_time(String thisuid) {
        synchronized (obj) {
            String maxtime = "";
            SQLiteDatabase db = this.getWritableDatabase();
            namestr = TABLENAME + thisuid;
            Cursor cursor = null;
            try {
                // max(date) compares the text values. On an empty table it yields NULL, the outer
                // where matches nothing, and the method returns "". Rows sharing the latest date
                // all hold the same text, so reading the first one is enough.
                cursor = db.rawQuery("select date from " + namestr + " where date = (select max(date) from " + namestr + ")", null);
                if (cursor != null && cursor.getCount() > 0) {
                    cursor.moveToFirst();
                    maxtime = cursor.getString(0);
                }
            } catch (Exception e) {
            }
            if (cursor != null)
                cursor.close();
            db.close();
            return maxtime;
        }
    }
}
