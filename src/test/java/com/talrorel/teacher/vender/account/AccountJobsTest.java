package com.talrorel.teacher.vender.account;

import static com.talrorel.TestBackend.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.RadioGroup;

import com.talrorel.TestBackend;
import com.talrorel.server.StandInServer;
import com.talrorel.teacher.R;
import com.talrorel.teacher.common.TeacherApplication;
import com.talrorel.teacher.vender.api.ApiConfig;
import com.talrorel.teacher.vender.common.EncryptUtils;
import com.talrorel.teacher.vender.contants.Constant;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** B6 (vender) find a password, B7 read the terms / certification explanation, A16 hidden server switch. */
@RunWith(RobolectricTestRunner.class)
public class AccountJobsTest {

    /**
     * Set only by tests that need a backend, so it stays null in the other two.
     */
    private StandInServer server;

    @After
    public void stopServer() {
        // The null check keeps the reader and hidden-switch tests from failing in teardown, since
        // they never start a server.
        if (server != null) {
            server.stop();
        }
    }

    /**
     * setClass replaces any component on the intent, so callers pass a bare Intent that carries
     * only extras. setup() runs create, start and resume, so the returned activity already has its
     * views.
     */
    private static <T extends Activity> T start(Class<T> screen, Intent intent) {
        return Robolectric.buildActivity(screen, intent.setClass(RuntimeEnvironment.getApplication(), screen)).setup().get();
    }

    /**
     * The cast fails with ClassCastException if the view at id is not an EditText.
     */
    private static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    /**
     * Matches the whole path including the leading slash, for example
     * "/teacher_api/user/ResetPassword", and returns the first such request. When none was sent it
     * returns null, so the caller's field access throws NullPointerException rather than giving an
     * assertion message.
     */
    private StandInServer.Request sent(String path) {
        return server.requests().stream().filter(r -> r.path.equals(path)).findFirst().orElse(null);
    }

    @Test
    public void findPasswordSendsCodeThenResets() throws Exception {
        // Arguments come in path and response-body pairs, and both endpoints answer errorCode 0.
        server = TestBackend.start("teacher_api/smsverify/SendVerifyCode", "{\"errorCode\":0}",
                "teacher_api/user/ResetPassword", "{\"errorCode\":0}");
        Constant.setBaseUrl(false); // as TeacherApplication does at start with no "url" preference
        FindPasswdActivity find = start(FindPasswdActivity.class, new Intent());
        type(find, R.id.find_telephone_text, "13800138000");
        // The code request runs off the main thread, so the test idles until the success toast
        // text appears instead of asserting right away.
        find.findViewById(R.id.find_code_btn).performClick();
        idleUntil(() -> find.getString(R.string.code_send_success)
                .equals(String.valueOf(ShadowToast.getTextOfLatestToast())));
        // The code request for this flow carries usefor "3".
        assertEquals("3", sent("/teacher_api/smsverify/SendVerifyCode").params.get("usefor"));

        type(find, R.id.find_newpasswd_text, "newpass1");
        find.findViewById(R.id.find_btn).performClick();
        // A missing code is refused with a toast straight away and sends no request, so no idling
        // is needed before the check.
        assertEquals(find.getString(R.string.enter_verify), ShadowToast.getTextOfLatestToast());

        type(find, R.id.find_code_text, "1234");
        find.findViewById(R.id.find_btn).performClick();
        // The screen finishing is the sign that the reset answer came back, so the recorded
        // parameters are read only after it.
        idleUntil(find::isFinishing);
        StandInServer.Request reset = sent("/teacher_api/user/ResetPassword");
        assertEquals("13800138000", reset.params.get("telephone"));
        assertEquals("1234", reset.params.get("verifycode"));
        // The new password goes out as the MD5 digest of the typed text, so the expected value is
        // computed with the same helper.
        assertEquals(EncryptUtils.encodeMD5String("newpass1"), reset.params.get("newpassword"));
    }

    @Test
    public void readOpensTermsOrCertificationExplanation() {
        ReadActivity terms = start(ReadActivity.class, new Intent());
        // With no "type" extra the reader loads the fixed terms page.
        assertEquals("http://www.app.example/m/sla.html",
                shadowOf((WebView) terms.findViewById(R.id.webview)).getLastLoadedUrl());
        // CertificateActivity's "explanation" link passes type 1
        ReadActivity auth = start(ReadActivity.class, new Intent().putExtra("type", 1));
        // With type 1 the page is built from ApiConfig.baseUrl, so the expected URL is built from
        // the same field and follows whatever base is set.
        assertEquals(ApiConfig.baseUrl + "design/intro_of_auth.html",
                shadowOf((WebView) auth.findViewById(R.id.webview)).getLastLoadedUrl());
    }

    @Test
    public void hiddenSwitchSavesTestServerBeforeExit() {
        HiddenSettingActivity hidden = start(HiddenSettingActivity.class, new Intent());
        RadioGroup servers = hidden.findViewById(R.id.setting);
        // With no saved "url" preference the screen checks the normal server.
        assertEquals(R.id.normal, servers.getCheckedRadioButtonId());
        hidden.findViewById(R.id.test).performClick();
        // exitApp() finishes every listed activity before System.exit(0): this one stops it there
        TeacherApplication.getInstance().addActivity(new Activity() {
            @Override
            public void finish() {
                throw new IllegalStateException("exitApp reached");
            }
        });
        // The exception thrown by the registered activity propagates out of performClick. If
        // commit returns normally, fail reports that exitApp was never reached.
        try {
            hidden.findViewById(R.id.commit).performClick();
            fail("exitApp not called");
        } catch (IllegalStateException expected) {
            assertEquals("exitApp reached", expected.getMessage());
        }
        // The choice is written before exitApp runs, so it can be read even though the click ended
        // in an exception.
        assertEquals("test", hidden.getSharedPreferences("config", Context.MODE_PRIVATE).getString("url", null));
        // A fresh instance reads the saved "test" value and checks the matching radio button.
        HiddenSettingActivity again = start(HiddenSettingActivity.class, new Intent());
        assertEquals(R.id.test, ((RadioGroup) again.findViewById(R.id.setting)).getCheckedRadioButtonId());
    }
}
