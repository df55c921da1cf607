/*
 * Runs a password-reset screen in two steps: request an SMS code for a phone number, then submit
 * that number, the code and a new password. Both requests run on AsyncTasks that read the text
 * fields in the background. Each reports its result through a map whose "errorCode" and "errorStr"
 * entries decide which toast is shown. Requesting a code also starts a 60-second countdown that
 * keeps the code button disabled. A successful reset closes the activity.
 */
package com.talrorel.teacher.account;

import android.os.AsyncTask;
import android.os.CountDownTimer;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.talrorel.teacher.R;
import com.talrorel.teacher.base.BaseTitleActivity;
import com.talrorel.teacher.common.CheckUtils;
import com.talrorel.teacher.common.EncryptUtils;
import com.talrorel.teacher.common.ErrorToastUtils;
import com.talrorel.teacher.common.JsonTransformException;
import com.talrorel.teacher.common.JsonUtils;
import com.talrorel.teacher.contants.Constant;
import com.tendcloud.tenddata.TCAgent;

import java.util.HashMap;
import java.util.Map;

/**
 * 找回密码页面
 */
public class FindPasswdActivity extends BaseTitleActivity implements View.OnClickListener {
	private EditText telephoneEditText;
	private EditText codeEditText;
	private EditText passwdEditText;
	private Button codeBtn;
	private final int REQUETST_INFO_ID = 1000;
	/**
	 * Holds whichever request was started last; each call to sendCode or findPasswd replaces it.
	 */
	private AsyncTask<String, String, Map<String, Object>> task;
	/**
	 * A new timer is created on every code request and cancelled in onDestroy, so its callbacks
	 * stop touching codeBtn once the activity is gone.
	 */
	private MyCount countDownTimer;
	
	@Override
	public void setContentView() {
		super.setContentView();
		setContentView(R.layout.activity_find_passwd);
	}

	@Override
	public void initializeView() {
		super.initializeView();
		findViewById(R.id.activity_back).setOnClickListener(this);
		
		codeBtn=(Button)findViewById(R.id.find_code_btn);
		codeBtn.setOnClickListener(this);
		
		telephoneEditText=(EditText)findViewById(R.id.find_telephone_text);
		codeEditText=(EditText)findViewById(R.id.find_code_text);
		passwdEditText=(EditText)findViewById(R.id.find_newpasswd_text);
		
		findViewById(R.id.find_btn).setOnClickListener(this);
		
		setTitleText("找回密码");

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
	protected void onDestroy() {
		if(countDownTimer != null){
			countDownTimer.cancel();
		}
		super.onDestroy();
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// The checks run in order and stop at the first failure: empty phone, number rejected by
		// CheckUtils.isMobileNO, empty code, empty password, then a password shorter than 6
		// characters. For example, a 5-character password shows the length toast, and no request
		// is sent.
		case R.id.find_btn:
			if(telephoneEditText.getText().length()==0){
				showToast("请输入手机号");
			}else if(!CheckUtils.isMobileNO(telephoneEditText.getText()+"")){
				showToast("请输入正确的手机号");
			}else if(codeEditText.getText().length()==0){
				showToast("请输入验证码");
			}else if(passwdEditText.getText().length()==0){
				showToast("请输入您的密码");
			}else if(passwdEditText.getText().length() < 6){
				showToast("您的密码长度不够");
			}else{
				findPasswd();
			}
			break;
		case R.id.activity_back:
			finish();
			break;
		case R.id.find_code_btn:
			if(telephoneEditText.getText().length()==0){
				showToast("请输入手机号");
			}else if(!CheckUtils.isMobileNO(telephoneEditText.getText()+"")){
				showToast("请输入正确的手机号");
			}else{
				// The button is disabled and the timer started as soon as the request is launched,
				// whatever the server replies, so a failed send still locks the button for the
				// full minute.
				sendCode();
				codeBtn.setClickable(false);
				codeBtn.getBackground().setAlpha(120);
				// 60,000 ms in total, ticking every 1,000 ms.
				countDownTimer = new MyCount(1000*60, 1000);
				countDownTimer.start();

			}
			break;
		default:
			break;
		}
	}

	/**
	 * Shows the remaining seconds on the code button, then restores its label, full opacity and
	 * clickability when time runs out.
	 */
	class MyCount extends CountDownTimer {
		public MyCount(long millisInFuture, long countDownInterval) {

			super(millisInFuture, countDownInterval);
		}
		
		@Override
		public void onTick(long millisUntilFinished) {
			// Integer division truncates, so 59,400 ms left shows as "59秒".
			codeBtn.setText(millisUntilFinished/1000	 + "秒");
		}
		
		@Override
		public void onFinish() {
			codeBtn.setText("获取验证码");
			codeBtn.getBackground().setAlpha(255);
			codeBtn.setClickable(true);
		}
	}

	private void sendCode(){

		// Under the AsyncTask contract, onPreExecute and onPostExecute run on the UI thread, and
		// only doInBackground runs off it.
		task = new AsyncTask<String, String, Map<String, Object>>() {

			@Override
			protected void onPreExecute() {
				super.onPreExecute();
				dg.show();
			}

			@Override
			protected Map<String, Object> doInBackground(String... params) {

				Map<String, Object> resultMap=null;
				Map<String, Object> paramsMap=new HashMap<String, Object>();
				paramsMap.put("telephone", telephoneEditText.getText()+"");
				paramsMap.put("usefor", "3");

				try {
					resultMap=JsonUtils.getMapForUrlWithDefaultHeader(Constant.APPURL+"smsverify/SendVerifyCode", 0,paramsMap, null);
					Log.e("", resultMap+" "+Constant.APPURL);
				} catch (JsonTransformException e) {
					// Turns a failed call into a map through ErrorToastUtils.errorString2map, so
					// onPostExecute handles network and parse errors on the same
					// errorCode/errorStr path as server replies.
					resultMap = ErrorToastUtils.errorString2map(e.getMessage());
				}
				return resultMap;
			}

			@Override
			protected void onPostExecute(Map<String, Object> result) {
				super.onPostExecute(result);
				dg.dismiss();
				// errorCode is compared as a string, so either an integer 0 or the text "0" counts
				// as success. Any other value, including a missing key (which becomes "null"),
				// shows errorStr.
				if("0".equals(result.get("errorCode")+"")){
					showToast("验证码已发送，请查看" );
				}else{
					showToast(result.get("errorStr")+"" );
				}
			}

		};
		task.execute("");
	}

	private void findPasswd(){

		task = new AsyncTask<String, String, Map<String, Object>>() {

			@Override
			protected void onPreExecute() {
				super.onPreExecute();
				dg.show();
			}

			@Override
			protected Map<String, Object> doInBackground(String... params) {

				Map<String, Object> resultMap=null;
				Map<String, Object> paramsMap=new HashMap<String, Object>();
				paramsMap.put("telephone", telephoneEditText.getText()+"");
				paramsMap.put("verifycode",codeEditText.getText()+"");
				// Only the password is hashed, with EncryptUtils.encodeMD5String; the phone number
				// and code are sent as typed.
				paramsMap.put("newpassword", EncryptUtils.encodeMD5String(passwdEditText.getText() + ""));

				try {
					resultMap=JsonUtils.getMapForUrlWithDefaultHeader(Constant.APPURL+"user/ResetPassword",0, paramsMap, null);
					Log.e("", resultMap+" "+Constant.APPURL);
				} catch (JsonTransformException e) {
					resultMap = ErrorToastUtils.errorString2map(e.getMessage());
				}
				return resultMap;
			}

			@Override
			protected void onPostExecute(Map<String, Object> result) {
				super.onPostExecute(result);
				dg.dismiss();
				if("0".equals(result.get("errorCode")+"")){
					showToast("找回成功");
					// Closes the screen only on success; on failure it stays open so the user can
					// correct the input and retry.
					finish();
				}else{
					showToast(result.get("errorStr")+"" );
				}
			}

		};
		task.execute("");
	}

}
