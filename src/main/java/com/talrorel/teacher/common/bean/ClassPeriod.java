/*
 * Getter-only record of one timetable period: ids as longs, a length in minutes, and start and end
 * times kept as unparsed strings. Nothing here ties the duration to the two times.
 */
package com.talrorel.teacher.common.bean;

/**
 * 课表中的一节课
 */
public class ClassPeriod {
    private long perId;         // 课节ID
    private long courseId;      // 课程ID
    private String sbjct;       // 科目
    private int durationMins;   // 时长(分钟)
    private String startTm;     // 开始时间
    private String endTm;       // 结束时间

    public long getPerId() {
        return perId;
    }

    public long getCourseId() {
        return courseId;
    }

    public String getSbjct() {
        return sbjct;
    }

    public int getDurationMins() {
        return durationMins;
    }

    public String getStartTm() {
        return startTm;
    }

    public String getEndTm() {
        return endTm;
    }
}
