package com.alamkanak.weekview;

import java.util.ArrayList;
import java.util.List;

/** Stand-in for the obfuscated week-view fork's month loader `b` (not served by any registry): only holds its listener interface. */
public final class b {
    private b() {
    }

    /** The fork's month-change listener: a(year, month) with a 1-based month gives that month's events. */
    public interface a_2 extends WeekView.MonthChangeListener {
        List<d> a(int year, int month);

        default List<WeekViewEvent> onMonthChange(int newYear, int newMonth) {
            List<d> events = a(newYear, newMonth);
            return events == null ? null : new ArrayList<WeekViewEvent>(events);
        }
    }
}
