/*
 * Opens two course screens against a backend that answers each listed path with fixed JSON, and
 * checks both what the screens request and what they render. The found-course screen loads a
 * course and its class list, hides the detail link for a class with status 4, and opens class
 * detail for a class with status 2. The course-info screen starts from a class passed in its
 * intent, refreshes it from the class detail call and lists its lessons, and a moved lesson opens
 * the time-change screen.
 */
package com.talrorel.teacher.home;

import static com.talrorel.TestBackend.idleUntil;
import static com.talrorel.TestBackend.lastRequest;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.talrorel.TestBackend;
import com.talrorel.server.StandInServer;
import com.talrorel.teacher.R;
import com.talrorel.teacher.common.bean.ClsDetailData;
import com.talrorel.teacher.home.InstClass.InstClassDetailActivity;
import com.talrorel.teacher.home.course.ClassLessonChangeTimeActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;


/** F12 a found course and its classes, F18 course info with its lesson list. */
@RunWith(RobolectricTestRunner.class)
public class CourseJobsTest {

    private StandInServer server;

    /**
     * Each test runs logged in, with the session set before any screen is built.
     */
    @Before
    public void login() {
        TestBackend.logIn("t", "u1", 0);
    }

    @After
    public void tearDown() {
        if (server != null) server.stop();
    }

    @Test
    public void foundCourseShowsItsClassesAndOpensAnOpenOne() throws Exception {
        // Each path is paired with the body returned for it; classList returns two classes, one
        // with status 2 and one with status 4.
        server = TestBackend.start(
                "talrorel_api/api/student/schoolbag/found/courseDetail", "{\"resultCode\":0,\"result\":{"
                        + "\"username\":\"李老师\",\"teacherNO\":\"T2002\",\"courseId\":5,\"grade\":12,"
                        + "\"teacherSubjects\":\"数学\",\"intro\":\"初二数学重点难点\",\"online_class\":true,\"refundType\":3}}",
                "talrorel_api/api/student/schoolbag/found/classList", "{\"resultCode\":0,\"result\":["
                        + "{\"id\":1,\"classNm\":\"周末班\",\"status\":2,\"startDt\":\"2025-01-01\",\"endDt\":\"2025-03-01\"},"
                        + "{\"id\":2,\"classNm\":\"晚间班\",\"status\":4,\"startDt\":\"2025-02-01\",\"endDt\":\"2025-04-01\"}]}");
        // The extras supply the ids the screen sends: courseId 5 and uuid t2 reappear as request
        // parameters below.
        Intent i = new Intent().putExtra("uuid", "t2").putExtra("userId", 8).putExtra("courseId", 5);
        final CourseFoundDetailActivity found = Robolectric.buildActivity(CourseFoundDetailActivity.class, i).setup().get();

        final ListView classes = (ListView) found.findViewById(R.id.courseClassDetailList);
        // Both calls answer later, so the test waits until the adapter holds both classes before
        // reading any view.
        idleUntil(() -> classes.getAdapter() != null && classes.getAdapter().getCount() == 2);
        // Parameters arrive as strings, so the int extra 5 is compared as "5".
        assertEquals("5", lastRequest(server, "/talrorel_api/api/student/schoolbag/found/courseDetail").params.get("courseId"));
        assertEquals("t2", lastRequest(server, "/talrorel_api/api/student/schoolbag/found/classList").params.get("uuid"));
        assertEquals("初二数学重点难点", ((TextView) found.findViewById(R.id.textCourseIntro)).getText().toString());

        // a finished class offers no detail; an open one (status 2) does
        View closed = classes.getAdapter().getView(1, null, classes);
        assertEquals(View.GONE, closed.findViewById(R.id.textDetail).getVisibility());
        View open = classes.getAdapter().getView(0, null, classes);
        assertEquals("周末班", ((TextView) open.findViewById(R.id.textClassName)).getText().toString());
        open.findViewById(R.id.textDetail).performClick();
        Intent next = shadowOf(found).getNextStartedActivity();
        assertEquals(InstClassDetailActivity.class.getName(), next.getComponent().getClassName());
        // The class id is passed on, not the course id: row 0 has id 1.
        assertEquals(1, next.getIntExtra("clsId", 0));
    }

    @Test
    public void courseInfoRefreshesAndAMovedLessonOpensTheTimeChange() throws Exception {
        server = TestBackend.start(
                "talrorel_api/api/teacher/cls/detail", "{\"resultCode\":0,\"result\":{\"clsDetail\":{"
                        + "\"crsId\":3,\"courseNm\":\"奥数精讲\",\"clsId\":5,\"stdntNmbr\":\"12\",\"stdntNmbrLmttn\":\"30\","
                        + "\"mode\":2,\"rfndType\":1,\"nickname\":\"王老师\",\"curPerSeq\":2,\"classPerAll\":["
                        + "{\"perSeq\":1,\"periodStatus\":\"ENDED\",\"isCheckin\":1,\"model\":{\"id\":11,\"startTm\":\"1735660800000\",\"endTm\":\"1735664400000\"}},"
                        + "{\"perSeq\":2,\"periodStatus\":\"CHANGE_TIME\",\"model\":{\"id\":12,\"startTm\":\"1735747200000\",\"endTm\":\"1735750800000\"}}]}}}");
        // The intent's class has id 5 but no lessons, so the two lesson rows checked below can
        // only come from the refreshed detail.
        ClsDetailData d = new ClsDetailData();
        d.setClsId(5);
        d.setClassPerAll(new java.util.ArrayList<>());
        final CourseDetailActivity info = Robolectric.buildActivity(CourseDetailActivity.class,
                new Intent().putExtra("clsDetailData", d)).setup().get();
        // Polling on the head teacher's name waits until the refresh has reached the views.
        idleUntil(() -> "王老师".equals(((TextView) info.findViewById(R.id.headTeacher)).getText().toString()));
        assertEquals("5", lastRequest(server, "/talrorel_api/api/teacher/cls/detail").params.get("classId"));
        // The total joins stdntNmbr and stdntNmbrLmttn from the response with a slash, here 12 and
        // 30.
        assertEquals("12/30", ((TextView) info.findViewById(R.id.courseTotal)).getText().toString());
        assertEquals(View.GONE, info.findViewById(R.id.textFirstFree).getVisibility());

        ListView lessons = (ListView) info.findViewById(R.id.lv_lessons);
        assertEquals(2, lessons.getAdapter().getCount());
        TextView moved = (TextView) lessons.getAdapter().getView(1, null, lessons).findViewById(R.id.tv_per_status);
        // Row 1 has periodStatus CHANGE_TIME and is shown with the change_time string; clicking
        // that label opens the next screen.
        assertEquals(info.getString(R.string.change_time), moved.getText().toString());
        moved.performClick();
        Intent change = shadowOf(info).getNextStartedActivity();
        assertEquals(ClassLessonChangeTimeActivity.class.getName(), change.getComponent().getClassName());
        // The nickname from the refreshed detail is passed to the time-change screen as tchrname.
        assertEquals("王老师", change.getStringExtra("tchrname"));
    }
}
