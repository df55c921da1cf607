/*
 * Persists XGCustomMessageData rows in tb_message through an ORMLite DAO from the shared
 * DatabaseManager helper. getDao creates the table on first use, and every other method goes
 * through it, so no setup call is needed first. SQLExceptions are printed and swallowed: writes
 * and deletes become no-ops, and queries return null.
 */
package com.talrorel.teacher.common.database;

import com.talrorel.teacher.vender.database.DatabaseManager;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.table.TableUtils;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Map;

/**
 * 类 说 明: XGCustomMsgController.java
 * 
 */
public class XGCustomMsgController {

    /**
     * Creates the table if the check finds it missing, then returns the helper's DAO for the
     * message class.
     */
    public static Dao<XGCustomMessageData, Integer> getDao() throws SQLException {
        if (!DatabaseManager.getInstance().getHelper().getDao(XGCustomMessageData.class).isTableExists()) {
            TableUtils.createTableIfNotExists(DatabaseManager.getInstance().getHelper().getConnectionSource(),
                    XGCustomMessageData.class);
        }
        return DatabaseManager.getInstance().getHelper().getDao(XGCustomMessageData.class);
    }

    public static void addOrUpdate(XGCustomMessageData for_which) {
        try {
            Dao<XGCustomMessageData, Integer> dao = getDao();
            // Inserts when no row has this object's generated Id, otherwise updates that row.
            dao.createOrUpdate(for_which);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    public static ArrayList<XGCustomMessageData> queryForFieldValues(Map<String, Object> fields) {
        ArrayList<XGCustomMessageData> list = null;
        try {
            Dao<XGCustomMessageData, Integer> dao = getDao();
            list = (ArrayList<XGCustomMessageData>) dao.queryForFieldValues(fields);
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return list;
    }

    /**
     * Removes rows where column fieldName equals module and column classEndTimeName equals
     * classEndTime, and both conditions must hold. For example, passing "module" and 2 limits the
     * delete to course-module rows that also match the second column.
     */
    public static void deleteFieldValues(String fieldName, int module ,String classEndTimeName,int classEndTime) {

        try {
            Dao<XGCustomMessageData, Integer> dao = getDao();
            DeleteBuilder<XGCustomMessageData, Integer> deleteBuilder = dao.deleteBuilder();
            deleteBuilder.where().eq(fieldName, module).and().eq(classEndTimeName,classEndTime).prepare();
            deleteBuilder.delete();
        } catch (SQLException e) {
            e.printStackTrace();
        }

    }

    public static ArrayList<XGCustomMessageData> queryAll() {
        ArrayList<XGCustomMessageData> list = null;
        try {
            Dao<XGCustomMessageData, Integer> dao = getDao();
            list = (ArrayList<XGCustomMessageData>) dao.queryForAll();
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return list;
    }

    /**
     * A null or empty list is skipped. An exception on one element stops the loop, and earlier
     * elements stay saved.
     */
    public static void addOrUpdate(ArrayList<XGCustomMessageData> list) {
        try {
            if (list != null && list.size() > 0) {
                for (XGCustomMessageData _new : list) {
                    getDao().createOrUpdate(_new);
                }
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }
}
