package com.alamkanak.weekview;

import java.util.Calendar;

/** Stand-in for Android-Week-View's DateTimeInterpreter (not served by any registry): gives the day header and hour labels. */
public interface DateTimeInterpreter {
    String interpretDate(Calendar date);

    String interpretTime(int hour);
}
