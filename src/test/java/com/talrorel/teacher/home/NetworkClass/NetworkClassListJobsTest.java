/*
 * Drives the home screen's class tab under Robolectric against a local HTTP server that answers
 * the network-class list and delete paths with canned JSON built by classes. Each test starts the
 * server, logs in and opens the tab through openClassTab, then uses waitFor to find the request
 * the screen sent while draining the main looper, and reads the grid or list adapter to check what
 * is shown. pull reaches the library's refresh listener by reflection so paging requests can be
 * made without a gesture. The server field is shared with tearDown, which stops whichever server
 * the test started last.
 */
package com.talrorel.teacher.home.NetworkClass;

import static com.talrorel.TestBackend.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshGridView;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.talrorel.TestBackend;
import com.talrorel.api.common.response.Teacher;
import com.talrorel.server.StandInServer;
import com.talrorel.teacher.R;
import com.talrorel.teacher.common.UserSessionManager;
import com.talrorel.teacher.home.HomeActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.lang.reflect.Field;

/** F1 browse my network classes, F2 delete one: the class tab of the home screen. */
@RunWith(RobolectricTestRunner.class)
public class NetworkClassListJobsTest {

    /**
     * The server records paths with a leading slash while TestBackend.start is given them without
     * one; waitFor compares paths with equals, so this form must keep the slash.
     */
    private static final String LIST = "/talrorel_api/api/teacher/netCls/list";
    /**
     * Set by each test and reassigned in the short-list delete test, so tearDown and waitFor
     * always see the latest server.
     */
    private StandInServer server;

    @After
    public void tearDown() {
        // Null when a test fails before starting a server.
        if (server != null) server.stop();
    }

    /**
     * Builds one list response with an entry per id, in the order given; for example classes(12,
     * 99) gives class 12 with status 3 and class 99 with status 6, both with grade 21 and the same
     * end date, and no ids gives an empty netClsList.
     */
    private static String classes(int... ids) {
        StringBuilder b = new StringBuilder("{\"resultCode\":0,\"result\":{\"netClsList\":[");
        for (int i = 0; i < ids.length; i++) {
            // A comma goes before every entry except the first, keeping the array valid JSON.
            if (i > 0) b.append(',');
            // id 99 stands for a closed class (status 6)
            b.append("{\"clsId\":").append(ids[i]).append(",\"classNm\":\"班").append(ids[i])
                    .append("\",\"sbjct\":\"数学\",\"grade\":21,\"status\":").append(ids[i] == 99 ? 6 : 3)
                    .append(",\"endDt\":1735660800000}");
        }
        // Closes the array, the result object and the outer object.
        return b.append("]}}").toString();
    }

    /**
     * The teacher profile is stored before the activity is built so the home screen can read it
     * during setup; clicking rbtn_lessons switches to the class tab, whose list requests the tests
     * then wait for.
     */
    private HomeActivity openClassTab() {
        TestBackend.logIn("t", "u1", 0);
        Teacher t = new Teacher();
        t.setGgrphyCd("110100");
        t.setGgrphyNm("北京");
        UserSessionManager.getInstance().setTeacherUserInfo(t);
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        home.findViewById(R.id.rbtn_lessons).performClick();
        return home;
    }

    /**
     * Scans all recorded requests up to 100 times, 50 ms apart, so it gives up after about five
     * seconds; the first match wins, so a request made earlier that already matches also satisfies
     * it. A null key matches any request on the path, but a non-null key needs a non-null value.
     */
    private StandInServer.Request waitFor(String path, String key, String value) throws Exception {
        for (int i = 0; i < 100; i++) {
            for (StandInServer.Request r : server.requests()) {
                if (r.path.equals(path) && (key == null || value.equals(r.params.get(key)))) return r;
            }
            // Running queued main-looper work lets response callbacks posted by the screen's
            // network calls update the views between scans.
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        throw new AssertionError("no request " + path + " " + key + "=" + value + " in " + server.requests());
    }

    /** What the list's pull gesture ends in: its OnRefreshListener2 (the library has no public trigger). */
    @SuppressWarnings("unchecked")
    private static void pull(PullToRefreshBase<?> view, boolean down) throws Exception {
        // Reading the private field directly; if the screen never set a two-way refresh listener,
        // l is null and the call below throws.
        Field f = PullToRefreshBase.class.getDeclaredField("mOnRefreshListener2");
        f.setAccessible(true);
        PullToRefreshBase.OnRefreshListener2 l = (PullToRefreshBase.OnRefreshListener2) f.get(view);
        if (down) l.onPullDownToRefresh(view); else l.onPullUpToRefresh(view);
    }

    @Test
    public void browseInProgressClassesAndOpenOne() throws Exception {
        server = TestBackend.start("talrorel_api/api/teacher/netCls/list", classes(12, 11, 10));
        HomeActivity home = openClassTab();

        // The first request asks for in-progress classes from id 0 for the logged-in user.
        StandInServer.Request r = waitFor(LIST, "inProgress", "1");
        assertEquals("u1", r.params.get("tchrUuid"));
        assertEquals("0", r.params.get("startId"));
        final PullToRefreshGridView grid = (PullToRefreshGridView) home.findViewById(R.id.gv_progress_classes);
        // Waits until all three classes from the response are in the grid adapter.
        idleUntil(() -> grid.getRefreshableView().getAdapter().getCount() == 3);

        AdapterView<?> gv = grid.getRefreshableView();
        // grade 21 is what the create screen's stage popup sends for 高中
        assertEquals("高中", ((TextView) gv.getAdapter().getView(0, null, gv).findViewById(R.id.tv_grade)).getText().toString());
        // Position 1 is the second class in the response, 11; the clicked view is passed as null.
        gv.performItemClick(null, 1, 1);
        Intent next = shadowOf(home).getNextStartedActivity();
        assertEquals(NetworkClassActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(11, next.getIntExtra("targetId", 0));
        assertEquals("班11", next.getStringExtra("title"));
    }

    @Test
    public void refreshPagesByClassIdAndTurnsOnLoadMoreAfterAFullPage() throws Exception {
        // Fifteen classes, ids 40 down to 26, make what the test treats as a full page, after
        // which the grid turns on both pull directions.
        server = TestBackend.start("talrorel_api/api/teacher/netCls/list",
                classes(40, 39, 38, 37, 36, 35, 34, 33, 32, 31, 30, 29, 28, 27, 26));
        HomeActivity home = openClassTab();
        final PullToRefreshGridView grid = (PullToRefreshGridView) home.findViewById(R.id.gv_progress_classes);
        waitFor(LIST, "startId", "0");
        idleUntil(() -> grid.getMode() == PullToRefreshBase.Mode.BOTH);
        assertEquals(15, grid.getRefreshableView().getAdapter().getCount());

        // pull down asks for classes newer than the top one
        pull(grid, true);
        // Pull down sends the top id plus one as startId, 40 + 1 = 41, with action 1.
        StandInServer.Request down = waitFor(LIST, "startId", "41");
        assertEquals("1", down.params.get("action"));

        // pull up asks for classes older than the last one
        pull(grid, false);
        // Pull up sends the last id minus one, 26 - 1 = 25, with action 2; the server answers
        // every list request with the same body, so only the parameters are checked.
        StandInServer.Request up = waitFor(LIST, "startId", "25");
        assertEquals("2", up.params.get("action"));
    }

    @Test
    public void allClassesHideClosedOnesAndLongPressDeletes() throws Exception {
        server = TestBackend.start("talrorel_api/api/teacher/netCls/list", classes(12, 99, 11),
                "talrorel_api/api/teacher/netCls/del", "{\"resultCode\":0}");
        HomeActivity home = openClassTab();
        waitFor(LIST, "inProgress", "1");
        // Switching to all classes sends a second list request with inProgress 0.
        home.findViewById(R.id.tv_all).performClick();
        waitFor(LIST, "inProgress", "0");
        final PullToRefreshListView list = (PullToRefreshListView) home.findViewById(R.id.lv_all_classes);
        final ListView lv = list.getRefreshableView();
        // the header loading row comes first; the closed class (status 6) is not shown
        idleUntil(() -> lv.getAdapter().getCount() == lv.getHeaderViewsCount() + lv.getFooterViewsCount() + 2);

        // The listener is called directly; position 1 lands on class 12, as the delete request
        // checked below shows.
        lv.getOnItemLongClickListener().onItemLongClick(lv, null, 1, 0);
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertNotNull(dialog);
        // Counted before confirming, so the reload check below needs the delete plus at least one
        // more request.
        int before = server.requests().size();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        StandInServer.Request del = waitFor("/talrorel_api/api/teacher/netCls/del", "classIds", "12");
        assertEquals("POST", del.method);
        // a successful delete reloads the list
        idleUntil(() -> server.requests().size() > before + 1
                && server.requests().get(server.requests().size() - 1).path.equals(LIST));
    }

    @Test
    public void deletingFromAShortListTakesTheClassOffTheList() throws Exception {
        server = TestBackend.start("talrorel_api/api/teacher/netCls/list", classes(12, 11));
        HomeActivity home = openClassTab();
        waitFor(LIST, "inProgress", "1");
        home.findViewById(R.id.tv_all).performClick();
        waitFor(LIST, "inProgress", "0");
        final ListView lv = ((PullToRefreshListView) home.findViewById(R.id.lv_all_classes)).getRefreshableView();
        // Header and footer rows are counted once and reused for both expected sizes.
        final int extra = lv.getHeaderViewsCount() + lv.getFooterViewsCount();
        idleUntil(() -> lv.getAdapter().getCount() == extra + 2);

        // once class 12 is gone the server lists only 11
        server.stop();
        // The delete path is registered only on this new server, since the delete is confirmed
        // after the swap; waitFor reads the field, so it now checks this server's requests.
        server = TestBackend.start("talrorel_api/api/teacher/netCls/list", classes(11),
                "talrorel_api/api/teacher/netCls/del", "{\"resultCode\":0}");
        lv.getOnItemLongClickListener().onItemLongClick(lv, null, 1, 0);
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor("/talrorel_api/api/teacher/netCls/del", "classIds", "12");
        // the reload from 0 replaces the list, so the deleted class is no longer shown
        idleUntil(() -> lv.getAdapter().getCount() == extra + 1);
    }
}
