/*
 * A Robolectric test walks from the favourites screen into the favourite study-method list, checks
 * the list, search and detail requests against a TestBackend server, and stops the server
 * afterwards. The user id 77 given at login is what both list requests send as favoriteduserid.
 */
package com.talrorel.teacher.home.aids.favor;

import static com.talrorel.TestBackend.awaitRequest;
import static com.talrorel.TestBackend.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.talrorel.TestBackend;
import com.talrorel.server.StandInServer;
import com.talrorel.teacher.R;
import com.talrorel.teacher.home.aids.studymtd.StudyMethodDetailActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class FavoriteJobsTest {

    private StandInServer server;

    @Before
    public void logIn() {
        // The third argument, 77, is the id later expected as favoriteduserid.
        TestBackend.logIn(null, "tchr-7", 77);
    }

    @After
    public void tearDown() {
        if (server != null) {
            server.stop();
        }
    }

    /** D14: my favourites open my favourite study methods (the classes entry stays hidden); they are listed for me,
     *  searched by keyword, and a tap opens the method. */
    @Test
    public void favouriteStudyMethods() throws Exception {
        // One favourite, id 31, serves both the first load and the search.
        server = TestBackend.start("teacher_api/studyshare/list", "{\"errorCode\":0,\"results\":["
                + "{\"id\":31,\"title\":\"错题本的用法\",\"sharetype\":\"学习方法\",\"nickname\":\"王老师\"}]}");
        FavoriteActivity favourites = Robolectric.buildActivity(FavoriteActivity.class).setup().get();
        // The classes entry is hidden on this screen.
        assertEquals(View.GONE, favourites.findViewById(R.id.classes).getVisibility());
        favourites.findViewById(R.id.studymethod).performClick();
        Intent next = shadowOf(favourites).getNextStartedActivity();
        assertEquals(FavoriteStudyMethodActivity.class.getName(), next.getComponent().getClassName());

        // Built from the intent the favourites screen started, so any extras it set reach the list
        // screen.
        FavoriteStudyMethodActivity activity = Robolectric.buildActivity(FavoriteStudyMethodActivity.class, next).setup().get();
        StandInServer.Request list = awaitRequest(server, "/teacher_api/studyshare/list", 1);
        assertEquals("77", list.params.get("favoriteduserid"));
        // The first load asks for page 1.
        assertEquals("1", list.params.get("page"));
        final ListView rows = ((PullToRefreshListView) activity.findViewById(R.id.listView)).getRefreshableView();
        // Counts data rows the same way as FaqJobsTest.rows: adapter count minus headers and
        // footers must be 1.
        idleUntil(() -> rows.getAdapter().getCount() - rows.getHeaderViewsCount() - rows.getFooterViewsCount() == 1);

        ((EditText) activity.findViewById(R.id.et_keyword)).setText("错题");
        activity.findViewById(R.id.btn_search).performClick();
        StandInServer.Request search = awaitRequest(server, "/teacher_api/studyshare/list", 2);
        assertEquals("错题", search.params.get("keyword"));
        // The search still carries favoriteduserid, so results stay limited to this user's
        // favourites.
        assertEquals("77", search.params.get("favoriteduserid"));

        // The first data row is id 31, expected as the string extra 31.
        int pos = rows.getHeaderViewsCount();
        rows.performItemClick(rows.getAdapter().getView(pos, null, rows), pos, pos);
        Intent detail = shadowOf(activity).getNextStartedActivity();
        assertEquals(StudyMethodDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals("31", detail.getStringExtra("id"));
    }
}
