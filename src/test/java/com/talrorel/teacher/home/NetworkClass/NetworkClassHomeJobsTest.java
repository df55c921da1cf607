/*
 * Tests a network class's home screen, its student-question list and detail, and another teacher's
 * course detail under Robolectric. Each test logs in first, and tearDown stops the StandInServer
 * if one was started. classHome opens the home screen for class 5, and its buttons are checked
 * through the intents they start. The question test chains list, detail and resolve by building
 * each next activity from the intent the previous one started. The request helper waits for a
 * path, then returns its latest request, so checks follow the asynchronous calls.
 */
package com.talrorel.teacher.home.NetworkClass;

import static com.talrorel.TestBackend.idleUntil;
import static com.talrorel.TestBackend.lastRequest;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.talrorel.TestBackend;
import com.talrorel.server.StandInServer;
import com.talrorel.teacher.R;
import com.talrorel.teacher.home.aids.faq.FAQActivity;
import com.talrorel.teacher.home.course.ClassDetailActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;


/** F8 a network class's home, F9 its student questions, F11 another teacher's course detail. */
@RunWith(RobolectricTestRunner.class)
public class NetworkClassHomeJobsTest {

    /**
     * Stays null in the test that only checks started intents.
     */
    private StandInServer server;

    @Before
    public void login() {
        TestBackend.logIn("t", "u1", 0);
    }

    @After
    public void tearDown() {
        if (server != null) server.stop();
    }

    /**
     * Waits until the path has been requested, then returns its most recent request. Paths must
     * include the leading slash.
     */
    private StandInServer.Request request(String path) throws Exception {
        idleUntil(() -> lastRequest(server, path) != null);
        return lastRequest(server, path);
    }

    /**
     * Class id 5 goes in targetId, and isEnd is passed as the string "false", not as a boolean.
     */
    private static NetworkClassActivity classHome() {
        Intent i = new Intent().putExtra("targetId", 5).putExtra("title", "初二数学班").putExtra("isEnd", "false");
        return Robolectric.buildActivity(NetworkClassActivity.class, i).setup().get();
    }

    @Test
    public void classHomeOpensFaqQuestionsGroupChatAndDetails() {
        NetworkClassActivity home = classHome();
        ShadowActivity sa = shadowOf(home);

        home.findViewById(R.id.ll_faq).performClick();
        Intent faq = sa.getNextStartedActivity();
        assertEquals(FAQActivity.class.getName(), faq.getComponent().getClassName());
        // The FAQ screen is opened with type 1 and the home screen's targetId as classId.
        assertEquals(1, faq.getIntExtra("type", 0));
        assertEquals(5, faq.getIntExtra("classId", 0));

        home.findViewById(R.id.ll_question).performClick();
        Intent questions = sa.getNextStartedActivity();
        assertEquals(QuestionListActivity.class.getName(), questions.getComponent().getClassName());
        assertEquals(5, questions.getIntExtra("classId", 0));

        home.findViewById(R.id.ll_group).performClick();
        // Group chat opens as a URI with path /conversation/group, carrying targetId and title
        // from the home screen's extras.
        Uri chat = sa.getNextStartedActivity().getData();
        assertEquals("rong", chat.getScheme());
        assertEquals("/conversation/group", chat.getPath());
        assertEquals("5", chat.getQueryParameter("targetId"));
        assertEquals("初二数学班", chat.getQueryParameter("title"));

        home.findViewById(R.id.rl_right).performClick();
        Intent detail = sa.getNextStartedActivity();
        assertEquals(ClassDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals(5, detail.getIntExtra("classId", 0));
    }

    @Test
    public void studentQuestionIsListedOpenedAndResolved() throws Exception {
        // The list holds qzId 7 (unresolved) first and qzId 6 (resolved) second.
        server = TestBackend.start(
                "talrorel_api/api/teacher/netCls/quiz/list", "{\"resultCode\":0,\"result\":{\"quizList\":["
                        + "{\"qzId\":7,\"title\":\"第三题怎么做？\",\"cmmnt\":\"不会\",\"nicknm\":\"小明\",\"insrtTmstmp\":1735660800000,\"isRslvd\":0},"
                        + "{\"qzId\":6,\"title\":\"已解决\",\"cmmnt\":\"谢谢\",\"nicknm\":\"小红\",\"insrtTmstmp\":1735560800000,\"isRslvd\":1}]}}",
                "talrorel_api/api/teacher/netCls/quiz/detail", "{\"resultCode\":0,\"result\":{\"quizDetail\":"
                        + "{\"title\":\"第三题怎么做？\",\"cmmnt\":\"不会\",\"insrtTmstmp\":1735660800000}}}",
                "talrorel_api/api/teacher/netCls/quiz/rslv", "{\"resultCode\":0}");
        NetworkClassActivity home = classHome();
        home.findViewById(R.id.ll_question).performClick();
        QuestionListActivity list = Robolectric.buildActivity(QuestionListActivity.class,
                shadowOf(home).getNextStartedActivity()).setup().get();

        StandInServer.Request r = request("/talrorel_api/api/teacher/netCls/quiz/list");
        assertEquals("5", r.params.get("classId"));
        // The first page is requested for class 5 with startId 0.
        assertEquals("0", r.params.get("startId"));
        final ListView lv = ((PullToRefreshListView) list.findViewById(R.id.lv_question_items)).getRefreshableView();
        final int extra = lv.getHeaderViewsCount() + lv.getFooterViewsCount();
        idleUntil(() -> lv.getAdapter().getCount() == extra + 2);

        // a resolved question can't be resolved again
        lv.performItemClick(null, lv.getHeaderViewsCount() + 1, 0);
        Intent resolved = shadowOf(list).getNextStartedActivity();
        assertEquals(1, resolved.getIntExtra("isRslvd", 0));
        QuestionDetailActivity done = Robolectric.buildActivity(QuestionDetailActivity.class, resolved).setup().get();
        // A detail opened for a resolved question disables its resolve button.
        assertFalse(done.findViewById(R.id.btn_resolve).isEnabled());

        // The first data row is qzId 7, the unresolved question.
        lv.performItemClick(null, lv.getHeaderViewsCount(), 0);
        Intent open = shadowOf(list).getNextStartedActivity();
        assertEquals(QuestionDetailActivity.class.getName(), open.getComponent().getClassName());
        assertEquals(7, open.getIntExtra("qzId", 0));
        final QuestionDetailActivity detail = Robolectric.buildActivity(QuestionDetailActivity.class, open).setup().get();
        // The wait on this view's text marks the detail response as bound; the assertion below
        // then checks its qzId.
        idleUntil(() -> "第三题怎么做？".equals(((TextView) detail.findViewById(R.id.tv_question_cmmnt)).getText().toString()));
        assertEquals("7", lastRequest(server, "/talrorel_api/api/teacher/netCls/quiz/detail").params.get("qzId"));

        detail.findViewById(R.id.btn_resolve).performClick();
        StandInServer.Request rslv = request("/talrorel_api/api/teacher/netCls/quiz/rslv");
        assertEquals("POST", rslv.method);
        // Resolving posts the open question's qzId, 7.
        assertEquals("7", rslv.params.get("qzId"));
        idleUntil(detail::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(detail).getResultCode());
        // The detail finishes with RESULT_OK and isRslvd 1 in its result intent.
        assertEquals(1, shadowOf(detail).getResultIntent().getIntExtra("isRslvd", 0));
    }

    @Test
    public void otherTeachersCourseShowsItsDetailAndTogglesNotice() throws Exception {
        // The course detail has online_class true, refundType 3 and online_class_amt 100, but no
        // course name. setnotice answers success.
        server = TestBackend.start(
                "talrorel_api/api/student/schoolbag/found/courseDetail", "{\"resultCode\":0,\"result\":{"
                        + "\"username\":\"李老师\",\"teacherNO\":\"T2002\",\"insttnmNm\":\"星火教育\",\"grade\":12,"
                        + "\"suitblStdnt\":\"初二学生\",\"online_class\":true,\"refundType\":3,\"online_class_amt\":100}}",
                "talrorel_api/api/teacher/cls/setnotice", "{\"resultCode\":0}");
        // uuid, userId and courseId go into the course-detail request. instCreated is passed as
        // the string "true".
        Intent i = new Intent().putExtra("classNm", "奥数精讲").putExtra("uuid", "t2").putExtra("userId", 8)
                .putExtra("courseId", 3).putExtra("instCreated", "true");
        final NetworkClassDetailOtherActivity other =
                Robolectric.buildActivity(NetworkClassDetailOtherActivity.class, i).setup().get();

        StandInServer.Request r = request("/talrorel_api/api/student/schoolbag/found/courseDetail");
        assertEquals("t2", r.params.get("uuid"));
        assertEquals("8", r.params.get("userId"));
        assertEquals("3", r.params.get("courseId"));
        idleUntil(() -> "李老师".equals(((TextView) other.findViewById(R.id.teacherName)).getText().toString()));
        // The response carries no course name, so the one shown comes from the classNm extra.
        assertEquals("奥数精讲", ((TextView) other.findViewById(R.id.courseName)).getText().toString());
        assertEquals("星火教育", ((TextView) other.findViewById(R.id.instNm)).getText().toString());
        // The free text and the course-detail section are both visible for this response.
        assertEquals(View.VISIBLE, other.findViewById(R.id.freeText).getVisibility());
        assertEquals(View.VISIBLE, other.findViewById(R.id.courseDetailLayout).getVisibility());

        View noticeSwitch = other.findViewById(R.id.switchNotice);
        noticeSwitch.performClick();
        StandInServer.Request notice = request("/talrorel_api/api/teacher/cls/setnotice");
        assertEquals("POST", notice.method);
        // The notice request sends the courseId extra (3) as classId.
        assertEquals("3", notice.params.get("classId"));
        shadowOf(Looper.getMainLooper()).idle();
        // The switch shows as selected only after the looper has run the reply's callback.
        assertTrue(noticeSwitch.isSelected());

        other.findViewById(R.id.rl_right).performClick();   // share: the stand-in reports cancel
        // A cancelled share leaves the activity open.
        assertFalse(other.isFinishing());
    }
}
