package org.litepal;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import org.litepal.crud.LitePalSupport;

import java.util.Arrays;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Small working replacement for LitePal (not served): an object store over Android's SQLite. Each
 * model class (a LitePalSupport) has a table of its simple name, made on first use, with an id
 * column and a column for each stored field (String, int, long, boolean, float, double, Date, and
 * the id of a referenced model as NAME_id). Conditions are a where clause and its arguments.
 */
public class LitePal {

	static final String DB_NAME = "litepal.db";

	private static Context context;
	private static SQLiteOpenHelper helper;
	private static final Set<String> tables = new HashSet<>();

	public static void initialize(Context appContext) {
		context = appContext.getApplicationContext() == null ? appContext : appContext.getApplicationContext();
	}

	public static synchronized SQLiteDatabase getDatabase() {
		if (helper == null) {
			Context c = context != null ? context : LitePalApplication.getContext();
			if (c == null) {
				throw new IllegalStateException("LitePal is not initialized");
			}
			// The version is fixed at 1 and onUpgrade is empty, so the version in litepal.xml
			// never triggers an upgrade here. A table only gains columns for new fields, through
			// table(). LitePal instead upgrades when that version rises and also drops the columns
			// of removed fields.
			helper = new SQLiteOpenHelper(c, DB_NAME, null, 1) {
				@Override
				public void onCreate(SQLiteDatabase db) {
				}

				@Override
				public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
				}
			};
			mapped(c);
		}
		return helper.getWritableDatabase();
	}

	/** Makes the tables of the models that assets/litepal.xml maps, as LitePal does when the database opens (others on first use). */
	private static void mapped(Context c) {
		try (java.util.Scanner in = new java.util.Scanner(c.getAssets().open("litepal.xml"), "UTF-8").useDelimiter("\\A")) {
			java.util.regex.Matcher m = java.util.regex.Pattern.compile("<mapping\\s+class=\"([^\"]+)\"").matcher(in.hasNext() ? in.next() : "");
			while (m.find()) {
				table(Class.forName(m.group(1)));
			}
		} catch (java.io.IOException | ClassNotFoundException e) {
			throw new IllegalStateException(e);
		}
	}

	/** Makes the model's table, and adds the columns of fields it lacks. */
	public static synchronized String table(Class<?> modelClass) {
		String table = modelClass.getSimpleName();
		if (tables.contains(table)) {
			return table;
		}
		SQLiteDatabase db = getDatabase();
		db.execSQL("create table if not exists " + table + " (id integer primary key autoincrement)");
		Set<String> have = new HashSet<>();
		Cursor c = db.rawQuery("pragma table_info(" + table + ")", null);
		try {
			while (c.moveToNext()) {
				have.add(c.getString(c.getColumnIndex("name")).toLowerCase());
			}
		} finally {
			c.close();
		}
		for (ModelField f : ModelField.of(modelClass)) {
			if (!have.contains(f.column.toLowerCase())) {
				db.execSQL("alter table " + table + " add column " + f.column + " " + f.sqlType);
			}
		}
		tables.add(table);
		return table;
	}

	static String whereClause(String[] conditions) {
		return conditions == null || conditions.length == 0 ? null : conditions[0];
	}

	static String[] whereArgs(String[] conditions) {
		return conditions == null || conditions.length < 2 ? null
				: Arrays.copyOfRange(conditions, 1, conditions.length);
	}

	/** The column values of a model's stored fields. */
	public static ContentValues valuesOf(Object model) {
		ContentValues values = new ContentValues();
		try {
			for (ModelField f : ModelField.of(model.getClass())) {
				f.write(model, values);
			}
		} catch (IllegalAccessException e) {
			throw new IllegalStateException(e);
		}
		return values;
	}

	public static FluentQuery where(String... conditions) {
		return new FluentQuery().where(conditions);
	}

	public static <T> List<T> findAll(Class<T> modelClass) {
		return new FluentQuery().find(modelClass);
	}

	public static <T> T findLast(Class<T> modelClass) {
		List<T> rows = new FluentQuery().order("id desc").limit(1).find(modelClass);
		return rows.isEmpty() ? null : rows.get(0);
	}

	public static int count(Class<?> modelClass) {
		return new FluentQuery().count(modelClass);
	}

	public static Cursor findBySQL(String... sql) {
		return getDatabase().rawQuery(sql[0], whereArgs(sql));
	}

	public static int deleteAll(Class<?> modelClass, String... conditions) {
		return getDatabase().delete(table(modelClass), whereClause(conditions), whereArgs(conditions));
	}

	public static int updateAll(Class<?> modelClass, ContentValues values, String... conditions) {
		return getDatabase().update(table(modelClass), values, whereClause(conditions), whereArgs(conditions));
	}

	public static <T extends LitePalSupport> boolean saveAll(Collection<T> models) {
		SQLiteDatabase db = getDatabase();
		db.beginTransaction();
		try {
			for (T model : models) {
				if (!model.save()) {
					return false;
				}
			}
			db.setTransactionSuccessful();
			return true;
		} finally {
			db.endTransaction();
		}
	}
}
