/*
 * Carries one lesson's id, owning class id, start and end times and a remark, all read-only;
 * unlike LessonInfo, the times here are held as strings.
 */
package com.talrorel.teacher.common.bean;

import java.io.Serializable;

/**
 * 课节信息
 */
public class Model implements Serializable {
    private int id;             // 课节ID
    private int classId;        // 班级ID
    private String startTm;     // 开始时间
    private String endTm;       // 结束时间
    private String cmmnt;       // 备注

    public int getId() {
        return id;
    }

    public int getClassId() {
        return classId;
    }

    public String getStartTm() {
        return startTm;
    }

    public String getEndTm() {
        return endTm;
    }

    public String getCmmnt() {
        return cmmnt;
    }
}
