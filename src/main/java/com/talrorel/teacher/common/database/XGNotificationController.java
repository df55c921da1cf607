/*
 * Persists XGNotificationData rows through an ORMLite DAO from the shared DatabaseManager helper,
 * keyed by an Integer id. getDao creates the table on first use, and all other methods call it
 * first. Each method prints and swallows SQLException, so lookups return null and writes or
 * deletes do nothing on failure.
 */
package com.talrorel.teacher.common.database;

import com.talrorel.teacher.vender.database.DatabaseManager;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.table.TableUtils;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 类 说 明: XGNotificationController.java
 * 
 */
public class XGNotificationController {

    /**
     * Creates the table if it is missing, then returns the helper's DAO for the notification
     * class.
     */
    public static Dao<XGNotificationData, Integer> getDao() throws SQLException {
        if (!DatabaseManager.getInstance().getHelper().getDao(XGNotificationData.class).isTableExists()) {
            TableUtils.createTableIfNotExists(DatabaseManager.getInstance().getHelper().getConnectionSource(),
                    XGNotificationData.class);
        }
        return DatabaseManager.getInstance().getHelper().getDao(XGNotificationData.class);
    }

    public static void addOrUpdate(XGNotificationData for_which) {
        try {
            Dao<XGNotificationData, Integer> dao = getDao();
            dao.createOrUpdate(for_which);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * Deletes by primary key; an id with no row removes nothing.
     */
    public static void delete(int Id) {
        try {
            Dao<XGNotificationData, Integer> dao = getDao();
            dao.deleteById(Id);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * The value goes to queryForId, so it is matched against the entity's id field. The method
     * returns null when no row has that id or when a SQLException occurs.
     */
    public static XGNotificationData queryById(int msgId) {
        XGNotificationData notification = null;
        try {
            Dao<XGNotificationData, Integer> dao = getDao();
            notification = dao.queryForId(msgId);
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return notification;
    }

    public static List<XGNotificationData> queryForFieldValues(Map<String, Object> fields) {
        List<XGNotificationData> list = null;
        try {
            Dao<XGNotificationData, Integer> dao = getDao();
            // Returns the DAO's list as it is, typed as List, unlike queryAll, which casts to
            // ArrayList.
            list = dao.queryForFieldValues(fields);
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return list;
    }

    public static ArrayList<XGNotificationData> queryAll() {
        ArrayList<XGNotificationData> list = null;
        try {
            Dao<XGNotificationData, Integer> dao = getDao();
            list = (ArrayList<XGNotificationData>) dao.queryForAll();
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return list;
    }

    /**
     * A null or empty list is skipped, and one failing element stops the rest from being written.
     */
    public static void addOrUpdate(ArrayList<XGNotificationData> list) {
        try {
            if (list != null && list.size() > 0) {
                for (XGNotificationData _new : list) {
                    getDao().createOrUpdate(_new);
                }
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }
}
