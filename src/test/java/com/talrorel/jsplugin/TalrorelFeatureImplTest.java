package com.talrorel.jsplugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.talrorel.api.common.response.Session;
import com.talrorel.teacher.R;
import com.talrorel.teacher.common.UserSessionManager;
import com.talrorel.teacher.home.WebViewActivity2;
import com.umeng.socialize.ShareAction;

import io.dcloud.common.DHInterface.IWebview;
import io.dcloud.feature.internal.sdk.SDK;

import org.apache.commons.codec.digest.DigestUtils;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/**
 * Step 11 JS plug-in jobs K1 getToken, K2 getHeader, K3 shareLink, K4 onStart: the plug-in runs in a
 * page of the splash ad's screen (WebViewActivity2, the top activity), called as the runtime calls it.
 */
@RunWith(RobolectricTestRunner.class)
public class TalrorelFeatureImplTest {

    private WebViewActivity2 screen;
    private IWebview page;
    private TalrorelFeatureImpl plugin;

    @Before
    public void openPage() {
        UserSessionManager.getInstance().setSession(null);
        screen = Robolectric.buildActivity(WebViewActivity2.class,
                new Intent().putExtra("url", "http://www.example/ad/k.html")).setup().get();
        // a page of the runtime, in which the plug-in's callbacks run
        page = SDK.createWebview(screen, "http://www.example/h5/page.html", "page", null);
        plugin = new TalrorelFeatureImpl();
        // K4: the runtime starts the plug-in before any call; the hook does nothing
        plugin.onStart(screen, null, new String[0]);
    }

    @After
    public void logOut() {
        UserSessionManager.getInstance().setSession(null);
    }

    private static Session logIn(String token, String md5key) {
        Session session = new Session();
        session.setToken(token);
        session.setMd5key(md5key);
        UserSessionManager.getInstance().setSession(session);
        return session;
    }

    /** The callback the plug-in ran in the page for callbackId, as {result,code,message} (and type, where the callback gives it); null if none. */
    private JSONObject callback(String callbackId) throws Exception {
        shadowOf(Looper.getMainLooper()).idle();
        String js = shadowOf(page.obtainWebview()).getLastEvaluatedJavascript();
        String call = "window.__nativeCallback(" + JSONObject.quote(callbackId) + ",1,";
        if (js == null || !js.contains(call)) {
            return null;
        }
        String rest = js.substring(js.indexOf(call) + call.length());
        return new JSONObject(rest.substring(0, rest.lastIndexOf('}') + 1));
    }

    private JSONObject share(String callbackId, String options) throws Exception {
        plugin.shareLink(page, new JSONArray("[\"" + callbackId + "\"" + (options == null ? "" : "," + options) + "]"));
        return callback(callbackId);
    }

    @Test
    public void getTokenIsNullBeforeLoginAndTheSessionTokenAfter() {
        assertEquals("null", plugin.getToken(page, new JSONArray()));
        logIn("tok-42", "key-42");
        assertEquals("\"tok-42\"", plugin.getToken(page, null));
    }

    @Test
    public void getHeaderSignsThePageRequestWithTheSession() throws Exception {
        String args = "[{\"path\":\"/api_common/aidTool/list\",\"headers\":{\"X-App\":\"h5\"},"
                + "\"params\":{\"pageSize\":20,\"kw\":\"数学\"}}]";
        // no session: the page's own headers only, nothing signed
        JSONObject anonymous = new JSONObject(plugin.getHeader(page, new JSONArray(args)));
        assertEquals("h5", anonymous.getString("X-App"));
        assertFalse(anonymous.has("token") || anonymous.has("timestamp") || anonymous.has("digest"));

        logIn("tok-7", "secret-7");
        JSONObject signed = new JSONObject(plugin.getHeader(page, new JSONArray(args)));
        assertEquals("h5", signed.getString("X-App"));
        assertEquals("tok-7", signed.getString("token"));
        String timestamp = signed.getString("timestamp");
        String expected = DigestUtils.md5Hex(("/api_common/aidTool/list?kw=数学@pageSize=20@timestamp=" + timestamp
                + "@token=tok-7secret-7").getBytes("UTF-8"));
        assertEquals(expected, signed.getString("digest"));

        // other params sign differently; a page that passes no params still gets token and timestamp signed
        JSONObject other = new JSONObject(plugin.getHeader(page, new JSONArray(args.replace("20", "21"))));
        assertEquals(DigestUtils.md5Hex(("/api_common/aidTool/list?kw=数学@pageSize=21@timestamp="
                + other.getString("timestamp") + "@token=tok-7secret-7").getBytes("UTF-8")), other.getString("digest"));
        assertNotEquals(signed.getString("digest"), other.getString("digest"));
        JSONObject bare = new JSONObject(plugin.getHeader(page, new JSONArray("[{\"path\":\"/p\"}]")));
        assertEquals(DigestUtils.md5Hex("/p?timestamp=" + bare.getString("timestamp") + "@token=tok-7secret-7"),
                bare.getString("digest"));
    }

    @Test
    public void shareLinkReportsEachOutcomeToThePage() throws Exception {
        String options = "{\"title\":\"课程\",\"content\":\"介绍\",\"thumb\":\"http://files.example/t.png\","
                + "\"link\":\"http://www.example/s/9\",\"type\":";
        // Moments: shared
        ShareAction.setNextResult(null);
        JSONObject done = share("ok", options + "6}");
        assertEquals(0, done.getInt("result"));
        assertEquals(0, done.getInt("code"));
        // QQ: the platform fails
        ShareAction.setNextResult(new RuntimeException("no QQ"));
        JSONObject failed = share("err", options + "3}");
        assertEquals(1, failed.getInt("result"));
        assertEquals(10002, failed.getInt("code"));
        assertEquals("failed, no QQ", failed.getString("message"));
        // QZone: the user backs out
        JSONObject cancelled = share("cancel", options + "4}");
        assertEquals(1, cancelled.getInt("result"));
        assertEquals(10003, cancelled.getInt("code"));
        // copy link: the link goes to the clipboard, the screen says so, the page hears success
        JSONObject copied = share("copy", options + "1}");
        assertEquals(0, copied.getInt("result"));
        assertEquals(1, copied.getInt("type"));
        ClipboardManager clipboard = (ClipboardManager) screen.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("http://www.example/s/9", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals(screen.getString(R.string.copy_success), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void shareLinkWithBadArgumentsReports10001OrNothing() throws Exception {
        // no options at all: bad arguments
        JSONObject bad = share("bad", null);
        assertEquals(1, bad.getInt("result"));
        assertEquals(0, bad.getInt("type"));
        assertEquals(10001, bad.getInt("code"));
        // options without a type: nothing is shared and the page hears nothing
        ShareAction.setNextResult(null);
        assertNull(share("untyped", "{\"title\":\"课程\",\"link\":\"http://www.example/s/9\"}"));
        // the pending result was not used by a share: the next share gets it
        assertEquals(0, share("next", "{\"type\":5,\"link\":\"http://www.example/s/9\"}").getInt("code"));
    }
}
