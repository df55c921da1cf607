/*
 * Checks that a password login goes on to fetch the watermark parameters, and how the answer is
 * handled. The logIn helper clears the stored watermark, types credentials into the login screen
 * and clicks login. It then waits until the local backend has recorded the watermark request. One
 * test answers with parameters and expects them stored in UserSessionManager after a GET. The
 * other answers result code 60002 and expects a new login screen started for result, with the
 * watermark still null.
 */
package com.talrorel.teacher.account;

import static com.talrorel.TestBackend.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import com.talrorel.TestBackend;
import com.talrorel.server.StandInServer;
import com.talrorel.teacher.R;
import com.talrorel.teacher.common.UserSessionManager;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** A15 the watermark parameters fetched after login, and a 60002 answer sending the user to login. */
@RunWith(RobolectricTestRunner.class)
public class WaterMarkJobsTest {

    /**
     * Success prefix left open so each answer can append its result object.
     */
    private static final String OK = "{\"resultCode\":\"0\",\"resultMsg\":\"ok\"";
    /**
     * Given without a leading slash, as TestBackend.start takes paths; recorded requests carry the
     * slash, hence "/" + WATERMARK.
     */
    private static final String WATERMARK = "learn_api_common/waterMarkImage/get";
    private StandInServer server;

    @After
    public void stopServer() {
        if (server != null) {
            server.stop();
        }
    }

    /** Logs in through the real login screen; returns it once the watermark request went out. */
    private LoginActivity logIn() throws Exception {
        // Cleared first so a value left by an earlier test cannot satisfy the checks.
        UserSessionManager.getInstance().setStrWaterMark(null);
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), LoginActivity.class)).setup().get();
        ((EditText) login.findViewById(R.id.et_account)).setText("13800138000");
        ((EditText) login.findViewById(R.id.et_passwd)).setText("secret1");
        Thread.sleep(520); // past RapidClickGuard's window
        login.findViewById(R.id.btn_login).performClick();
        idleUntil(() -> server.requests().stream().anyMatch(r -> r.path.equals("/" + WATERMARK)));
        return login;
    }

    @Test
    public void loginFetchesAndKeepsWatermarkParams() throws Exception {
        server = TestBackend.start(
                "learn_api_common/account/login", OK + ",\"result\":{\"token\":\"tok1\"}}",
                "learn_api_common/user/query", OK + ",\"result\":{\"uuid\":\"u1\"}}",
                WATERMARK, OK + ",\"result\":{\"watermarkParams\":\"watermark/2/text/5pWZ\"}}");
        LoginActivity login = logIn();
        idleUntil(() -> "watermark/2/text/5pWZ".equals(UserSessionManager.getInstance().getStrWaterMark()));
        StandInServer.Request sent = server.requests().stream()
                .filter(r -> r.path.equals("/" + WATERMARK)).findFirst().get();
        assertEquals("GET", sent.method);
        // After storing the watermark, the login screen still finishes.
        idleUntil(login::isFinishing);
    }

    @Test
    public void watermarkAnswered60002OpensLogin() throws Exception {
        server = TestBackend.start(
                "learn_api_common/account/login", OK + ",\"result\":{\"token\":\"tok1\"}}",
                "learn_api_common/user/query", OK + ",\"result\":{\"uuid\":\"u1\"}}",
                WATERMARK, "{\"resultCode\":\"60002\",\"resultMsg\":\"未登录\"}");
        LoginActivity login = logIn();
        // the screen on top of the activity stack (here the login screen itself) opens login again
        idleUntil(() -> shadowOf(login).peekNextStartedActivityForResult() != null);
        org.robolectric.shadows.ShadowActivity.IntentForResult next = shadowOf(login).getNextStartedActivityForResult();
        assertEquals(LoginActivity.class.getName(), next.intent.getComponent().getClassName());
        // The re-opened login is started for result with request code 1.
        assertEquals(1, next.requestCode);
        // A 60002 answer stores nothing, so the value cleared in logIn stays null.
        assertNull(UserSessionManager.getInstance().getStrWaterMark());
    }
}
