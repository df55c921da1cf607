package com.talrorel.teacher.vender.database;

import com.talrorel.teacher.common.TeacherApplication;
import com.j256.ormlite.android.apptools.OpenHelperManager;

/**
 * Holds the one DatabaseHelper of the app, opened on first use with the application context.
 */
final public class DatabaseManager {

	private static DatabaseManager instance;

	private DatabaseHelper helper;

	private DatabaseManager() {
	}

	public static synchronized DatabaseManager getInstance() {
		if (instance == null) {
			instance = new DatabaseManager();
		}
		return instance;
	}

	public synchronized DatabaseHelper getHelper() {
		if (helper == null) {
			helper = OpenHelperManager.getHelper(TeacherApplication.getContext(),
					DatabaseHelper.class);
		}
		return helper;
	}
}
