/*
 * Tests the Me tab of HomeActivity and InstitutionActivity under Robolectric: the summary of name,
 * number, balance, rating and institution, sharing, and accepting, rejecting or removing an
 * institution binding. Each test starts a StandInServer with canned JSON per path, opens the tab
 * with openMeTab or builds InstitutionActivity directly, and waits with idleUntil or awaitRequest.
 * The bindInst value in UserSessionManager is shared state: the tests set it before building
 * InstitutionActivity, which shows or hides buttons from it, and read it after accepting or
 * rejecting. INST is used both as a server result and as an intent extra.
 */
package com.talrorel.teacher.home.me;

import static com.talrorel.TestBackend.awaitRequest;
import static com.talrorel.TestBackend.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.RatingBar;
import android.widget.TextView;

import com.talrorel.TestBackend;
import com.talrorel.api.common.response.Teacher;
import com.talrorel.server.StandInServer;
import com.talrorel.teacher.R;
import com.talrorel.teacher.common.UserSessionManager;
import com.talrorel.teacher.home.HomeActivity;
import com.talrorel.teacher.vender.user.UserIncomeActivity;
import com.talrorel.teacher.vender.user.UserRatingActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

/**
 * The Me tab of HomeActivity: my summary (C1), sharing the app (C2) and an institution's bind
 * request or binding (C8).
 */
@RunWith(RobolectricTestRunner.class)
public class MeTabTest {

    /**
     * Route prefix with no leading slash; awaited paths spell out the full "/talrorel_api/api/"
     * form.
     */
    private static final String API = "talrorel_api/api/";
    /**
     * id 5 and uuid "inst-1" come back as the id and instUUID parameters of the bind, cancel and
     * unbind requests.
     */
    private static final String INST = "{\"id\":5,\"uuid\":\"inst-1\",\"insttnmNm\":\"阳光教育\",\"addr\":\"北京市海淀区\","
            + "\"srvcPhone\":\"010-1234\"}";

    private StandInServer server;

    @Before
    public void logIn() {
        // Logs in with no token but with the teacher uuid, which the unbind request later sends as
        // uuid.
        TestBackend.logIn(null, "tchr-uuid-1", 42);
        Teacher teacher = new Teacher();
        teacher.setUserBasic(new Teacher.UserBasic());
        UserSessionManager.getInstance().setTeacherUserInfo(teacher);
    }

    @After
    public void stopBackend() {
        if (server != null) {
            server.stop();
        }
    }

    @Test
    public void summaryShowsTeacherBalanceRatingAndInstitution() throws Exception {
        // Six routes feed the summary: user query, bind status, bind info, unbind info, balance
        // and rating.
        server = TestBackend.start(
                "learn_api_common/user/query", "{\"resultCode\":\"0\",\"result\":{\"uuid\":\"tchr-uuid-1\","
                        + "\"userBasic\":{\"nicknm\":\"王老师\",\"avatar\":\"\"},\"tchrNo\":\"T1001\",\"authStatus\":1}}",
                API + "teacher/netCls/bindStat", "{\"resultCode\":0,\"result\":{\"bindStatus\":{\"bindInst\":1,\"bindAgent\":0}}}",
                API + "teacher/approval/bindInfo", "{\"resultCode\":0,\"result\":{\"info\":" + INST + "}}",
                API + "teacher/approval/unbindInfo", "{\"resultCode\":0,\"result\":{}}",
                API + "amt/queryActBalance", "{\"resultCode\":0,\"result\":{\"amountBalance\":88.5}}",
                API + "teacher/info/getRating", "{\"resultCode\":0,\"result\":{\"rating\":\"4.5\"}}");
        HomeActivity home = openMeTab();
        TextView name = (TextView) home.findViewById(R.id.user_username_text);
        TextView balance = (TextView) home.findViewById(R.id.tv_banlance);
        TextView inst = (TextView) home.findViewById(R.id.tv_inst_name);
        RatingBar rating = (RatingBar) home.findViewById(R.id.user_rate_ratingbar);
        // These values come from separate requests answering in any order, so all four are awaited
        // together; 88.5 is shown with two decimals as "88.50", and the rating string "4.5"
        // becomes 4.5f.
        idleUntil(() -> "王老师".equals(name.getText().toString()) && "88.50".equals(balance.getText().toString())
                && "阳光教育".equals(inst.getText().toString()) && rating.getRating() == 4.5f);
        assertEquals("T1001", ((TextView) home.findViewById(R.id.user_usernum_text)).getText().toString());
        // authStatus 1 makes the status text end with "已认证".
        assertTrue(((TextView) home.findViewById(R.id.user_authstatus_text)).getText().toString().endsWith("已认证"));

        // A certified teacher tapping auth only gets a toast, and no activity is started.
        home.findViewById(R.id.ll_auth).performClick();
        assertEquals("尊敬的用户，您已认证成功！", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(home).getNextStartedActivity());

        home.findViewById(R.id.ll_balance).performClick();
        Intent income = shadowOf(home).getNextStartedActivity();
        assertEquals(UserIncomeActivity.class.getName(), income.getComponent().getClassName());
        // The balance is passed to UserIncomeActivity as the double extra "point".
        assertEquals(88.5, income.getDoubleExtra("point", 0), 0.001);
        home.findViewById(R.id.ll_rating).performClick();
        Intent ratingScreen = shadowOf(home).getNextStartedActivity();
        assertEquals(UserRatingActivity.class.getName(), ratingScreen.getComponent().getClassName());
        // The rating is passed as the double extra "level", and the profile opens with the
        // nickname as its title.
        assertEquals(4.5, ratingScreen.getDoubleExtra("level", 0), 0.001);
        home.findViewById(R.id.ll_user_detail).performClick();
        Intent profile = shadowOf(home).getNextStartedActivity();
        assertEquals(ProfileActivity.class.getName(), profile.getComponent().getClassName());
        assertEquals("王老师", profile.getStringExtra("title"));
    }

    @Test
    public void shareOffersTheDownloadLink() throws Exception {
        server = TestBackend.start();
        HomeActivity home = openMeTab();
        // Clearing the log makes entry 0 of the "ShareAction" tag belong to this share tap.
        ShadowLog.clear();
        home.findViewById(R.id.ll_share).performClick();
        String shared = ShadowLog.getLogsForTag("ShareAction").get(0).msg;
        // The logged share names the target platform and carries the app download URL with the
        // teacher package name.
        assertTrue(shared, shared.contains("shares to WEIXIN"));
        assertTrue(shared, shared.contains("targetUrl=http://a.app.qq.com/o/simple.jsp?pkgname=com.talrorel.teacher"));
    }

    @Test
    public void pendingBindRequestShowsDotAndCanBeAcceptedOrRejected() throws Exception {
        // bindInst 0 together with a pending apply-bind response makes the tab show the red dot.
        server = TestBackend.start(
                API + "teacher/netCls/bindStat", "{\"resultCode\":0,\"result\":{\"bindStatus\":{\"bindInst\":0}}}",
                API + "teacher/approval/applyBindInfo", "{\"resultCode\":0,\"result\":{\"info\":" + INST + "}}",
                API + "teacher/approval/bindConfirm", "{\"resultCode\":0,\"result\":{}}",
                API + "teacher/approval/bindCancel", "{\"resultCode\":0,\"result\":{}}");
        HomeActivity home = openMeTab();
        View dot = home.findViewById(R.id.civ_bind_dot);
        idleUntil(() -> dot.getVisibility() == View.VISIBLE);
        home.findViewById(R.id.ll_inst_bind).performClick();
        Intent open = shadowOf(home).getNextStartedActivity();
        assertEquals(InstitutionActivity.class.getName(), open.getComponent().getClassName());

        // Builds the institution screen from the exact intent the tab started, so it gets the same
        // extras.
        InstitutionActivity accept = Robolectric.buildActivity(InstitutionActivity.class, open).setup().get();
        assertEquals("阳光教育", ((TextView) accept.findViewById(R.id.tv_inst_name)).getText().toString());
        accept.findViewById(R.id.btn_accept).performClick();
        // Accept sends the institution uuid and id 5, then finishes, and the session bindInst
        // becomes 1.
        StandInServer.Request sent = awaitRequest(server, "/talrorel_api/api/teacher/approval/bindConfirm", 1);
        assertEquals("inst-1", sent.params.get("instUUID"));
        assertEquals("5", sent.params.get("id"));
        idleUntil(accept::isFinishing);
        assertEquals(1, UserSessionManager.getInstance().getBindInst());

        // Resets the session flag before building a second screen from the same intent to test
        // rejection.
        UserSessionManager.getInstance().setBindInst(0);
        InstitutionActivity reject = Robolectric.buildActivity(InstitutionActivity.class, open).setup().get();
        reject.findViewById(R.id.btn_cancel).performClick();
        assertEquals("5", awaitRequest(server, "/talrorel_api/api/teacher/approval/bindCancel", 1).params.get("id"));
        idleUntil(reject::isFinishing);
        assertEquals(0, UserSessionManager.getInstance().getBindInst());
    }

    @Test
    public void boundInstitutionCanBeUnboundAfterConfirming() throws Exception {
        server = TestBackend.start(API + "teacher/approval/unbind", "{\"resultCode\":0,\"result\":{}}");
        // With bindInst 1 the accept button is hidden, and the right corner opens a confirm popup.
        UserSessionManager.getInstance().setBindInst(1);
        InstitutionActivity activity = Robolectric.buildActivity(InstitutionActivity.class,
                new Intent().putExtra("instInfo", INST)).setup().get();
        assertEquals(View.GONE, activity.findViewById(R.id.btn_accept).getVisibility());
        activity.findViewById(R.id.rl_right).performClick();
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        popup.getContentView().findViewById(R.id.btn_cancel).performClick();
        // Cancelling the popup sends nothing; only confirm sends unbind with the institution uuid
        // and the teacher uuid.
        assertEquals(0, server.requests().size());

        activity.findViewById(R.id.rl_right).performClick();
        popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        popup.getContentView().findViewById(R.id.btn_confirm).performClick();
        StandInServer.Request sent = awaitRequest(server, "/talrorel_api/api/teacher/approval/unbind", 1);
        assertEquals("inst-1", sent.params.get("instUUID"));
        assertEquals("tchr-uuid-1", sent.params.get("uuid"));
        idleUntil(activity::isFinishing);
    }

    /**
     * Clicks the Me radio button and idles the main looper so the tab's fragment is attached
     * before callers look up its views.
     */
    private HomeActivity openMeTab() {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        home.findViewById(R.id.rbtn_me).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return home;
    }

}
