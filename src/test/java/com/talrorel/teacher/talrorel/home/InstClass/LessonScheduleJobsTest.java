/*
 * Tests LessonScheduleActivity's timetable. On start it should send three timeTbl requests with
 * the saved teacher uuid. Tapping a lesson's block in the WeekView should open
 * LessonDetailActivity with that lesson's perId. Moving the first visible day into a later month
 * should make the screen ask for that month. Each test saves the user info, starts a server with
 * one canned timeTbl answer, builds the screen, and waits on the requests the server has recorded.
 */
package com.talrorel.teacher.talrorel.home.InstClass;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.alamkanak.weekview.WeekView;
import com.talrorel.TestBackend;
import com.talrorel.server.StandInServer;
import com.talrorel.teacher.R;
import com.talrorel.teacher.home.course.LessonDetailActivity;
import com.talrorel.teacher.vender.common.UserInfoUtils;
import com.talrorel.teacher.vender.model.UserInfoResult;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.Calendar;

/** Step 10 F15: the V2 timetable on the same WeekView stand-in as ScheduleActivity. */
@RunWith(RobolectricTestRunner.class)
public class LessonScheduleJobsTest {

    /**
     * Recorded requests carry this path with its leading slash. The server routes are registered
     * without it, through substring(1).
     */
    private static final String PATH = "/talrorel_api/api/teacher/onlineCls/timeTbl";
    private StandInServer server;

    @After
    public void tearDown() {
        if (server != null) {
            server.stop();
        }
    }

    @Test
    public void timetableAsksForThreeMonthsAndOpensTheTappedLesson() throws Exception {
        UserInfoResult info = new UserInfoResult();
        info.setId(42);
        info.setUuid("u-42");
        // The saved uuid is what every timetable request must carry as tchrUuid.
        UserInfoUtils.saveUserInfo(RuntimeEnvironment.getApplication(), info);
        // the screen shows the week from this week's Monday: the lesson is on that Monday, the first column
        Calendar start = Calendar.getInstance();
        // Moves the calendar to Monday of the current week. With the hour set to 0 and the minute
        // to 30, the lesson starts at 00:30 on that Monday.
        start.set(Calendar.DAY_OF_WEEK, Calendar.MONDAY);
        start.set(Calendar.HOUR_OF_DAY, 0);
        start.set(Calendar.MINUTE, 30);
        Calendar end = (Calendar) start.clone();
        // The minute stays at 30, so the lesson runs from 00:30 to 23:30 and fills nearly the
        // whole first column.
        end.set(Calendar.HOUR_OF_DAY, 23);
        server = TestBackend.start(PATH.substring(1), "{\"resultCode\":0,\"result\":{\"timeTbl\":[{\"perId\":901,"
                + "\"startTm\":\"" + start.getTimeInMillis() + "\",\"endTm\":\"" + end.getTimeInMillis() + "\"}]}}");
        LessonScheduleActivity schedule = Robolectric.buildActivity(LessonScheduleActivity.class).setup().get();
        TestBackend.idleUntil(() -> server.requests().size() >= 3);
        // Exactly three requests, with none left over after the wait.
        assertEquals(3, server.requests().size());
        for (StandInServer.Request r : server.requests()) {
            assertEquals(PATH, r.path);
            assertEquals("u-42", r.params.get("tchrUuid"));
        }
        // The real sleep gives the responses time to arrive off the main thread. idleFor then
        // advances the main looper by 600 ms so the work they post can run.
        Thread.sleep(200);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));

        WeekView week = (WeekView) schedule.findViewById(R.id.wv_schedule);
        // The view gets a size, a layout and a drawn frame before the touch, so the tap has
        // laid-out lessons to land on.
        week.measure(View.MeasureSpec.makeMeasureSpec(700, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1400, View.MeasureSpec.EXACTLY));
        week.layout(0, 0, 700, 1400);
        week.draw(new Canvas(Bitmap.createBitmap(700, 1400, Bitmap.Config.ARGB_8888)));
        long t = SystemClock.uptimeMillis();
        // x 60 falls in the first day column and y 700 is halfway down the 1400 px height, inside
        // the 00:30 to 23:30 block.
        week.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 60, 700, 0));
        week.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 60, 700, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        Intent lesson = shadowOf(schedule).getNextStartedActivity();
        assertNotNull("tapping the lesson opens it", lesson);
        assertEquals(LessonDetailActivity.class.getName(), lesson.getComponent().getClassName());
        // 901 is the perId from the canned timetable answer.
        assertEquals(901L, lesson.getLongExtra("perId", 0));
        assertTrue(!schedule.isFinishing());
    }

    @Test
    public void movingIntoALaterMonthLoadsThatMonth() throws Exception {
        UserInfoResult info = new UserInfoResult();
        info.setId(42);
        info.setUuid("u-42");
        UserInfoUtils.saveUserInfo(RuntimeEnvironment.getApplication(), info);
        // An empty timetable is enough, since only the requests are checked.
        server = TestBackend.start(PATH.substring(1), "{\"resultCode\":0,\"result\":{\"timeTbl\":[]}}");
        LessonScheduleActivity schedule = Robolectric.buildActivity(LessonScheduleActivity.class).setup().get();
        TestBackend.idleUntil(() -> server.requests().size() >= 3);
        Thread.sleep(200);
        shadowOf(Looper.getMainLooper()).idle();

        // a week swipe lands on the 3rd of the month after next (not the 15th)
        Calendar old = Calendar.getInstance();
        Calendar shown = Calendar.getInstance();
        shown.set(Calendar.DATE, 1);
        shown.add(Calendar.MONTH, 2);
        // From any day of the current month, this gives the 3rd of the month two months ahead.
        shown.set(Calendar.DATE, 3);
        // Called directly, standing in for a week swipe, with old set to the current time.
        schedule.onFirstVisibleDayChanged(shown, old);
        // Calendar.MONTH is zero-based, so one is added. The expected startTm is the four-digit
        // year, the two-digit month, and then 01.
        final String month = String.format("%04d%02d01", shown.get(Calendar.YEAR), shown.get(Calendar.MONTH) + 1);
        // The month request comes after the initial three, so the test waits until any recorded
        // request has that startTm.
        TestBackend.idleUntil(() -> {
            for (StandInServer.Request r : server.requests()) {
                if (month.equals(r.params.get("startTm"))) return true;
            }
            return false;
        });
    }
}
