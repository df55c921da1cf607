package com.alamkanak.weekview;

import java.util.Calendar;

/** Stand-in for the obfuscated week-view fork's event class `d` (not served by any registry): a WeekViewEvent that also carries a course id; a() is the start, b() the end, g() the id. */
public class d extends WeekViewEvent {
    private long mCourseId;

    public void setmCourseId(long courseId) {
        mCourseId = courseId;
    }

    public Calendar a() {
        return getStartTime();
    }

    public Calendar b() {
        return getEndTime();
    }

    public long g() {
        return getId();
    }
}
