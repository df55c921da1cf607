/*
 * Drives LoginActivity and ForgetPasswordActivity under Robolectric against a server started fresh
 * for each test. Each test types into the EditTexts, clicks through TestBackend.click, and idles
 * the main looper until the screen finishes, a toast appears or a request arrives. It then checks
 * the requests the server received, and the session kept in UserSessionManager and AppPreferences.
 * The account calls go to paths under /learn_api_common/.
 */
package com.talrorel.teacher.account;

import static com.talrorel.TestBackend.click;
import static com.talrorel.TestBackend.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import com.talrorel.TestBackend;
import com.talrorel.server.StandInServer;
import com.talrorel.teacher.R;
import com.talrorel.teacher.common.AppPreferences;
import com.talrorel.teacher.common.UserSessionManager;
import com.umeng.socialize.UMShareAPI;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

/** B1 log in with phone + password, B2 log in with QQ / WeChat, B6 (G1) reset a forgotten password. */
@RunWith(RobolectricTestRunner.class)
public class LoginJobsTest {

    /**
     * The JSON object is left open, so each stub appends either a result and "}}" or just "}" to
     * close it.
     */
    private static final String OK = "{\"resultCode\":\"0\",\"resultMsg\":\"ok\"";
    private StandInServer server;

    @After
    public void stopServer() {
        if (server != null) {
            server.stop();
        }
    }

    private static LoginActivity startLogin() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), LoginActivity.class);
        // setup() takes the screen through create, start and resume, so the fetch it makes on
        // resume has already started.
        return Robolectric.buildActivity(LoginActivity.class, intent).setup().get();
    }

    private static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    /** Account requests sent (the screen's area-list fetch on resume left out). */
    private List<String> paths() {
        // The paths keep the order in which the server received them, so subList(0, 3) can check
        // the handshake, then the login, then the user query.
        return server.requests().stream().map(r -> r.path).filter(p -> p.startsWith("/learn_api_common/"))
                .collect(Collectors.toList());
    }

    private StandInServer.Request sent(String path) {
        // get() throws when no such request exists, which fails the test at the point where the
        // request is looked up.
        return server.requests().stream().filter(r -> r.path.equals(path)).findFirst().get();
    }

    @Test
    public void phoneAndPasswordLoginStoresSessionAndReturnsOk() throws Exception {
        server = TestBackend.start(
                "learn_api_common/account/login", OK + ",\"result\":{\"token\":\"tok1\"}}",
                "learn_api_common/user/query", OK + ",\"result\":{\"uuid\":\"u1\"}}");
        LoginActivity login = startLogin();
        type(login, R.id.et_account, "13800138000");
        type(login, R.id.et_passwd, "secret1");
        click(login.findViewById(R.id.btn_login));

        // The screen finishes only once the login and the user query have both succeeded.
        idleUntil(login::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(login).getResultCode());
        assertEquals(List.of("/learn_api_common/handshake/hello", "/learn_api_common/account/login",
                "/learn_api_common/user/query"), paths().subList(0, 3));
        assertEquals("tok1", UserSessionManager.getInstance().getSession().getToken());
        assertEquals("u1", UserSessionManager.getInstance().getTeacher().getUuid());
        StandInServer.Request sent = sent("/learn_api_common/account/login");
        assertEquals("13800138000", sent.params.get("mobile"));
        assertNotEquals("secret1", sent.params.get("password")); // sent wrapped with the server greeting
        assertEquals("13800138000", AppPreferences.getInstance().getAccount());
    }

    @Test
    public void loginAnsweredWithoutASessionShowsTheDataError() throws Exception {
        // the server says ok but sends no session: the screen reports bad data instead of crashing
        server = TestBackend.start("learn_api_common/account/login", OK + "}");
        LoginActivity login = startLogin();
        type(login, R.id.et_account, "13800138000");
        type(login, R.id.et_passwd, "secret1");
        click(login.findViewById(R.id.btn_login));

        // String.valueOf turns a missing toast into "null", so polling before any toast appears
        // gives false instead of throwing.
        idleUntil(() -> login.getString(R.string.request_data_exception)
                .equals(String.valueOf(ShadowToast.getTextOfLatestToast())));
        assertFalse(paths().contains("/learn_api_common/user/query"));
        assertFalse(login.isFinishing());
    }

    @Test
    public void badPhoneOrShortPasswordSendsNothing() throws Exception {
        server = TestBackend.start();
        LoginActivity login = startLogin();
        // Ten digits are too few for a mobile number, so the screen refuses the input before it
        // sends anything.
        type(login, R.id.et_account, "1380013800");
        type(login, R.id.et_passwd, "secret1");
        click(login.findViewById(R.id.btn_login));
        assertEquals(login.getString(R.string.right_mobile_number), ShadowToast.getTextOfLatestToast());

        type(login, R.id.et_account, "13800138000");
        // A five-character password is too short; the reset screen refuses the same "12345" below.
        type(login, R.id.et_passwd, "12345");
        click(login.findViewById(R.id.btn_login));
        assertEquals("密码" + login.getString(R.string.enter_password_right), ShadowToast.getTextOfLatestToast());

        // Both refusals happen synchronously, so the toasts are checked right away; the 200 ms
        // pause gives any request sent by mistake time to reach the server.
        Thread.sleep(200);
        assertTrue(paths().isEmpty());
        assertFalse(login.isFinishing());
    }

    @Test
    public void handshakeSignedWithAnotherKeyStopsLogin() throws Exception {
        // This server exists only to provide a valid key that the next server does not own.
        StandInServer other = TestBackend.start();
        String otherKey = other.publicKey();
        other.stop();
        server = TestBackend.start("learn_api_common/account/login", OK + ",\"result\":{\"token\":\"tok1\"}}");
        // The property is set after start, which had set it for the new server, so the client
        // checks the handshake against the wrong key.
        System.setProperty("talrorel.server.key", otherKey);
        LoginActivity login = startLogin();
        type(login, R.id.et_account, "13800138000");
        type(login, R.id.et_passwd, "secret1");
        click(login.findViewById(R.id.btn_login));

        // A handshake that fails verification is reported as a network failure, and the login is
        // never sent.
        idleUntil(() -> login.getString(R.string.network_disconnect)
                .equals(String.valueOf(ShadowToast.getTextOfLatestToast())));
        assertEquals(List.of("/learn_api_common/handshake/hello"), paths());
        assertFalse(login.isFinishing());
    }

    @Test
    public void qqLoginOfUnknownUserOpensBindPhone() throws Exception {
        // Code 20007 tells the screen that this third-party account is not yet linked to a user.
        server = TestBackend.start("learn_api_common/thirdPartyAccount/login",
                "{\"resultCode\":\"20007\",\"resultMsg\":\"用户不存在\"}");
        LoginActivity login = startLogin();
        click(login.findViewById(R.id.iv_tencent)); // the sign-in stand-in reports cancel
        assertEquals("取消授权操作", ShadowToast.getTextOfLatestToast());

        Map<String, String> account = new HashMap<>();
        account.put("access_token", "AT1");
        account.put("openid", "OID1");
        // The next sign-in returns this token and openid, so the second click reaches the server.
        UMShareAPI.setNextAuthResult(account);
        click(login.findViewById(R.id.iv_tencent));

        // Peeking leaves the intent in the queue, so getNextStartedActivity below still returns
        // it.
        idleUntil(() -> shadowOf(login).peekNextStartedActivity() != null);
        Intent bind = shadowOf(login).getNextStartedActivity();
        assertEquals(RegisterActivity.class.getName(), bind.getComponent().getClassName());
        assertTrue(bind.getBooleanExtra("thirdParty", false));
        assertEquals("OID1", bind.getStringExtra("openID"));
        assertTrue(bind.getBooleanExtra("isQQ", false));
        assertEquals("OID1", sent("/learn_api_common/thirdPartyAccount/login").params.get("openID"));
    }

    @Test
    public void forgottenPasswordIsResetAfterChecks() throws Exception {
        server = TestBackend.start(
                "learn_api_common/sendSms/text", OK + "}",
                "learn_api_common/accountPassword/reset", OK + "}");
        LoginActivity login = startLogin();
        click(login.findViewById(R.id.tv_forget_pwd));
        // Robolectric records the started intent but does not open that screen, so the test builds
        // it from the intent by hand.
        Intent next = shadowOf(login).getNextStartedActivity();
        ForgetPasswordActivity reset = Robolectric.buildActivity(ForgetPasswordActivity.class, next).setup().get();

        type(reset, R.id.phoneEditText, "13800138000");
        click(reset.findViewById(R.id.forgetsendVerifyCode));
        // The code is entered only after the SMS request has reached the server, the same order a
        // user would follow.
        idleUntil(() -> paths().contains("/learn_api_common/sendSms/text"));
        type(reset, R.id.checkCodeEditText, "1234");
        type(reset, R.id.newpasswordEditText, "12345");
        click(reset.findViewById(R.id.btn_complete));
        // The short password is refused on the screen, before any reset request is sent.
        assertEquals("您的密码长度不够", ShadowToast.getTextOfLatestToast());

        type(reset, R.id.newpasswordEditText, "newpass1");
        click(reset.findViewById(R.id.btn_complete));
        // The screen finishes only after the reset request has succeeded.
        idleUntil(reset::isFinishing);
        assertEquals(reset.getString(R.string.reset_password_success), ShadowToast.getTextOfLatestToast());
        assertTrue(paths().contains("/learn_api_common/accountPassword/reset"));
    }
}
