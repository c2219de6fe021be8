package org.litepal.crud;

import android.content.ContentValues;

import org.litepal.LitePal;

/**
 * Part of the small working replacement for LitePal (not served): a model that saves, updates and
 * deletes its own row.
 */
public class LitePalSupport {

	protected long baseObjId;

	public long getBaseObjId() {
		return baseObjId;
	}

	public boolean isSaved() {
		return baseObjId > 0;
	}

	/** Inserts the row, or updates it when this object was saved or found before. */
	public boolean save() {
		// Only this object's row is written, unlike LitePal's save, which also stores the model's
		// associations, such as many-to-many join rows.
		try {
			String table = LitePal.table(getClass());
			ContentValues values = LitePal.valuesOf(this);
			if (isSaved() && LitePal.getDatabase().update(table, values, "id = ?",
					new String[] { String.valueOf(baseObjId) }) > 0) {
				return true;
			}
			long id = LitePal.getDatabase().insert(table, null, values);
			if (id > 0) {
				baseObjId = id;
			}
			return id > 0;
		} catch (RuntimeException e) {
			e.printStackTrace();
			return false;
		}
	}

	/** Updates the rows that match the conditions with this object's values. */
	public int updateAll(String... conditions) {
		return LitePal.updateAll(getClass(), LitePal.valuesOf(this), conditions);
	}

	public int delete() {
		if (!isSaved()) {
			return 0;
		}
		int rows = LitePal.getDatabase().delete(LitePal.table(getClass()), "id = ?",
				new String[] { String.valueOf(baseObjId) });
		baseObjId = 0;
		return rows;
	}
}
