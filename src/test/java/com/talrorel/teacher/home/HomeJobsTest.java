/*
 * Follows the app from the splash screen to home and onward, with each test starting logged out
 * and serving only the backend paths it needs. Without a session, home sends the user to login,
 * which fetches and stores the area list only once. With a session, home shows its tabs, fetches a
 * chat token and connects, and reads the bind status. A forced logout from the chat connection
 * returns to login and registers push for account "*". A clicked push of type 40 goes through
 * splash and home to the binding request, and every screen opened through open is torn down after
 * each test.
 */
package com.talrorel.teacher.home;

import static com.talrorel.TestBackend.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;

import com.talrorel.TestBackend;
import com.talrorel.api.common.response.Teacher;
import com.talrorel.api.common.response.UpgradeInfoResponse;
import com.talrorel.server.StandInServer;
import com.talrorel.teacher.R;
import com.talrorel.teacher.account.LoginActivity;
import com.talrorel.teacher.common.AppPreferences;
import com.talrorel.teacher.common.AreaDbHelper;
import com.talrorel.teacher.common.CommonUtils;
import com.talrorel.teacher.common.SplashActivity;
import com.talrorel.teacher.common.UpgradeChecker;
import com.talrorel.teacher.common.UserSessionManager;
import com.talrorel.teacher.home.aids.AidsFragment;
import com.talrorel.teacher.home.me.MeFragment;
import com.talrorel.teacher.vender.contact.BindAuthDetailActivity;
import com.tencent.android.tpush.XGPushManager;
import com.tencent.android.tpush.XGPushShowedResult;

import io.rong.imkit.RongIMClientWrapper;
import io.rong.imlib.RongIMClient;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * A7 home with four tabs, A8 chat connection, A9 forced logout, A11 clicked push type 40, A12 push registration
 * on logout, A14 area list: the home as the splash opens it.
 */
@RunWith(RobolectricTestRunner.class)
public class HomeJobsTest {

    private StandInServer server;
    private final List<ActivityController<?>> screens = new ArrayList<>();

    /**
     * Static and preference state outlives a single test, so it is reset here. The upgrade info is
     * replaced through reflection with an empty response, the ad URL, direct-login flag and stored
     * version code are set to fixed values, and the session and teacher are cleared.
     */
    @Before
    public void loggedOut() throws Exception {
        Field last = UpgradeChecker.class.getDeclaredField("upgradeInfo");
        last.setAccessible(true);
        last.set(null, new UpgradeInfoResponse());
        AppPreferences.getInstance().setAdUrl("");
        AppPreferences.getInstance().setDirectLogin(false);
        AppPreferences.getInstance().setVersionCode(CommonUtils.getVersionCode());
        UserSessionManager.getInstance().setSession(null);
        UserSessionManager.getInstance().setTeacherUserInfo(null);
    }

    @After
    public void stop() {
        // Screens are destroyed in the order open registered them, and only then does the server
        // stop.
        for (ActivityController<?> screen : screens) {
            screen.pause().stop().destroy();
        }
        if (server != null) {
            server.stop();
        }
    }

    /**
     * Stores a token, user id and number through the test backend, then a teacher with its own
     * uuid; with both set, home opens without sending the user to login.
     */
    static void logIn() {
        TestBackend.logIn("tok-home", "u-home", 100001);
        Teacher teacher = new Teacher();
        teacher.setUuid("tchr-home");
        UserSessionManager.getInstance().setTeacherUserInfo(teacher);
    }

    /**
     * Polls for an activity that a screen starts after some delay. Each of at most 100 rounds
     * sleeps 30 ms of real time for background work and advances the main looper by 100 ms, so
     * about 3 s of real time and 10 s of looper time pass before it returns null.
     */
    static Intent nextScreen(Activity activity) throws Exception {
        Intent next = null;
        for (int i = 0; i < 100 && next == null; i++) {
            Thread.sleep(30);
            shadowOf(Looper.getMainLooper()).idleFor(100, TimeUnit.MILLISECONDS);
            next = shadowOf(activity).getNextStartedActivity();
        }
        return next;
    }

    <T extends Activity> T open(Class<T> screen, Intent intent) {
        // Every controller is recorded so the teardown can destroy it.
        ActivityController<T> c = Robolectric.buildActivity(screen, intent).setup();
        screens.add(c);
        return c.get();
    }

    /**
     * Matches recorded request paths exactly, and these carry a leading slash that the route keys
     * passed to start do not.
     */
    boolean requested(String path) {
        for (StandInServer.Request r : server.requests()) {
            if (r.path.equals(path)) {
                return true;
            }
        }
        return false;
    }

    /** Whether the push stand-in was asked to register this account. */
    static boolean pushRegisteredFor(String account) {
        for (Intent b : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents()) {
            // The xg.data extra is compared as text, and the closing bracket after the account
            // anchors the match at its end, so "*" matches only a registration for exactly "*".
            if ("com.tencent.android.tpush.PUSH".equals(b.getAction()) && b.getExtras() != null
                    && String.valueOf(b.getExtras().get("xg.data")).contains("account=" + account + "]")) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void withoutSessionHomeOpensLoginWhichLoadsTheAreaList() throws Exception {
        server = TestBackend.start("talrorel_api/api/institution/common/getAreaList",
                "{\"resultCode\":0,\"resultMsg\":\"ok\",\"result\":{\"areaList\":["
                        + "{\"ggrphyCd\":\"110000\",\"ggrphyLvl\":1,\"prvnc\":\"北京市\",\"prvncAbbr\":\"北京\"},"
                        + "{\"ggrphyCd\":\"110100\",\"ggrphyLvl\":2,\"prvnc\":\"北京市\",\"prvncAbbr\":\"北京\",\"city\":\"北京市\"},"
                        + "{\"ggrphyCd\":\"110105\",\"ggrphyLvl\":3,\"prvnc\":\"北京市\",\"prvncAbbr\":\"北京\",\"city\":\"北京市\",\"abbr\":\"朝阳区\"}]}}");
        AreaDbHelper areas = UserSessionManager.getInstance().areaDbHelper;
        // Emptying the stored area table makes the login screen fetch the list again.
        areas.getWritableDatabase().delete("worklist_date", null, null);

        // The splash starts home after a delay; its intent is replayed into a real home screen,
        // which starts login at once because there is no session.
        Intent fromSplash = nextScreen(open(SplashActivity.class, new Intent(Intent.ACTION_MAIN)));
        HomeActivity home = open(HomeActivity.class, fromSplash);
        Intent login = shadowOf(home).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());

        open(LoginActivity.class, login);
        idleUntil(() -> AreaDbHelper.queryAllProvinces(areas).size() == 3);
        // Names are built from the stored levels: district code 110105 gives province, city and
        // district joined by spaces, while getCityName for province code 110000 returns the
        // abbreviation 北京.
        assertEquals("北京市 北京市 朝阳区", UserSessionManager.getInstance().getProvinceName(110105));
        assertEquals("北京", UserSessionManager.getInstance().getCityName(110000));
        // the list is there now: the next login screen does not fetch it again
        open(LoginActivity.class, login);
        // A real sleep followed by an idle gives the second screen time to start a fetch, if it
        // were going to.
        Thread.sleep(200);
        shadowOf(Looper.getMainLooper()).idle();
        int fetches = 0;
        for (StandInServer.Request r : server.requests()) {
            if (r.path.equals("/talrorel_api/api/institution/common/getAreaList")) {
                fetches++;
            }
        }
        // Only the first login screen fetched; the second found the rows already stored.
        assertEquals(1, fetches);
    }

    @Test
    public void loggedInHomeShowsTabsConnectsChatAndBackLeavesItRunning() throws Exception {
        server = TestBackend.start(
                "talrorel_api/api/rong/getToken", "{\"resultCode\":0,\"resultMsg\":\"ok\",\"result\":{\"token\":\"rong-tok-1\"}}",
                "talrorel_api/api/teacher/netCls/bindStat", "{\"resultCode\":0,\"resultMsg\":\"ok\",\"result\":{\"bindStatus\":{\"bindInst\":1,\"bindAgent\":2}}}");
        logIn();
        HomeActivity home = open(HomeActivity.class, new Intent().putExtra("ispush", false));
        assertNull("a session: no login", shadowOf(home).getNextStartedActivity());

        // The first tab in the content panel is the aids fragment; switching tabs hides it rather
        // than removing it, so it can still be found and checked as hidden.
        Fragment aids = home.getSupportFragmentManager().findFragmentById(R.id.contentPanel);
        assertTrue(aids instanceof AidsFragment);
        home.findViewById(R.id.rbtn_me).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Fragment me = null;
        for (Fragment f : home.getSupportFragmentManager().getFragments()) {
            if (f instanceof MeFragment) {
                me = f;
            }
        }
        assertNotNull(me);
        assertTrue(me.isVisible());
        assertTrue(aids.isHidden());

        // A8: token from the backend, connected through the chat stand-in
        idleUntil(() -> home.connected);
        assertTrue(requested("/talrorel_api/api/rong/getToken"));
        idleUntil(() -> UserSessionManager.getInstance().getBindInst() == 1);
        // the bundled area database is copied next to the app's databases
        idleUntil(() -> new File(home.getDatabasePath("zipArea.db").getPath()).length() > 0);

        // Back moves the task to the background and leaves home running instead of finishing it.
        home.onBackPressed();
        assertTrue(shadowOf(home).isTaskMovedToBack());
        assertFalse(home.isFinishing());
    }

    @Test
    public void emptyChatTokenDoesNotConnect() throws Exception {
        server = TestBackend.start("talrorel_api/api/rong/getToken", "{\"resultCode\":0,\"resultMsg\":\"ok\",\"result\":{\"token\":\"\"}}");
        logIn();
        HomeActivity home = open(HomeActivity.class, new Intent());
        // Waiting for the request, then sleeping and idling, gives a connect the chance to happen;
        // an empty token must leave connected false.
        idleUntil(() -> requested("/talrorel_api/api/rong/getToken"));
        Thread.sleep(200);
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(home.connected);
    }

    @Test
    public void kickedByAnotherDeviceLogsOutToLogin() throws Exception {
        server = TestBackend.start("talrorel_api/api/rong/getToken", "{\"resultCode\":0,\"resultMsg\":\"ok\",\"result\":{\"token\":\"rong-tok-9\"}}",
                "teacher_api/user/LogOut", "{\"resultCode\":0,\"resultMsg\":\"ok\"}");
        logIn();
        HomeActivity home = open(HomeActivity.class, new Intent());
        idleUntil(() -> home.connected);
        // The chat wrapper keeps its connection listener in a static field; reading it through
        // reflection lets the test fire a status change directly and confirms that home registered
        // itself.
        Field registered = RongIMClientWrapper.class.getDeclaredField("statusListener");
        registered.setAccessible(true);
        RongIMClient.ConnectionStatusListener listener = (RongIMClient.ConnectionStatusListener) registered.get(null);
        assertSame(home, listener);

        listener.onChanged(RongIMClient.ConnectionStatusListener.ConnectionStatus.KICKED_OFFLINE_BY_OTHER_CLIENT);
        Intent login = null;
        // Logout includes a backend call, so the started activity is polled for up to 100 rounds
        // of 50 ms.
        for (int i = 0; i < 100 && login == null; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
            login = shadowOf(home).getNextStartedActivity();
        }
        assertNotNull(login);
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
        // The login screen opened with this intent shows the forced-offline toast checked at the
        // end.
        assertEquals("out", login.getStringExtra("loginOut"));
        assertTrue(requested("/teacher_api/user/LogOut"));
        assertFalse(home.connected);
        // A12: push re-registered as "*", nobody's device
        assertTrue(pushRegisteredFor("*"));

        open(LoginActivity.class, login);
        assertEquals("您的账号在别的设备登录了，您被迫下线", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void clickedBindingPushOpensTheRequestThroughSplashAndHome() throws Exception {
        server = TestBackend.start();
        logIn();
        XGPushShowedResult shown = XGPushManager.showNotification(RuntimeEnvironment.getApplication(), "绑定申请",
                "有家长申请绑定", "{\"t\":40,\"v\":\"7788\"}", SplashActivity.class);
        // Clicking the shown notification starts the splash named in showNotification, with the
        // push data on its intent.
        XGPushManager.clickNotification(RuntimeEnvironment.getApplication(), shown);
        Intent click = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(SplashActivity.class.getName(), click.getComponent().getClassName());

        Intent toHome = nextScreen(open(SplashActivity.class, click));
        assertEquals(HomeActivity.class.getName(), toHome.getComponent().getClassName());
        // Splash passes the click on to home with ispush true, and home opens the binding detail
        // with the v value 7788 of this type 40 push.
        assertTrue(toHome.getBooleanExtra("ispush", false));
        HomeActivity home = open(HomeActivity.class, toHome);
        Intent detail = shadowOf(home).getNextStartedActivity();
        assertEquals(BindAuthDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals("7788", detail.getStringExtra("id"));

        // a push of another type opens nothing
        shown = XGPushManager.showNotification(RuntimeEnvironment.getApplication(), "通知", "其他", "{\"t\":12,\"v\":\"1\"}", SplashActivity.class);
        XGPushManager.clickNotification(RuntimeEnvironment.getApplication(), shown);
        click = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        open(HomeActivity.class, nextScreen(open(SplashActivity.class, click)));
        // Drains every started activity still queued, checking that the type 12 push opened no
        // binding detail at any step.
        for (Intent next; (next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null; ) {
            assertFalse(BindAuthDetailActivity.class.getName().equals(next.getComponent().getClassName()));
        }
    }
}
