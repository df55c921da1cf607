/*
 * Drives the institution-class screens under Robolectric against a local StandInServer that
 * answers each path with fixed JSON. Before each test a teacher is logged in through TestBackend,
 * and a Teacher carrying only an area is stored in UserSessionManager. After each test, whatever
 * server the test started is stopped. The first test goes from the home screen's in-progress grid
 * to a class detail intent, then to the all-classes list and to one finished class's evaluations.
 * The second test loads one class detail, checks its lesson rows and the check-in rule, and
 * follows the right-hand button to the network class home. Responses arrive asynchronously, so
 * each check that depends on them waits with idleUntil.
 */
package com.talrorel.teacher.home.InstClass;

import static com.talrorel.TestBackend.idleUntil;
import static com.talrorel.TestBackend.lastRequest;
import static com.talrorel.TestBackend.requestsTo;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshGridView;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.talrorel.TestBackend;
import com.talrorel.api.common.response.Teacher;
import com.talrorel.server.StandInServer;
import com.talrorel.teacher.R;
import com.talrorel.teacher.common.UserSessionManager;
import com.talrorel.teacher.home.CommentActivity;
import com.talrorel.teacher.home.HomeActivity;
import com.talrorel.teacher.home.NetworkClass.NetworkClassActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;


/** F13 browse institution classes, F10 a class's evaluations, F14 an institution class and its lessons. */
@RunWith(RobolectricTestRunner.class)
public class InstClassJobsTest {

    /**
     * Recorded request paths start with a slash, while the keys given to TestBackend.start do not,
     * so lookups must use this slashed form.
     */
    private static final String LIST = "/talrorel_api/api/teacher/cls/list";
    /**
     * Each test assigns this field. It stays null if a test fails before starting a server, which
     * is why tearDown checks it.
     */
    private StandInServer server;

    @Before
    public void login() {
        TestBackend.logIn("t", "u1", 0);
        // The session's teacher info is filled in here, with area code and name only, for the
        // screens that read it from UserSessionManager.
        Teacher t = new Teacher();
        t.setGgrphyCd("110100");
        t.setGgrphyNm("北京");
        UserSessionManager.getInstance().setTeacherUserInfo(t);
    }

    @After
    public void tearDown() {
        // Stopping the server frees it for the next test, which starts its own.
        if (server != null) server.stop();
    }

    @Test
    public void institutionClassesInProgressAndAllWithTheirEvaluations() throws Exception {
        // The list holds two classes: clsId 22 with status 3, listed first, and clsId 21 with
        // status 5. The evaluation list holds two entries.
        server = TestBackend.start(
                "talrorel_api/api/teacher/cls/list", "{\"resultCode\":0,\"result\":{\"clsList\":["
                        + "{\"clsId\":22,\"courseNm\":\"奥数精讲\",\"classNm\":\"奥数一班\",\"sbjct\":\"数学\",\"grade\":5,\"status\":3},"
                        + "{\"clsId\":21,\"courseNm\":\"作文课\",\"classNm\":\"作文二班\",\"sbjct\":\"语文\",\"grade\":13,\"status\":5}]}}",
                "talrorel_api/api/teacher/cls/eval/list", "{\"resultCode\":0,\"result\":{\"evalList\":["
                        + "{\"evId\":3,\"nicknm\":\"小明\",\"star\":4},{\"evId\":2,\"nicknm\":\"小红\",\"star\":2}]}}");
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        // The lessons tab has to be selected before the institution-class entry on it can be
        // clicked.
        home.findViewById(R.id.rbtn_lessons).performClick();
        home.findViewById(R.id.tv_inst_class).performClick();

        // The same list path is requested again later with other statuses, so this wait also
        // requires status=3, the in-progress query.
        idleUntil(() -> lastRequest(server, LIST) != null && "3".equals(lastRequest(server, LIST).params.get("status")));
        final PullToRefreshGridView grid = (PullToRefreshGridView) home.findViewById(R.id.gv_progress_classes);
        // The grid adds no header rows, so its count equals the two classes in the response.
        idleUntil(() -> grid.getRefreshableView().getAdapter().getCount() == 2);
        // Position 0 is the first JSON entry, so the detail intent must carry clsId 22.
        grid.getRefreshableView().performItemClick(null, 0, 0);
        Intent detail = shadowOf(home).getNextStartedActivity();
        assertEquals(InstClassDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals(22, detail.getIntExtra("clsId", 0));

        // The count taken before switching tabs lets the wait below detect a new request instead
        // of matching the earlier status=3 one.
        final int before = requestsTo(server, LIST);
        home.findViewById(R.id.rbtn_schedule_classes).performClick();
        idleUntil(() -> requestsTo(server, LIST) > before);
        // The all-classes tab asks for every status at once, as one comma-separated parameter.
        assertEquals("1,2,3,4,5", lastRequest(server, LIST).params.get("status"));
        final ListView lv = ((PullToRefreshListView) home.findViewById(R.id.lv_all_classes)).getRefreshableView();
        // The ListView inside PullToRefreshListView can carry header and footer views, and its
        // adapter counts them. The expected count is therefore those extras plus the two classes.
        final int extra = lv.getHeaderViewsCount() + lv.getFooterViewsCount();
        idleUntil(() -> lv.getAdapter().getCount() == extra + 2);

        // only a finished class (status 4 or 5) offers its evaluations
        ListAdapter rows = lv.getAdapter();
        // Data rows start after the headers. Row first is clsId 22 (status 3), whose comment
        // button must stay hidden. Row first + 1 is clsId 21 (status 5).
        int first = lv.getHeaderViewsCount();
        assertEquals(View.INVISIBLE, rows.getView(first, null, lv).findViewById(R.id.btn_view_comment).getVisibility());
        rows.getView(first + 1, null, lv).findViewById(R.id.btn_view_comment).performClick();
        Intent comments = shadowOf(home).getNextStartedActivity();
        assertEquals(CommentActivity.class.getName(), comments.getComponent().getClassName());
        assertEquals(21, comments.getIntExtra("classId", 0));

        // The activity is built from the captured intent so that classId 21 reaches it exactly as
        // the list sent it.
        CommentActivity list = Robolectric.buildActivity(CommentActivity.class, comments).setup().get();
        idleUntil(() -> lastRequest(server, "/talrorel_api/api/teacher/cls/eval/list") != null);
        // The extra travels as an int but goes out as the string request parameter "21".
        assertEquals("21", lastRequest(server, "/talrorel_api/api/teacher/cls/eval/list").params.get("classId"));
        final ListView evals = ((PullToRefreshListView) list.findViewById(R.id.lv_comment_items)).getRefreshableView();
        // The same header-plus-footer arithmetic applies, this time for the two evaluations.
        final int evalExtra = evals.getHeaderViewsCount() + evals.getFooterViewsCount();
        idleUntil(() -> evals.getAdapter().getCount() == evalExtra + 2);
    }

    @Test
    public void institutionClassShowsLessonsAndChecksInTheNextOne() throws Exception {
        // The detail has curPerSeq 2 and three lessons: perSeq 1 is ended and checked in, perSeq 2
        // is in progress and not checked in, and perSeq 3 has no isCheckin at all. Each lesson's
        // model id (11, 12, 13) differs from its perSeq.
        server = TestBackend.start(
                "talrorel_api/api/teacher/cls/detail", "{\"resultCode\":0,\"result\":{\"clsDetail\":{"
                        + "\"crsId\":3,\"courseNm\":\"奥数精讲\",\"clsId\":5,\"classNm\":\"奥数一班\",\"stdntNmbr\":\"12\","
                        + "\"stdntNmbrLmttn\":\"30\",\"mode\":2,\"grade\":5,\"rfndType\":3,\"teacherNo\":\"T1001\","
                        + "\"instNm\":\"星火教育\",\"nickname\":\"王老师\",\"curPerSeq\":2,\"classPerAll\":["
                        + "{\"perSeq\":1,\"periodStatus\":\"ENDED\",\"isCheckin\":1,\"model\":{\"id\":11,\"classId\":5,\"startTm\":\"1735660800000\",\"endTm\":\"1735664400000\",\"cmmnt\":\"第一课\"}},"
                        + "{\"perSeq\":2,\"periodStatus\":\"IN_PROGRESS\",\"isCheckin\":0,\"model\":{\"id\":12,\"classId\":5,\"startTm\":\"1735747200000\",\"endTm\":\"1735750800000\",\"cmmnt\":\"第二课\"}},"
                        + "{\"perSeq\":3,\"periodStatus\":\"CHANGE_TIME\",\"model\":{\"id\":13,\"classId\":5,\"startTm\":\"1735833600000\",\"endTm\":\"1735837200000\",\"cmmnt\":\"第三课\"}}]}}}",
                "talrorel_api/api/teacher/onlineCls/checkin", "{\"resultCode\":0}");
        // The detail request takes its classId from the clsId extra (5), and the test expects the
        // same value as the right-hand button's targetId.
        Intent i = new Intent().putExtra("clsId", 5).putExtra("clsNm", "奥数一班").putExtra("status", 3);
        final InstClassDetailActivity detail = Robolectric.buildActivity(InstClassDetailActivity.class, i).setup().get();
        // The teacher name is set from the detail response, so its appearance marks that response
        // as bound.
        idleUntil(() -> "王老师".equals(((TextView) detail.findViewById(R.id.teacherName)).getText().toString()));
        assertEquals("5", lastRequest(server, "/talrorel_api/api/teacher/cls/detail").params.get("classId"));
        // The member text joins stdntNmbr and stdntNmbrLmttn with a slash: "12" and "30" give
        // "12/30".
        assertEquals("12/30", ((TextView) detail.findViewById(R.id.textClassMember)).getText().toString());
        ListView lessons = (ListView) detail.findViewById(R.id.lv_lessons);
        // This ListView has no header views, so its count is the three lessons.
        assertEquals(3, lessons.getAdapter().getCount());
        View done = lessons.getAdapter().getView(0, null, lessons);
        assertEquals("已签到", ((TextView) done.findViewById(R.id.tv_per_status)).getText().toString());

        // a lesson two steps ahead can't be checked in yet
        lessons.getAdapter().getView(2, null, lessons).findViewById(R.id.tv_per_status).performClick();
        // Draining the main looper lets any request the click posted run before the test asserts
        // that none was made.
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(lastRequest(server, "/talrorel_api/api/teacher/onlineCls/checkin"));

        // Row 1 is perSeq 2, which equals curPerSeq and is not yet checked in. That makes it the
        // only row expected to send a check-in here.
        TextView next = (TextView) lessons.getAdapter().getView(1, null, lessons).findViewById(R.id.tv_per_status);
        assertEquals("未签到", next.getText().toString());
        next.performClick();
        idleUntil(() -> lastRequest(server, "/talrorel_api/api/teacher/onlineCls/checkin") != null);
        StandInServer.Request checkin = lastRequest(server, "/talrorel_api/api/teacher/onlineCls/checkin");
        assertEquals("POST", checkin.method);
        // perId is the lesson's model id (12), not its perSeq (2). courseId comes from the
        // detail's crsId (3).
        assertEquals("12", checkin.params.get("perId"));
        assertEquals("5", checkin.params.get("classId"));
        assertEquals("3", checkin.params.get("courseId"));
        idleUntil(() -> detail.getString(R.string.check_in_success).equals(ShadowToast.getTextOfLatestToast()));

        // The right-hand button leads to the network class home, keyed by this class's id.
        detail.findViewById(R.id.rl_right).performClick();
        Intent home = shadowOf(detail).getNextStartedActivity();
        assertEquals(NetworkClassActivity.class.getName(), home.getComponent().getClassName());
        assertEquals(5, home.getIntExtra("targetId", 0));
    }
}
