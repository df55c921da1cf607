package io.dcloud;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.talrorel.api.common.response.Session;
import com.talrorel.jsplugin.TalrorelFeatureImpl;
import com.talrorel.teacher.common.UserSessionManager;
import com.talrorel.teacher.home.WebViewActivity2;

import io.dcloud.common.DHInterface.IWebview;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

/**
 * Example of the DCloud HTML5+ runtime's part for the JS plug-in TalrorelFeatureImpl (the runtime's
 * own loading of plug-ins is not rebuilt). The plug-in needs Android (the app's session store, the
 * top activity, the page's WebView), so this runs under Robolectric: it opens WebViewActivity2 on a
 * page, creates the plug-in, calls getToken, getHeader and shareLink with the arguments a page passes
 * and prints what comes back (for shareLink: the callback the plug-in ran in the page). Not a test.
 * Run: mvn -q test -Dtest=PluginHostExample (or this main, on the test class path).
 */
@RunWith(RobolectricTestRunner.class)
public class PluginHostExample {

    public static void main(String[] args) {
        JUnitCore.main(PluginHostExample.class.getName());
    }

    @Test
    public void run() throws Exception {
        Activity activity = Robolectric.buildActivity(WebViewActivity2.class,
                new Intent().putExtra("url", "about:blank")).setup().get();
        IWebview page = null;
        for (HostWebview webview : HostWebview.LIVE) {
            if (webview.getActivity() == activity) {
                page = webview;
            }
        }
        TalrorelFeatureImpl plugin = new TalrorelFeatureImpl();
        plugin.onStart(activity, null, new String[0]);

        System.out.println("getToken() before login -> " + plugin.getToken(page, new JSONArray()));
        Session session = new Session();
        session.setToken("example-token");
        session.setMd5key("example-md5key");
        UserSessionManager.getInstance().setSession(session);
        System.out.println("getToken() -> " + plugin.getToken(page, new JSONArray()));
        call(plugin, page, "getHeader",
                "[{\"path\":\"/talrorel_api_common/class/list\",\"headers\":{\"Accept\":\"application/json\"},\"params\":{\"pageNo\":1}}]");
        call(plugin, page, "shareLink",
                "[\"cb1\",{\"type\":5,\"title\":\"标题\",\"content\":\"内容\",\"thumb\":\"http://localhost/t.png\",\"link\":\"http://localhost/s\"}]");
        call(plugin, page, "shareLink", "[\"cb2\",{\"type\":1,\"title\":\"标题\",\"link\":\"http://localhost/s\"}]");
        call(plugin, page, "shareLink", "[\"cb3\",{\"title\":\"标题\",\"link\":\"http://localhost/s\"}]");
        call(plugin, page, "shareLink", "[\"cb4\"]");
    }

    /** Calls a JS method as the runtime does, by name, with the page's arguments. */
    private static void call(TalrorelFeatureImpl plugin, IWebview page, String method, String args)
            throws Exception {
        Object ret = plugin.getClass().getMethod(method, IWebview.class, JSONArray.class)
                .invoke(plugin, page, new JSONArray(args));
        ShadowLooper.idleMainLooper();
        String js = shadowOf(page.obtainWebview()).getLastEvaluatedJavascript();
        String callbackId = new JSONArray(args).optString(0);
        System.out.println(method + "(" + args + ") -> " + (ret != null ? ret
                : js != null && js.contains("\"" + callbackId + "\"") ? js : "(no callback)"));
    }
}
