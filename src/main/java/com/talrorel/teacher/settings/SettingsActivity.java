/*
 * Settings menu whose rows open the message-notice, feature, system-notice and about screens, plus
 * an exit button. Exit first calls the server's logout route in the background. Whatever the
 * reply, it then clears the stored login and user data, the application user id, the home screen's
 * connection flag and the RongIM client session, and opens LoginActivity for a result. A
 * successful login there makes this screen return RESULT_OK to its caller and close.
 */
package com.talrorel.teacher.settings;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.view.View;

import com.talrorel.teacher.R;
import com.talrorel.teacher.account.LoginActivity;
import com.talrorel.teacher.common.TeacherApplication;
import com.talrorel.teacher.base.BaseTitleActivity;
import com.talrorel.teacher.common.ErrorToastUtils;
import com.talrorel.teacher.common.JsonTransformException;
import com.talrorel.teacher.common.JsonUtils;
import com.talrorel.teacher.common.UserInfoUtils;
import com.talrorel.teacher.contants.Constant;
import com.talrorel.teacher.index.HomeActivity;
import com.tendcloud.tenddata.TCAgent;

import io.rong.imkit.RongIM;

import java.util.HashMap;
import java.util.Map;

public class SettingsActivity extends BaseTitleActivity implements View.OnClickListener{
	@Override
	public void setContentView() {
		super.setContentView(); 
		setContentView(R.layout.activity_settings);
	}
	
	@Override
	public void initializeView() {
		super.initializeView();
		this.findViewById(R.id.activity_back).setOnClickListener(this);
		setTitleText(getResources().getString(R.string.setting));
		findViewById(R.id.setting_msg_layout).setOnClickListener(this);
		findViewById(R.id.setting_feature_layout).setOnClickListener(this);
		findViewById(R.id.setting_system_layout).setOnClickListener(this);
		findViewById(R.id.setting_about_layout).setOnClickListener(this);
		findViewById(R.id.setting_exit_btn).setOnClickListener(this);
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
		case R.id.setting_msg_layout:
			startActivity(new Intent(SettingsActivity.this, MessageNoticeActivity.class));
			break;
		case R.id.setting_feature_layout:
			startActivity(new Intent(SettingsActivity.this, FeatureActivity.class));
			break;
		case R.id.setting_system_layout:
			startActivity(new Intent(SettingsActivity.this, SystemNoticeActivity.class));
			break;
		case R.id.setting_about_layout:
			startActivity(new Intent(SettingsActivity.this, AboutActivity.class));
			break;
		case R.id.setting_exit_btn:
			logout();
			break;
		case R.id.activity_back:
			finish();
			break;
		}
	}
	/**
	 * Request code that onActivityResult matches against to recognise the LoginActivity result.
	 */
	private final int LOGIN = 1;
	/**
	 * Clears each local piece of the current session listed here, then starts LoginActivity with
	 * request code LOGIN, so the login screen starts from an empty user state.
	 */
	private void login(){
		UserInfoUtils.clearLoginInfo(this);
		UserInfoUtils.clearUserInfo(this);
		TeacherApplication.getInstance().setUserId("");
		HomeActivity.getInstance().isSuccessConnect=false;
		RongIM.getInstance().getRongIMClient().logout();
		startActivityForResult(new Intent(this, LoginActivity.class), LOGIN);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Any other outcome, such as the user backing out of login, leaves this screen open.
		if(requestCode == LOGIN && resultCode == Activity.RESULT_OK){
			setResult(Activity.RESULT_OK);
			finish();
		}
	}
	
	private void logout() {
		task = new AsyncTask<String, String, Map<String, Object>>() {
			@Override
			protected void onPreExecute() {
				super.onPreExecute();
				dg.show();
			}
			
			@Override
			protected Map<String, Object> doInBackground(String... params) {
				Map<String, Object> map = new HashMap<String, Object>();
				// Unlike the other requests, the route travels as the r parameter against the bare
				// APPURL instead of being appended to it.
				map.put("r", "user/LogOut");
				Map<String, Object> dataMap= null;
				try {
					dataMap = JsonUtils.getMapForUrlWithDefaultHeader(Constant.APPURL, 1, map, null);
				} catch (JsonTransformException e) {
					dataMap = ErrorToastUtils.errorString2map(e.getMessage());
				} 
				return dataMap;
			}
			
			@Override
			protected void onPostExecute(Map<String, Object> result) {
				super.onPostExecute(result);
				dg.dismiss();
				// Only a success code produces the confirmation toast; login() below runs on
				// success and failure alike, so a failed server logout still ends the session
				// locally.
				if("0".equals(""+result.get("errorCode"))){
					showToast("您已成功退出");
				}
				login();
			}
		};
		task.execute("");
	}
}
