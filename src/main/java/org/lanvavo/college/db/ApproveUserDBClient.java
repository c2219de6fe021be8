/*
 * Stores approver entries (user id and name, group id and name, approval type) in one SQLite table
 * in a local database file. Callers add rows as ContentValues, delete or read them by a group id
 * and approval type pair, or update them with their own where clause. Each method asks the helper
 * for its database. queryData turns the matching rows into ApproveSaveUser objects.
 */
package org.lanvavo.college.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;
import java.util.List;

import org.lanvavo.college.entity.ApproveSaveUser;

public class ApproveUserDBClient extends SQLiteOpenHelper {

  private static final String DB_NAME = "approve.db";

  private static final String TABLE_NAME = "approveuser";

  private static final int VERSION = 1;

  /**
   * Every data column is text, and the keys in the ContentValues passed to insert and update must
   * match these column names.
   */
  private static final String CREATE_TBL =
    "create table "
      + TABLE_NAME
      + "("
      + "_id integer primary key autoincrement,"
      + "uid text, uname text, groupid text, groupname text, approvetype text"
      + ")";

    private SQLiteDatabase db;

    public ApproveUserDBClient(Context context, String name,
            SQLiteDatabase.CursorFactory factory, int version) {
        super(context, name, factory, version);

    }

    public ApproveUserDBClient(Context context, String name, int version) {
        this(context, name, null, version);

    }

    /**
     * Uses the fixed file name and schema version 1, with the default cursor factory.
     */
    public ApproveUserDBClient(Context context) {
        this(context, DB_NAME, VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // Keeps the handle passed to onCreate. close() below closes this handle and then the
        // helper's own open database.
        this.db = db;
        System.out.println("Create Database");
        db.execSQL(CREATE_TBL);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Only logs, so the table is left as it is when the version rises.
        System.out.println("update Database");
    }

    /**
     * 插入数据
     */
    public void insert(ContentValues values) {
        SQLiteDatabase db = getWritableDatabase();
        // The new row id returned by SQLite is discarded.
        db.insert(TABLE_NAME, null, values);
        db.close();
    }

    public void delete(String groupId, String type) {
        SQLiteDatabase db = getWritableDatabase();
        // Removes every row that matches both the group id and the type. Zero matches is not an
        // error.
        db.delete(TABLE_NAME, "groupid = ? and approvetype = ?", new String[] { groupId, type });
    }

    public void update(ContentValues values, String whereClause, String[] whereArgs) {
        SQLiteDatabase db = getWritableDatabase();
        // The clause and arguments go straight to SQLite. A null whereClause updates every row.
        db.update(TABLE_NAME, values, whereClause, whereArgs);
    }

    /**
     * 查询数据
     */
    public Cursor query() {
        SQLiteDatabase db = getReadableDatabase();
        // Returns all columns of all rows. The caller owns the cursor and must close it.
        Cursor c = db.query(TABLE_NAME, null, null, null, null, null, null,
                null);
        return c;
    }

    public List<ApproveSaveUser> queryData(String groupId, String type){
        List<ApproveSaveUser> data = new ArrayList<>();
        SQLiteDatabase db = getReadableDatabase();
        //查询获得游标
        Cursor c = db.query(TABLE_NAME, null, "groupid = ? and approvetype = ?",new String[] { groupId, type }, null, null, null, null);
        // The cursor starts before the first row, so no result gives an empty list, never null.
        while(c.moveToNext()){
            // Columns are looked up by name on each row, so their order in the table does not
            // matter.
            String uid = c.getString(c.getColumnIndex("uid"));
            String uname = c.getString(c.getColumnIndex("uname"));
            String finalGroupId = c.getString(c.getColumnIndex("groupid"));
            String groupName = c.getString(c.getColumnIndex("groupname"));
            String approveType = c.getString(c.getColumnIndex("approvetype"));
            data.add(new ApproveSaveUser(uid, uname, finalGroupId, groupName, approveType));
        }
        c.close();
        return data;
    }

    @Override
    public void close() {
        if (db != null) {
            db.close();
    }
        super.close();

}
}
