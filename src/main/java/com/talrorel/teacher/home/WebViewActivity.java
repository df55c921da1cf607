/*
 * Displays a web page in a WebView with JavaScript on, loading the "url" extra or, when that is
 * blank, one of two fixed pages chosen by the "type" extra. Web links stay inside the WebView,
 * while other schemes and downloads go to other apps through ACTION_VIEW intents. Each page title
 * becomes the activity title. The back key walks the WebView history before leaving, and the left
 * title-bar button closes the activity.
 */
package com.talrorel.teacher.home;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.DownloadListener;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.talrorel.teacher.R;
import com.talrorel.teacher.common.basewidget.BaseActivity;

import org.apache.commons.lang3.StringUtils;

/**
 * 显示网页
 */
public class WebViewActivity extends BaseActivity implements View.OnClickListener {

    private WebView webView;
    /**
     * From the "type" extra, default 0. It only matters when no URL is given: 0 picks the first
     * fallback page and any other value the second.
     */
    private int type;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_webview);

        initTitleBar();
        findViewById(R.id.rl_left).setOnClickListener(this);

        type = getIntent().getIntExtra("type", 0);
        String url = getIntent().getStringExtra("url");
        webView = (WebView) findViewById(R.id.webview);
        webView.requestFocus();
        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        // Wide viewport with overview mode uses a page's viewport width and zooms pages without
        // one out to fit the screen.
        settings.setUseWideViewPort(true);
        settings.setLoadWithOverviewMode(true);

        webView.setWebViewClient(new CustomWebViewClient());
        webView.setWebChromeClient(new CustomWebChromeClient());
        webView.setDownloadListener(new FileDownloadListener());

        // isBlank is true for null, "" and whitespace, so a missing or empty extra falls back to a
        // default page.
        if (StringUtils.isBlank(url)) {
            if (type == 0) {
                webView.loadUrl("http://www.learning-app.example/"); //默认，跳转到官网
            } else {
                webView.loadUrl("http://weibo.com/example-account"); //默认，跳转到微博
            }
        } else {
            webView.loadUrl(url);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rl_left:
                finish();
                break;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is consumed only while the WebView has history; on the first page it goes to the
        // superclass, which leaves the activity.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && webView.canGoBack()) {
            webView.goBack();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }


    /**
     * Instead of downloading in-app, hands the file URL to any app that can view it.
     */
    private final class FileDownloadListener implements DownloadListener {

        private FileDownloadListener() {
        }

        @Override
        public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
            Uri uri = Uri.parse(url);
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            try {
                startActivity(intent);
            } catch (ActivityNotFoundException e) {
                // No installed app can open this download; stay on the page.
            }
        }
    }

    private final class CustomWebViewClient extends WebViewClient {

        private CustomWebViewClient() {
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Loading here and returning true keeps web links inside this WebView instead of an
            // external browser; links with other schemes go to the app that handles them.
            String scheme = Uri.parse(url).getScheme();
            // A URL without a scheme falls through to loadUrl. Schemes other than http and https,
            // such as "mailto:", open in the app registered for them, and true is returned so the
            // WebView does not try them.
            if (scheme != null && !scheme.equalsIgnoreCase("http") && !scheme.equalsIgnoreCase("https")) {
                try {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                } catch (ActivityNotFoundException e) {
                    // No installed app handles this link; stay on the page.
                }
                return true;
            }
            view.loadUrl(url);
            return true;
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
        }

        @Override
        public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
            super.onReceivedError(view, request, error);
        }
    }

    private final class CustomWebChromeClient extends WebChromeClient {
        private CustomWebChromeClient() {
        }

        @Override
        public void onReceivedTitle(WebView view, String title) {
            super.onReceivedTitle(view, title);
            // Each loaded page's title replaces the activity title through setTitle.
            WebViewActivity.this.setTitle(title);
        }

        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            super.onProgressChanged(view, newProgress);
        }
    }
}
