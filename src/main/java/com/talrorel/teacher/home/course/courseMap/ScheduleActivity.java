/*
 * Shows a week-by-week timetable of online lessons, loading them one month at a time from ClassApi
 * and caching each month's list under the key year*12+month. onStart and the first-visible-day
 * callback request the shown month and the month on each side. loadMonth marks a month as in
 * flight in requestedMonths, converts the returned periods and stores them in monthEvents. The
 * month callback a(int, int) reads that map and colours each entry by whether it is over, running
 * or still ahead. Clicking an entry opens LessonDetailActivity, the two buttons move the view a
 * week back or forward, and onStop empties both collections so the next onStart fetches fresh
 * data.
 */
package com.talrorel.teacher.home.course.courseMap;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.alamkanak.weekview.WeekView;
import com.alamkanak.weekview.a_2;
import com.alamkanak.weekview.b;
import com.alamkanak.weekview.d;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.talrorel.teacher.R;
import com.talrorel.teacher.common.TeacherApplication;
import com.talrorel.teacher.common.api.ClassApi;
import com.talrorel.teacher.common.api.JsonCallback;
import com.talrorel.teacher.common.basewidget.BaseActivity;
import com.talrorel.teacher.common.bean.ClassPeriod;
import com.talrorel.teacher.home.course.LessonDetailActivity;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

public class ScheduleActivity extends BaseActivity implements View.OnClickListener, WeekView.d, WeekView.e, WeekView.g, b.a_2 {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_schedule);

        initTitleBar();
        setTitle(R.string.schedule);

        currentWeekLabel = (TextView) findViewById(R.id.tv_curr_week);
        lastWeekButton = (TextView) findViewById(R.id.tv_last_week);
        lastWeekButton.setOnClickListener(this);
        nextWeekButton = (TextView) findViewById(R.id.tv_next_week);
        nextWeekButton.setOnClickListener(this);

        weekView = (WeekView) findViewById(R.id.wv_schedule);
        // applyDimension turns 2 dp into a pixel count for this screen's density, and the int cast
        // drops any fraction; the two text sizes below do the same with 10 sp.
        float pixelGap = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 2, this.getResources().getDisplayMetrics());
        weekView.setColumnGap((int) pixelGap);
        weekView.setTextSize((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 10, this.getResources().getDisplayMetrics()));
        weekView.setEventTextSize((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 10, this.getResources().getDisplayMetrics()));

        weekView.setOnEventClickListener(this);
        weekView.setEventLongPressListener(this);
        weekView.setMonthChangeListener(this);
        weekView.setScrollListener(this);

        weekView.setDateTimeInterpreter(new a_2() {
            private final boolean abbreviate = false;

            @Override
            public final String a(Calendar date) {
                // Day labels are the short weekday name uppercased, a comma, the day of the month
                // and 日; abbreviate is fixed to false, so the one-letter form is never used.
                String dateString = new SimpleDateFormat("EEE", Locale.getDefault()).format(date.getTime());
                return ((abbreviate) ? String.valueOf(dateString.charAt(0)) : dateString).toUpperCase() + "," + date.get(Calendar.DATE) + "日";
            }

            @Override
            public final String a(int hour) {
                // Twelve-hour labels: hours above 11 get 下午, with 12 kept as 12 and 13 shown as 1,
                // while hour 0 becomes 12 上午 and hours 1 to 11 stay as they are.
                return hour > 11 ? (hour == 12 ? "12 下午" : (hour - 12) + " 下午") : (hour == 0 ? "12 上午" : hour + " 上午");
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onStart() {
        super.onStart();
        //get current date
        Calendar calendar = Calendar.getInstance();
        int curMonth = calendar.get(Calendar.MONTH) + 1;
        int curYear = calendar.get(Calendar.YEAR);

        // MONTH is made 1-based, so month m of year y has key y*12+m; key-1 and key+1 cross year
        // ends without extra checks because formatMonthStart splits the key back into year and
        // month.
        int key = curYear * 12 + curMonth;
        //加载当前年月的课表
        if (!monthEvents.containsKey(key) && !isMonthRequested(key)) {
            loadMonth(key, formatMonthStart(key), formatMonthStart(key + 1));
        }
        //加载上个月的课表，为用户查看提供便利
        if (!monthEvents.containsKey(key - 1) && !isMonthRequested(key - 1)) {
            loadMonth(key - 1, formatMonthStart(key - 1), formatMonthStart(key));
        }
        //加载下个月的课表，为用户查看提供便利
        if (!monthEvents.containsKey(key + 1) && !isMonthRequested(key + 1)) {
            loadMonth(key + 1, formatMonthStart(key + 1), formatMonthStart(key + 2));
        }
    }

    @Override
    protected void onStop() {
        // The cache and the in-flight list are both cleared, so the next onStart reloads all three
        // months instead of showing old lessons; requestedMonths is cleared under lock because the
        // loadMonth callback also changes it.
        monthEvents.clear();
        synchronized (lock) {
            Log.e("ScheduleActivity", "removeAll");
            requestedMonths.clear();
        }
        super.onStop();
    }

    @Override
    public final void onEventClick$51ae7b38(d event) {
        Log.e("ScheduleActivity", "----weekview----");
        Intent intent = new Intent();
        intent.setClass(this, LessonDetailActivity.class);
        // The value from g() on the clicked entry is passed to LessonDetailActivity under the
        // extra key perId.
        intent.putExtra("perId", event.g());
        startActivity(intent);
    }

    @Override
    public final void onLongPress(d event) {
        // long presses on events are not handled
    }

    @Override
    public final void onFirstVisibleDayChanged$2efbf597(Calendar calendar) {
        //set current week
        int currWeek = calendar.get(Calendar.WEEK_OF_YEAR);
        currentWeekLabel.setText("第" + currWeek + "周");
        // onClick steps a week from the day stored here; currentDate is assigned only in this
        // callback.
        currentDate = calendar;
        //load month schedules
        int key = calendar.get(Calendar.YEAR) * 12 + calendar.get(Calendar.MONTH) + 1;
        // Neighbouring months are fetched whenever the first visible day moves into another month,
        // so the months on either side are ready before they scroll into view.
        if (key != shownMonth) {
            // shownMonth starts at 0, which no real key equals, so the first call always runs the
            // three checks below.
            shownMonth = key;
            //加载当前年月的课表
            if (!monthEvents.containsKey(key) && !isMonthRequested(key)) {
                loadMonth(key, formatMonthStart(key), formatMonthStart(key + 1));
            }
            //加载上个月的课表，为用户查看提供便利
            if (!monthEvents.containsKey(key - 1) && !isMonthRequested(key - 1)) {
                loadMonth(key - 1, formatMonthStart(key - 1), formatMonthStart(key));
            }
            //加载下个月的课表，为用户查看提供便利
            if (!monthEvents.containsKey(key + 1) && !isMonthRequested(key + 1)) {
                loadMonth(key + 1, formatMonthStart(key + 1), formatMonthStart(key + 2));
            }
        }
    }

    @Override
    public final List<d> a(int year, int month) {
        Log.e("ScheduleActivity", "Moth Change" + year + "/" + month);
        //get preview month schedule
        List<d> eventList = monthEvents.get(year * 12 + month);
        if (eventList != null) {
            //渲染已发布的课程表颜色，分同上课中，已上完和未上课。
            Calendar current = Calendar.getInstance();
            for (d event : eventList) {
                //比较开始时间
                int compareStartTime = event.a().compareTo(current);
                //比较结束时间
                int compareEndTime = event.b().compareTo(current);
                // An end before now means finished, grey. An end at or after now with a start at
                // or after now means not started, blue. Otherwise the start has passed and the end
                // has not, so the lesson is running, red.
                if (compareEndTime < 0) {
                    //课程已上完
                    event.setColor(0xeecccccc);
                } else if (compareEndTime >= 0) {
                    if (compareStartTime >= 0) {
                        //course has not been taken
                        event.setColor(0xee66ccff);
                    } else {
                        //course is in class
                        event.setColor(0xeeff0000);
                    }
                }
            }
            return eventList;
        } else {
            //该月课表尚未加载，返回空列表
            return new ArrayList<>();
        }
    }

    /**
     * Integer division gives the year and the remainder the month, but a remainder of 0 means
     * December of the year before: for year 10, month 12 the key is 132, which divides to year 11
     * remainder 0 and is corrected to year 10, month 12.
     */
    private static String formatMonthStart(int yearMonth) {
        int year = yearMonth / 12;
        int month = yearMonth % 12;
        if (month == 0) {
            month = 12;
            year -= 1;
        }
        // Builds a 14-digit yyyyMMddHHmmss string for midnight on the first day, e.g.
        // 00101201000000 for that key; loadMonth keeps only the first eight digits.
        return String.format("%04d%02d%02d%02d%02d%02d", year, month, 1, 0, 0, 0);
    }

    private boolean isMonthRequested(int month) {
        synchronized (lock) {
            Log.e("ScheduleActivity", "contains");
            // Linear scan under lock; each Integer is unboxed for ==, so values are compared, not
            // references.
            for (Integer integer : requestedMonths) {
                if (integer == month) return true;
            }
            return false;
        }
    }

    /**
     * Adds the key to requestedMonths before the request goes out, so later checks skip this month
     * while it is in flight. The key is removed once a response arrives, whatever its resultCode,
     * so a month the server refused is asked for again.
     */
    private void loadMonth(final int yearMonth, String monthStart, String monthEnd) {
        synchronized (lock) {
            Log.e("ScheduleActivity", "add");
            requestedMonths.add(yearMonth);
        }
        // Only the yyyyMMdd part is sent, and the callers pass the first day of the following
        // month as the end bound.
        String startTimeTm = monthStart.substring(0, 8);
        String endTimeTm = monthEnd.substring(0, 8);
        new ClassApi();
        ClassApi.getOnlineClsTimeTable(startTimeTm, endTimeTm, new JsonCallback() {
            @Override
            public final void onResponse(Object responseObject, int id) {
                JSONObject response = (JSONObject) responseObject;
                if (response != null) {
                    Gson gson = new Gson();
                    // Only resultCode "0" counts as success; any other code shows the server's
                    // resultMsg as a toast.
                    if ("0".equals(response.optString("resultCode"))) {
                        List<d> list = new ArrayList<>();
                        JSONObject result = response.optJSONObject("result");
                        if (result != null) {
                            JSONArray array = result.optJSONArray("timeTbl");
                            if (array != null) {
                                List<ClassPeriod> dateTimeList = gson.fromJson(array.toString(),
                                        new TypeToken<List<ClassPeriod>>() {
                                        }.getType());
                                if (dateTimeList.size() != 0) {
                                    for (ClassPeriod classPeriod : dateTimeList) {
                                        Calendar startTime = Calendar.getInstance();
                                        // getStartTm and getEndTm are parsed as epoch milliseconds
                                        // with Long.valueOf, which throws if the string is not a
                                        // number.
                                        startTime.setTimeInMillis(Long.valueOf(classPeriod.getStartTm()));

                                        // The end Calendar is a clone, so it shares the start's
                                        // time zone and locale before its time is replaced.
                                        Calendar endTime = (Calendar) startTime.clone();
                                        endTime.setTimeInMillis(Long.valueOf(classPeriod.getEndTm()));

                                        // Entry text is the subject, a line break, then the length
                                        // in minutes, e.g. "Math\n45min".
                                        String title = classPeriod.getSbjct() + "\n" + classPeriod.getDurationMins() + "min";

                                        d event = new d();
                                        event.setId(classPeriod.getPerId());
                                        event.setmCourseId(classPeriod.getCourseId());
                                        event.setName(title);
                                        event.setStartTime(startTime);
                                        event.setEndTime(endTime);

                                        list.add(event);
                                    }
                                }
                            }
                        }
                        // The list is stored even when empty, so a month with no lessons stays
                        // cached and is not requested again until onStop clears it.
                        monthEvents.put(yearMonth, list);
                        synchronized (lock) {
                            Log.e("ScheduleActivity", "remove");
                            // Every copy of the key is removed, in case the month was added more
                            // than once.
                            Iterator<Integer> iterator = requestedMonths.iterator();
                            while (iterator.hasNext()) {
                                int value = iterator.next();
                                if (value == yearMonth) {
                                    iterator.remove();
                                }
                            }
                        }
                        weekView.a();
                    } else {
                        synchronized (lock) {
                            // Integer.valueOf makes this remove(Object), which drops the first
                            // matching value; passing the bare int would remove by index instead.
                            requestedMonths.remove(Integer.valueOf(yearMonth));
                        }
                        Toast.makeText(TeacherApplication.getInstance(), response.optString("resultMsg"), Toast.LENGTH_SHORT).show();
                    }
                }
            }
        });
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.tv_last_week:
                // currentDate is shifted in place by seven days and then passed to goToDate, and
                // the week label is set here as well.
                currentDate.add(Calendar.DATE, -7);
                weekView.goToDate(currentDate);
                currentWeekLabel.setText("第" + currentDate.get(Calendar.WEEK_OF_YEAR) + "周");
                break;
            case R.id.tv_next_week:
                currentDate.add(Calendar.DATE, 7);
                weekView.goToDate(currentDate);
                currentWeekLabel.setText("第" + currentDate.get(Calendar.WEEK_OF_YEAR) + "周");
                break;
            default:
                break;
        }
    }

    /**
     * current week textview
     */
    private TextView currentWeekLabel;
    /**
     * last week textview
     */
    private TextView lastWeekButton;
    /**
     * next week textview
     */
    private TextView nextWeekButton;
    /**
     * schedule
     */
    WeekView weekView;
    /**
     * 保存当前日期
     */
    private Calendar currentDate;
    /**
     * year*12+month key of the first visible day when months were last fetched for it
     */
    private int shownMonth;

    /**
     * Lessons per month keyed by year*12+month with a 1-based month; written by the loadMonth
     * callback and read by a(year, month), without taking lock.
     */
    HashMap<Integer, List<d>> monthEvents = new HashMap<>();
    /**
     * store request list
     */
    ArrayList<Integer> requestedMonths = new ArrayList<>();
    /**
     * Monitor held for every read and change of requestedMonths.
     */
    Object lock = new Object();
}
