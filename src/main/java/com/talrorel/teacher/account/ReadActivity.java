/*
 * Shows a terms page in a WebView, with a title from the policy string and a back button that
 * finishes the activity. The "type" intent extra chooses which of two fixed pages is loaded.
 */
package com.talrorel.teacher.account;

import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.talrorel.teacher.R;
import com.talrorel.teacher.base.BaseActivity;
import com.tendcloud.tenddata.TCAgent;

/**
 * 服务条款页面
 */
public class ReadActivity extends BaseActivity implements View.OnClickListener {

    private WebView webView;
    private int type;

    @Override
    public void setContentView() {
        setContentView(R.layout.activity_read);
    }

    @Override
    public void initializeView() {

        ((TextView) findViewById(R.id.activity_title)).setText(getResources()
                .getString(R.string.policy));
        findViewById(R.id.activity_back).setOnClickListener(this);

        // A missing extra defaults to 0 and loads the first page; any nonzero value loads the
        // second.
        type = getIntent().getIntExtra("type", 0);

        webView = (WebView) findViewById(R.id.webview);

        if (type == 0){
            webView.loadUrl("http://www.vendor.example/m/sla.html");
        }else {
            webView.loadUrl("http://api.service.example/design/intro_of_auth.html");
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

    /**
     * Only the back button has a case; clicks from any other view are ignored.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.activity_back:
                finish();
                break;
        }
    }

}
