/*
 * Runs the settings screens against a StandInServer that each test starts with TestBackend.start,
 * passing pairs of path and JSON response. awaitRequest waits for a request to a path and returns
 * it so its params and headers can be checked. idleUntil runs the looper until a condition holds.
 * Before each test the user is logged in as user 42 and the session teacher and header info are
 * stored; afterwards the test's server is stopped. The tests cover navigating from the Me tab
 * through to logout, the sound and shake switches, and the system notice list and detail.
 */
package com.talrorel.teacher.vender.settings;

import static com.talrorel.TestBackend.awaitRequest;
import static com.talrorel.TestBackend.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.talrorel.TestBackend;
import com.talrorel.api.common.response.Teacher;
import com.talrorel.server.StandInServer;
import com.talrorel.teacher.R;
import com.talrorel.teacher.account.LoginActivity;
import com.talrorel.teacher.common.UserSessionManager;
import com.talrorel.teacher.home.HomeActivity;
import com.talrorel.teacher.home.WebViewActivity;
import com.talrorel.teacher.vender.common.UserInfoUtils;
import com.talrorel.teacher.vender.model.UserHeaderInfoResult;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Settings opened from the Me tab (C16), push notice switches (C17), system notices (C18), the
 * user guide page (C19) and logging out (B9).
 */
@RunWith(RobolectricTestRunner.class)
public class SettingsJobsTest {

    /**
     * Each test sets this field so stopBackend can stop that server. It stays null when a test
     * starts none.
     */
    private StandInServer server;

    @Before
    public void logIn() {
        TestBackend.logIn(null, "tchr-uuid-1", 42);
        Teacher teacher = new Teacher();
        // The session teacher gets an empty UserBasic rather than none.
        teacher.setUserBasic(new Teacher.UserBasic());
        UserSessionManager.getInstance().setTeacherUserInfo(teacher);
        UserHeaderInfoResult header = new UserHeaderInfoResult();
        header.setUserid("42");
        // The logout test later expects this saved login info to be cleared. The notice test
        // expects its userid to be sent as the "userid" header.
        header.setCheckcode("check-42");
        UserInfoUtils.saveLoginInfo(RuntimeEnvironment.getApplication(), header);
    }

    @After
    public void stopBackend() {
        // The null check lets the teardown run even if a test fails before starting its server.
        if (server != null) {
            server.stop();
        }
    }

    @Test
    public void settingsFromMeTabOpensItsPagesAndLogsOut() throws Exception {
        // Only the LogOut endpoint is answered, because logout is the sole request this test waits
        // for.
        server = TestBackend.start("teacher_api/user/LogOut", "{\"errorCode\":0,\"results\":{}}");
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        // The looper is idled so the Me tab's views exist before ll_setting is clicked.
        home.findViewById(R.id.rbtn_me).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        home.findViewById(R.id.ll_setting).performClick();
        Intent open = shadowOf(home).getNextStartedActivity();
        assertEquals(SettingsActivity.class.getName(), open.getComponent().getClassName());
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class, open).setup().get();

        assertEquals(MessageNoticeActivity.class.getName(), clickAndGetStarted(settings, R.id.setting_msg_layout));
        assertEquals(SystemNoticeActivity.class.getName(), clickAndGetStarted(settings, R.id.setting_system_layout));
        settings.findViewById(R.id.setting_feature_layout).performClick();
        // FeatureActivity is only built, to check that it starts from the intent settings sent.
        Robolectric.buildActivity(FeatureActivity.class, shadowOf(settings).getNextStartedActivity()).setup();
        settings.findViewById(R.id.setting_about_layout).performClick();
        Activity about = Robolectric.buildActivity(AboutActivity.class, shadowOf(settings).getNextStartedActivity())
                .setup().get();
        assertTrue(((TextView) about.findViewById(R.id.about_version_text)).getText().length() > 0);
        settings.findViewById(R.id.ll_function).performClick();
        Intent guide = shadowOf(settings).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), guide.getComponent().getClassName());
        Activity web = Robolectric.buildActivity(WebViewActivity.class, guide).setup().get();
        // The guide WebView must load exactly the "url" extra it was started with.
        assertEquals(guide.getStringExtra("url"),
                shadowOf((WebView) web.findViewById(R.id.webview)).getLastLoadedUrl());

        // Set to true first so the assertFalse below proves logout reset it.
        home.connected = true;
        settings.findViewById(R.id.setting_exit_btn).performClick();
        // Waits for one LogOut request, then idles until settings finishes before checking where
        // it went.
        awaitRequest(server, "/teacher_api/user/LogOut", 1);
        idleUntil(settings::isFinishing);
        assertEquals(LoginActivity.class.getName(),
                shadowOf(settings).getNextStartedActivity().getComponent().getClassName());
        assertNull(UserInfoUtils.getLoginInfo(settings));
        assertFalse(home.connected);
        // Scans every broadcast for an "xg.data" extra whose text contains "account=*]". That
        // shows push was registered again for the account "*".
        boolean pushToAll = false;
        for (Intent sent : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents()) {
            pushToAll |= String.valueOf(sent.getSerializableExtra("xg.data")).contains("account=*]");
        }
        assertTrue("push registered again for \"*\"", pushToAll);
    }

    @Test
    public void noticeSwitchesShowServerStateAndSendChanges() throws Exception {
        // The device state has isSound 1 and isShake 0, so the voice switch must end up checked
        // and shake unchecked.
        server = TestBackend.start(
                "teacher_api/device/GetMyDevice", "{\"errorCode\":0,\"results\":{\"isSound\":1,\"isShake\":0}}",
                "teacher_api/device/update", "{\"errorCode\":0,\"results\":{}}");
        // The XG service is started first; the update request is later expected to carry a
        // non-empty devicetoken.
        UserSessionManager.getInstance().startXGService("42");
        Activity activity = Robolectric.buildActivity(MessageNoticeActivity.class).setup().get();
        ToggleButton voice = (ToggleButton) activity.findViewById(R.id.voice_btn);
        ToggleButton shake = (ToggleButton) activity.findViewById(R.id.shake_btn);
        // Waits for the GetMyDevice response to be applied to the switches.
        idleUntil(voice::isChecked);
        assertFalse(shake.isChecked());

        // Turning shake on sends isshake "1", along with the saved userid in the headers.
        shake.performClick();
        StandInServer.Request sent = awaitRequest(server, "/teacher_api/device/update", 1);
        assertEquals("1", sent.params.get("isshake"));
        assertTrue(sent.params.get("devicetoken").length() > 0);
        assertEquals("42", sent.headers.get("userid"));
    }

    @Test
    public void systemNoticesListAndOpenTheirDetail() throws Exception {
        server = TestBackend.start(
                "teacher_api/systemnotification/list",
                "{\"errorCode\":0,\"results\":[{\"id\":9,\"title\":\"版本更新\",\"description\":\"新版本已发布\"}]}",
                "teacher_api/systemnotification/detail",
                "{\"errorCode\":0,\"results\":{\"descriptionLocal\":\"<p>更新内容</p>\"}}");
        SystemNoticeActivity list = Robolectric.buildActivity(SystemNoticeActivity.class).setup().get();
        // The list request identifies the client as "teacher" in its "clientinfo" param.
        assertEquals("teacher", awaitRequest(server, "/teacher_api/systemnotification/list", 1).params.get("clientinfo"));
        ListView listView = list.pullListView.getRefreshableView();
        // The pull-to-refresh list may add header views, so the first data row sits after them.
        int first = listView.getHeaderViewsCount();
        // Waits until the adapter holds more than its headers and footers, meaning at least one
        // notice row has loaded.
        idleUntil(() -> listView.getAdapter().getCount() > first + listView.getFooterViewsCount());
        View row = listView.getAdapter().getView(first, null, listView);
        assertEquals("版本更新", ((TextView) row.findViewById(R.id.notice_title_text)).getText().toString());
        assertEquals("新版本已发布", ((TextView) row.findViewById(R.id.notice_info_text)).getText().toString());

        // The first data row is passed as both position and id.
        listView.performItemClick(row, first, first);
        Intent open = shadowOf(list).getNextStartedActivity();
        assertEquals(NoticeDetailActivity.class.getName(), open.getComponent().getClassName());
        // The numeric notice id 9 is passed on as the string extra "9".
        assertEquals("9", open.getStringExtra("id"));
        Activity detail = Robolectric.buildActivity(NoticeDetailActivity.class, open).setup().get();
        assertEquals("9", awaitRequest(server, "/teacher_api/systemnotification/detail", 1).params.get("id"));
        WebView web = (WebView) detail.findViewById(R.id.webView);
        // The detail HTML arrives through loadDataWithBaseURL, so the test waits until the shadow
        // records such a load.
        idleUntil(() -> shadowOf(web).getLastLoadDataWithBaseURL() != null);
        assertEquals("<p>更新内容</p>", shadowOf(web).getLastLoadDataWithBaseURL().data);
    }

    /**
     * Clicks the view and returns the class name of the activity it started.
     */
    private static String clickAndGetStarted(Activity activity, int id) {
        activity.findViewById(id).performClick();
        return shadowOf(activity).getNextStartedActivity().getComponent().getClassName();
    }

}
