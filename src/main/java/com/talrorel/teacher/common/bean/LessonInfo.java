/*
 * Carries one class session's note, date, start time and end time as read-only long and string
 * values, and is Serializable so it can be put into a Bundle.
 */
package com.talrorel.teacher.common.bean;

import java.io.Serializable;

/**
 * 班级上课时间
 */
public class LessonInfo implements Serializable {
    private String perCmmt;     // 课节说明
    private long perDate;       // 上课日期
    private long startTm;       // 开始时间
    private long endTm;         // 结束时间

    public String getPerCmmt() {
        return perCmmt;
    }

    public long getPerDate() {
        return perDate;
    }

    public long getStartTm() {
        return startTm;
    }

    public long getEndTm() {
        return endTm;
    }
}
