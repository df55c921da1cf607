/*
 * Shows one notice. The id and title arrive as intent extras, and the title fills the header. Each
 * time the screen resumes, it fetches systemnotification/detail for that id and renders the
 * returned descriptionLocal HTML in a WebView. Error replies show the server's errorStr as a
 * toast.
 */
package com.talrorel.teacher.settings;

import android.os.AsyncTask;
import android.view.View;
import android.webkit.WebView;

import com.talrorel.teacher.R;
import com.talrorel.teacher.base.BaseTitleActivity;
import com.talrorel.teacher.common.ErrorToastUtils;
import com.talrorel.teacher.common.JsonTransformException;
import com.talrorel.teacher.common.JsonUtils;
import com.talrorel.teacher.contants.Constant;
import com.tendcloud.tenddata.TCAgent;

import java.util.HashMap;
import java.util.Map;

public class NoticeDetailActivity extends BaseTitleActivity implements View.OnClickListener {
	private WebView webView;
	private String noticeId = "";
	private String title = "";
	@Override
	public void setContentView() {
		super.setContentView();
		setContentView(R.layout.activity_notice_detail);
	}
	
	@Override
	public void initializeView() {
		super.initializeView();
		this.findViewById(R.id.activity_back).setOnClickListener(this);
		// getStringExtra returns null when an extra is absent, so the empty-string defaults above
		// are replaced by null in that case; SystemNoticeActivity supplies both extras as strings.
		noticeId = getIntent().getStringExtra("id");
		title = getIntent().getStringExtra("title");
		setTitleText(title);
		webView = (WebView) findViewById(R.id.webView);
	}

	@Override
    protected void onResume()
    {
        super.onResume();
        // Called from onResume, so the detail is fetched again every time the screen returns to
        // the front, not only on first open.
        noticeDetail();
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
	
	private void noticeDetail() {   
		task = new AsyncTask<String, String, Map<String, Object>>() {
			@Override
			protected void onPreExecute() {
				super.onPreExecute();
				dg.show();
			}
			
			@Override
			protected Map<String, Object> doInBackground(String... params) {
				Map<String, Object> map = new HashMap<String, Object>();
				map.put("id", noticeId);
				Map<String, Object> dataMap= null;
				try {
					dataMap = JsonUtils.getMapForUrlWithDefaultHeader(Constant.APPURL + "systemnotification/detail", 1, map, null);
				} catch (JsonTransformException e) {
					dataMap = ErrorToastUtils.errorString2map(e.getMessage());
				} 
				return dataMap;
			}
			
			@Override
			protected void onPostExecute(Map<String, Object> result) {
				super.onPostExecute(result);
				// Dismissed before the outcome is checked, so the dialog closes on both success
				// and failure.
				dg.dismiss();
				if("0".equals(""+result.get("errorCode"))){
					Map<String, Object> map = (Map<String, Object>) result.get("results");
					// Loads the HTML string directly as UTF-8 text/html with no base URL; if
					// descriptionLocal is missing, the page shows the text null.
					webView.loadDataWithBaseURL(null, ""+map.get("descriptionLocal"), "text/html", "UTF-8", null); 
				}else{
					showToast(result.get("errorStr")+"");
				}
			}
		};
		task.execute("");
	}
}
