/*
 * Maps one custom message record to the tb_message table for ORMLite. XGCustomMsgController writes
 * and reads these rows, and its field-value queries and deletes refer to the column names declared
 * here.
 */
package com.talrorel.teacher.common.database;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;

/**
 * 类 说 明:信鸽消息类 XGCustomMessageData.java
 * 
 */
@DatabaseTable(tableName = "tb_message")
public class XGCustomMessageData implements Serializable {
    /**
     * Codes stored in the module column; keep them in step with the list documented on that field.
     */
    public static final int MODULE_AID = 1; //习题模块
    public static final int MODULE_COURSE = 2; //课程模块
    public static final int MODULE_CIRCLE = 3; //圈子模块
    public static final int MODULE_ME = 4; //我的模块

    /**
     * Database-generated key. No columnName is given, so the field name Id is used as the column
     * name.
     */
    @DatabaseField(generatedId = true)
    private int Id;
    @DatabaseField(columnName = "msgId")
    private int msgId;//消息流水号

    /**
     * 1 习题
     * 2 课程
     * 3 圈子
     * 4 我的
     */
    @DatabaseField(columnName = "module")
    private int module;

    @DatabaseField(columnName = "classId")
    private int classId;//班级ID

    @DatabaseField(columnName = "function")
    private int function;

    @DatabaseField(columnName = "classNm")
    private String classNm;//班级名称

    /**
     * Kept as text, so any query on this column compares strings.
     */
    @DatabaseField(columnName = "classEndTm")
    private String classEndTm;//班级结课时间

    public int getId() {
        return Id;
    }

    /**
     * Changing the id changes which row createOrUpdate targets.
     */
    public void setId(int id) {
        Id = id;
    }

    public int getMsgId() {
        return msgId;
    }

    public void setMsgId(int msgId) {
        this.msgId = msgId;
    }

    public int getModule() {
        return module;
    }

    public void setModule(int module) {
        this.module = module;
    }

    public int getClassId() {
        return classId;
    }

    public void setClassId(int classId) {
        this.classId = classId;
    }

    public int getFunction() {
        return function;
    }

    public void setFunction(int function) {
        this.function = function;
    }

    public String getClassNm() {
        return classNm;
    }

    public void setClassNm(String classNm) {
        this.classNm = classNm;
    }

    public String getClassEndTm() {
        return classEndTm;
    }

    public void setClassEndTm(String classEndTm) {
        this.classEndTm = classEndTm;
    }
}
