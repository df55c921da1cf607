/*
 * Drives the Circle tab of HomeActivity under Robolectric against a StandInServer that answers
 * fixed JSON per request path, then checks the requests sent and the screens and intents that
 * follow. Each test first calls openCircleTab, which starts the server, logs in user 7 and
 * switches to the tab; tearDown stops whichever server the field last held. awaitRequest and
 * idleUntil wait for the app's background calls. pause lets the tab-switch guard expire between
 * clicks. child and row reach into the nested fragments and list adapters without relying on
 * layout.
 */
package com.talrorel.teacher.home.circle;

import static com.talrorel.TestBackend.idleUntil;
import static com.talrorel.TestBackend.requests;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.talrorel.TestBackend;
import com.talrorel.api.common.response.Teacher;
import com.talrorel.server.StandInServer;
import com.talrorel.teacher.R;
import com.talrorel.teacher.common.UserSessionManager;
import com.talrorel.teacher.home.HomeActivity;
import com.talrorel.teacher.home.StudentIntroDetailActivity;
import com.talrorel.teacher.home.TeacherIntroDetailActivity;
import com.talrorel.teacher.vender.contact.AttentionActivity;
import com.talrorel.teacher.vender.contact.BindAuthActivity;
import com.talrorel.teacher.vender.contact.ContactAddActivity;
import com.talrorel.teacher.vender.index.InfoEditActiviy;

import io.rong.imkit.fragment.ConversationListFragment;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.List;

/** Step 9 jobs hosted by the Circle tab of HomeActivity: G1, G2, G7, G8, G12 (banner) and E4. */
@RunWith(RobolectricTestRunner.class)
public class CircleJobsTest {

    /**
     * Four followed users, given out of order so the test can see the list re-sort them to 阿强, 李四,
     * 张三, 9号. The G2 test shows 阿强 (genre 11) opening a student profile and 李四 (genre 21) a
     * teacher profile.
     */
    private static final String CONTACTS = "{\"errorCode\":0,\"results\":["
            + "{\"targetIDLocal\":{\"nicknameLocal\":\"张三\",\"avatarLocal\":\"\",\"genre\":11,\"id\":31,\"uuid\":\"u31\"}},"
            + "{\"targetIDLocal\":{\"nicknameLocal\":\"9号\",\"avatarLocal\":\"\",\"genre\":21,\"id\":32,\"uuid\":\"u32\"}},"
            + "{\"targetIDLocal\":{\"nicknameLocal\":\"李四\",\"avatarLocal\":\"\",\"genre\":21,\"id\":33,\"uuid\":\"u33\"}},"
            + "{\"targetIDLocal\":{\"nicknameLocal\":\"阿强\",\"avatarLocal\":\"\",\"genre\":11,\"id\":34,\"uuid\":\"u34\"}}]}";
    /**
     * Group 5 has no lastTimerGroupLocal and group 6 has one, which is what makes row 0 show the
     * start label and row 1 the stop label in the G8 test.
     */
    private static final String GROUPS = "{\"errorCode\":0,\"results\":["
            + "{\"id\":5,\"groupName\":\"一班\"},"
            + "{\"id\":6,\"groupName\":\"二班\",\"lastTimerGroupLocal\":{\"timerStatus\":0}}]}";
    /**
     * Success body with an empty results object, for calls whose reply content the tests never
     * inspect.
     */
    private static final String OK = "{\"errorCode\":0,\"results\":{}}";

    /**
     * Holds the server of the latest openCircleTab call; a second call overwrites it, so a test
     * that opens the tab twice must stop the first server itself.
     */
    private StandInServer server;

    @After
    public void tearDown() {
        // Null when a test failed before openCircleTab got to start a server.
        if (server != null) {
            server.stop();
        }
    }

    /**
     * data alternates request path and response body, in the form the tests pass it to
     * TestBackend.start. The server and the login must exist before the activity is built, because
     * setup() runs its start-up and the tab click can send requests at once. The empty Teacher
     * puts a teacher profile in the session before that happens. The closing idle runs the work
     * the click posted.
     */
    private HomeActivity openCircleTab(String... data) throws Exception {
        server = TestBackend.start(data);
        TestBackend.logIn(null, "t7", 7);
        UserSessionManager.getInstance().setTeacherUserInfo(new Teacher());
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        home.findViewById(R.id.rbtn_circle).performClick();
        idle();
        return home;
    }

    /**
     * Runs the tasks already due on the main looper without moving its clock forward.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Lets the tab guard's 500 ms pass on the app's clock. */
    private static void pause() throws Exception {
        // Both the real 550 ms sleep and the one-second looper advance exceed 500 ms, so the
        // guard's window has passed whichever of the two clocks it reads.
        Thread.sleep(550);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    /**
     * count is 1-based: this waits until at least count requests to path are recorded and returns
     * the count-th one. For example, passing 2 after the first list call waits for the reload.
     */
    private StandInServer.Request awaitRequest(String path, int count) throws Exception {
        idleUntil(() -> requests(server, path).size() >= count);
        List<StandInServer.Request> found = requests(server, path);
        return found.get(count - 1);
    }

    private static Fragment child(HomeActivity home, Class<?> type) {
        // Once the tab is clicked, the Circle fragment sits in contentPanel, and its conversation
        // list and contacts live in its child fragment manager, so they are searched there.
        // Returns the first child of the given type, or null when none is attached.
        Fragment circle = home.getSupportFragmentManager().findFragmentById(R.id.contentPanel);
        for (Fragment f : circle.getChildFragmentManager().getFragments()) {
            if (type.isInstance(f)) {
                return f;
            }
        }
        return null;
    }

    private static View row(ListView list, int position) {
        // Asks the adapter for a new row view instead of reading a laid-out child, so rows can be
        // checked and clicked without depending on the ListView having laid out its children.
        return list.getAdapter().getView(position, null, list);
    }

    // G1: the Circle tab shows the conversation list first; its tabs switch to contacts and
    // following, and "+" opens the contact search.
    @Test
    public void circleTabSwitchesBetweenConversationsContactsAndFollowing() throws Exception {
        HomeActivity home = openCircleTab();
        assertTrue(home.getSupportFragmentManager().findFragmentById(R.id.contentPanel) instanceof CircleFragment);

        Fragment conversations = child(home, ConversationListFragment.class);
        Fragment contacts = child(home, ContactsFragment.class);
        assertFalse(conversations.isHidden());
        assertTrue(contacts.isHidden());
        assertEquals("false", ((android.net.Uri) conversations.getArguments().getParcelable("uri"))
                .getQueryParameter("private"));

        // Every tab switch below is preceded by pause(), so the guard does not swallow the click.
        pause();
        home.findViewById(R.id.tv_contacts).performClick();
        assertFalse(contacts.isHidden());
        assertTrue(home.findViewById(R.id.tv_contacts).isSelected());

        pause();
        home.findViewById(R.id.tv_attention).performClick();
        assertTrue(contacts.isHidden());
        home.findViewById(R.id.attention_layout).performClick();
        Intent following = shadowOf(home).getNextStartedActivity();
        assertEquals(AttentionActivity.class.getName(), following.getComponent().getClassName());
        assertEquals(0, following.getIntExtra("type", -1));

        // back to messages: a fresh conversation list replaces the old one
        pause();
        home.findViewById(R.id.tv_messages).performClick();
        Fragment fresh = child(home, ConversationListFragment.class);
        assertNotNull(fresh);
        assertTrue(fresh != conversations);
        assertFalse(fresh.isHidden());

        home.findViewById(R.id.rl_right).performClick();
        assertEquals(ContactAddActivity.class.getName(),
                shadowOf(home).getNextStartedActivity().getComponent().getClassName());
    }

    // G2: my contacts (followtype 2) are filed A–Z by the pinyin of the nickname, "#" last; a
    // student row opens the student profile, a teacher row the teacher profile.
    @Test
    public void contactsAreSortedByPinyinLetterAndOpenTheirProfile() throws Exception {
        HomeActivity home = openCircleTab("teacher_api/userfollow/list", CONTACTS);
        // userid 7 is the id given to logIn in openCircleTab.
        StandInServer.Request sent = awaitRequest("/teacher_api/userfollow/list", 1);
        assertEquals("2", sent.params.get("followtype"));
        assertEquals("7", sent.params.get("userid"));

        ListView list = (ListView) home.findViewById(R.id.lv_contact);
        // The request goes out before the reply is parsed and sorted, so the row count is awaited
        // separately.
        idleUntil(() -> list.getAdapter().getCount() == 4);
        String[] names = new String[4];
        for (int i = 0; i < 4; i++) {
            names[i] = ((TextView) row(list, i).findViewById(R.id.contact_name_text)).getText().toString();
        }
        // The input order was 张三, 9号, 李四, 阿强; the adapter re-sorts it, and the digit-led 9号 lands
        // last under #.
        assertEquals("阿强,李四,张三,9号", String.join(",", names));
        TextView letterOfFirst = (TextView) row(list, 0).findViewById(R.id.contact_title_text);
        assertEquals(View.VISIBLE, letterOfFirst.getVisibility());
        assertEquals("A", letterOfFirst.getText().toString());
        assertEquals("#", ((TextView) row(list, 3).findViewById(R.id.contact_title_text)).getText().toString());

        // After sorting, row 0 is 阿强 (id 34), so the extras carry 34 and u34 rather than the first
        // entry of CONTACTS. Row 1 is 李四, the genre 21 contact.
        list.performItemClick(row(list, 0), 0, 0);
        Intent student = shadowOf(home).getNextStartedActivity();
        assertEquals(StudentIntroDetailActivity.class.getName(), student.getComponent().getClassName());
        assertEquals(34, student.getIntExtra("userId", -1));
        assertEquals("u34", student.getStringExtra("uuid"));
        list.performItemClick(row(list, 1), 1, 1);
        assertEquals(TeacherIntroDetailActivity.class.getName(),
                shadowOf(home).getNextStartedActivity().getComponent().getClassName());
    }

    // G2 error path: a failing contact list shows the server's message; an empty one the hint.
    @Test
    public void contactListErrorAndEmptyStates() throws Exception {
        HomeActivity home = openCircleTab("teacher_api/userfollow/list",
                "{\"errorCode\":1,\"errorStr\":\"登录已过期\"}");
        awaitRequest("/teacher_api/userfollow/list", 1);
        // The error body carries errorStr, and the toast must show that text as given.
        idleUntil(() -> ShadowToast.showedToast("登录已过期"));
        StandInServer first = server; // stays up until the end, for the first home's requests still under way

        // The second tab opens on a new server and the field now points to it. tearDown stops this
        // one, and first.stop() below stops the other.
        home = openCircleTab("teacher_api/userfollow/list", "{\"errorCode\":0,\"results\":[]}");
        // home is reassigned above, so the lambda needs this separate effectively final copy.
        HomeActivity shown = home;
        awaitRequest("/teacher_api/userfollow/list", 1);
        // An empty results array shows the status panel with the add-contacts hint instead of
        // rows.
        idleUntil(() -> shown.findViewById(R.id.ll_contact_status).getVisibility() == View.VISIBLE);
        assertEquals("还没有联系人哦，赶紧去添加吧！",
                ((TextView) home.findViewById(R.id.tv_status)).getText().toString());
        first.stop();
    }

    // G7: "new group" opens the editor; an empty name is refused there, a name comes back and
    // is sent to bindinggroup/add, after which the groups reload.
    @Test
    public void newGroupNameIsCheckedThenCreated() throws Exception {
        HomeActivity home = openCircleTab("teacher_api/bindinggroup/list", GROUPS,
                "teacher_api/bindinggroup/add", OK);
        // The contacts tab is opened only after the first group list call and a pause, so the
        // click is not dropped by the tab guard.
        awaitRequest("/teacher_api/bindinggroup/list", 1);
        pause();
        home.findViewById(R.id.tv_contacts).performClick();

        home.findViewById(R.id.tv_new_group).performClick();
        org.robolectric.shadows.ShadowActivity.IntentForResult forResult =
                shadowOf(home).getNextStartedActivityForResult();
        assertEquals(InfoEditActiviy.class.getName(), forResult.intent.getComponent().getClassName());
        assertEquals(8, forResult.intent.getIntExtra("edittype", -1));

        InfoEditActiviy editor = Robolectric.buildActivity(InfoEditActiviy.class, forResult.intent).setup().get();
        // Saving while the field is still empty only toasts and keeps the editor open.
        editor.findViewById(R.id.rl_right).performClick();
        assertEquals("请输入班级名称", ShadowToast.getTextOfLatestToast());
        assertFalse(editor.isFinishing());
        ((EditText) editor.findViewById(R.id.info_edit_text)).setText("  三班 ");
        editor.findViewById(R.id.rl_right).performClick();
        assertTrue(editor.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(editor).getResultCode());

        // The editor's result is handed back to home by hand, since the two activities were built
        // separately; this delivery is what triggers the add call.
        shadowOf(home).receiveResult(forResult.intent, Activity.RESULT_OK, shadowOf(editor).getResultIntent());
        StandInServer.Request add = awaitRequest("/teacher_api/bindinggroup/add", 1);
        assertEquals("POST", add.method);
        assertEquals("三班", add.params.get("groupname"));
        // A second list request shows that the groups reload after the add succeeds.
        awaitRequest("/teacher_api/bindinggroup/list", 2);
    }

    // G8: a group without a running timer offers "start" (duration popup → timergroup/add in
    // seconds; a custom 0 sends nothing); a running one offers "stop" (confirm → timergroup/stop).
    @Test
    public void groupTimerStartsWithDurationAndStopsAfterConfirm() throws Exception {
        HomeActivity home = openCircleTab("teacher_api/bindinggroup/list", GROUPS,
                "teacher_api/timergroup/add", OK, "teacher_api/timergroup/stop", OK);
        ListView groups = (ListView) home.findViewById(R.id.lv_group);
        // Waits for both groups from GROUPS to be in the adapter before rows are built from it.
        idleUntil(() -> groups.getAdapter().getCount() == 2);
        View idle = row(groups, 0);
        View running = row(groups, 1);
        TextView start = (TextView) idle.findViewById(R.id.tv_start);
        assertEquals("开始上课", start.getText().toString());
        assertEquals("结束上课", ((TextView) running.findViewById(R.id.tv_start)).getText().toString());

        // custom duration of 0 minutes: the popup closes, nothing is sent
        start.performClick();
        // Takes the latest popup the application showed and keeps the reference for the later
        // start click.
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        ((EditText) popup.getContentView().findViewById(R.id.time_text)).setText("0");
        // With 0 entered, this button only closes the popup; the request count check further down
        // confirms that nothing went out.
        popup.getContentView().findViewById(R.id.btn_cancel).performClick();
        assertFalse(popup.isShowing());

        start.performClick();
        // The first preset sends 2400 seconds, that is 40 minutes, for group 5, the row whose
        // button was tapped.
        popup.getContentView().findViewById(R.id.first_mode_btn).performClick();
        StandInServer.Request add = awaitRequest("/teacher_api/timergroup/add", 1);
        assertEquals("5", add.params.get("bindinggroupid"));
        assertEquals("2400", add.params.get("timelong"));
        awaitRequest("/teacher_api/bindinggroup/list", 2);
        // Exactly one add request, so the earlier zero-minute attempt sent none.
        assertEquals(1, requests(server, "/teacher_api/timergroup/add").size());

        running.findViewById(R.id.tv_start).performClick();
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        // In this confirm dialog the stop request follows the negative button; it names group 6
        // with issuccess 0.
        confirm.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        StandInServer.Request stop = awaitRequest("/teacher_api/timergroup/stop", 1);
        assertEquals("6", stop.params.get("bindinggroupid"));
        assertEquals("0", stop.params.get("issuccess"));
    }

    // G8: the duration popup is reused between groups; after it was opened for one group and
    // closed, starting another group times that other group.
    @Test
    public void timerPopupStartsTheGroupWhoseButtonWasTappedLast() throws Exception {
        // Neither group has lastTimerGroupLocal here, so both rows offer start.
        HomeActivity home = openCircleTab("teacher_api/bindinggroup/list", "{\"errorCode\":0,\"results\":["
                + "{\"id\":5,\"groupName\":\"一班\"},{\"id\":6,\"groupName\":\"二班\"}]}",
                "teacher_api/timergroup/add", OK);
        ListView groups = (ListView) home.findViewById(R.id.lv_group);
        idleUntil(() -> groups.getAdapter().getCount() == 2);
        row(groups, 0).findViewById(R.id.tv_start).performClick();
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        // The popup is dismissed without a choice and then reopened from row 1; the test reads the
        // same PopupWindow object afterwards, so it relies on that popup being reused.
        popup.dismiss();
        row(groups, 1).findViewById(R.id.tv_start).performClick();
        popup.getContentView().findViewById(R.id.first_mode_btn).performClick();
        StandInServer.Request add = awaitRequest("/teacher_api/timergroup/add", 1);
        // Group 6 shows that the popup targets the last tapped group, not the one it was first
        // opened for.
        assertEquals("6", add.params.get("bindinggroupid"));
        assertEquals("2400", add.params.get("timelong"));
    }

    // G12 (entry) and E4: the pending-request banner counts binding requests and opens the
    // review list; the customer-service row opens the Rong customer-service chat.
    @Test
    public void bindingRequestBannerAndCustomerServiceChat() throws Exception {
        HomeActivity home = openCircleTab("teacher_api/bindingrequest/list",
                "{\"errorCode\":0,\"results\":[{\"id\":1},{\"id\":2}]}");
        StandInServer.Request sent = awaitRequest("/teacher_api/bindingrequest/list", 1);
        // targetid 7 is the logged-in id from openCircleTab.
        assertEquals("3", sent.params.get("requesttype"));
        assertEquals("7", sent.params.get("targetid"));
        idleUntil(() -> home.findViewById(R.id.auth_layout).getVisibility() == View.VISIBLE);
        assertEquals("你有2条验证消息", ((TextView) home.findViewById(R.id.auth_num_text)).getText().toString());
        home.findViewById(R.id.auth_layout).performClick();
        assertEquals(BindAuthActivity.class.getName(),
                shadowOf(home).getNextStartedActivity().getComponent().getClassName());

        home.findViewById(R.id.ll_cs).performClick();
        Intent chat = shadowOf(home).getNextStartedActivity();
        // The chat opens through a view intent whose URI path contains conversation and whose
        // targetId names the customer-service account.
        assertEquals(Intent.ACTION_VIEW, chat.getAction());
        assertTrue(chat.getData().toString(), chat.getData().getPath().contains("conversation"));
        assertEquals("KEFU_TEACHER", chat.getData().getQueryParameter("targetId"));
    }
}
