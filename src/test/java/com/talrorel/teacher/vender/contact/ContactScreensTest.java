package com.talrorel.teacher.vender.contact;

import static com.talrorel.TestBackend.idleUntil;
import static com.talrorel.TestBackend.requests;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.talrorel.TestBackend;
import com.talrorel.server.StandInServer;
import com.talrorel.teacher.R;
import com.talrorel.teacher.home.StudentIntroDetailActivity;
import com.talrorel.teacher.home.TeacherIntroDetailActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;


/** Step 9 vender contact screens: G3, G4, G10, G11, G12. */
@RunWith(RobolectricTestRunner.class)
public class ContactScreensTest {

    /**
     * Success body with an empty results object, used for the write endpoints.
     */
    private static final String OK = "{\"errorCode\":0,\"results\":{}}";
    /**
     * Two groups in this order, so group row 0 maps to id 5 and row 1 to id 6.
     */
    private static final String GROUPS = "{\"errorCode\":0,\"results\":[{\"id\":5,\"groupName\":\"一班\"},"
            + "{\"id\":6,\"groupName\":\"二班\"}]}";

    private StandInServer server;

    @Before
    public void logIn() {
        // Logs in as user 7, which is where the "7" expected in the userid and targetid parameters
        // comes from.
        TestBackend.logIn(null, null, 7);
    }

    @After
    public void tearDown() {
        if (server != null) {
            server.stop();
        }
    }

    private static void idle() {
        // Runs only what is already queued on the main looper; it does not wait for background
        // work.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Returns the first matching request once one exists. Later requests to the same path must be
     * read by index through requests().
     */
    private StandInServer.Request awaitRequest(String path) throws Exception {
        idleUntil(() -> !requests(server, path).isEmpty());
        return requests(server, path).get(0);
    }

    private static Intent intent(Class<?> screen) {
        return new Intent(RuntimeEnvironment.getApplication(), screen);
    }

    /** Data rows of a list, past its header views. */
    private static int dataCount(ListView list) {
        // The adapter count includes header and footer views. For example, a count of 3 with two
        // headers and no footer leaves 1 data row.
        return list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
    }

    private static View clickRow(ListView list, int index) {
        // The header offset makes index 0 the first data row. The row view comes straight from the
        // adapter, and performItemClick then fires the screen's item listener with that row,
        // position and id.
        int position = list.getHeaderViewsCount() + index;
        View row = list.getAdapter().getView(position, null, list);
        list.performItemClick(row, position, list.getAdapter().getItemId(position));
        return row;
    }

    private static PopupWindow latestPopup() {
        // This is the most recent popup across the whole application, so call it only after the
        // action that shows the wanted popup.
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
    }

    // G3: "my following" lists the users I follow (userid), "my followers" those who follow me
    // (targetid), both A–Z; a row opens the profile.
    @Test
    public void followingAndFollowersAskForTheirSideAndOpenProfiles() throws Exception {
        // Each entry carries both a followed side (targetIDLocal) and a follower side
        // (userIDLocal), so one body serves both screens.
        server = TestBackend.start("teacher_api/userfollow/list", "{\"errorCode\":0,\"results\":["
                + "{\"targetIDLocal\":{\"nicknameLocal\":\"王五\",\"genre\":21,\"id\":41,\"uuid\":\"u41\"},"
                + "\"userIDLocal\":{\"nicknameLocal\":\"赵六\",\"genre\":11,\"id\":42,\"uuid\":\"u42\"}},"
                + "{\"targetIDLocal\":{\"nicknameLocal\":\"Bob\",\"genre\":11,\"id\":43,\"uuid\":\"u43\"},"
                + "\"userIDLocal\":{\"nicknameLocal\":\"陈七\",\"genre\":21,\"id\":44,\"uuid\":\"u44\"}}]}");
        Intent following = intent(AttentionActivity.class).putExtra("type", 0);
        AttentionActivity screen = Robolectric.buildActivity(AttentionActivity.class, following).setup().get();
        ListView list = (ListView) screen.findViewById(R.id.lv_contact);
        // A count of 2 equal to the two entries shows this adapter holds no extra rows.
        idleUntil(() -> list.getAdapter().getCount() == 2);
        StandInServer.Request sent = requests(server, "/teacher_api/userfollow/list").get(0);
        assertEquals("7", sent.params.get("userid"));
        assertNull(sent.params.get("targetid"));
        // The following list sends userid 7 with followtype "1,2" and no targetid.
        assertEquals("1,2", sent.params.get("followtype"));
        assertEquals("我的关注", ((TextView) screen.findViewById(R.id.tv_title)).getText().toString());
        // Bob (B) before 王五 (W)
        clickRow(list, 0);
        Intent opened = shadowOf(screen).getNextStartedActivity();
        assertEquals(StudentIntroDetailActivity.class.getName(), opened.getComponent().getClassName());
        // Bob has genre 11 and opens the student profile, whereas the genre-21 users in these
        // tests open the teacher profile.
        assertEquals(43, opened.getIntExtra("userId", -1));

        Intent followers = intent(AttentionActivity.class).putExtra("type", 1);
        AttentionActivity fans = Robolectric.buildActivity(AttentionActivity.class, followers).setup().get();
        ListView fanList = (ListView) fans.findViewById(R.id.lv_contact);
        // The followers screen's request is the second one recorded, so the test waits for both
        // that request and its two rows.
        idleUntil(() -> requests(server, "/teacher_api/userfollow/list").size() == 2 && fanList.getAdapter().getCount() == 2);
        // The followers side sends the logged-in id as targetid instead of userid.
        assertEquals("7", requests(server, "/teacher_api/userfollow/list").get(1).params.get("targetid"));
        // 陈七 (C) before 赵六 (Z): the follower's own details are listed
        clickRow(fanList, 0);
        Intent fan = shadowOf(fans).getNextStartedActivity();
        assertEquals(TeacherIntroDetailActivity.class.getName(), fan.getComponent().getClassName());
        assertEquals(44, fan.getIntExtra("userId", -1));
    }

    // G3: a followed user with an empty nickname is listed last, under "#".
    @Test
    public void followedUserWithEmptyNicknameIsListedUnderHash() throws Exception {
        // The user with the empty nickname comes first in the body but is expected second in the
        // list.
        server = TestBackend.start("teacher_api/userfollow/list", "{\"errorCode\":0,\"results\":["
                + "{\"targetIDLocal\":{\"nicknameLocal\":\"\",\"genre\":21,\"id\":45,\"uuid\":\"u45\"}},"
                + "{\"targetIDLocal\":{\"nicknameLocal\":\"Bob\",\"genre\":11,\"id\":43,\"uuid\":\"u43\"}}]}");
        AttentionActivity screen = Robolectric.buildActivity(AttentionActivity.class,
                intent(AttentionActivity.class).putExtra("type", 0)).setup().get();
        ListView list = (ListView) screen.findViewById(R.id.lv_contact);
        idleUntil(() -> list.getAdapter().getCount() == 2);
        // Position 1 is read without a header offset, since this adapter's count equals its data
        // rows.
        View last = list.getAdapter().getView(1, null, list);
        assertEquals("#", ((TextView) last.findViewById(R.id.contact_title_text)).getText().toString());
    }

    // G4: typing a keyword searches students and teachers; no hits shows "没有查询结果"; a hit opens
    // the profile. Clearing the box sends nothing.
    @Test
    public void searchFindsUsersAndOpensProfile() throws Exception {
        server = TestBackend.start("teacher_api/user/list", "{\"errorCode\":0,\"results\":["
                + "{\"nicknameLocal\":\"张老师\",\"avatarLocal\":\"\",\"feeling\":\"\",\"genre\":21,\"id\":51,\"uuid\":\"u51\"}]}");
        ContactAddActivity screen = Robolectric.buildActivity(ContactAddActivity.class).setup().get();
        EditText search = (EditText) screen.findViewById(R.id.choose_search_text);
        // Setting the text starts the search; no button is pressed.
        search.setText("张");
        StandInServer.Request sent = awaitRequest("/teacher_api/user/list");
        assertEquals("张", sent.params.get("keyword"));
        // The search asks for both genres 11 and 21 and starts at page 1.
        assertEquals("11,21", sent.params.get("genre"));
        assertEquals("1", sent.params.get("page"));

        ListView list = ((PullToRefreshListView) screen.findViewById(R.id.listview)).getRefreshableView();
        idleUntil(() -> dataCount(list) == 1);
        search.setText("");
        // The pause gives any pending search on the cleared box time to run before idling. The
        // count staying at 1 then shows an empty box sends nothing.
        Thread.sleep(200);
        idle();
        assertEquals(1, requests(server, "/teacher_api/user/list").size());

        // The genre-21 hit opens the teacher profile with its id.
        clickRow(list, 0);
        Intent opened = shadowOf(screen).getNextStartedActivity();
        assertEquals(TeacherIntroDetailActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals(51, opened.getIntExtra("userId", -1));
        server.stop();

        // The backend is replaced by one that answers the same path with an empty list.
        server = TestBackend.start("teacher_api/user/list", "{\"errorCode\":0,\"results\":[]}");
        search.setText("无此人");
        // An empty result shows the status layout with the no-results text.
        idleUntil(() -> screen.findViewById(R.id.ll_contact_status).getVisibility() == View.VISIBLE);
        assertEquals("没有查询结果", ((TextView) screen.findViewById(R.id.tv_status)).getText().toString());
    }

    // G10: followed students are listed; a request needs a message ("请填写附加消息"), and is
    // then sent to bindingrequest/add with the group id.
    @Test
    public void bindingRequestNeedsAMessageAndCarriesTheGroup() throws Exception {
        // userID at the top level of the entry is what the binding request later sends as
        // targetid.
        server = TestBackend.start("teacher_api/userfollow/list", "{\"errorCode\":0,\"results\":["
                        + "{\"userID\":61,\"userIDLocal\":{\"nicknameLocal\":\"小明\",\"avatar\":\"\"}}]}",
                "teacher_api/bindingrequest/add", OK);
        StudentBindActivity screen = Robolectric.buildActivity(StudentBindActivity.class,
                intent(StudentBindActivity.class).putExtra("groupId", "5")).setup().get();
        StandInServer.Request listed = awaitRequest("/teacher_api/userfollow/list");
        // The follow list asks for genre-11 users whose targetid is the logged-in teacher.
        assertEquals("7", listed.params.get("targetid"));
        assertEquals("11", listed.params.get("targetgenre"));
        ListView list = ((PullToRefreshListView) screen.findViewById(R.id.listview)).getRefreshableView();
        idleUntil(() -> dataCount(list) == 1);

        // Tapping a row shows a popup with a message box. Confirming it empty is refused with a
        // toast, and nothing is sent.
        clickRow(list, 0);
        PopupWindow popup = latestPopup();
        popup.getContentView().findViewById(R.id.btn_confirm).performClick();
        assertEquals("请填写附加消息", ShadowToast.getTextOfLatestToast());
        assertTrue(requests(server, "/teacher_api/bindingrequest/add").isEmpty());

        // Each tap shows a new popup, so latestPopup is read again after the tap.
        clickRow(list, 0);
        popup = latestPopup();
        ((EditText) popup.getContentView().findViewById(R.id.input_text)).setText("我是你的老师");
        popup.getContentView().findViewById(R.id.btn_confirm).performClick();
        StandInServer.Request sent = awaitRequest("/teacher_api/bindingrequest/add");
        // The request is a POST, and its form fields still appear in params.
        assertEquals("POST", sent.method);
        assertEquals("61", sent.params.get("targetid"));
        assertEquals("5", sent.params.get("bindinggroupid"));
        assertEquals("我是你的老师", sent.params.get("requestinfo"));
        // The success toast only comes after the server's answer, so the test idles for it.
        idleUntil(() -> "发送成功".equals(ShadowToast.getTextOfLatestToast()));
    }

    // G11: a bound student's records come from trick/list; "move" picks one of my groups
    // (userbinding/changestudentgroup), "unbind" asks first (userbinding/unbindstudent).
    @Test
    public void studyRecordsMoveAndUnbind() throws Exception {
        server = TestBackend.start("teacher_api/trick/list", "{\"errorCode\":0,\"results\":["
                        + "{\"trickTiltleLocal\":\"完成计时40分钟\",\"createTime\":\"2016-05-01\"}]}",
                "teacher_api/bindinggroup/list", GROUPS,
                "teacher_api/userbinding/changestudentgroup", OK,
                "teacher_api/userbinding/unbindstudent", OK);
        // userId is passed as the string "61" and comes back as userid and studentuserid.
        Intent open = intent(StudentStudyInfoActivity.class).putExtra("userId", "61");
        StudentStudyInfoActivity screen = Robolectric.buildActivity(StudentStudyInfoActivity.class, open).setup().get();
        assertEquals("61", awaitRequest("/teacher_api/trick/list").params.get("userid"));
        ListView list = ((PullToRefreshListView) screen.findViewById(R.id.listview)).getRefreshableView();
        idleUntil(() -> dataCount(list) == 1);
        View record = list.getAdapter().getView(list.getHeaderViewsCount(), null, list);
        assertEquals("完成计时40分钟", ((TextView) record.findViewById(R.id.study_info_text)).getText().toString());
        // groups loads from bindinggroup/list after the screen opens, and the move list is built
        // from it, so the test waits for it before opening the menu.
        idleUntil(() -> screen.groups != null);

        // In this menu, unbind_btn leads to the group list and changestudentgroup, while tv_start
        // (used below) leads to the unbind confirmation.
        screen.findViewById(R.id.rl_right).performClick();
        latestPopup().getContentView().findViewById(R.id.unbind_btn).performClick();
        ListView groups = (ListView) latestPopup().getContentView().findViewById(R.id.listView);
        // Both groups are listed; row 1 is group 6, which is sent as bindinggroupid.
        assertEquals(2, groups.getAdapter().getCount());
        clickRow(groups, 1);
        StandInServer.Request moved = awaitRequest("/teacher_api/userbinding/changestudentgroup");
        assertEquals("61", moved.params.get("studentuserid"));
        assertEquals("6", moved.params.get("bindinggroupid"));
        // A successful move closes the screen.
        idleUntil(screen::isFinishing);

        // A fresh instance with the same intent is used because the first one is finishing.
        StudentStudyInfoActivity again = Robolectric.buildActivity(StudentStudyInfoActivity.class, open).setup().get();
        again.findViewById(R.id.rl_right).performClick();
        latestPopup().getContentView().findViewById(R.id.tv_start).performClick();
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        // The negative button of this confirmation cancels, and no unbind request follows.
        confirm.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        idle();
        assertTrue(requests(server, "/teacher_api/userbinding/unbindstudent").isEmpty());
        again.findViewById(R.id.rl_right).performClick();
        latestPopup().getContentView().findViewById(R.id.tv_start).performClick();
        // The positive button confirms the unbind.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertEquals("61", awaitRequest("/teacher_api/userbinding/unbindstudent").params.get("studentuserid"));
        // The screen closes only once the success toast has shown.
        idleUntil(() -> ShadowToast.showedToast("解除绑定成功") && again.isFinishing());
    }

    // G12: the request list opens a type-3 request; "agree" puts the student into the chosen
    // group, "reject" declines; agreeing without any group only explains and closes.
    @Test
    public void bindingRequestsAreAgreedIntoAGroupOrRejected() throws Exception {
        server = TestBackend.start("teacher_api/bindingrequest/list", "{\"errorCode\":0,\"results\":["
                        + "{\"id\":71,\"requestType\":3,\"requestTitleLocal\":\"小明申请绑定\",\"createTime\":\"2016-05-02\"}]}",
                "teacher_api/bindingrequest/detail", "{\"errorCode\":0,\"results\":{\"requestTitleLocal\":\"小明申请绑定\","
                        + "\"requestInfo\":\"老师好\",\"createTime\":\"2016-05-02\"}}",
                "teacher_api/bindinggroup/list", GROUPS,
                "teacher_api/bindingrequest/update", OK);
        // The request list asks for requests whose targetid is the logged-in user 7.
        BindAuthActivity list = Robolectric.buildActivity(BindAuthActivity.class).setup().get();
        assertEquals("7", awaitRequest("/teacher_api/bindingrequest/list").params.get("targetid"));
        ListView rows = ((PullToRefreshListView) list.findViewById(R.id.listview)).getRefreshableView();
        idleUntil(() -> dataCount(rows) == 1);
        clickRow(rows, 0);
        // Tapping the type-3 row opens the detail screen with the request id as the string "71".
        Intent detailIntent = shadowOf(list).getNextStartedActivity();
        assertEquals(BindAuthDetailActivity.class.getName(), detailIntent.getComponent().getClassName());
        assertEquals("71", detailIntent.getStringExtra("id"));

        BindAuthDetailActivity detail = Robolectric.buildActivity(BindAuthDetailActivity.class, detailIntent).setup().get();
        // The detail's requestInfo text appears once the detail request has been answered.
        idleUntil(() -> "老师好".equals(((TextView) detail.findViewById(R.id.content_text)).getText().toString()));
        assertEquals("71", requests(server, "/teacher_api/bindingrequest/detail").get(0).params.get("id"));
        // The agree flow depends on the groups list, so the test waits for it to load.
        idleUntil(() -> detail.groups != null);
        detail.findViewById(R.id.agree_btn).performClick();
        // In this dialog the negative button goes ahead; for agree, the group-choice popup
        // follows.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        idle();
        ListView groups = (ListView) latestPopup().getContentView().findViewById(R.id.listView);
        // Group row 0 sends bindinggroupid 5.
        clickRow(groups, 0);
        StandInServer.Request agreed = awaitRequest("/teacher_api/bindingrequest/update");
        // Agreeing sends requesttype "1" with the request id and the chosen group.
        assertEquals("1", agreed.params.get("requesttype"));
        assertEquals("71", agreed.params.get("id"));
        assertEquals("5", agreed.params.get("bindinggroupid"));
        idleUntil(() -> ShadowToast.showedToast("绑定成功") && detail.isFinishing());

        BindAuthDetailActivity other = Robolectric.buildActivity(BindAuthDetailActivity.class, detailIntent).setup().get();
        other.findViewById(R.id.reject_btn).performClick();
        // Rejecting also goes ahead through the negative button and needs no group.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        idle();
        // The reject is the second update request, after the earlier agree.
        idleUntil(() -> requests(server, "/teacher_api/bindingrequest/update").size() == 2);
        StandInServer.Request rejected = requests(server, "/teacher_api/bindingrequest/update").get(1);
        // Rejecting sends requesttype "2" and no bindinggroupid.
        assertEquals("2", rejected.params.get("requesttype"));
        assertNull(rejected.params.get("bindinggroupid"));
        idleUntil(() -> ShadowToast.showedToast("拒绝成功") && other.isFinishing());
        server.stop();

        // no group yet: agreeing explains and closes with RESULT_OK, nothing is sent
        server = TestBackend.start("teacher_api/bindinggroup/list", "{\"errorCode\":0,\"results\":[]}");
        // The same detail intent is reused with a backend whose group list is empty.
        BindAuthDetailActivity noGroup = Robolectric.buildActivity(BindAuthDetailActivity.class, detailIntent).setup().get();
        idleUntil(() -> noGroup.groups != null);
        noGroup.findViewById(R.id.agree_btn).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        idle();
        // With no groups, going ahead shows an explanation dialog instead of the group popup.
        AlertDialog explain = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("您还没有建过分组，请先建好分组后再来处理请求哦", shadowOf(explain).getMessage().toString());
        // Its negative button closes the detail with RESULT_OK.
        explain.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        idle();
        assertTrue(noGroup.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(noGroup).getResultCode());
        assertTrue(requests(server, "/teacher_api/bindingrequest/update").isEmpty());
        // Only the detail screens close; the request list stays open.
        assertFalse(list.isFinishing());
    }
}
