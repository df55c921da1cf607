/*
 * Plain holder for one timetable lesson: its id plus start and end times in milliseconds, exposed
 * only through getters.
 */
package com.talrorel.teacher.talrorel.common.bean;

/**
 * 课表中的一节课
 */
public class LessonData {
    private long perId;     // 课节ID
    private long startTm;   // 开始时间(毫秒)
    private long endTm;     // 结束时间(毫秒)

    public long getPerId() {
        return perId;
    }

    public long getStartTm() {
        return startTm;
    }

    public long getEndTm() {
        return endTm;
    }
}
