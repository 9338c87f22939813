// Stand-in for the xUtils DbUtils: keeps entities in an SQLite database of the app. Each entity
// class has a table named after the class (dots as underscores), created on first use, with a
// column per non-static field (strings as TEXT, whole numbers and booleans as INTEGER, other
// numbers as REAL). An int or long field named "id" or "_id" is the auto-increment key and is set
// back on save. Values always go to SQLite as parameters.
package com.lidroid.xutils;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;
import android.text.TextUtils;

import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.exception.DbException;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class DbUtils {
	private static final String DEFAULT_DB_NAME = "xUtils.db";

	private final SQLiteDatabase database;
	private final Set<Class<?>> createdTables = new HashSet<Class<?>>();

	private DbUtils(SQLiteDatabase database) {
		this.database = database;
	}

	public static DbUtils create(Context context) {
		return create(context, DEFAULT_DB_NAME);
	}

	/**
	 * An empty name means the default database.
	 */
	public static DbUtils create(Context context, String dbName) {
		if (TextUtils.isEmpty(dbName)) {
			dbName = DEFAULT_DB_NAME;
		}
		return new DbUtils(context.getApplicationContext().openOrCreateDatabase(dbName, Context.MODE_PRIVATE, null));
	}

	public void save(Object entity) throws DbException {
		try {
			Class<?> type = entity.getClass();
			createTableIfNotExist(type);
			Field idField = idField(type);
			StringBuilder names = new StringBuilder();
			StringBuilder marks = new StringBuilder();
			List<Object> values = new ArrayList<Object>();
			for (Field field : columns(type)) {
				if (!field.equals(idField)) {
					names.append(names.length() == 0 ? "" : ", ").append(quote(field.getName()));
					marks.append(marks.length() == 0 ? "?" : ", ?");
					values.add(field.get(entity));
				}
			}
			SQLiteStatement statement = database.compileStatement("INSERT INTO " + quote(tableName(type)) + " ("
					+ names + ") VALUES (" + marks + ")");
			try {
				for (int i = 0; i < values.size(); i++) {
					bind(statement, i + 1, values.get(i));
				}
				long rowId = statement.executeInsert();
				if (idField != null) {
					if (idField.getType() == long.class || idField.getType() == Long.class) {
						idField.set(entity, rowId);
					} else {
						idField.set(entity, (int) rowId);
					}
				}
			} finally {
				statement.close();
			}
		} catch (Exception e) {
			throw new DbException(e);
		}
	}

	public void delete(Object entity) throws DbException {
		try {
			Class<?> type = entity.getClass();
			createTableIfNotExist(type);
			Field idField = idField(type);
			database.delete(quote(tableName(type)), quote(idField.getName()) + "=?",
					new String[] { String.valueOf(idField.get(entity)) });
		} catch (Exception e) {
			throw new DbException(e);
		}
	}

	public void deleteAll(List<?> entities) throws DbException {
		database.beginTransaction();
		try {
			for (Object entity : entities) {
				delete(entity);
			}
			database.setTransactionSuccessful();
		} finally {
			database.endTransaction();
		}
	}

	public void deleteAll(Class<?> entityType) throws DbException {
		try {
			createTableIfNotExist(entityType);
			database.delete(quote(tableName(entityType)), null, null);
		} catch (Exception e) {
			throw new DbException(e);
		}
	}

	@SuppressWarnings("unchecked")
	public <T> T findFirst(Selector selector) throws DbException {
		List<Object> result = query(selector.getEntityType(), selector, " LIMIT 1");
		return result.isEmpty() ? null : (T) result.get(0);
	}

	@SuppressWarnings("unchecked")
	public <T> List<T> findAll(Selector selector) throws DbException {
		return (List<T>) query(selector.getEntityType(), selector, "");
	}

	@SuppressWarnings("unchecked")
	public <T> List<T> findAll(Class<T> entityType) throws DbException {
		return (List<T>) query(entityType, null, "");
	}

	private List<Object> query(Class<?> type, Selector selector, String limit) throws DbException {
		List<Object> result = new ArrayList<Object>();
		Cursor cursor = null;
		try {
			createTableIfNotExist(type);
			String sql = "SELECT * FROM " + quote(tableName(type));
			String[] args = null;
			if (selector != null && selector.getColumnName() != null) {
				sql += " WHERE " + quote(selector.getColumnName()) + " " + selector.getOp() + " ?";
				args = new String[] { toArg(selector.getValue()) };
			}
			cursor = database.rawQuery(sql + limit, args);
			Constructor<?> constructor = type.getDeclaredConstructor();
			constructor.setAccessible(true);
			List<Field> columns = columns(type);
			while (cursor.moveToNext()) {
				Object entity = constructor.newInstance();
				for (Field field : columns) {
					int index = cursor.getColumnIndex(field.getName());
					if (index >= 0 && !cursor.isNull(index)) {
						field.set(entity, readValue(cursor, index, field.getType()));
					}
				}
				result.add(entity);
			}
		} catch (Exception e) {
			throw new DbException(e);
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return result;
	}

	private synchronized void createTableIfNotExist(Class<?> type) {
		if (createdTables.contains(type)) {
			return;
		}
		Field idField = idField(type);
		StringBuilder sql = new StringBuilder("CREATE TABLE IF NOT EXISTS ").append(quote(tableName(type))).append(" (");
		boolean first = true;
		for (Field field : columns(type)) {
			if (!first) {
				sql.append(", ");
			}
			first = false;
			sql.append(quote(field.getName())).append(' ').append(sqlType(field.getType()));
			if (field.equals(idField)) {
				sql.append(" PRIMARY KEY AUTOINCREMENT");
			}
		}
		sql.append(')');
		database.execSQL(sql.toString());
		createdTables.add(type);
	}

	private static String tableName(Class<?> type) {
		return type.getName().replace('.', '_');
	}

	private static String quote(String name) {
		return "\"" + name + "\"";
	}

	private static List<Field> columns(Class<?> type) {
		List<Field> fields = new ArrayList<Field>();
		for (Field field : type.getDeclaredFields()) {
			int modifiers = field.getModifiers();
			if (!Modifier.isStatic(modifiers) && !Modifier.isTransient(modifiers) && !field.isSynthetic()
					&& sqlType(field.getType()) != null) {
				field.setAccessible(true);
				fields.add(field);
			}
		}
		return fields;
	}

	private static Field idField(Class<?> type) {
		for (Field field : columns(type)) {
			Class<?> t = field.getType();
			if (("id".equals(field.getName()) || "_id".equals(field.getName()))
					&& (t == int.class || t == Integer.class || t == long.class || t == Long.class)) {
				return field;
			}
		}
		return null;
	}

	private static String sqlType(Class<?> t) {
		if (t == String.class) {
			return "TEXT";
		}
		if (t == int.class || t == Integer.class || t == long.class || t == Long.class || t == short.class
				|| t == Short.class || t == byte.class || t == Byte.class || t == boolean.class || t == Boolean.class) {
			return "INTEGER";
		}
		if (t == double.class || t == Double.class || t == float.class || t == Float.class) {
			return "REAL";
		}
		return null;
	}

	private static void bind(SQLiteStatement statement, int index, Object value) {
		if (value == null) {
			statement.bindNull(index);
		} else if (value instanceof Boolean) {
			statement.bindLong(index, (Boolean) value ? 1 : 0);
		} else if (value instanceof Double || value instanceof Float) {
			statement.bindDouble(index, ((Number) value).doubleValue());
		} else if (value instanceof Number) {
			statement.bindLong(index, ((Number) value).longValue());
		} else {
			statement.bindString(index, value.toString());
		}
	}

	private static String toArg(Object value) {
		if (value instanceof Boolean) {
			return (Boolean) value ? "1" : "0";
		}
		return String.valueOf(value);
	}

	private static Object readValue(Cursor cursor, int index, Class<?> t) {
		if (t == String.class) {
			return cursor.getString(index);
		}
		if (t == int.class || t == Integer.class) {
			return cursor.getInt(index);
		}
		if (t == long.class || t == Long.class) {
			return cursor.getLong(index);
		}
		if (t == short.class || t == Short.class) {
			return cursor.getShort(index);
		}
		if (t == byte.class || t == Byte.class) {
			return (byte) cursor.getInt(index);
		}
		if (t == boolean.class || t == Boolean.class) {
			return cursor.getInt(index) != 0;
		}
		if (t == double.class || t == Double.class) {
			return cursor.getDouble(index);
		}
		return cursor.getFloat(index);
	}
}
