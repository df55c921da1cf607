/*
 * Robolectric tests cover browsing, searching and filtering study methods, picking a type on
 * TypeListActivity, and reading and favouriting one method, each against a TestBackend server with
 * fixed JSON. The filter flow goes from the list screen to TypeListActivity with type 6 and comes
 * back through an activity result, whose name extra becomes the sharetype parameter of the next
 * list request. The user id 77 from login is sent as userid in the list and favourite requests.
 * Each test's server is stopped in tearDown.
 */
package com.talrorel.teacher.home.aids.studymtd;

import static com.talrorel.TestBackend.awaitRequest;
import static com.talrorel.TestBackend.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.talrorel.TestBackend;
import com.talrorel.server.StandInServer;
import com.talrorel.teacher.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class StudyMethodJobsTest {

    /**
     * This API wraps data in errorCode and results, not resultCode and result. Row 1, id 32, is
     * the one later opened.
     */
    private static final String LIST = "{\"errorCode\":0,\"errorStr\":\"\",\"results\":["
            + "{\"id\":31,\"title\":\"错题本的用法\",\"sharetype\":\"学习方法\",\"nickname\":\"王老师\"},"
            + "{\"id\":32,\"title\":\"早读怎么安排\",\"sharetype\":\"学习方法\",\"nickname\":\"李老师\"}]}";

    private StandInServer server;

    @Before
    public void logIn() {
        // 77 is the id expected as userid in the list and favourite-toggle requests.
        TestBackend.logIn(null, "tchr-7", 77);
    }

    @After
    public void tearDown() {
        if (server != null) {
            server.stop();
        }
    }

    /** D11: study methods are listed a page of 10 at a time; a search sends the keyword; a chosen type filters, "全部"
     *  drops the filter; a tap opens the method. */
    @Test
    public void browseSearchAndFilterStudyMethods() throws Exception {
        server = TestBackend.start("teacher_api/studyshare/list", LIST);
        StudyMethodActivity activity = Robolectric.buildActivity(StudyMethodActivity.class).setup().get();
        // The first load sends page 1, size 10, and the logged-in user id.
        StandInServer.Request first = awaitRequest(server, "/teacher_api/studyshare/list", 1);
        assertEquals("1", first.params.get("page"));
        assertEquals("10", first.params.get("size"));
        assertEquals("77", first.params.get("userid"));
        final ListView list = ((PullToRefreshListView) activity.findViewById(R.id.listView)).getRefreshableView();
        idleUntil(() -> list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount() == 2);

        ((EditText) activity.findViewById(R.id.et_keyword)).setText("错题");
        activity.findViewById(R.id.btn_search).performClick();
        // Count 2 is the search request that follows the initial load.
        assertEquals("错题", awaitRequest(server, "/teacher_api/studyshare/list", 2).params.get("keyword"));

        // The right title button opens the type picker instead of filtering in place.
        activity.findViewById(R.id.rl_right).performClick();
        Intent filter = shadowOf(activity).getNextStartedActivity();
        assertEquals(TypeListActivity.class.getName(), filter.getComponent().getClassName());
        // Type 6 is the extra under which TypeListActivity loads share types from the server.
        assertEquals(6, filter.getIntExtra("type", 0));
        // Feeds back a chosen type as if the picker had returned it. The keyword from the earlier
        // search is still sent along with the filter.
        shadowOf(activity).receiveResult(filter, Activity.RESULT_OK, new Intent().putExtra("name", "学习方法"));
        StandInServer.Request filtered = awaitRequest(server, "/teacher_api/studyshare/list", 3);
        assertEquals("学习方法", filtered.params.get("sharetype"));
        assertEquals("错题", filtered.params.get("keyword"));
        // The entry named 全部 drops the sharetype parameter entirely rather than sending it.
        shadowOf(activity).receiveResult(filter, Activity.RESULT_OK, new Intent().putExtra("name", "全部"));
        assertFalse(awaitRequest(server, "/teacher_api/studyshare/list", 4).params.containsKey("sharetype"));

        // Every reload answers with LIST, so the list again settles at two rows before the tap.
        idleUntil(() -> list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount() == 2);
        // The second data row carries id 32 and its title to the detail screen as string extras.
        int pos = list.getHeaderViewsCount() + 1;
        list.performItemClick(list.getAdapter().getView(pos, null, list), pos, pos);
        Intent detail = shadowOf(activity).getNextStartedActivity();
        assertEquals(StudyMethodDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals("32", detail.getStringExtra("id"));
        assertEquals("早读怎么安排", detail.getStringExtra("title"));
    }

    /** D12: the share types come from the server and the chosen one is returned; the fixed lists come from resources. */
    @Test
    public void chooseStudyMethodType() throws Exception {
        server = TestBackend.start("teacher_api/studyshare/LoadShareTypeList", "{\"errorCode\":0,\"results\":[\"全部\",\"学习方法\",\"考试经验\"]}");
        TypeListActivity activity = Robolectric.buildActivity(TypeListActivity.class, new Intent().putExtra("type", 6)).setup().get();
        awaitRequest(server, "/teacher_api/studyshare/LoadShareTypeList", 1);
        final ListView list = (ListView) activity.findViewById(R.id.listView);
        // A plain ListView with no headers here, so index 2 is the third type.
        idleUntil(() -> list.getAdapter().getCount() == 3);
        // Tapping the label view with id name is enough to finish the picker and return that type.
        list.getAdapter().getView(2, null, list).findViewById(R.id.name).performClick();
        assertTrue(activity.isFinishing());
        assertEquals("考试经验", shadowOf(activity).getResultIntent().getStringExtra("name"));

        // Type 1 fills the list from the subject string array, with no server request.
        TypeListActivity subjects = Robolectric.buildActivity(TypeListActivity.class, new Intent().putExtra("type", 1)).setup().get();
        ListView subjectList = (ListView) subjects.findViewById(R.id.listView);
        String[] names = subjects.getResources().getStringArray(R.array.subject);
        assertEquals(names.length, subjectList.getAdapter().getCount());
        // Selecting index 1 returns the second subject name from that same array.
        subjectList.performItemClick(subjectList.getAdapter().getView(1, null, subjectList), 1, 1);
        assertEquals(names[1], shadowOf(subjects).getResultIntent().getStringExtra("name"));

    }

    /** D12: a tap on a share type's row (not on its label) returns that type too. */
    @Test
    public void chooseStudyMethodTypeByRow() throws Exception {
        server = TestBackend.start("teacher_api/studyshare/LoadShareTypeList", "{\"errorCode\":0,\"results\":[\"全部\",\"学习方法\",\"考试经验\"]}");
        TypeListActivity activity = Robolectric.buildActivity(TypeListActivity.class, new Intent().putExtra("type", 6)).setup().get();
        awaitRequest(server, "/teacher_api/studyshare/LoadShareTypeList", 1);
        final ListView list = (ListView) activity.findViewById(R.id.listView);
        idleUntil(() -> list.getAdapter().getCount() == 3);
        // The row click path returns index 1, the second server type.
        list.performItemClick(list.getAdapter().getView(1, null, list), 1, 1);
        assertTrue(activity.isFinishing());
        assertEquals("学习方法", shadowOf(activity).getResultIntent().getStringExtra("name"));
    }

    /** D13: a study method's body and favourite status load; the star toggles it on the server. */
    @Test
    public void readAndFavouriteStudyMethod() throws Exception {
        // The favourite status starts at 0, and the toggle answers with status 1.
        server = TestBackend.start(
                "teacher_api/studyshare/detail", "{\"errorCode\":0,\"results\":{\"title\":\"错题本的用法\",\"shareContentLocal\":\"<p>每天整理</p><script>x()</script>\"}}",
                "teacher_api/studysharefavorite/GetStatus", "{\"errorCode\":0,\"results\":{\"status\":0}}",
                "teacher_api/studysharefavorite/UpdateStatus", "{\"errorCode\":0,\"results\":{\"status\":1}}");
        final StudyMethodDetailActivity activity = Robolectric.buildActivity(StudyMethodDetailActivity.class,
                new Intent().putExtra("id", "31").putExtra("title", "错题本的用法")).setup().get();
        assertEquals("31", awaitRequest(server, "/teacher_api/studyshare/detail", 1).params.get("id"));
        final Button fav = (Button) activity.findViewById(R.id.fav);
        awaitRequest(server, "/teacher_api/studysharefavorite/GetStatus", 1);
        // Waits until the click listener is set and both the button text and title have arrived,
        // so the tap below acts on a loaded page.
        idleUntil(() -> fav.hasOnClickListeners() && "收藏".contentEquals(fav.getText())
                && "错题本的用法".contentEquals(((TextView) activity.findViewById(R.id.name)).getText()));

        fav.performClick();
        StandInServer.Request toggle = awaitRequest(server, "/teacher_api/studysharefavorite/UpdateStatus", 1);
        // The toggle sends the method id as studyshareid and the login id as userid.
        assertEquals("31", toggle.params.get("studyshareid"));
        assertEquals("77", toggle.params.get("userid"));
        // The button text follows the status returned by the toggle.
        idleUntil(() -> "取消收藏".contentEquals(fav.getText()));
        assertEquals("收藏成功", ShadowToast.getTextOfLatestToast());

        activity.findViewById(R.id.share).performClick(); // the share panel (stand-in) opens without leaving the page
        assertFalse(activity.isFinishing());
    }
}
