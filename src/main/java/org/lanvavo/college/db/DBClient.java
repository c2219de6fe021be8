/*
 * Opens the bundled "dingding.db" database at version 5; onCreate creates nothing, so its tables
 * must come from elsewhere, such as copyDataBase, which writes the file shipped in assets over the
 * database path. On upgrade it drops the persions table when coming from version 1, then drops
 * every table whose name starts with "groups".
 */
package org.lanvavo.college.db;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

public class DBClient extends SQLiteOpenHelper {

    private static final String DBNAME = "dingding.db";
    protected static final String USERS = "users";
    protected static final String DISTRICT = "sys_cascade_district";
    protected static final String NEWDOWORKS = "newdoworks";
    protected static final String PERSIONS = "persions";
    protected static final String SYSINITINFO = "sysinitinfo";
    protected static final String GROUPS = "groups";

    public static Object obj = new Object();


    public DBClient(Context context) {
        // Version 5: opening a database stored at a lower version runs onUpgrade.
        super(context, DBNAME, null, 5);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
    }

    /**
     * 升级时删除所有以groups开头的表
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Only an upgrade that starts at version 1 removes persions; the groups cleanup below runs
        // on every upgrade.
        if (oldVersion == 1)
            try {
                String deletesql = "drop table if exists " + PERSIONS;
                db.execSQL(deletesql);
            } catch (SQLiteException e) {

            } catch (SQLException e) {

            }
        ArrayList<String> list = new ArrayList<String>();
        // sqlite_master lists every table, so the prefix test below picks the tables to drop.
        Cursor cursor = db.rawQuery("select name from sqlite_master where type='table' order by name", null);
        while (cursor.moveToNext()) {
            String tableName = cursor.getString(0);
            Log.w("GroupListDBClient", "find tablename = " + tableName);
            // Prefix match, so any table name beginning with "groups", such as "groups12", is
            // removed.
            if (tableName.startsWith(GROUPS))
                list.add(tableName);

        }
        if (list.size() > 0) {
            for (String item : list) {
                Log.w("GroupListDBClient", "del  tablename = " + item);
                // Plain drop is enough here because each name was just read from sqlite_master.
                db.execSQL("drop table " + item);
            }
        }
    }

    /**
     * 从assets复制数据库
     */
    public static boolean copyDataBase(Context context) {

        // Path Android assigns to this database name; removing the name gives its folder.
        String dbPath = context.getDatabasePath(DBNAME).getPath();
        String dbDirPath = dbPath.replace(DBNAME, "");

        try {
            InputStream input;
            input = context.getAssets().open(DBNAME);
            File dirFile = new File(dbDirPath);
            // mkdir creates only the last folder level, so the parent must already exist.
            if (!dirFile.exists()) {
                dirFile.mkdir();
            }
            File dbFile = new File(dbPath);

            // FileOutputStream truncates an existing file, so any current database content is
            // replaced by the asset.
            dbFile.createNewFile();
            FileOutputStream output = new FileOutputStream(dbFile);
            byte[] buffer = new byte[1024];
            int length;
            // Copies in 1024-byte chunks until read reports no more data.
            while ((length = input.read(buffer)) > 0) {
                output.write(buffer, 0, length);
            }
            output.close();
            input.close();
            return true;

        } catch (IOException e) {
            // Any I/O failure is logged and the method returns false.
            e.printStackTrace();
        }
        return false;

    }
}
