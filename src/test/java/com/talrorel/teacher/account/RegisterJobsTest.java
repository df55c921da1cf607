/*
 * Exercises the registration screen in its plain and third-party-bind modes against a local
 * backend. It covers form checks, verification-code sending with its countdown, the register and
 * bind requests, and the terms link. Each test builds RegisterActivity from an intent, types into
 * its fields, clicks through TestBackend.click, then waits with idleUntil for the request or
 * finish it expects. The backend records every request, so helpers find the first one to a path
 * and tests assert on its parameters. A successful register or bind also leaves the answered token
 * in UserSessionManager.
 */
package com.talrorel.teacher.account;

import static com.talrorel.TestBackend.click;
import static com.talrorel.TestBackend.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;

import com.talrorel.TestBackend;
import com.talrorel.server.StandInServer;
import com.talrorel.teacher.R;
import com.talrorel.teacher.common.UserSessionManager;
import com.talrorel.teacher.home.WebViewActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

/** B3 register, B4 bind a phone to a QQ/WeChat login, B5 SMS / voice code with countdown, B7 terms. */
@RunWith(RobolectricTestRunner.class)
public class RegisterJobsTest {

    /**
     * Success prefix left open so SESSION and TEACHER can append a result object; OK + "}" closes
     * it as a bare success answer.
     */
    private static final String OK = "{\"resultCode\":\"0\",\"resultMsg\":\"ok\"";
    /**
     * Register answer whose token later shows up as the session token.
     */
    private static final String SESSION = OK + ",\"result\":{\"token\":\"tok2\"}}";
    /**
     * User-query answer; the tests only check that the query was made.
     */
    private static final String TEACHER = OK + ",\"result\":{\"uuid\":\"u2\"}}";
    private StandInServer server;

    @After
    public void stopServer() {
        if (server != null) {
            server.stop();
        }
    }

    /**
     * Sets the text directly, so text watchers on the field fire as they would for typing.
     */
    private static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    /**
     * Recorded paths start with a slash, while TestBackend.start takes them without one.
     */
    private boolean received(String path) {
        return server.requests().stream().anyMatch(r -> r.path.equals(path));
    }

    /**
     * Returns the first request to the path; get() throws if none was recorded, which fails the
     * test.
     */
    private StandInServer.Request sent(String path) {
        return server.requests().stream().filter(r -> r.path.equals(path)).findFirst().get();
    }

    private static RegisterActivity startRegister(Intent intent) {
        return Robolectric.buildActivity(RegisterActivity.class, intent).setup().get();
    }

    @Test
    public void registerFromLoginLogsInAndClosesBoth() throws Exception {
        // Only the register and user-query paths are answered.
        server = TestBackend.start("learn_api_common/account/register", SESSION, "learn_api_common/user/query", TEACHER);
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), LoginActivity.class)).setup().get();
        click(login.findViewById(R.id.btn_register));
        // The register screen is built from the exact intent login started, so that intent can
        // later be handed back to login with the result.
        Intent intent = shadowOf(login).getNextStartedActivity();
        RegisterActivity register = startRegister(intent);
        type(register, R.id.et_phone, "13800138000");
        type(register, R.id.et_auth_code, "1234");
        type(register, R.id.et_password, "secret1");
        click(register.findViewById(R.id.btn_goto_login));

        idleUntil(register::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(register).getResultCode());
        assertEquals("tok2", UserSessionManager.getInstance().getSession().getToken());
        StandInServer.Request sent = sent("/learn_api_common/account/register");
        assertEquals("13800138000", sent.params.get("mobile"));
        assertEquals("1234", sent.params.get("validateCode"));
        assertTrue(received("/learn_api_common/user/query"));

        // Handing register's OK back to login makes login finish with OK as well, closing both
        // screens.
        shadowOf(login).receiveResult(intent, Activity.RESULT_OK, null);
        assertTrue(login.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(login).getResultCode());
    }

    @Test
    public void registerRefusesWrongCodeOrShortPassword() throws Exception {
        // No answers are configured: both rejections below happen before any request.
        server = TestBackend.start();
        RegisterActivity register = startRegister(new Intent(RuntimeEnvironment.getApplication(), RegisterActivity.class));
        type(register, R.id.et_phone, "13800138000");
        // Three digits: rejected as a wrong code even though phone and password pass.
        type(register, R.id.et_auth_code, "123");
        type(register, R.id.et_password, "secret1");
        click(register.findViewById(R.id.btn_goto_login));
        assertEquals("验证码不正确", ShadowToast.getTextOfLatestToast());

        type(register, R.id.et_auth_code, "1234");
        // With a four-digit code now accepted, the five-character password is what fails; secret1,
        // seven characters, passed above.
        type(register, R.id.et_password, "12345");
        click(register.findViewById(R.id.btn_goto_login));
        assertEquals("您的密码长度不够", ShadowToast.getTextOfLatestToast());

        // Gives any stray request time to arrive, so the missing handshake below means none was
        // started.
        Thread.sleep(200);
        assertFalse(received("/learn_api_common/handshake/hello"));
        assertFalse(register.isFinishing());
    }

    @Test
    public void bindPhoneToQqLoginWithoutPassword() throws Exception {
        // Answers the text-code, third-party register and user-query paths only.
        server = TestBackend.start("learn_api_common/sendSms/text", OK + "}",
                "learn_api_common/thirdPartyAccount/register", SESSION, "learn_api_common/user/query", TEACHER);
        // the Intent LoginActivity starts after the QQ login answers 20007 (unknown user)
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), RegisterActivity.class)
                .putExtra("thirdParty", true).putExtra("openID", "OID1").putExtra("accessToken", "AT1")
                .putExtra("isQQ", true);
        RegisterActivity bind = startRegister(intent);
        // In bind mode the password row is hidden, so only phone and code are entered.
        assertEquals(View.GONE, bind.findViewById(R.id.ll_password).getVisibility());
        type(bind, R.id.et_phone, "13800138000");
        click(bind.findViewById(R.id.sendVerifyCode));
        idleUntil(() -> received("/learn_api_common/sendSms/text"));
        // Bind mode sends opType 5 plus the login type; plain registration sends opType 1, as the
        // countdown test checks.
        assertEquals("5", sent("/learn_api_common/sendSms/text").params.get("opType"));
        assertEquals("QQ", sent("/learn_api_common/sendSms/text").params.get("oauthType"));
        type(bind, R.id.et_auth_code, "1234");
        click(bind.findViewById(R.id.btn_goto_login));

        idleUntil(bind::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(bind).getResultCode());
        StandInServer.Request sent = sent("/learn_api_common/thirdPartyAccount/register");
        assertEquals("OID1", sent.params.get("openID"));
        assertEquals("13800138000", sent.params.get("mobile"));
        assertEquals("1234", sent.params.get("validateCode"));
        assertEquals("tok2", UserSessionManager.getInstance().getSession().getToken());
    }

    @Test
    public void textAndVoiceCodesCountDown() throws Exception {
        server = TestBackend.start("learn_api_common/sendSms/text", OK + "}", "learn_api_common/sendSms/voice", OK + "}");
        RegisterActivity register = startRegister(new Intent(RuntimeEnvironment.getApplication(), RegisterActivity.class));
        Button text = register.findViewById(R.id.sendVerifyCode);
        // Ten digits: the length check fails with a toast and the voice-code row stays hidden.
        type(register, R.id.et_phone, "1380013800");
        click(register.findViewById(R.id.sendVerifyCode));
        assertEquals("手机号码为11位!", ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, register.findViewById(R.id.ll_audio_verify).getVisibility());

        type(register, R.id.et_phone, "13800138000");
        click(register.findViewById(R.id.sendVerifyCode));
        idleUntil(() -> received("/learn_api_common/sendSms/text"));
        assertEquals("1", sent("/learn_api_common/sendSms/text").params.get("opType"));
        assertEquals("13800138000", sent("/learn_api_common/sendSms/text").params.get("mobile"));
        // The voice-code row appears only after a text code was requested.
        assertEquals(View.VISIBLE, register.findViewById(R.id.ll_audio_verify).getVisibility());
        // One second on the main looper's clock takes the countdown into the fifties; sixty more
        // bring the button back to its starting label.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue(text.getText().toString().matches("5\\d秒后重新获取"));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(60));
        assertEquals("获取验证码", text.getText().toString());

        // With the countdown over, the voice button sends its own request, also with opType 1.
        click(register.findViewById(R.id.btn_audio_verify));
        idleUntil(() -> received("/learn_api_common/sendSms/voice"));
        assertEquals("1", sent("/learn_api_common/sendSms/voice").params.get("opType"));
    }

    @Test
    public void termsOpenInWebView() throws Exception {
        // No backend is started; stopServer's null check covers that.
        RegisterActivity register = startRegister(new Intent(RuntimeEnvironment.getApplication(), RegisterActivity.class));
        click(register.findViewById(R.id.fuwutiaokuan));
        Intent intent = shadowOf(register).getNextStartedActivity();
        WebViewActivity terms = Robolectric.buildActivity(WebViewActivity.class, intent).setup().get();
        WebView web = terms.findViewById(R.id.webview);
        // The terms screen is built from the intent register started and loads a fixed terms page.
        assertEquals("http://www.vendor.example/m/sla.html", shadowOf(web).getLastLoadedUrl());
    }
}
