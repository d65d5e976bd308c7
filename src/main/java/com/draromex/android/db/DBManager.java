package com.draromex.android.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * The driver's SQLite store of audio settings per phone model (TB_PHONE_PARAMETER, rows of
 * DBParameter) and of reader versions (TB_AISHUAVERSION, rows of AISHUAVersion). The tables and
 * their columns follow DBBean.needInitTables: one text column per public String field of the row
 * class. A where map holds "column=" keys; its values go in as parameters.
 */
public class DBManager {

	private static DBManager instance;
	private final SQLiteOpenHelper helper;

	private DBManager(Context context) {
		helper = new SQLiteOpenHelper(context.getApplicationContext(), "itron_params.db", null, 1) {
			@Override
			public void onCreate(SQLiteDatabase db) {
				for (Object table : DBBean.needInitTables.keySet()) {
					StringBuilder sql = new StringBuilder("CREATE TABLE IF NOT EXISTS " + table + " (");
					List<Field> fields = columns((String) table);
					for (int i = 0; i < fields.size(); i++) {
						sql.append(i == 0 ? "" : ", ").append(fields.get(i).getName()).append(" TEXT");
					}
					db.execSQL(sql.append(")").toString());
				}
			}

			@Override
			public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			}
		};
	}

	public static synchronized DBManager GetInstance(Context context) {
		if (instance == null) {
			instance = new DBManager(context);
		}
		return instance;
	}

	/** Creates the tables (they start empty: the phones' settings are found by the tuning run). */
	public void init() {
		helper.getWritableDatabase();
	}

	public List queryDBParameterList(Map where) {
		return queryBeanList(DBBean.TB_PHONE_PARAMETER, where);
	}

	public List queryBeanList(String table, Map where) {
		List result = new ArrayList();
		List<Field> fields = columns(table);
		StringBuilder clause = new StringBuilder();
		String[] args = clauseOf(where, clause);
		try (Cursor c = helper.getReadableDatabase().query(table, null,
				clause.length() == 0 ? null : clause.toString(), args, null, null, null)) {
			while (c.moveToNext()) {
				Object row = Class.forName((String) DBBean.needInitTables.get(table)).newInstance();
				for (Field f : fields) {
					int i = c.getColumnIndex(f.getName());
					if (i >= 0) {
						f.set(row, c.getString(i));
					}
				}
				result.add(row);
			}
		} catch (SQLiteException e) {
			// A where on a column the table does not have finds nothing.
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException(e);
		}
		return result;
	}

	public void insert(String table, Object row) {
		ContentValues values = new ContentValues();
		try {
			for (Field f : columns(table)) {
				values.put(f.getName(), (String) f.get(row));
			}
		} catch (IllegalAccessException e) {
			throw new IllegalStateException(e);
		}
		helper.getWritableDatabase().insert(table, null, values);
	}

	public void del(String table, Map where) {
		StringBuilder clause = new StringBuilder();
		String[] args = clauseOf(where, clause);
		helper.getWritableDatabase().delete(table, clause.length() == 0 ? null : clause.toString(), args);
	}

	/** "a=" -> "a = ?" joined with AND; returns the values in the same order. */
	private static String[] clauseOf(Map where, StringBuilder clause) {
		if (where == null || where.isEmpty()) {
			return null;
		}
		List<String> args = new ArrayList<>();
		for (Object key : where.keySet()) {
			String column = ((String) key).replace("=", "").trim();
			clause.append(clause.length() == 0 ? "" : " AND ").append(column).append(" = ?");
			args.add(String.valueOf(where.get(key)));
		}
		return args.toArray(new String[0]);
	}

	private static List<Field> columns(String table) {
		List<Field> fields = new ArrayList<>();
		try {
			for (Field f : Class.forName((String) DBBean.needInitTables.get(table)).getFields()) {
				if (f.getType() == String.class && !Modifier.isStatic(f.getModifiers())) {
					fields.add(f);
				}
			}
		} catch (ClassNotFoundException e) {
			throw new IllegalStateException(e);
		}
		return fields;
	}
}
