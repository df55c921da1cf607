/*
 * Exercises the binding group detail screen against a local server that answers five teacher_api
 * paths with canned JSON. open starts that server, logs in and launches GroupActivityInfo for
 * group 5, then waits for the detail and member list requests, so each test begins from a loaded
 * screen. The tests click members, the bind button and the top-right menu, then read the requests
 * the server logged to check the ids and values sent. tearDown releases the activity and the
 * server after each test.
 */
package com.talrorel.teacher.vender.user;

import static com.talrorel.TestBackend.idleUntil;
import static com.talrorel.TestBackend.requests;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.GridView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.talrorel.TestBackend;
import com.talrorel.server.StandInServer;
import com.talrorel.teacher.R;
import com.talrorel.teacher.vender.contact.StudentBindActivity;
import com.talrorel.teacher.vender.contact.StudentStudyInfoActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;


/** Step 9 job G9: a binding group's detail (members, timer, add student, disband). */
@RunWith(RobolectricTestRunner.class)
public class GroupActivityInfoJobsTest {

    /**
     * Reply with errorCode 0 and an empty results object, used for the three write paths whose
     * answers the tests only need to accept.
     */
    private static final String OK = "{\"errorCode\":0,\"results\":{}}";

    /**
     * Set by open; it stays null when a test fails before open starts it, which is why tearDown
     * checks for null.
     */
    private StandInServer server;
    private ActivityController<GroupActivityInfo> controller;

    @After
    public void tearDown() {
        if (controller != null) {
            // Drives the activity through its remaining lifecycle so it does not outlive the test.
            controller.pause().stop().destroy();
        }
        if (server != null) {
            server.stop();
        }
    }

    /**
     * Repeats idling until the server has logged at least one request to the path, then returns
     * the first one; a later request to the same path would need another lookup.
     */
    private StandInServer.Request awaitRequest(String path) throws Exception {
        idleUntil(() -> !requests(server, path).isEmpty());
        return requests(server, path).get(0);
    }

    private GroupActivityInfo open(String timerStatus) throws Exception {
        // A null status leaves lastTimerGroupLocal out of the detail reply; for "0" the results
        // become {"id":5,"lastTimerGroupLocal":{"timerStatus":0}}.
        String timer = timerStatus == null ? "" : ",\"lastTimerGroupLocal\":{\"timerStatus\":" + timerStatus + "}";
        server = TestBackend.start(
                "teacher_api/userbinding/list", "{\"errorCode\":0,\"results\":[{\"studentUserID\":61,"
                        + "\"trickUnreadCount\":2,\"studentUserIDLocal\":{\"nicknameLocal\":\"小明\",\"avatar\":\"\"}}]}",
                "teacher_api/bindinggroup/detail", "{\"errorCode\":0,\"results\":{\"id\":5" + timer + "}}",
                "teacher_api/bindinggroup/update", OK,
                "teacher_api/timergroup/add", OK,
                "teacher_api/timergroup/stop", OK);
        // Logs in with id 7 before the screen is built and starts loading.
        TestBackend.logIn(null, null, 7);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), GroupActivityInfo.class)
                .putExtra("groupId", "5").putExtra("title", "一班");
        controller = Robolectric.buildActivity(GroupActivityInfo.class, intent).setup();
        GroupActivityInfo screen = controller.get();
        // The detail call sends the group id as id and the member list sends it as bindinggroupid;
        // both come from the groupId extra "5".
        assertEquals("5", awaitRequest("/teacher_api/bindinggroup/detail").params.get("id"));
        assertEquals("5", awaitRequest("/teacher_api/userbinding/list").params.get("bindinggroupid"));
        // The short sleep gives the replies time to arrive before the main looper is drained, so
        // their callbacks run in the idle below.
        Thread.sleep(100);
        shadowOf(Looper.getMainLooper()).idle();
        return screen;
    }

    /**
     * Menus and mode pickers show as popup windows, and the application shadow keeps only the most
     * recent one.
     */
    private static PopupWindow latestPopup() {
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
    }

    // G9: members come from userbinding/list; a member opens the study records, "bind" the
    // binding request screen for this group; a running class is stopped after a confirm.
    @Test
    public void groupDetailShowsMembersAndStopsTheRunningClass() throws Exception {
        // With timerStatus 0 the menu label checked below is the end-class one.
        GroupActivityInfo screen = open("0");
        GridView members = (GridView) screen.findViewById(R.id.info_group_gridview);
        // The member list reply holds one student, so the grid fills to one item once that reply
        // is handled.
        idleUntil(() -> members.getAdapter().getCount() == 1);
        View member = members.getAdapter().getView(0, null, members);
        assertEquals("小明", ((TextView) member.findViewById(R.id.info_name_text)).getText().toString());
        // The item click passes the member's studentUserID 61 as the userId extra of the study
        // records screen.
        members.performItemClick(member, 0, 0);
        Intent records = shadowOf(screen).getNextStartedActivity();
        assertEquals(StudentStudyInfoActivity.class.getName(), records.getComponent().getClassName());
        assertEquals("61", records.getStringExtra("userId"));

        screen.findViewById(R.id.bind_btn).performClick();
        Intent bind = shadowOf(screen).getNextStartedActivity();
        assertEquals(StudentBindActivity.class.getName(), bind.getComponent().getClassName());
        assertEquals("5", bind.getStringExtra("groupId"));

        // rl_right opens the menu popup, whose tv_start label depends on the timer state loaded
        // from the detail reply.
        screen.findViewById(R.id.rl_right).performClick();
        TextView timer = (TextView) latestPopup().getContentView().findViewById(R.id.tv_start);
        assertEquals("结束上课", timer.getText().toString());
        timer.performClick();
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("确定结束上课吗?", shadowOf(confirm).getMessage().toString());
        // In this dialog the negative button is the one that confirms; after it, the stop request
        // carries the group id.
        confirm.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        StandInServer.Request stop = awaitRequest("/teacher_api/timergroup/stop");
        assertEquals("5", stop.params.get("bindinggroupid"));
        idleUntil(() -> ShadowToast.showedToast("结束计时成功"));
        // Ending a class must not also start one, so no timergroup/add request was logged.
        assertTrue(requests(server, "/teacher_api/timergroup/add").isEmpty());
    }

    // G9: with no class running the menu offers "start" (40 minutes → timergroup/add 2400 s);
    // disbanding sends status 0 and closes the screen.
    @Test
    public void idleGroupStartsAClassAndCanBeDisbanded() throws Exception {
        // No timer in the detail reply, so the menu offers to start a class.
        GroupActivityInfo screen = open(null);
        screen.findViewById(R.id.rl_right).performClick();
        TextView timer = (TextView) latestPopup().getContentView().findViewById(R.id.tv_start);
        assertEquals("开始上课", timer.getText().toString());
        timer.performClick();
        // Clicking the label opens a second popup of modes, and first_mode_btn is the 40-minute
        // mode.
        latestPopup().getContentView().findViewById(R.id.first_mode_btn).performClick();
        StandInServer.Request add = awaitRequest("/teacher_api/timergroup/add");
        assertEquals("5", add.params.get("bindinggroupid"));
        // timelong is in seconds: 40 minutes × 60 = 2400.
        assertEquals("2400", add.params.get("timelong"));

        screen.findViewById(R.id.rl_right).performClick();
        latestPopup().getContentView().findViewById(R.id.unbind_btn).performClick();
        // The disband confirm also accepts on its negative button; update then sends status 0 for
        // group 5.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        StandInServer.Request disband = awaitRequest("/teacher_api/bindinggroup/update");
        assertEquals("5", disband.params.get("id"));
        assertEquals("0", disband.params.get("status"));
        // Waits for the success toast and for the screen closing together, since both follow the
        // server's reply.
        idleUntil(() -> ShadowToast.showedToast("解散成功") && screen.isFinishing());
    }
}
