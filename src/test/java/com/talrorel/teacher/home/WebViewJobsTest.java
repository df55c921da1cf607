/*
 * Checks two screens that host a page inside the fl_web container: WebViewActivity2, which loads
 * the url extra, and WebViewActivity3, which starts a DCloud web app through its EntryProxy.
 * pageIn returns the single WebView placed there; the tests then call the WebView client callbacks
 * through Robolectric shadows by hand, since no page really loads, and check visibility, the title
 * bar, closing and the web app's base path and arguments.
 */
package com.talrorel.teacher.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.talrorel.teacher.R;

import io.dcloud.EntryProxy;
import io.dcloud.HostApp;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Field;

/**
 * Step 11 screens that embed the DCloud runtime: A2 the splash ad's page (WebViewActivity2) and the
 * web app screen WebViewActivity3.
 */
@RunWith(RobolectricTestRunner.class)
public class WebViewJobsTest {

    /**
     * Asserts exactly one child before casting, so a screen that placed no view or more than one
     * fails on the count rather than later.
     */
    private static WebView pageIn(Activity activity) {
        ViewGroup web = (ViewGroup) activity.findViewById(R.id.fl_web);
        assertEquals(1, web.getChildCount());
        return (WebView) web.getChildAt(0);
    }

    @Test
    public void adPageLoadsTheUrlShowsItsTitleAndBackCloses() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), WebViewActivity2.class)
                .putExtra("url", "http://www.example/ad/7.html");
        WebViewActivity2 screen = Robolectric.buildActivity(WebViewActivity2.class, intent).setup().get();
        WebView page = pageIn(screen);
        assertEquals("http://www.example/ad/7.html", shadowOf(page).getLastLoadedUrl());
        // hidden until the page has loaded, then shown; the page's title goes to the title bar
        assertEquals(View.INVISIBLE, page.getVisibility());
        // Calling the screen's own client stands in for the load finishing, which is what makes
        // the page visible.
        shadowOf(page).getWebViewClient().onPageFinished(page, "http://www.example/ad/7.html");
        assertEquals(View.VISIBLE, page.getVisibility());
        shadowOf(page).getWebChromeClient().onReceivedTitle(page, "春季招生");
        assertEquals("春季招生", ((TextView) screen.findViewById(R.id.tv_title)).getText().toString());

        // performClick returns true only when a click listener ran, here the back action that
        // finishes the screen.
        assertTrue(screen.findViewById(R.id.rl_left).performClick());
        assertTrue(screen.isFinishing());
    }

    @Test
    public void adPageWithoutUrlOpensEmpty() {
        // With no url extra nothing is loaded, so the last loaded url stays null, and the screen
        // still stays open.
        WebViewActivity2 screen = Robolectric.buildActivity(WebViewActivity2.class, new Intent()).setup().get();
        assertNull(shadowOf(pageIn(screen)).getLastLoadedUrl());
        assertFalse(screen.isFinishing());
    }

    @Test
    public void webAppScreenStartsTheMobileAppForShareSms() throws Exception {
        ActivityController<WebViewActivity3> controller = Robolectric.buildActivity(WebViewActivity3.class,
                new Intent(RuntimeEnvironment.getApplication(), WebViewActivity3.class)).setup();
        WebViewActivity3 screen = controller.get();
        WebView root = pageIn(screen);
        assertEquals("file:///android_asset/apps/talrorel_mobile/www/index.html", shadowOf(root).getLastLoadedUrl());
        // The proxy's listener is private, so it is read by reflection; it holds the screen's
        // WebAppLoader, whose webApp is the HostApp under test.
        Field listener = EntryProxy.class.getDeclaredField("listener");
        listener.setAccessible(true);
        HostApp app = (HostApp) ((WebViewActivity3.WebAppLoader) listener.get(screen.entryProxy)).webApp;
        assertEquals("/apps/talrorel_mobile", app.getBasePath());
        // The app's arguments are a JSON string whose urlAlias selects the page the web app opens.
        assertEquals("shareSms", new JSONObject(app.getArgs()).getString("urlAlias"));
        // shown once the start page has loaded; when the screen closes the app stops and its view leaves
        assertEquals(View.INVISIBLE, root.getVisibility());
        shadowOf(root).getWebViewClient().onPageFinished(root, app.getStartUrl());
        // Runs work the screen posted from the finished callback before visibility is checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, root.getVisibility());
        // Going through pause, stop and destroy is what removes the web view from fl_web.
        controller.pause().stop().destroy();
        assertEquals(0, ((ViewGroup) screen.findViewById(R.id.fl_web)).getChildCount());
    }
}
