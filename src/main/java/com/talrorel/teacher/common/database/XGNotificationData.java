/*
 * ORMLite entity for table tb_notification that stores one push notification: message id, title,
 * content, page to open, action type and display time. Fields are filled only through setters, and
 * the class has no getters. The row id is generated by the database.
 */
package com.talrorel.teacher.common.database;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;

/**
 * 类 说 明:信鸽通知类 XGNotificationData.java
 * 
 */
@DatabaseTable(tableName = "tb_notification")
public class XGNotificationData implements Serializable {

    /**
     * Filled in by ORMLite when the row is inserted, and separate from msg_id.
     */
    @DatabaseField(generatedId = true)
    private int Id;

    @DatabaseField(columnName = "msg_id")
    private long msg_id;//消息ID

    @DatabaseField(columnName = "title")
    private String title;//标题

    @DatabaseField(columnName = "content")
    private String content;//内容

    @DatabaseField(columnName = "activity")
    private String activity;//打开的页面

    @DatabaseField(columnName = "notificationActionType")
    private int notificationActionType;//通知动作类型

    /**
     * Display time is kept as a string, not as a number of milliseconds.
     */
    @DatabaseField(columnName = "update_time")
    private String update_time;//展示时间

    public void setMsg_id(long msg_id) {
        this.msg_id = msg_id;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setActivity(String activity) {
        this.activity = activity;
    }

    public void setNotificationActionType(int notificationActionType) {
        this.notificationActionType = notificationActionType;
    }

    public void setUpdate_time(String update_time) {
        this.update_time = update_time;
    }
}
