/*
 * Registers a new account by phone number. The user first requests an SMS verification code, then
 * submits phone, code and password, and either finishes at once or goes on to a details screen.
 * onClick checks the form fields and starts one of three AsyncTask requests. Each request shows dg
 * before the background call, builds a parameter map, calls JsonUtils against Constant.APPURL,
 * then dismisses dg and checks errorCode in onPostExecute. On success both register tasks save
 * login and profile data through UserInfoUtils, then finish or launch RegisterInfoActivity, while
 * a MyCount timer locks the code button for sixty seconds after each send.
 */
package com.talrorel.teacher.vender.account;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.CountDownTimer;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.talrorel.teacher.R;
import com.talrorel.teacher.vender.base.BaseActivity;
import com.talrorel.teacher.vender.common.CheckUtils;
import com.talrorel.teacher.vender.common.EncryptUtils;
import com.talrorel.teacher.vender.common.ErrorToastUtils;
import com.talrorel.teacher.vender.common.JsonTransformException;
import com.talrorel.teacher.vender.common.JsonUtils;
import com.talrorel.teacher.vender.common.UserInfoUtils;
import com.talrorel.teacher.vender.contants.Constant;
import com.talrorel.teacher.vender.customview.MyProgressDialog;
import com.talrorel.teacher.vender.model.UserHeaderInfoResult;
import com.talrorel.teacher.vender.model.UserInfoResult;
import com.tendcloud.tenddata.TCAgent;

import java.util.HashMap;
import java.util.Map;

/**
 * 注册界面
 */
public class RegisterActivity extends BaseActivity implements View.OnClickListener{
    /**
     * Request code that ties the RegisterInfoActivity launch in updateUserInfo to its handling in
     * onActivityResult; both places must use the same value.
     */
    private final int REQUETST_INFO_ID = 1000;
	
	private EditText telephoneEditText;
	private EditText codeEditText;
	private EditText passwdEditText;
	private Button codeBtn;
	
	/**
	 * Holds the most recently started request; sendCode, userRegister and
	 * userRegisterAndUpdateInfo each replace it with a new task.
	 */
	private AsyncTask<String, String, Map<String, Object>> task;
	/**
	 * Countdown for the code button; it stays null until the first code request, which is why
	 * onDestroy checks it before cancelling.
	 */
	private MyCount count;
	/**
	 * @Description  加载布局文件
	 */
	@Override
	public void setContentView() {
		  setContentView(R.layout.activity_register);
	}
	
	/**
	 * @Description  findviewById()
	 */
	@Override
	public void initializeView() {
		 // dg is shown in every task's onPreExecute and dismissed in its onPostExecute, so it must
		 // be assigned before any click can start a request.
		 dg = new MyProgressDialog(this);
		TextView titleTextView = (TextView)findViewById(R.id.activity_title);
		titleTextView.setText(getResources().getString(
			    R.string.register));
		
		// All these buttons route to onClick, which dispatches on the view id.
		findViewById(R.id.activity_back).setOnClickListener(this);
		findViewById(R.id.register_policy_btn).setOnClickListener(this);
		findViewById(R.id.register_login_btn).setOnClickListener(this);
		findViewById(R.id.register_info_btn).setOnClickListener(this);
		codeBtn = (Button)findViewById(R.id.register_code_btn);
		codeBtn.setOnClickListener(this);
		
		telephoneEditText = (EditText)findViewById(R.id.register_telephone_text);
		codeEditText = (EditText)findViewById(R.id.register_code_text);
		passwdEditText = (EditText)findViewById(R.id.register_passwd_text);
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
		// Cancelling stops further onTick and onFinish callbacks, which would otherwise keep
		// changing codeBtn after the activity has been destroyed.
		if (count != null) {
			count.cancel();
		}
		super.onDestroy();
	}
	
	/**
	 * @Description  点击页面事件
	 */
	@Override
	public void onClick(View v) {
		// Each validating branch checks the fields in a fixed order and stops at the first
		// failure: its toast is shown and break skips the rest, so no request is sent.
		switch (v.getId()) {
			case R.id.register_code_btn:
			    // The empty check comes first so an empty field gets its own message;
			    // CheckUtils.isMobileNO is only reached with non-empty text.
			    if(telephoneEditText.getText().length()==0){
					showToast(getString(R.string.please_mobile_number));
					break;
				}
				if(!CheckUtils.isMobileNO(""+telephoneEditText.getText())){
					showToast(getString(R.string.right_mobile_number));
					break;
				}
				// 执行发送验证码操作
				sendCode();
				// The button is locked as soon as the request is started, not when the server
				// answers, so even a failed send keeps it locked until MyCount.onFinish re-enables
				// it sixty seconds later.
				codeBtn.setClickable(false);
				codeBtn.getBackground().setAlpha(120);
				count = new MyCount(1000 * 60, 1000);
				count.start();
				break;
			case R.id.register_policy_btn:
				startActivity(new Intent(this, ReadActivity.class));
				break;
			case R.id.register_login_btn:
				if(telephoneEditText.getText().length()==0){
					showToast(getString(R.string.please_mobile_number));
					break;
				}
				if(!CheckUtils.isMobileNO(""+telephoneEditText.getText())){
					showToast(getString(R.string.right_mobile_number));
					break;
				}
				if(codeEditText.getText().length()==0){
					showToast(getString(R.string.enter_invite_code));
					break;
				}
				if(passwdEditText.getText().length()==0){
					showToast(getString(R.string.enter_password));
					break;
				}
				// Passwords shorter than six characters are rejected; the empty case is tested
				// just before, so it shows a different message.
				if(passwdEditText.getText().length()<6){
					showToast(getString(R.string.enter_password_right));
					break;
				}
				// register_login_btn registers and then closes this screen; register_info_btn
				// below runs the same checks but continues to the details screen.
				userRegister();
				break;
			case R.id.register_info_btn:
				if(telephoneEditText.getText().length()==0){
					showToast(getString(R.string.please_mobile_number));
					break;
				}
				if(!CheckUtils.isMobileNO(""+telephoneEditText.getText())){
					showToast(getString(R.string.right_mobile_number));
					break;
				}
				if(codeEditText.getText().length()==0){
					showToast(getString(R.string.enter_invite_code));
					break;
				}
				if(passwdEditText.getText().length()==0){
					showToast(getString(R.string.enter_password));
					break;
				}
				if(passwdEditText.getText().length()<6){
					showToast(getString(R.string.enter_password_right));
					break;
				}
				userRegisterAndUpdateInfo();
				break;
			case R.id.activity_back:
				finish();
			break;
		}
	}
	
	private void updateUserInfo(){
		// onActivityResult closes this screen only when RegisterInfoActivity returns RESULT_OK for
		// REQUETST_INFO_ID; any other result leaves the user here, already registered and saved.
		startActivityForResult(new Intent(this, RegisterInfoActivity.class), REQUETST_INFO_ID);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Both the result code and the request code must match before anything happens.
		if (resultCode == RESULT_OK) {
			if (requestCode == REQUETST_INFO_ID) {
				// 返回值
				setResult(RESULT_OK);
				finish();
			}
		}
	}
	
	// 发送验证码
	private void sendCode() {
		task = new AsyncTask<String, String, Map<String, Object>>() {
			@Override
			protected void onPreExecute() {
				super.onPreExecute();
				dg.show();
			}

			@Override
			protected Map<String, Object> doInBackground(String... params) {
				Map<String, Object> map = new HashMap<String, Object>();
				map.put("telephone", params[0]);
				// "usefor" is always sent as "1"; the phone number comes from params[0], which is
				// the text passed to execute below.
				map.put("usefor", "1");
				try {
					map = JsonUtils.getMapForUrlWithDefaultHeader(Constant.APPURL + "smsverify/SendVerifyCode", 0,
							map, null);
					Log.e("", map+" "+Constant.APPURL);
				} catch (JsonTransformException e) {
					// JsonUtils failures are turned into a map by ErrorToastUtils.errorString2map,
					// so onPostExecute reads the same errorCode and errorStr keys on both the
					// success and failure paths.
					map = ErrorToastUtils.errorString2map(e.getMessage());
				}
				return map;
			}

			@Override
			protected void onPostExecute(Map<String, Object> result) {
				super.onPostExecute(result);
				dg.dismiss();
				// errorCode is compared as text, so a numeric 0 and the string "0" both count as
				// success; a missing key becomes "null" and falls through to showing errorStr.
				if("0".equals(""+result.get("errorCode"))){
					showToast(getString(R.string.code_send_success));
				}else{
					showToast(""+result.get("errorStr"));
				}
			}
		};
		// The phone text is read here on the UI thread and handed to the task, so doInBackground
		// never touches the views.
		task.execute(""+telephoneEditText.getText());
	}
	
	// 注册用户
		private void userRegister() {
			task = new AsyncTask<String, String, Map<String, Object>>() {
				@Override
				protected void onPreExecute() {
					super.onPreExecute();
					dg.show();
				}

				@Override
				protected Map<String, Object> doInBackground(String... params) {
					Map<String, Object> map = new HashMap<String, Object>();
					map.put("telephone", params[0]);
					map.put("verifycode", params[1]);
					// The password goes through EncryptUtils.encodeMD5String before it is put in
					// the request; genre is always sent as "21".
					map.put("password", EncryptUtils.encodeMD5String(params[2]));
					map.put("genre", "21");
					try {
						map = JsonUtils.getMapForUrlWithDefaultHeader(Constant.APPURL + "user/add", 0,
								map, null);
					} catch (JsonTransformException e) {
						map = ErrorToastUtils.errorString2map(e.getMessage());
					}
					return map;
				}

				@SuppressWarnings("unchecked")
				@Override
				protected void onPostExecute(Map<String, Object> result) {
					super.onPostExecute(result);
					dg.dismiss();
					if("0".equals(""+result.get("errorCode"))){
						// A successful response must carry extraInfo.authInfo with Userid,
						// Logintime and Checkcode; these are saved as login info before the
						// profile itself is parsed.
						Map<String, Object> extra = (Map<String, Object>) result.get("extraInfo");
						// 处理请求回来的塞验证
						Map<String, Object> map = (Map<String, Object>) extra.get("authInfo");
						UserHeaderInfoResult userHeaderInfoResult = new UserHeaderInfoResult();
						userHeaderInfoResult.setUserid(""+map.get("Userid"));
						userHeaderInfoResult.setLogintime(""+map.get("Logintime"));
						userHeaderInfoResult.setCheckcode(""+map.get("Checkcode"));
						UserInfoUtils.saveLoginInfo(RegisterActivity.this, userHeaderInfoResult);
						
						//处理返回的用户信息
						map = (Map<String, Object>) result.get("results");
						UserInfoResult userInfoResult = new UserInfoResult();
						userInfoResult.setId((Integer) map.get("id"));
						userInfoResult.setTelephoneLocal((String) map.get("telephoneLocal"));
						userInfoResult.setUsername((String) map.get("username"));
						userInfoResult.setUsernameLocal((String) map.get("usernameLocal"));
						userInfoResult.setNickname((String) map.get("nickname"));
						userInfoResult.setNicknameLocal((String) map.get("nicknameLocal"));
						// Going through ""+value and Integer.parseInt accepts either a number or
						// numeric text, while the direct (Integer) casts need the value to arrive
						// as an Integer already.
						userInfoResult.setGenre(Integer.parseInt(""+map.get("genre")));
						userInfoResult.setGenreLocal((String) map.get("genreLocal"));
						userInfoResult.setLevel(Integer.parseInt(""+map.get("level")));
						userInfoResult.setGenreLocal((String) map.get("genreLocal"));
						userInfoResult.setLevel((Integer) map.get("level"));
						userInfoResult.setNote((String) map.get("note"));
						userInfoResult.setLastLoginTime((String) map.get("lastLoginTime"));
						userInfoResult.setCreateTime((String) map.get("createTime"));
						userInfoResult.setModifyTime((String) map.get("modifyTime"));
						userInfoResult.setAvatar((String) map.get("avatar"));
						userInfoResult.setUuid((String) map.get("uuid"));
						Map<String, Object> genreModel = (Map<String, Object>) map.get("genreLocalModel");
						userInfoResult.setTeacherNO(""+genreModel.get("teacherNO"));
						userInfoResult.setCurrentAreaIDLocalName(""+genreModel.get("currentAreaIDLocalName"));
						userInfoResult.setSchoolIDLocalName(""+genreModel.get("schoolIDLocalName"));
						userInfoResult.setTeacherClass(""+genreModel.get("teacherClass"));
						// The response key is teacherSubjects (plural), stored through
						// setTeacherSubject.
						userInfoResult.setTeacherSubject(""+genreModel.get("teacherSubjects"));
						userInfoResult.setAuthStatus(Integer.parseInt(""+genreModel.get("authStatus")));
						UserInfoUtils.saveUserInfo(RegisterActivity.this, userInfoResult);
						// RESULT_OK tells the caller that registration succeeded and that the
						// login and profile data have been saved.
						setResult(RESULT_OK);
						finish();
					}else{
						showToast(""+result.get("errorStr"));
					}
				}
			};
			task.execute(""+telephoneEditText.getText(), ""+codeEditText.getText(), ""+passwdEditText.getText());
		}
		
		// 注册并修改用户信息
		private void userRegisterAndUpdateInfo() {
			// Sends the same request with the same fields as userRegister; only the handling of a
			// successful response differs.
			task = new AsyncTask<String, String, Map<String, Object>>() {
				@Override
				protected void onPreExecute() {
					super.onPreExecute();
					dg.show();
				}

				@Override
				protected Map<String, Object> doInBackground(String... params) {
					Map<String, Object> map = new HashMap<String, Object>();
					map.put("telephone", params[0]);
					map.put("verifycode", params[1]);
					map.put("password", EncryptUtils.encodeMD5String(params[2]));
					map.put("genre", "21");
					try {
						map = JsonUtils.getMapForUrlWithDefaultHeader(Constant.APPURL + "user/add", 0,
								map, null);
					} catch (JsonTransformException e) {
						map = ErrorToastUtils.errorString2map(e.getMessage());
					}
					return map;
				}

				@SuppressWarnings("unchecked")
				@Override
				protected void onPostExecute(Map<String, Object> result) {
					super.onPostExecute(result);
					dg.dismiss();
					if("0".equals(""+result.get("errorCode"))){
						Map<String, Object> extra = (Map<String, Object>) result.get("extraInfo");
						// 处理请求回来的塞验证
						Map<String, Object> map = (Map<String, Object>) extra.get("authInfo");
						UserHeaderInfoResult userHeaderInfoResult = new UserHeaderInfoResult();
						userHeaderInfoResult.setUserid(""+map.get("Userid"));
						userHeaderInfoResult.setLogintime(""+map.get("Logintime"));
						userHeaderInfoResult.setCheckcode(""+map.get("Checkcode"));
						UserInfoUtils.saveLoginInfo(RegisterActivity.this, userHeaderInfoResult);
						
						//处理返回的用户信息
						map = (Map<String, Object>) result.get("results");
						UserInfoResult userInfoResult = new UserInfoResult();
						userInfoResult.setId((Integer) map.get("id"));
						userInfoResult.setTelephoneLocal((String) map.get("telephoneLocal"));
						userInfoResult.setUsername((String) map.get("username"));
						userInfoResult.setUsernameLocal((String) map.get("usernameLocal"));
						userInfoResult.setNickname((String) map.get("nickname"));
						userInfoResult.setNicknameLocal((String) map.get("nicknameLocal"));
						// gold is parsed with Float.parseFloat from its text form, so it may
						// arrive as a number or as numeric text; money is kept as a String.
						userInfoResult.setGold(Float.parseFloat(""+map.get("gold")));
						userInfoResult.setMoney((String) map.get("money"));
						userInfoResult.setGenre((Integer) map.get("genre"));
						userInfoResult.setGenreLocal((String) map.get("genreLocal"));
						userInfoResult.setLevel((Integer) map.get("level"));
						userInfoResult.setNote((String) map.get("note"));
						userInfoResult.setLastLoginTime((String) map.get("lastLoginTime"));
						userInfoResult.setCreateTime((String) map.get("createTime"));
						userInfoResult.setModifyTime((String) map.get("modifyTime"));
						userInfoResult.setAvatar((String) map.get("avatar"));
						userInfoResult.setUuid((String) map.get("uuid"));
						Map<String, Object> genreModel = (Map<String, Object>) map.get("genreLocalModel");
						userInfoResult.setTeacherNO(""+genreModel.get("teacherNO"));
						userInfoResult.setCurrentAreaIDLocalName(""+genreModel.get("currentAreaIDLocalName"));
						userInfoResult.setSchoolIDLocalName(""+genreModel.get("schoolIDLocalName"));
						userInfoResult.setTeacherClass(""+genreModel.get("teacherClass"));
						userInfoResult.setTeacherSubject(""+genreModel.get("teacherSubjects"));
						UserInfoUtils.saveUserInfo(RegisterActivity.this, userInfoResult);
						// Instead of finishing, opens RegisterInfoActivity; this screen stays open
						// underneath until that one returns RESULT_OK.
						updateUserInfo();
					}else{
						showToast(""+result.get("errorStr"));
					}
				}
			};
			// The three arguments become params[0] to params[2] in doInBackground: phone,
			// verification code, then the plain password, which is hashed there.
			task.execute(""+telephoneEditText.getText(), ""+codeEditText.getText(), ""+passwdEditText.getText());
		}
	
	/**
	 * @Description  InnerClass  MyCount 倒计时
	 */
	class MyCount extends CountDownTimer {
		/**
		 * Started from onClick with 60000 ms in total and a 1000 ms tick interval.
		 */
		public MyCount(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);
		}

		@Override
		public void onTick(long millisUntilFinished) {
			// Shows whole seconds remaining, truncated by integer division; for example, 42700 ms
			// left displays "42s".
			codeBtn.setText(millisUntilFinished / 1000 + "s");
		}

		@Override
		public void onFinish() {
			// Restores the label, full opacity and clickability that onClick removed when the code
			// was sent, so the user can request another code.
			codeBtn.setText(getString(R.string.verification));
			codeBtn.getBackground().setAlpha(255);
			codeBtn.setClickable(true);
		}
	}
}
