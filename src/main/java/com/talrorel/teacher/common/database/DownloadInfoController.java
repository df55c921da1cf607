/*
 * Stores and reads DownloadInfoData rows through an ORMLite DAO taken from the shared
 * DatabaseManager helper. Every public method first calls getDao, which creates the table on first
 * use, so callers need no setup step. Each method catches SQLException and only prints it. Writes
 * and deletes then do nothing, and queries return null rather than an empty list.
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
 * 类 说 明:下载文件信息类 DownloadInfoController.java
 * 
 */
public class DownloadInfoController {

    /**
     * Checks for the table through a DAO and creates it if it is absent, then fetches the DAO
     * again from the helper. createTableIfNotExists also tolerates a table that appears between
     * the check and the call.
     */
    public static Dao<DownloadInfoData, Integer> getDao() throws SQLException {
        if (!DatabaseManager.getInstance().getHelper().getDao(DownloadInfoData.class).isTableExists()) {
            TableUtils.createTableIfNotExists(DatabaseManager.getInstance().getHelper().getConnectionSource(),
                    DownloadInfoData.class);
        }
        return DatabaseManager.getInstance().getHelper().getDao(DownloadInfoData.class);
    }

    /**
     * 方法说明:添加或修改文件信息
     */
    public static void addOrUpdate(DownloadInfoData for_which) {
        try {
            Dao<DownloadInfoData, Integer> dao = getDao();
            // createOrUpdate inserts when no row has this object's id, and otherwise updates that
            // row.
            dao.createOrUpdate(for_which);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * 方法说明:按多字段查询文件信息
     */
    public static ArrayList<DownloadInfoData> queryForFieldValues(Map<String, Object> fields) {
        ArrayList<DownloadInfoData> list = null;
        try {
            Dao<DownloadInfoData, Integer> dao = getDao();
            // Each map key is a column name and its value must match exactly; all entries must
            // hold together for a row to be returned.
            list = (ArrayList<DownloadInfoData>) dao.queryForFieldValues(fields);
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return list;
    }

    /**
     * 方法说明:删除指定信息
     */
    public static void deleteFieldValues(String fieldName, String fieldValue) {

        try {
            Dao<DownloadInfoData, Integer> dao = getDao();
            DeleteBuilder<DownloadInfoData, Integer> deleteBuilder = dao.deleteBuilder();
            // Deletes every row whose column fieldName equals fieldValue; when no row matches,
            // nothing is removed.
            deleteBuilder.where().eq(fieldName, fieldValue).prepare();
            deleteBuilder.delete();
        } catch (SQLException e) {
            e.printStackTrace();
        }

    }

    /**
     * 方法说明: 查询所有信息
     */
    public static ArrayList<DownloadInfoData> queryAll() {
        ArrayList<DownloadInfoData> list = null;
        try {
            Dao<DownloadInfoData, Integer> dao = getDao();
            list = (ArrayList<DownloadInfoData>) dao.queryForAll();
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return list;
    }

    /**
     * 方法说明:添加或修改文件信息集合
     */
    public static void addOrUpdate(ArrayList<DownloadInfoData> list) {
        try {
            // A null or empty list is skipped. getDao is called again for each element, and an
            // exception stops the loop, leaving the elements already written saved.
            if (list != null && list.size() > 0) {
                for (DownloadInfoData _new : list) {
                    getDao().createOrUpdate(_new);
                }
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

}
