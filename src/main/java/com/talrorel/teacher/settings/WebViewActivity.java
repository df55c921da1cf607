/*
 * Shows a web page in a WebView under a title picked from the type intent extra.
 */
package com.talrorel.teacher.settings;

import android.view.View;
import android.webkit.WebView;

import com.talrorel.teacher.R;
import com.talrorel.teacher.base.BaseTitleActivity;
import com.tendcloud.tenddata.TCAgent;

public class WebViewActivity extends BaseTitleActivity implements View.OnClickListener {
	private WebView webView;
	private int type;
	@Override
	public void setContentView() {
		super.setContentView();
		setContentView(R.layout.activity_webview);
	}
	
	@Override
	public void initializeView() {
		super.initializeView();
		this.findViewById(R.id.activity_back).setOnClickListener(this);
		// Without the extra, type defaults to 0; 0 picks the first title and any other value the
		// second.
		type = getIntent().getIntExtra("type", 0);//0网站　１微博
		webView = (WebView) findViewById(R.id.webview);
		if(type == 0){
			setTitleText("官网网站");
		}else{
			setTitleText("官网微博");
		}
		// The same address loads whichever title was chosen, since type affects only the header
		// text.
		webView.loadUrl("http://www.learning-app.example/");
	}

	@Override
    protected void onResume()
    {
        super.onResume();
        TCAgent.onResume(this); 
    }
        
    @Override   
    protected void onPause()
    {
        super.onPause(); 
        TCAgent.onPause(this);
    }
	
	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.activity_back:
			finish();
			break;
		}
	}
}
