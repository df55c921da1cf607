package com.alamkanak.weekview;

import java.util.Calendar;

/** Stand-in for the obfuscated week-view fork's date/time interpreter `a_2` (not served by any registry): a(Calendar) gives the day header, a(int) the hour label. */
public interface a_2 extends DateTimeInterpreter {
    String a(Calendar date);

    String a(int hour);

    default String interpretDate(Calendar date) {
        return a(date);
    }

    default String interpretTime(int hour) {
        return a(hour);
    }
}
