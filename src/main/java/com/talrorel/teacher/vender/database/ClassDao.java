/*
 * Static helpers over the ORMLite DAO for ClassBean, keyed by a String id. The DAO is fetched from
 * DatabaseManager's helper on every call. Each method catches SQLException and only prints it, so
 * callers see no failure: queryById then returns null.
 */
package com.talrorel.teacher.vender.database;

import com.talrorel.teacher.vender.model.ClassBean;
import com.j256.ormlite.dao.Dao;

import java.sql.SQLException;
import java.util.ArrayList;

final public class ClassDao {

	private final static Dao<ClassBean, String> getDao() throws SQLException {
		Dao<ClassBean, String> dao = DatabaseManager.getInstance().getHelper()
				.getDao(ClassBean.class);
		return dao;
	}

	public static void addOrUpdate(ClassBean classe) {
		try {
			getDao().createOrUpdate(classe);
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}

	public static void delete(String classid) {
		try {
			getDao().deleteById(classid);
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}

	public static ClassBean queryById(String classid) {
		ClassBean classe = null;
		try {
			classe = getDao().queryForId(classid);
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return classe;
	}

	/**
	 * The try wraps the whole loop, so the first bean that fails stops the loop and the beans
	 * after it are not written.
	 */
	public static void addOrUpdate(ArrayList<ClassBean> datas) {
		try {
			// A null or empty list does nothing.
			if (datas != null && datas.size() > 0) {
				for (ClassBean aBean : datas) {
					getDao().createOrUpdate(aBean);
				}
			}
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}
}
