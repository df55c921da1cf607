/*
 * Shows a single record on the lecture screen. onCreate requests it once through
 * FaqApi.getLectureList and parses the response's "resultObj" object into an AlipayInfo with Gson.
 * It then writes the record's cert number, real name and mobile into three text views, and the
 * loading indicator shown before the request is hidden in onAfter.
 */
package com.talrorel.teacher.home.aids;

import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.TextView;

import com.google.gson.Gson;
import com.talrorel.teacher.R;
import com.talrorel.teacher.common.api.FaqApi;
import com.talrorel.teacher.common.api.JsonCallback;
import com.talrorel.teacher.common.basewidget.BaseActivity;
import com.talrorel.teacher.common.bean.AlipayInfo;

import org.json.JSONObject;

/**
 * 讲座页面
 */
public class LectureActivity extends BaseActivity implements OnClickListener {
	AlipayInfo alipayInfo;
    TextView certNoView, realNameView, mobileView;
    private Handler handler = new Handler();
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_lecture);
        certNoView = (TextView) findViewById(R.id.tv_cert_no);
        realNameView = (TextView) findViewById(R.id.tv_real_name);
        mobileView = (TextView) findViewById(R.id.tv_mobile);

        // 设置Activity标题
        setTitle(R.string.lecture);
        // 隐藏Home键
        hideHomeButton();
		showLoading();
        new FaqApi();
        FaqApi.getLectureList(new JsonCallback() {

			@Override
			public void onResponse(Object response, int id) {
				 JSONObject resultJObj = (JSONObject) response;
			        // The views are filled only when both the response and its resultObj are
			        // non-null; otherwise they keep the text from the layout.
			        if(resultJObj!=null) {
			        	Gson gson = new Gson();
			            JSONObject alipayJObj = resultJObj.optJSONObject("resultObj");
			            if(alipayJObj!=null) {
			            	// The parsed record is kept in alipayInfo, replacing any earlier
			            	// value.
			            	alipayInfo = gson.fromJson(alipayJObj.toString(), AlipayInfo.class);
			            	certNoView.setText(alipayInfo.getCertNo());
			            	realNameView.setText(alipayInfo.getRealNm());
			            	mobileView.setText(alipayInfo.getMobile());
			            }
			        }
			}
			
			@Override
	        public void onAfter(int id) {
	            super.onAfter(id);
	            hideLoading();
	        }
		});
    }

    @Override
    protected void onStart() {
        super.onStart();
        Log.e("LectureActivity", "onStart");
    }

    @Override
    public void onClick(View v) {
        
    }
}
