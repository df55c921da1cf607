/*
 * Lets a user reset a forgotten password by phone number: one button asks the server to text a
 * verification code, and another sends the phone number, that code and a new password to the reset
 * endpoint. onClick checks the input before either request runs. Each request runs in an AsyncTask
 * whose background step builds the parameter map and whose UI step reads errorCode and errorStr
 * from the returned map. After a code is requested, a 60-second MyCount countdown keeps the code
 * button disabled and shows the seconds left on it.
 */
package com.talrorel.teacher.vender.account;

import android.os.AsyncTask;
import android.os.CountDownTimer;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.talrorel.teacher.R;
import com.talrorel.teacher.vender.base.BaseTitleActivity;
import com.talrorel.teacher.vender.common.CheckUtils;
import com.talrorel.teacher.vender.common.EncryptUtils;
import com.talrorel.teacher.vender.common.ErrorToastUtils;
import com.talrorel.teacher.vender.common.JsonTransformException;
import com.talrorel.teacher.vender.common.JsonUtils;
import com.talrorel.teacher.vender.contants.Constant;
import com.tendcloud.tenddata.TCAgent;

import java.util.HashMap;
import java.util.Map;

public class FindPasswdActivity extends BaseTitleActivity implements
		View.OnClickListener {
	private Button codeBtn;
	private EditText telephoneEditText;
	private EditText codeEditText;
	private EditText passwdEditText;

	private final int REQUETST_INFO_ID = 1000;
	/**
	 * Holds the countdown started by the code button so onDestroy can cancel it; it stays null
	 * until the first code request.
	 */
	private MyCount mc;

	@Override
	public void initContentView() {
		super.initContentView();
		this.setContentView(R.layout.activity_find_passwd);
	}

	@Override
	public void initViews() {
		super.initViews();
		this.findViewById(R.id.activity_back).setOnClickListener(this);
		codeBtn = (Button) this.findViewById(R.id.find_code_btn);
		codeBtn.setOnClickListener(this);

		telephoneEditText = (EditText) this.findViewById(R.id.find_telephone_text);
		codeEditText = (EditText) this.findViewById(R.id.find_code_text);
		passwdEditText = (EditText) this.findViewById(R.id.find_newpasswd_text);

		this.findViewById(R.id.find_btn).setOnClickListener(this);

		this.setTitleText(getString(R.string.password_recover));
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
		// Cancelling stops further onTick and onFinish calls, which would otherwise touch codeBtn
		// after the screen is gone.
		if (mc != null) {
			mc.cancel();
		}
		super.onDestroy();
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.find_code_btn:
			// Both checks must pass before sendCode runs; each failure shows a toast and breaks
			// out of the switch, so no request is sent and the button stays enabled.
			if (telephoneEditText.getText().length() == 0) {
				showToast(getString(R.string.please_mobile_number));
				break;
			} else if (!CheckUtils
					.isMobileNO("" + telephoneEditText.getText())) {
				showToast(getString(R.string.right_mobile_number));
				break;
			}
			sendCode();

			codeBtn.setClickable(false);
			// The button is made unclickable and dimmed to alpha 120 of 255, so another code
			// cannot be requested until MyCount.onFinish restores it after 60 seconds.
			codeBtn.getBackground().setAlpha(120);
			mc = new MyCount(60 * 1000, 1000);
			mc.start();
			break;
		case R.id.find_btn:
			if (telephoneEditText.getText().length() == 0) {
				showToast(getString(R.string.please_mobile_number));
				break;
			} else if (!CheckUtils
					.isMobileNO("" + telephoneEditText.getText())) {
				showToast(getString(R.string.right_mobile_number));
				break;
			} else if (codeEditText.getText().length() == 0) {
				showToast(getString(R.string.enter_verify));
				break;
			} else if (passwdEditText.getText().length() == 0) {
				showToast(getString(R.string.enter_password));
				break;
			} else if (passwdEditText.getText().length() < 6) {
				showToast(getString(R.string.enter_password_right));
				break;
			}
			findPasswd();
			break;
		case R.id.activity_back:
			this.finish();
			break;
		default:
			break;
		}
	}

	/**
	 * Shared by sendCode and findPasswd; each call replaces the reference with its new task.
	 */
	private AsyncTask<String, String, Map<String, Object>> task;

	private void sendCode() {

		task = new AsyncTask<String, String, Map<String, Object>>() {

			@Override
			protected void onPreExecute() {
				super.onPreExecute();
				dg.show();
			}

			@Override
			protected Map<String, Object> doInBackground(String... params) {
				Map<String, Object> rtnmap = null;
				Map<String, Object> map = new HashMap<String, Object>();
				map.put("telephone", params[0]);
				map.put("usefor", "3");

				try {
					rtnmap = JsonUtils.getMapForUrlWithDefaultHeader(
							Constant.APPURL + "smsverify/SendVerifyCode", 0,
							map, null);
					Log.e("", rtnmap + " " + Constant.APPURL);
				} catch (JsonTransformException e) {
					// On failure the exception message is turned into a map, so onPostExecute
					// reads the same errorCode and errorStr keys either way.
					rtnmap = ErrorToastUtils.errorString2map(e.getMessage());
				}
				return rtnmap;
			}

			@Override
			protected void onPostExecute(Map<String, Object> result) {
				super.onPostExecute(result);
				dg.dismiss();
				// Appending "" turns the value into a string, so an Integer 0 and the string "0"
				// both count as success; a missing key becomes "null" and falls to the error
				// toast.
				if ("0".equals(result.get("errorCode") + "")) {
					showToast(getString(R.string.code_send_success));
				} else {
					showToast(result.get("errorStr") + "");
				}
			}

		};
		task.execute("" + telephoneEditText.getText());
	}

	private void findPasswd() {

		task = new AsyncTask<String, String, Map<String, Object>>() {

			@Override
			protected void onPreExecute() {
				super.onPreExecute();
				dg.show();
			}

			@Override
			protected Map<String, Object> doInBackground(String... params) {
				Map<String, Object> rtnmap = null;
				Map<String, Object> map = new HashMap<String, Object>();
				map.put("telephone", params[0]);
				map.put("verifycode", params[1]);
				// Only the hashed form of the new password goes into the request map.
				map.put("newpassword", EncryptUtils.encodeMD5String(params[2]));

				try {
					rtnmap = JsonUtils.getMapForUrlWithDefaultHeader(
							Constant.APPURL + "user/ResetPassword", 0, map, null);
					Log.e("", rtnmap + " " + Constant.APPURL);
				} catch (JsonTransformException e) {
					rtnmap = ErrorToastUtils.errorString2map(e.getMessage());
				}
				return rtnmap;
			}

			@Override
			protected void onPostExecute(Map<String, Object> result) {
				super.onPostExecute(result);
				dg.dismiss();
				if ("0".equals(result.get("errorCode") + "")) {
					// On success the screen closes instead of showing a toast.
					FindPasswdActivity.this.finish();
				} else {
					showToast(result.get("errorStr") + "");
				}
			}

		};
		task.execute("" + telephoneEditText.getText(), ""
				+ codeEditText.getText(), "" + passwdEditText.getText());
	}

	/**
	 * Countdown for the resend lock; with the 60000 ms length and 1000 ms interval used in
	 * onClick, it shows the seconds left and re-enables the button when it ends.
	 */
	class MyCount extends CountDownTimer {

		public MyCount(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);
		}

		@Override
		public void onFinish() {
			codeBtn.setText(getString(R.string.registercodebtn));
			codeBtn.getBackground().setAlpha(255);
			codeBtn.setClickable(true);
		}

		@Override
		public void onTick(long millisUntilFinished) {
			// Integer division drops the remainder, so 59400 ms left shows "59s".
			codeBtn.setText((millisUntilFinished / 1000) + "s");
		}
	}
}
