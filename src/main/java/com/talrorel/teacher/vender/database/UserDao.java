/*
 * Static helpers over the ORMLite DAO for UserBean, keyed by a String user id. The DAO is looked
 * up through DatabaseManager on each call. Every SQLException is printed and swallowed, so a
 * failed query returns null and a failed write leaves no trace for the caller.
 */
package com.talrorel.teacher.vender.database;

import com.talrorel.teacher.vender.model.UserBean;
import com.j256.ormlite.dao.Dao;

import java.sql.SQLException;
import java.util.ArrayList;

final public class UserDao {

	private final static Dao<UserBean, String> getDao() throws SQLException {
		Dao<UserBean, String> dao = DatabaseManager.getInstance().getHelper()
				.getDao(UserBean.class);
		return dao;
	}

	public static void addOrUpdate(UserBean user) {
		try {
			getDao().createOrUpdate(user);
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}

	public static void delete(String user_id) {
		try {
			getDao().deleteById(user_id);
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}

	public static UserBean queryById(String user_id) {
		UserBean user = null;
		try {
			user = getDao().queryForId(user_id);
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return user;
	}

	/**
	 * The loop sits inside a single try, so an exception on one user skips every user after it.
	 */
	public static void addOrUpdate(ArrayList<UserBean> datas) {
		try {
			// A null or empty list is ignored.
			if (datas != null && datas.size() > 0) {
				for (UserBean aBean : datas) {
					getDao().createOrUpdate(aBean);
				}
			}
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}
}
