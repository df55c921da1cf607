/*
 * Signs a user in with phone number and password and stores the account details the server
 * returns. onClick validates the fields before login() runs an AsyncTask that posts the phone
 * number and hashed password. On success the response's authInfo is saved as login header info and
 * its results block as user info, then the screen finishes with RESULT_OK. The same screen opens
 * password recovery and registration, and a successful registration also finishes it with
 * RESULT_OK. Taps on the left and right areas build a letter sequence that checkTheCode matches to
 * open a hidden settings screen.
 */
package com.talrorel.teacher.vender.account;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.talrorel.teacher.R;
import com.talrorel.teacher.common.TeacherApplication;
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

public class LoginActivity extends BaseActivity implements View.OnClickListener {
	private TextView userNameText, passWDText;
	private Button forgotBtn;
	/**
	 * Collects "L" and "R" taps; it starts null, and Java string concatenation turns the first tap
	 * into "nullL", which the suffix check in checkTheCode ignores.
	 */
	private String code;

	private final int REQUEST_REGISTER_ID = 1000;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
    }

    // 系统返回按钮监听
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        // The back key calls exitApplication on the application object; other keys get no handling
        // here, and false is returned for every key.
        if (keyCode == KeyEvent.KEYCODE_BACK)
        {
            TeacherApplication.getApplication().exitApplication();
        }
        return false;
    }

	@Override
	public void setContentView() {
		this.setContentView(R.layout.activity_login);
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
	public void initializeView() {
		// The dialog is created here, before any click can start login(), whose task shows and
		// dismisses it.
		dg = new MyProgressDialog(this);
		findViewById(R.id.activity_back_btn).setOnClickListener(this);
		findViewById(R.id.login_login_btn).setOnClickListener(this);
		findViewById(R.id.login_register_btn).setOnClickListener(this);

		userNameText = (TextView) this.findViewById(R.id.login_username_text);
		passWDText = (TextView) this.findViewById(R.id.login_passwd_text);

		forgotBtn = (Button) this.findViewById(R.id.login_forgot_btn);
		forgotBtn.setOnClickListener(this);
		
		findViewById(R.id.left).setOnClickListener(this);
		findViewById(R.id.right).setOnClickListener(this);
		((Button)findViewById(R.id.activity_back_btn)).setVisibility(View.INVISIBLE);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.activity_back_btn:
			this.finish();
			break;
		case R.id.login_forgot_btn:
			Intent in_findpwd = new Intent(LoginActivity.this,
					FindPasswdActivity.class);
			this.startActivity(in_findpwd);
			break;
		case R.id.login_login_btn:
			// Each failed check shows its toast and breaks out, so login() runs only for a
			// non-empty valid mobile number and a password of at least 6 characters.
			if (userNameText.getText().length() == 0) {
				showToast(getString(R.string.please_mobile_number));
				break;
			} else if (!CheckUtils
					.isMobileNO("" + userNameText.getText())) {
				showToast(getString(R.string.right_mobile_number));
				break;
			} else if (passWDText.getText().length() == 0) {
				showToast(getString(R.string.enter_password));
				break;
			} else if (passWDText.getText().length() < 6) {
				showToast(getString(R.string.enter_password_right));
				break;
			}
			login();
			break;
		case R.id.login_register_btn:
			Intent in_register = new Intent(LoginActivity.this,
					RegisterActivity.class);
			// Started for a result so onActivityResult can see whether registration succeeded.
			this.startActivityForResult(in_register,REQUEST_REGISTER_ID);
			break;

		case R.id.left:
			code = code + "L";
			checkTheCode();
			break;
		case R.id.right:
			code = code + "R";
			checkTheCode();
			break;
		default:
			break;
		}
	}

	// A tap sequence on the left/right areas opens the hidden settings screen
	private void checkTheCode() {
		if (code != null) {
			// code is never cleared, so each tap is tested against the newest eight letters: after
			// "nullLLRRLRRL", for example, the suffix matches and the settings screen opens.
			if (code.length() >= 8) {
				if (code.endsWith("LLRRLRRL")) {
					Intent intent = new Intent(LoginActivity.this, HiddenSettingActivity.class);
					startActivity(intent);
				}
			}
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == REQUEST_REGISTER_ID && resultCode
				== RESULT_OK) {
			// A successful registration is handled like a login: this screen passes RESULT_OK on
			// to its own caller and closes.
			this.setResult(RESULT_OK);
			this.finish();
		}
	}

	private AsyncTask<String, String, Map<String, Object>> task;

	private void login() {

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
				// The password is hashed before it is put in the request map.
				map.put("password", EncryptUtils.encodeMD5String(params[1]));

				try {
					rtnmap = JsonUtils.getMapForUrlWithDefaultHeader(
							Constant.APPURL + "user/login", 0, map, null);
					Log.e("", Constant.APPURL);
				} catch (JsonTransformException e) {
					// Failures become a map with the same errorCode and errorStr keys, so
					// onPostExecute has one path for both outcomes.
					rtnmap = ErrorToastUtils.errorString2map(e.getMessage());
				}
				return rtnmap;
			}

			@Override
			protected void onPostExecute(Map<String, Object> result) {
				super.onPostExecute(result);
				dg.dismiss();
				if ("0".equals(result.get("errorCode") + "")) {
					// The success response nests the auth data under extraInfo.authInfo and the
					// profile under results, with teacher details further under
					// results.genreLocalModel.
					Map<String, Object> results = (Map<String, Object>) result
							.get("extraInfo");
					Map<String, Object> map = (Map<String, Object>) results
							.get("authInfo");
					UserHeaderInfoResult uhir = new UserHeaderInfoResult();
					// Appending "" stores a missing header value as the text "null".
					uhir.setUserid(map.get("Userid") + "");
					uhir.setLogintime(map.get("Logintime") + "");
					uhir.setCheckcode(map.get("Checkcode") + "");
					UserInfoUtils.saveLoginInfo(LoginActivity.this, uhir);
					map = (Map<String, Object>) result.get("results");
					UserInfoResult uir = new UserInfoResult();
					uir.setId((Integer) map.get("id"));
					uir.setTelephoneLocal((String) map.get("telephoneLocal"));
					uir.setUsername((String) map.get("username"));
					uir.setUsernameLocal((String) map.get("usernameLocal"));
					uir.setNickname((String) map.get("nickname"));
					uir.setNicknameLocal((String) map.get("nicknameLocal"));
					// Numeric fields are turned into text first so they parse the same whether the
					// JSON parser produced a number or a string; genre 2 becomes "2" and then 2.
					uir.setGenre(Integer.parseInt(map.get("genre")+""));
					uir.setGenreLocal((String) map.get("genreLocal"));
					uir.setLevel(Integer.parseInt(map.get("level")+""));
					uir.setGold(Float.parseFloat(map.get("gold")+""));
					uir.setMoney((String) map.get("money"));
					uir.setNote((String) map.get("note"));
					uir.setLastLoginTime((String) map.get("lastLoginTime"));
					uir.setCreateTime((String) map.get("createTime"));
					uir.setModifyTime((String) map.get("modifyTime"));
					uir.setAvatar((String) map.get("avatar"));
					uir.setAvatarLocal((String) map.get("avatarLocal"));
					uir.setUuid((String) map.get("uuid"));
					Map<String, Object> genreLocalModel = (Map<String, Object>) map
							.get("genreLocalModel");
					uir.setTeacherNO(genreLocalModel.get("teacherNO") + "");
					uir.setCurrentAreaID(genreLocalModel.get("currentAreaID")
							+ "");
					uir.setCurrentAreaIDLocalName(genreLocalModel
							.get("currentAreaIDLocalName") + "");
					uir.setSchoolIDLocalName(genreLocalModel
							.get("schoolIDLocalName") + "");
					uir.setTeacherClass(genreLocalModel.get("teacherClass") + "");
					uir.setTeacherSubject(genreLocalModel.get("teacherSubjects") + "");
					uir.setAuthStatus(Integer.parseInt(genreLocalModel.get("authStatus")+""));
					UserInfoUtils.saveUserInfo(LoginActivity.this, uir);
					// The caller receives RESULT_OK only after both the header info and the user
					// info have been saved.
					LoginActivity.this.setResult(RESULT_OK);
					LoginActivity.this.finish();

				} else {
					showToast(result.get("errorStr") + "");
				}
			}

		};
		task.execute("" + userNameText.getText(), ""
				+ passWDText.getText());
	}

}
