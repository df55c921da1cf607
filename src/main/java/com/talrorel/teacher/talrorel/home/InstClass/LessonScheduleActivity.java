/*
 * Shows the teacher's lesson timetable in a WeekView calendar, loading lessons from the server one
 * month at a time. Each month is keyed by a period number, year * 12 + month, with month running
 * from 1 to 12. onStart and onFirstVisibleDayChanged ask for the current, previous and next period
 * whenever a period is neither cached in hashMapEvents nor listed in monthList as loading.
 * getLessons fills the cache and refreshes the view, and onMonthChange reads it back and colours
 * each event. A counter of pending loads drives the progress bar, and tapping an event opens its
 * lesson details.
 */
package com.talrorel.teacher.talrorel.home.InstClass;

import android.content.Intent;
import android.graphics.RectF;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;

import com.alamkanak.weekview.DateTimeInterpreter;
import com.alamkanak.weekview.WeekView;
import com.alamkanak.weekview.WeekViewEvent;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.talrorel.teacher.R;
import com.talrorel.teacher.common.TeacherApplication;
import com.talrorel.teacher.home.course.LessonDetailActivity;
import com.talrorel.teacher.talrorel.common.basewidget.BaseActivity;
import com.talrorel.teacher.talrorel.common.bean.LessonData;
import com.talrorel.teacher.talrorel.common.cache.TeacherCacheManager;
import com.talrorel.teacher.talrorel.common.network.talrorel.InstClassHttpClient;
import com.talrorel.teacher.talrorel.common.util.UserManager;
import com.loopj.android.http.JsonHttpResponseHandler;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONObject;

public class LessonScheduleActivity extends BaseActivity implements WeekView.EventClickListener, WeekView.EventLongPressListener, WeekView.ScrollListener, WeekView.MonthChangeListener {

    private WeekView mWeekView;

    /**
     * Maps a period to its loaded events; a period is stored even when the server returns no
     * lessons, so it is not requested again.
     */
    HashMap<Integer, List<WeekViewEvent>> hashMapEvents= new HashMap<>();
    // periods (year * 12 + month) whose lessons are currently being loaded
    private ArrayList<Integer> monthList = new ArrayList<>();
    private static final String TAG = "LessonScheduleActivity";
    /**
     * Guards every read and write of monthList in add, contains and remove.
     */
    private Object lock = new Object();
    /**
     * Number of requests started by setIsLoadingData(true) and not yet closed by
     * setIsLoadingData(false); the progress bar shows while it is above zero.
     */
    private int count;


    /**
     * Refreshed on every onStart and used there to find the current period.
     */
    private Calendar today;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_schedule);
        setTitle(R.string.schedule);
        setupTitleLeft();
        initView();

    }

    private void initView() {
        mWeekView = (WeekView) findViewById(R.id.wv_schedule);
        // Converts 2dp and 10sp into pixels for this screen's density, since the setters take
        // pixel values.
        mWeekView.setColumnGap((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 2, getResources().getDisplayMetrics()));
        mWeekView.setTextSize((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 10, getResources().getDisplayMetrics()));
        mWeekView.setEventTextSize((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 10, getResources().getDisplayMetrics()));
        mWeekView.setOnEventClickListener(this);
        mWeekView.setEventLongPressListener(this);
        //set事件数据源
        mWeekView.setMonthChangeListener(this);
        mWeekView.setScrollListener(this);
        // Set up a date time interpreter to interpret how the date and time will be formatted in
        // the weekview.
        setupDateTimeInterpreter(false);

        // Half a second after setup, scrolls the calendar to Monday of the current week.
        final Handler handler = new Handler();
        handler.postDelayed(new Runnable() {

            @Override
            public void run() {
                mWeekView.goToDate(getMondayOFWeek());
            }
        }, 500);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Example: March 2024 gives 3 + 2024 * 12 = 24291, so 24290 (February) and 24292 (April)
        // are requested as well.
        today = Calendar.getInstance();
        int period = today.get(Calendar.MONTH) + 1 + today.get(Calendar.YEAR) * 12;
        // Each load asks for the range from the first day of its period to the first day of the
        // next period.
        if(!hashMapEvents.containsKey(period) && !contains(period)) getLessons(period,period2String(period),period2String(period + 1));
        if(!hashMapEvents.containsKey(period - 1) && !contains(period - 1)) getLessons(period - 1,period2String(period - 1),period2String(period));
        if(!hashMapEvents.containsKey(period + 1) && !contains(period + 1)) getLessons(period + 1,period2String(period + 1),period2String(period + 2));
    }

    /**
     * Turns a period back into a "yyyyMMdd" string for the first day of that month; the remainder
     * 0 means December of the year before.
     */
    private String period2String(int period) {
        int year = period / 12;
        int month = period % 12;
        // Example: December 2024 is 12 + 24288 = 24300, whose quotient is 2025 and remainder 0;
        // this branch corrects it to 2024 and month 12, giving "20241201".
        if (month == 0) {
            month = 12;
            year = year - 1;
        }
        return String.format("%04d%02d%02d", year, month, 1);
    }

    private Calendar getMondayOFWeek() {
        // Keeps the current time of day and moves only the weekday; which Monday is reached
        // depends on the Calendar's first day of the week.
        Calendar cd = Calendar.getInstance();
        cd.set(Calendar.DAY_OF_WEEK, Calendar.MONDAY);//获取周一
        return cd;
    }

    private void getLessons(final int month, String startTm, String endTm) {
        // With the cached reachability flag "false" it only shows a toast, and with no user info
        // it goes to login; in both cases nothing is counted or marked as loading.
        if (TeacherCacheManager.getInstance().getNetworkReachability().equalsIgnoreCase("false")) {
            toastNetworkDisconnect();
        } else if (UserManager.getInstance().isUserInfoEmpty()) {
            TeacherApplication.getApplication().gotoLogin();
        } else {
            // The count goes up and the period is marked as loading before the request starts, so
            // calls made in the meantime skip this period.
            setIsLoadingData(true);
            add(month);
            InstClassHttpClient client = new InstClassHttpClient();
            client.getTimeTable(startTm, endTm, new JsonHttpResponseHandler() {
                @Override
                public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                    super.onSuccess(statusCode, headers, response);
                    // Events are stored only for HTTP 200 with resultCode 0; any other reply
                    // leaves the period uncached, so a later trigger asks for it again.
                    if (statusCode == 200) {
                        Gson gson = new Gson();
                        if (response != null) {
                            int re = response.optInt("resultCode");
                            if (re == 0) {
                                List<WeekViewEvent> events = new ArrayList<WeekViewEvent>();
                                JSONObject result = response.optJSONObject("result");
                                if (result != null) {
                                    JSONArray timeTbl = result.optJSONArray("timeTbl");
                                    if (timeTbl != null) {
                                        // Each element of result.timeTbl is parsed into a
                                        // LessonData; a missing result or timeTbl still stores an
                                        // empty list.
                                        List<LessonData> antitoneData = gson.fromJson(timeTbl.toString(), new TypeToken<List<LessonData>>() {
                                        }.getType());
                                        if (antitoneData.size() != 0) {
                                            for (LessonData sessionData : antitoneData) {
                                                Date start = new Date(sessionData.getStartTm());
                                                Date end = new Date(sessionData.getEndTm());
                                                Calendar startTime = Calendar.getInstance();
                                                startTime.setTime(start);
                                                // The end Calendar is cloned from the start so both
                                                // share its settings before the end time is set.
                                                Calendar endTime = (Calendar) startTime.clone();
                                                endTime.setTime(end);
                                                // The event id is the lesson's perId, which
                                                // onEventClick hands to the detail screen.
                                                WeekViewEvent event = new WeekViewEvent(sessionData.getPerId(), getString(R.string.lesson), startTime, endTime);
                                                events.add(event);
                                            }
                                        }
                                    }
                                }
                                hashMapEvents.put(month, events);
                                remove(month);
                                // Makes WeekView call onMonthChange again, so the newly cached
                                // lessons are drawn.
                                mWeekView.notifyDatasetChanged();
                            }
                        }
                    }
                    // Runs on every success path, including non-200 and nonzero resultCode,
                    // clearing the loading mark and closing this request's count.
                    remove(month);
                    setIsLoadingData(false);
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                    super.onFailure(statusCode, headers, responseString, throwable);
                    // Every failure overload clears the loading mark and the count the same way;
                    // status 0 means no HTTP response arrived, so the disconnect toast is shown.
                    remove(month);
                    setIsLoadingData(false);
                    if (statusCode == 0) {
                        toastNetworkDisconnect();
                    }
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONArray errorResponse) {
                    super.onFailure(statusCode, headers, throwable, errorResponse);
                    remove(month);
                    setIsLoadingData(false);
                    if (statusCode == 0) {
                        toastNetworkDisconnect();
                    }
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                    super.onFailure(statusCode, headers, throwable, errorResponse);
                    remove(month);
                    setIsLoadingData(false);
                    if (statusCode == 0) {
                        toastNetworkDisconnect();
                    }
                }
            });
        }
    }


    /**
     * Example: two loads raise the count to 2; the bar stays visible until both have finished and
     * the count falls back to 0.
     */
    public void setIsLoadingData(boolean isLoading) {
        if (isLoading) {
            count++;
        } else {
            count--;
        }
        if (count > 0) {
            setProgressBarVisibility(View.VISIBLE);
        } else {
            setProgressBarVisibility(View.GONE);
        }
    }

    @Override
    public void onEventClick(WeekViewEvent event, RectF eventRect) {
        // Opens LessonDetailActivity with the event's id under "perId".
        Intent intent = new Intent();
        intent.setClass(LessonScheduleActivity.this, LessonDetailActivity.class);
        intent.putExtra("perId", event.getId());
        startActivity(intent);
    }

    @Override
    public void onEventLongPress(WeekViewEvent event, RectF eventRect) {

    }

    private void setupDateTimeInterpreter(final boolean shortDate) {
        // shortDate is false here, so headers use the full weekday abbreviation, upper-cased and
        // followed by month/day, for example "MON,3/4" in an English locale.
        mWeekView.setDateTimeInterpreter(new DateTimeInterpreter() {
            @Override
            public String interpretDate(Calendar date) {
                SimpleDateFormat weekdayNameFormat = new SimpleDateFormat("EEE", Locale.getDefault());
                String weekday = weekdayNameFormat.format(date.getTime());
                SimpleDateFormat format = new SimpleDateFormat("M/d", Locale.getDefault());

                if (shortDate)
                    weekday = String.valueOf(weekday.charAt(0));
                return weekday.toUpperCase() + "," + format.format(date.getTime());
            }

            @Override
            public String interpretTime(int hour) {
                // Formats a 24-hour value as a 12-hour label with a morning or afternoon suffix: 0
                // becomes "12 上午", 12 becomes "12 下午" and 15 becomes "3 下午".
                return hour > 11 ? (hour == 12 ? "12 下午" : (hour - 12) + " 下午") : (hour == 0 ? "12 上午" : hour + " 上午");
            }
        });
    }

    /**
     * Here the period uses Calendar.MONTH with the same +1 added in onStart.
     */
    @Override
    public void onFirstVisibleDayChanged(Calendar newFirstVisibleDay, Calendar oldFirstVisibleDay) {
        // Uses the same encoding as onStart, so the cache and loading checks line up with the
        // periods requested there.
        int period = newFirstVisibleDay.get(Calendar.MONTH) + 1 + newFirstVisibleDay.get(Calendar.YEAR) * 12;
        // Loading is triggered when the first visible day moves into a different month.
        if(oldFirstVisibleDay == null || newFirstVisibleDay.get(Calendar.MONTH) != oldFirstVisibleDay.get(Calendar.MONTH) || newFirstVisibleDay.get(Calendar.YEAR) != oldFirstVisibleDay.get(Calendar.YEAR)){
            // Like onStart, it loads the new month and its two neighbours, skipping any period
            // already cached or in flight.
            if(!hashMapEvents.containsKey(period) && !contains(period)) getLessons(period,period2String(period),period2String(period + 1));
            if(!hashMapEvents.containsKey(period - 1) && !contains(period - 1)) getLessons(period - 1,period2String(period - 1),period2String(period));
            if(!hashMapEvents.containsKey(period + 1) && !contains(period + 1)) getLessons(period + 1,period2String(period + 1),period2String(period + 2));
        }
    }

    @Override
    public List<WeekViewEvent> onMonthChange(int newYear, int newMonth) {
        List<WeekViewEvent> monthEvents;
        Log.e(TAG,"Moth Change" + newYear + "/" + newMonth);
        // Reads the cache with the same year * 12 + month key; a month whose load has not finished
        // gets an empty list until notifyDatasetChanged asks again.
        monthEvents = hashMapEvents.get(newYear*12 + newMonth);
        if (monthEvents != null) {
            // Now is taken once, so all events in this call are compared with the same moment.
            Calendar c = Calendar.getInstance();
            for (WeekViewEvent event : monthEvents) {
                int startVsNow = event.getStartTime().compareTo(c);
                int endVsNow = event.getEndTime().compareTo(c);
                // An event that has ended is gray, one that has not started uses the title colour,
                // and one in progress is red; the colour is set on the cached event itself and
                // recomputed on each call.
                if (endVsNow <= 0) {
                    event.setColor(getResources().getColor(R.color.gray_normal));
                }else if (startVsNow >= 0) {
                    event.setColor(getResources().getColor(R.color.title_bg));
                }else{
                    event.setColor(getResources().getColor(R.color.red));
                }
            }
        }else{
            // A fresh empty list stands in for a month that has not been loaded.
            monthEvents = new ArrayList<>();
        }
        return monthEvents;
    }

    //在新增的时候加上期间（month）
    private void add(int month){
        // The same period can be added more than once; remove clears every copy.
        synchronized (lock) {
            monthList.add(month);
        }
    }

    //在set的时候判断
    private boolean contains(int month){
        // Linear scan of the periods currently loading; the list stays short because each entry is
        // removed when its request finishes.
        synchronized (lock) {
            for (Integer element : monthList) {
                if (element.intValue() == month)
                    return true;
            }

            return false;
        }
    }

    /**
     * Removes every occurrence of the period through the iterator, which is safe while iterating
     * and makes repeated calls harmless.
     */
    private void remove(int month){
        synchronized (lock){
            Iterator<Integer> e = monthList.iterator();
            while (e.hasNext()) {
                Integer element = e.next();

                if (element.intValue() == month )
                    e.remove();
            }
        }
    }
}
