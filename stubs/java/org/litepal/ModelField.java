package org.litepal;

import android.content.ContentValues;
import android.database.Cursor;

import org.litepal.annotation.Column;
import org.litepal.crud.LitePalSupport;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/** Part of the small working replacement for LitePal (not served): one stored field of a model and its column. */
class ModelField {

	final Field field;
	final String column;
	final String sqlType;
	private final boolean reference;

	private ModelField(Field field, String column, String sqlType, boolean reference) {
		this.field = field;
		this.column = column;
		this.sqlType = sqlType;
		this.reference = reference;
		field.setAccessible(true);
	}

	static List<ModelField> of(Class<?> modelClass) {
		List<ModelField> fields = new ArrayList<>();
		for (Class<?> c = modelClass; c != null && c != LitePalSupport.class && c != Object.class; c = c.getSuperclass()) {
			for (Field f : c.getDeclaredFields()) {
				int mod = f.getModifiers();
				Column col = f.getAnnotation(Column.class);
				if (Modifier.isStatic(mod) || Modifier.isTransient(mod) || f.isSynthetic()
						|| (col != null && col.ignore()) || f.getName().equalsIgnoreCase("id")) {
					continue;
				}
				Class<?> t = f.getType();
				if (t == String.class || t == char.class || t == Character.class) {
					fields.add(new ModelField(f, f.getName(), "text", false));
				} else if (t == int.class || t == long.class || t == short.class || t == byte.class || t == Integer.class
						|| t == Long.class || t == Short.class || t == Byte.class || t == boolean.class
						|| t == Boolean.class || t == Date.class) {
					fields.add(new ModelField(f, f.getName(), "integer", false));
				} else if (t == float.class || t == double.class || t == Float.class || t == Double.class) {
					fields.add(new ModelField(f, f.getName(), "real", false));
				} else if (LitePalSupport.class.isAssignableFrom(t)) {
					fields.add(new ModelField(f, t.getSimpleName().toLowerCase() + "_id", "integer", true));
				}
			}
		}
		return fields;
	}

	static void setBaseObjId(LitePalSupport model, long id) {
		try {
			Field f = LitePalSupport.class.getDeclaredField("baseObjId");
			f.setAccessible(true);
			f.setLong(model, id);
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException(e);
		}
	}

	void write(Object model, ContentValues values) throws IllegalAccessException {
		Object v = field.get(model);
		if (reference) {
			if (v != null && ((LitePalSupport) v).isSaved()) {
				values.put(column, ((LitePalSupport) v).getBaseObjId());
			}
		} else if (v == null) {
			values.putNull(column);
		} else if (v instanceof Boolean) {
			values.put(column, (Boolean) v ? 1 : 0);
		} else if (v instanceof Date) {
			values.put(column, ((Date) v).getTime());
		} else if (v instanceof Number) {
			if (sqlType.equals("real")) {
				values.put(column, ((Number) v).doubleValue());
			} else {
				values.put(column, ((Number) v).longValue());
			}
		} else {
			values.put(column, v.toString());
		}
	}

	void read(Cursor c, Object model) throws IllegalAccessException {
		int i = c.getColumnIndex(column);
		if (i < 0 || reference || c.isNull(i)) {
			return;
		}
		Class<?> t = field.getType();
		if (t == String.class) {
			field.set(model, c.getString(i));
		} else if (t == char.class || t == Character.class) {
			String s = c.getString(i);
			field.set(model, s.isEmpty() ? '\0' : s.charAt(0));
		} else if (t == int.class || t == Integer.class) {
			field.set(model, c.getInt(i));
		} else if (t == long.class || t == Long.class) {
			field.set(model, c.getLong(i));
		} else if (t == short.class || t == Short.class) {
			field.set(model, c.getShort(i));
		} else if (t == byte.class || t == Byte.class) {
			field.set(model, (byte) c.getInt(i));
		} else if (t == boolean.class || t == Boolean.class) {
			field.set(model, c.getInt(i) != 0);
		} else if (t == Date.class) {
			field.set(model, new Date(c.getLong(i)));
		} else if (t == float.class || t == Float.class) {
			field.set(model, c.getFloat(i));
		} else if (t == double.class || t == Double.class) {
			field.set(model, c.getDouble(i));
		}
	}
}
