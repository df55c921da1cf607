/*
 * Covers the timetable, a lesson's detail, moving a lesson and notifying its class, and two empty
 * screens, all under Robolectric against a StandInServer with canned per-path JSON. Each test
 * builds an activity, drives it with clicks, dialogs and synthetic touches, and waits for requests
 * through requests(), which polls until enough calls arrive. The nickname set in logIn flows into
 * the notice text checked in the change-time test. Lesson times are offsets from T0, and the
 * change-time test counts messages recorded by RongIMClientWrapper before and after to find the
 * one it sent.
 */
package com.talrorel.teacher.home.course;

import static com.talrorel.TestBackend.idleUntil;
import static com.talrorel.TestBackend.click;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.TimePicker;

import com.alamkanak.weekview.WeekView;
import com.talrorel.TestBackend;
import com.talrorel.api.common.response.Teacher;
import com.talrorel.server.StandInServer;
import com.talrorel.teacher.R;
import com.talrorel.teacher.common.UserSessionManager;
import com.talrorel.teacher.common.basewidget.InputDialogFragment;
import com.talrorel.teacher.common.basewidget.PromptDialogFragment;
import com.talrorel.teacher.common.bean.ClassPerAll;
import com.talrorel.teacher.home.course.courseMap.ScheduleActivity;
import com.talrorel.teacher.home.course.rongmessage.ChooseNoticeActivity;
import com.talrorel.teacher.home.course.rongmessage.CustomerMessage;
import com.talrorel.teacher.home.course.rongmessage.NetworkClassAddQuestionActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.Calendar;
import java.util.List;

import io.rong.imkit.RongIMClientWrapper;
import io.rong.imlib.model.Message;

/** F15 timetable, F16 lesson detail, F17 change a lesson's time and notify the class, E22 the empty placeholders. */
@RunWith(RobolectricTestRunner.class)
public class LessonJobsTest {

    /**
     * Route prefix with no leading slash: TestBackend.start takes it bare, while request paths
     * compared later get "/" prepended.
     */
    private static final String API = "talrorel_api/api/teacher/";
    /**
     * Response prefix left open so callers append the result object and the closing brace.
     */
    private static final String OK = "{\"resultCode\":\"0\",\"resultMsg\":\"ok\",\"result\":";
    private StandInServer server;

    @Before
    public void logIn() {
        TestBackend.logIn("t0k3n", "tchr-uuid-1", 0);
        Teacher teacher = new Teacher();
        teacher.setUserBasic(new Teacher.UserBasic());
        // The nickname set here appears in the change-time notice content.
        teacher.getUserBasic().setNicknm("王老师");
        UserSessionManager.getInstance().setTeacherUserInfo(teacher);
    }

    @After
    public void stop() {
        if (server != null) {
            server.stop();
        }
    }

    /**
     * Polls with idleUntil until at least atLeast requests hit the path, then returns all of them;
     * the path must begin with "/".
     */
    private List<StandInServer.Request> requests(String path, int atLeast) throws Exception {
        idleUntil(() -> TestBackend.requestsTo(server, path) >= atLeast);
        return TestBackend.requests(server, path);
    }

    /**
     * Sends DOWN and UP at one point 50 ms apart, then advances the main looper by 500 ms so
     * delayed work posted by the touch handling runs before the caller checks for a started
     * activity.
     */
    private static void tap(View view, float x, float y) {
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
    }

    @Test
    public void timetableLoadsThreeMonthsAndOpensTheTappedLesson() throws Exception {
        // The lesson runs from 00:30 to 23:30 today because the clone keeps minute 30, so a tap
        // almost anywhere in today's column lands inside it.
        Calendar start = Calendar.getInstance();
        start.set(Calendar.HOUR_OF_DAY, 0);
        start.set(Calendar.MINUTE, 30);
        Calendar end = (Calendar) start.clone();
        end.set(Calendar.HOUR_OF_DAY, 23);
        server = TestBackend.start(API + "onlineCls/timeTbl", "{\"resultCode\":\"0\",\"result\":{\"timeTbl\":[{\"perId\":901,"
                + "\"courseId\":55,\"sbjct\":\"物理\",\"durationMins\":90,\"startTm\":\"" + start.getTimeInMillis()
                + "\",\"endTm\":\"" + end.getTimeInMillis() + "\"}]}}");
        ScheduleActivity schedule = Robolectric.buildActivity(ScheduleActivity.class).setup().get();
        // At least three timeTbl requests are expected; one of them must ask for this month as a
        // four-digit year, a two-digit month and "01".
        List<StandInServer.Request> months = requests("/" + API + "onlineCls/timeTbl", 3);
        Calendar now = Calendar.getInstance();
        String thisMonth = String.format("%04d%02d01", now.get(Calendar.YEAR), now.get(Calendar.MONTH) + 1);
        boolean asked = false;
        for (StandInServer.Request r : months) {
            // The |= keeps asked true once any request matches, whatever the order the months are
            // requested in.
            asked |= thisMonth.equals(r.params.get("startTm"));
        }
        assertTrue("this month is asked for: " + months, asked);
        // Lets the timetable responses reach the view before it is measured.
        shadowOf(Looper.getMainLooper()).idle();

        WeekView week = (WeekView) schedule.findViewById(R.id.wv_schedule);
        // Gives WeekView a fixed 700 by 1400 size, lays it out and draws it once, so its columns
        // and events are placed before the tap.
        week.measure(View.MeasureSpec.makeMeasureSpec(700, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1400, View.MeasureSpec.EXACTLY));
        week.layout(0, 0, 700, 1400);
        week.draw(new Canvas(Bitmap.createBitmap(700, 1400, Bitmap.Config.ARGB_8888)));
        TextView weekLabel = (TextView) schedule.findViewById(R.id.tv_curr_week);
        // The week label uses WEEK_OF_YEAR from the default Calendar.
        assertEquals("第" + now.get(Calendar.WEEK_OF_YEAR) + "周", weekLabel.getText().toString());

        tap(week, 100, 700); // today's column, inside the lesson
        Intent lesson = shadowOf(schedule).getNextStartedActivity();
        assertNotNull("tapping the lesson opens it", lesson);
        assertEquals(LessonDetailActivity.class.getName(), lesson.getComponent().getClassName());
        // The opened lesson carries the event's perId 901 as a long extra.
        assertEquals(901L, lesson.getLongExtra("perId", 0));

        // Next week moves the label to the week number of the date seven days from now.
        schedule.findViewById(R.id.tv_next_week).performClick();
        Calendar next = Calendar.getInstance();
        next.add(Calendar.DATE, 7);
        assertEquals("第" + next.get(Calendar.WEEK_OF_YEAR) + "周", weekLabel.getText().toString());
    }

    private static final long T0 = 1893456000000L; // 2030-01-01

    @Test
    public void lessonDetailListsPeriodsAndOpensTheRescheduledOne() throws Exception {
        // Period 2 runs from T0 to T0 + 5400000 ms, that is 90 minutes; period 1 starts 604800000
        // ms (one week) earlier and ends 599400000 ms before T0, also 90 minutes.
        server = TestBackend.start(API + "clsPer/detail", "{\"resultCode\":0,\"result\":{\"clsPerDetail\":{\"perSeq\":2,"
                + "\"courseNm\":\"物理提高\",\"nickname\":\"王老师\",\"stdntNmbr\":\"12\",\"stdntNmbrLmttn\":\"30\",\"rfndType\":3,"
                + "\"startTm\":" + T0 + ",\"endTm\":" + (T0 + 5400000) + ",\"classPerAll\":["
                + "{\"perSeq\":1,\"periodStatus\":\"ENDED\",\"isCheckin\":1,\"model\":{\"id\":5,\"classId\":55,\"startTm\":\"" + (T0 - 604800000) + "\",\"endTm\":\"" + (T0 - 599400000) + "\"}},"
                + "{\"perSeq\":2,\"periodStatus\":\"CHANGE_TIME\",\"model\":{\"id\":6,\"classId\":55,\"startTm\":\"" + T0 + "\",\"endTm\":\"" + (T0 + 5400000) + "\"}}]}}}");
        final LessonDetailActivity detail = Robolectric.buildActivity(LessonDetailActivity.class,
                new Intent().putExtra("perId", 901L)).setup().get();
        // The perId extra 901 is sent as the string "901".
        assertEquals("901", requests("/" + API + "clsPer/detail", 1).get(0).params.get("perId"));
        final ViewGroup lessons = (ViewGroup) detail.findViewById(R.id.lv_lessons);
        // The lesson list is read as a plain ViewGroup, one child per period, and waited on until
        // both rows exist.
        idleUntil(() -> lessons.getChildCount() == 2);
        assertEquals("第2节", ((TextView) detail.findViewById(R.id.classSectionInfo)).getText().toString());
        assertEquals(View.VISIBLE, detail.findViewById(R.id.textRefund).getVisibility());
        TextView ended = (TextView) lessons.getChildAt(0).findViewById(R.id.tv_per_status);
        assertEquals(detail.getString(R.string.is_finished), ended.getText().toString());
        // An ended period shows is_finished and takes no clicks, while the CHANGE_TIME period is
        // clickable.
        assertFalse(ended.hasOnClickListeners());

        TextView changed = (TextView) lessons.getChildAt(1).findViewById(R.id.tv_per_status);
        assertEquals(detail.getString(R.string.change_time), changed.getText().toString());
        changed.performClick();
        Intent change = shadowOf(detail).getNextStartedActivity();
        assertEquals(ClassLessonChangeTimeActivity.class.getName(), change.getComponent().getClassName());
        // The period is passed as a Serializable ClassPerAll, together with the teacher nickname
        // and course name from the detail response.
        assertEquals(2, ((ClassPerAll) change.getSerializableExtra("period")).getPerSeq());
        assertEquals("王老师", change.getStringExtra("tchrname"));
        assertEquals("物理提高", change.getStringExtra("coursename"));
    }

    /**
     * Parses the same period 2 JSON with Gson, so the change screen gets model id 6, classId 55
     * and a 90-minute slot.
     */
    private static ClassPerAll period() {
        return new com.google.gson.Gson().fromJson("{\"perSeq\":2,\"periodStatus\":\"CHANGE_TIME\",\"model\":{\"id\":6,"
                + "\"classId\":55,\"startTm\":\"" + T0 + "\",\"endTm\":\"" + (T0 + 5400000) + "\"}}", ClassPerAll.class);
    }

    /** Picks a start in the date dialog, then the time dialog, as the screen chains them. */
    private static void pickStart(ClassLessonChangeTimeActivity change, int year) throws Exception {
        // Tapping start opens a date dialog; accepting it opens a time dialog, which only appears
        // after the looper is idled.
        assertTrue(click(change.startTimeView));
        AlertDialog date = ShadowAlertDialog.getLatestAlertDialog();
        ((DatePicker) shadowOf(date).getView()).updateDate(year, 5, 1);
        date.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog time = ShadowAlertDialog.getLatestAlertDialog();
        TimePicker picker = (TimePicker) shadowOf(time).getView();
        picker.setCurrentHour(10);
        picker.setCurrentMinute(0);
        time.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Opens InputDialogFragment, types the text and presses the right button, then idles so the
     * result reaches the screen.
     */
    private static void enterDuration(ClassLessonChangeTimeActivity change, String text) throws Exception {
        assertTrue(click(change.durationView));
        InputDialogFragment input = (InputDialogFragment) change.getFragmentManager().findFragmentByTag("InputDialogFragment");
        ((EditText) input.getView().findViewById(R.id.etMessage)).setText(text);
        input.getView().findViewById(R.id.right_button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void changeLessonTimeChecksStartAndDurationThenNotifiesTheClass() throws Exception {
        // Both routes succeed; the notice route returns an id, a title, a timestamp and the
        // nickname.
        server = TestBackend.start(
                "platform_api_tchr/modifyClassPeriodTime/run", OK + "{}}",
                "platform_api_common/classNotice/add", OK + "{\"id\":31,\"title\":\"调课通知\",\"insrtTmstmp\":" + T0 + ",\"nicknm\":\"王老师\"}}");
        final ClassLessonChangeTimeActivity change = Robolectric.buildActivity(ClassLessonChangeTimeActivity.class, new Intent()
                .putExtra("period", period()).putExtra("tchrname", "王老师").putExtra("coursename", "物理提高")).setup().get();
        // The finish button stays disabled until a valid duration and a future start are both set.
        assertFalse(change.finishButton.isEnabled());
        int year = Calendar.getInstance().get(Calendar.YEAR);

        // Non-numeric text is refused with please_input_number; "45" is accepted as minutes.
        enterDuration(change, "九十");
        assertEquals(change.getString(R.string.please_input_number), ShadowToast.getTextOfLatestToast());
        enterDuration(change, "45");
        assertEquals("45", change.durationView.getText().toString());
        assertFalse("no start yet", change.finishButton.isEnabled());

        // A start in last year is refused as before now and leaves finish disabled.
        pickStart(change, year - 1);
        assertEquals(change.getString(R.string.please_select_after_now), ShadowToast.getTextOfLatestToast());
        assertFalse(change.finishButton.isEnabled());

        // Next year's June 1 at 10:00 is accepted; the end is the start plus 45 minutes, giving
        // 10:45, and the start label has two spaces between date and time.
        pickStart(change, year + 1);
        assertEquals((year + 1) + "-06-01  10:00", change.startTimeView.getText().toString());
        assertEquals("结束时间：" + (year + 1) + "-06-01 10:45", change.endTimeView.getText().toString());
        assertTrue(change.finishButton.isEnabled());

        int before = RongIMClientWrapper.getSentMessages().size();
        assertTrue(click(change.finishButton));
        // The modify request sends model id 6, and endTm minus startTm is 45 × 60000 = 2700000 ms.
        StandInServer.Request modify = requests("/platform_api_tchr/modifyClassPeriodTime/run", 1).get(0);
        assertEquals("6", modify.params.get("classPeriodId"));
        long startTm = Long.parseLong(modify.params.get("startTm"));
        assertEquals(45 * 60000L, Long.parseLong(modify.params.get("endTm")) - startTm);
        // The notice goes to classId 55, and its content starts with the nickname, the course name
        // and the period number 2.
        StandInServer.Request notice = requests("/platform_api_common/classNotice/add", 1).get(0);
        assertEquals("55", notice.params.get("classId"));
        assertEquals("调课通知", notice.params.get("title"));
        assertTrue(notice.params.get("cntnt"), notice.params.get("cntnt").startsWith("王老师老师通知：《物理提高》第2节课"));

        // The prompt dialog appears after the notice is saved; by then exactly one message has
        // gone to target 55 with msgType NOTICE.
        idleUntil(() -> change.getFragmentManager().findFragmentByTag("PromptDialogFragment") != null);
        List<Message> sent = RongIMClientWrapper.getSentMessages();
        assertEquals(before + 1, sent.size());
        assertEquals("55", sent.get(before).getTargetId());
        assertEquals("NOTICE", ((CustomerMessage) sent.get(before).getContent()).getMsgType());
        PromptDialogFragment prompt = (PromptDialogFragment) change.getFragmentManager().findFragmentByTag("PromptDialogFragment");
        // Confirming the prompt finishes the change screen.
        prompt.getView().findViewById(R.id.prompt_button).performClick();
        assertTrue(change.isFinishing());
    }

    @Test
    public void emptyPlaceholdersStartAsPlainScreens() {
        // Both empty screens must start without finishing themselves.
        assertFalse(Robolectric.buildActivity(ChooseNoticeActivity.class).setup().get().isFinishing());
        assertFalse(Robolectric.buildActivity(NetworkClassAddQuestionActivity.class).setup().get().isFinishing());
    }
}
