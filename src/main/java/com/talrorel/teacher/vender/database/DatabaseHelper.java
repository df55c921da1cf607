/*
 * ORMLite SQLite helper for the database "stay4it" at schema version 4. A fresh install creates
 * the user and class tables. An upgrade moves forward one step at a time and raises oldVersion
 * after each step so the next step runs in the same call: step 1 adds uuid to tb_user, step 2 adds
 * the two XG message tables, and step 3 adds the download table.
 */
package com.talrorel.teacher.vender.database;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.talrorel.teacher.common.database.DownloadInfoData;
import com.talrorel.teacher.common.database.XGCustomMessageData;
import com.talrorel.teacher.common.database.XGNotificationData;
import com.talrorel.teacher.vender.model.ClassBean;
import com.talrorel.teacher.vender.model.UserBean;
import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;

import java.sql.SQLException;

public class DatabaseHelper extends OrmLiteSqliteOpenHelper {

	private static final String TAG = DatabaseHelper.class.getSimpleName();

	public DatabaseHelper(Context context) {
		super(context, "stay4it", null, 4);
	}

	@Override
	public void onCreate(SQLiteDatabase database,
			ConnectionSource connectionSource) {
		try {
			TableUtils.createTable(connectionSource, UserBean.class);
			TableUtils.createTable(connectionSource, ClassBean.class);
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onUpgrade(SQLiteDatabase database,
			ConnectionSource connectionSource, int oldVersion, int newVersion) {
		// Upgrading from 1 runs all three steps, while upgrading from 3 runs only the download
		// step. If a step throws, oldVersion is not raised and the later steps are skipped in this
		// call.
		if (oldVersion == 1) {
			try {
				// Checking first keeps the ALTER TABLE from failing on a database that already has
				// the column.
				if (!columnExists(database, "tb_user", "uuid")) {
					getDao(UserBean.class).executeRaw(
							"ALTER TABLE `tb_user` ADD COLUMN uuid CHAR(32);");
				}
				oldVersion = 2;
			} catch (SQLException e) {
				e.printStackTrace();
			}
		}
		if (oldVersion == 2) {
			try {// 信鸽table
				// createTableIfNotExists leaves tables that already exist untouched, so repeating
				// this step is harmless.
				TableUtils.createTableIfNotExists(connectionSource,
						XGCustomMessageData.class);
				TableUtils.createTableIfNotExists(connectionSource,
						XGNotificationData.class);
				oldVersion = 3;
			} catch (SQLException e) {
				e.printStackTrace();
			}
		}
		if (oldVersion == 3) {
			try {// 下载Table
				TableUtils.createTableIfNotExists(connectionSource,
						DownloadInfoData.class);
			} catch (SQLException e) {
				e.printStackTrace();
			}
		}
	}

	private static boolean columnExists(SQLiteDatabase db, String table,
			String field) {
		Cursor cursor = null;
		boolean columnExists = false;
		try {
			// LIMIT 0 returns no rows, but the cursor still carries the column names that
			// getColumnIndex searches. Any exception leaves the result false.
			String sql = "SELECT * FROM " + table + " LIMIT 0";
			cursor = db.rawQuery(sql, null);
			if (cursor != null && cursor.getColumnIndex(field) != -1) {
				columnExists = true;
			}
		} catch (Exception e) {
			Log.e(TAG, "checkColumnExists1..." + e.getMessage());
		} finally {
			// The finally block closes the cursor whether the query succeeds or throws.
			if (cursor != null && !cursor.isClosed()) {
				cursor.close();
			}
		}

		return columnExists;
	}
}
