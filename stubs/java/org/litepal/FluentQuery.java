package org.litepal;

import android.database.Cursor;

import org.litepal.crud.LitePalSupport;
import org.litepal.crud.async.FindExecutor;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

/** Part of the small working replacement for LitePal (not served): a query with conditions, order and limit. */
public class FluentQuery {

	private String[] conditions;
	private String order;
	private String limit;

	public FluentQuery where(String... conditions) {
		this.conditions = conditions;
		return this;
	}

	public FluentQuery order(String column) {
		order = column;
		return this;
	}

	public FluentQuery limit(int value) {
		limit = String.valueOf(value);
		return this;
	}

	public <T> List<T> find(Class<T> modelClass) {
		List<T> rows = new ArrayList<>();
		Cursor c = LitePal.getDatabase().query(LitePal.table(modelClass), null, LitePal.whereClause(conditions),
				LitePal.whereArgs(conditions), null, null, order, limit);
		try {
			List<ModelField> fields = ModelField.of(modelClass);
			while (c.moveToNext()) {
				T row = modelClass.newInstance();
				for (ModelField f : fields) {
					f.read(c, row);
				}
				if (row instanceof LitePalSupport) {
					ModelField.setBaseObjId((LitePalSupport) row, c.getLong(c.getColumnIndex("id")));
				}
				rows.add(row);
			}
		} catch (InstantiationException | IllegalAccessException e) {
			throw new IllegalStateException(e);
		} finally {
			c.close();
		}
		return rows;
	}

	public <T> T findFirst(Class<T> modelClass) {
		String given = limit;
		limit = "1";
		List<T> rows = find(modelClass);
		limit = given;
		return rows.isEmpty() ? null : rows.get(0);
	}

	public <T> FindExecutor<T> findFirstAsync(final Class<T> modelClass) {
		return new FindExecutor<>(new Callable<T>() {
			@Override
			public T call() {
				return findFirst(modelClass);
			}
		});
	}

	public int count(Class<?> modelClass) {
		Cursor c = LitePal.getDatabase().query(LitePal.table(modelClass), new String[] { "count(1)" },
				LitePal.whereClause(conditions), LitePal.whereArgs(conditions), null, null, null);
		try {
			return c.moveToFirst() ? c.getInt(0) : 0;
		} finally {
			c.close();
		}
	}
}
