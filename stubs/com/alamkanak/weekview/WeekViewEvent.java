package com.alamkanak.weekview;

import java.util.Calendar;

/** Stand-in for Android-Week-View's WeekViewEvent (not served by any registry): one event of the week view, with id, name, start, end and colour (0 = the view's default). */
public class WeekViewEvent {
    private long mId;
    private String mName;
    private Calendar mStartTime;
    private Calendar mEndTime;
    private int mColor;

    public WeekViewEvent() {
    }

    public WeekViewEvent(long id, String name, Calendar startTime, Calendar endTime) {
        mId = id;
        mName = name;
        mStartTime = startTime;
        mEndTime = endTime;
    }

    public long getId() {
        return mId;
    }

    public void setId(long id) {
        mId = id;
    }

    public String getName() {
        return mName;
    }

    public void setName(String name) {
        mName = name;
    }

    public Calendar getStartTime() {
        return mStartTime;
    }

    public void setStartTime(Calendar startTime) {
        mStartTime = startTime;
    }

    public Calendar getEndTime() {
        return mEndTime;
    }

    public void setEndTime(Calendar endTime) {
        mEndTime = endTime;
    }

    public int getColor() {
        return mColor;
    }

    public void setColor(int color) {
        mColor = color;
    }
}
