/*
 * Shows a page in a WebView chosen by the intent's "type" extra. A value of 0, or no extra, loads
 * the fixed agreement URL. Any other value loads the auth intro page under ApiConfig.baseUrl.
 * onResume and onPause report the activity's visibility to TCAgent.
 */
package com.talrorel.teacher.vender.account;

import android.view.View;
import android.webkit.WebView;

import com.talrorel.teacher.R;
import com.talrorel.teacher.vender.api.ApiConfig;
import com.talrorel.teacher.vender.base.BaseActivity;
import com.tendcloud.tenddata.TCAgent;

/**
 * 阅读用户协议或认证说明页面
 * 
 */
public class ReadActivity extends BaseActivity implements View.OnClickListener {

	private WebView webView;
	private int pageType;

	@Override
	public final void initContentView() {
		setContentView(R.layout.activity_read);
	}

	@Override
	public final void initViews() {
		setTitle(getResources().getString(R.string.policy));
		initTitleBar();
		// The default 0 means an intent without "type" gets the agreement page, not the auth page.
		pageType = getIntent().getIntExtra("type", 0);
		webView = (WebView) findViewById(R.id.webview);
		if (pageType == 0) {
			webView.loadUrl("http://www.app.example/m/sla.html");
		} else {
			webView.loadUrl(ApiConfig.baseUrl + "design/intro_of_auth.html");
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// TCAgent is told after the super call, and again on pause, so every visible period is
		// reported as a matched resume and pause pair.
		TCAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		TCAgent.onPause(this);
	}
	
	@Override
	public void onClick(View v) {
		v.getId();
	}
}
