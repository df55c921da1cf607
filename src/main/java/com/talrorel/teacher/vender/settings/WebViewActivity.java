/*
 * Shows one of two fixed web pages in a WebView, chosen by the "type" int extra. A type of 0, or
 * no extra at all, loads the official site; any other value loads the microblog page and sets the
 * matching title. The back control finishes the screen, and resume and pause are reported to the
 * analytics agent.
 */
package com.talrorel.teacher.vender.settings;

import android.view.View;
import android.webkit.WebView;

import com.talrorel.teacher.R;
import com.talrorel.teacher.vender.base.BaseTitleActivity;
import com.tendcloud.tenddata.TCAgent;

public class WebViewActivity extends BaseTitleActivity implements View.OnClickListener {

	private int type;
	private WebView webView;

	@Override
	public void setContentView() {
		super.setContentView();
		setContentView(R.layout.activity_webview);
	}

	@Override
	public void initializeView() {
		super.initializeView();
		findViewById(R.id.activity_back).setOnClickListener(this);

		// If the extra is absent, the default 0 selects the official site.
		type = getIntent().getIntExtra("type", 0);
		webView = (WebView)findViewById(R.id.webview);
		if(type==0){
			setTitleText("官网网站");
			webView.loadUrl("http://www.company.example/");
		}else{
			setTitleText("官网微博");
			webView.loadUrl("http://weibo.com/example");
		}


	}
	@Override
	protected void onResume() {
		super.onResume();
		TCAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		TCAgent.onPause(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.activity_back:
				finish();
				break;
			default:
				break;
		}
	}
}
