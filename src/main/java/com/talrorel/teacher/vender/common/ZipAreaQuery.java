/*
 * Runs read-only SQL against the copied area database and returns each row as a map from column
 * name to value.
 */
package com.talrorel.teacher.vender.common;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.talrorel.teacher.common.TeacherApplication;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 查询地区数据库 zipArea.db（首页从 assets 复制到应用的数据库目录）
 */
public class ZipAreaQuery {
	/**
	 * 执行查询，? 参数按顺序绑定为文本；每行一个 Map，键为列名，整数列为 Integer（超出 int 时为
	 * Long），小数列为 Double，文本列为 String，空值为 null
	 */
	public static List<Map<String, Object>> select(String sql, Object... args) {
		String[] selectionArgs = new String[args.length];
		for (int i = 0; i < args.length; i++) {
			// Every argument is bound as text through String.valueOf, so 5 binds as "5" and null
			// binds as "null".
			selectionArgs[i] = String.valueOf(args[i]);
		}
		// The file is looked up in the app's database directory, so it must have been copied there
		// first. Opening a missing file throws.
		String path = TeacherApplication.getContext().getDatabasePath(IoUtil.AREA_DB_NAME).getPath();
		// The database is opened and closed on every call, and nothing is kept between queries.
		SQLiteDatabase db = SQLiteDatabase.openDatabase(path, null, SQLiteDatabase.OPEN_READONLY);
		List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
		Cursor cursor = null;
		try {
			cursor = db.rawQuery(sql, selectionArgs);
			while (cursor.moveToNext()) {
				Map<String, Object> row = new HashMap<String, Object>();
				for (int i = 0; i < cursor.getColumnCount(); i++) {
					row.put(cursor.getColumnName(i), value(cursor, i));
				}
				list.add(row);
			}
		} finally {
			if (cursor != null) {
				cursor.close();
			}
			// Closed even if the query throws.
			db.close();
		}
		return list;
	}

	private static Object value(Cursor cursor, int index) {
		switch (cursor.getType(index)) {
			case Cursor.FIELD_TYPE_INTEGER:
				long value = cursor.getLong(index);
				// Narrowing and comparing tests whether the long fits in an int: 42 stays an
				// Integer, while 3000000000 becomes a Long.
				if (value == (int) value) {
					return Integer.valueOf((int) value);
				}
				return Long.valueOf(value);
			case Cursor.FIELD_TYPE_FLOAT:
				return cursor.getDouble(index);
			case Cursor.FIELD_TYPE_NULL:
				return null;
			// Text and any other column type are read through getString.
			default:
				return cursor.getString(index);
		}
	}
}
