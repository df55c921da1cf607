/*
 * Collects a feedback title and content and posts them to feedback/add. onClick checks both fields
 * before submit runs. submit sends them in an AsyncTask and closes the screen when errorCode is
 * "0"; otherwise it shows errorStr in a toast.
 */
package com.talrorel.teacher.user;

import android.os.AsyncTask;
import android.util.Log;
import android.view.View;
import android.widget.EditText;

import com.talrorel.teacher.R;
import com.talrorel.teacher.base.BaseTitleActivity;
import com.talrorel.teacher.common.ErrorToastUtils;
import com.talrorel.teacher.common.JsonTransformException;
import com.talrorel.teacher.common.JsonUtils;
import com.talrorel.teacher.contants.Constant;
import com.tendcloud.tenddata.TCAgent;

import java.util.HashMap;
import java.util.Map;

/**
 * 意见反馈
 */
public class UserAdviceActivity extends BaseTitleActivity implements View.OnClickListener{
	
	private EditText titleEditText,contentEditText;
	
	@Override
	public void setContentView() {
		super.setContentView();
		setContentView(R.layout.activity_user_advice);
	}

	@Override
	public void initializeView() {
		super.initializeView();
		setTitleText(getResources().getString(R.string.feedback));
		findViewById(R.id.activity_back).setOnClickListener(this);
		findViewById(R.id.advice_submit_btn).setOnClickListener(this);
		titleEditText = (EditText) findViewById(R.id.advice_title_text);
		contentEditText = (EditText) findViewById(R.id.advice_content_text);
	}
	@Override
	protected void onResume() {
		super.onResume();
		//统计
		TCAgent.onResume(this);
	}
	@Override
	protected void onPause() {
		super.onPause();
		//统计
		TCAgent.onPause(this);
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.activity_back://返回键
			finish();
			break;
		case R.id.advice_submit_btn://提交按钮
			// Lengths count the chars in each Editable, so a title must be 1 to 25 characters and
			// the content 1 to 200. For example, a 26-character title fails the second check and
			// submit is never called.
			if(titleEditText.getText().length()==0){
				showToast("请填写标题");
			}else if(titleEditText.getText().length()>25){
				showToast("标题长度请不要超过25个字");
			}else if(contentEditText.getText().length()==0){
				showToast("请填写反馈内容");
			}else if(contentEditText.getText().length()>200){
				showToast("内容长度请不要超过200个字");
			}else{
				submit();
			}
			break;

		default:
			break;
		}
	}
	
	
	private void submit(){
		task = new AsyncTask<String, String, Map<String, Object>>() {
			@Override
			protected void onPreExecute() {
				super.onPreExecute();
				dg.show();
			}
			@Override
			protected Map<String, Object> doInBackground(String... params) {
				Map<String,Object> args = new HashMap<String, Object>();
				// The Editable objects are put into args as they are and are read on the
				// background thread.
				args.put("description", contentEditText.getText());
				args.put("title", titleEditText.getText());
				Map<String,Object> data = null;
				try {
					data = JsonUtils.getMapForUrlWithDefaultHeader(Constant.APPURL+"feedback/add", 0, args, null);
					Log.e("", data+" "+Constant.APPURL);
				} catch (JsonTransformException e) {
					// A failed request becomes a map with errorCode and errorStr, so onPostExecute
					// handles both outcomes the same way.
					data = ErrorToastUtils.errorString2map(e.getMessage());
				}
				return data;
			}
			@Override
			protected void onPostExecute(Map<String, Object> result) {
				super.onPostExecute(result);
				dg.dismiss();
				// After a success the activity finishes; after a failure it stays open with the
				// typed text, so the user can submit again.
				if ("0".equals(result.get("errorCode") + "")) {
					Map<String,Object> userInfoMap = (Map<String, Object>) result.get("results");
					showToast("提交成功");
					finish();
				}else{
					showToast(result.get("errorStr")+"");
				}
			}
		};
		task.execute("");
	}

}
