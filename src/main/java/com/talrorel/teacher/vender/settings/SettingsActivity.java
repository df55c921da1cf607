/*
 * Settings menu that opens sub-screens and performs logout. Each row starts its own activity, and
 * the function row opens a web view on a fixed user-guide page. Logout turns off direct login,
 * clears local push notifications and calls startXGService with "*", then calls user/LogOut in the
 * background. Whatever the server answers, it clears stored login and user info, logs out of the
 * RongIM client, marks the home screen disconnected, opens login for result and finishes.
 * onActivityResult passes a RESULT_OK for request code 1 on to this activity's caller.
 */
package com.talrorel.teacher.vender.settings;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;

import com.talrorel.teacher.R;
import com.talrorel.teacher.account.LoginActivity;
import com.talrorel.teacher.common.AppPreferences;
import com.talrorel.teacher.common.TeacherApplication;
import com.talrorel.teacher.common.UserSessionManager;
import com.talrorel.teacher.common.basewidget.BaseActivity;
import com.talrorel.teacher.home.HomeActivity;
import com.talrorel.teacher.home.WebViewActivity;
import com.talrorel.teacher.vender.api.ApiConfig;
import com.talrorel.teacher.vender.common.ApiException;
import com.talrorel.teacher.vender.common.ErrorResults;
import com.talrorel.teacher.vender.common.JsonParser;
import com.talrorel.teacher.vender.common.UserPrefs;
import com.tencent.android.tpush.XGPushManager;
import com.tendcloud.tenddata.TCAgent;

import io.rong.imkit.RongIM;

import java.util.HashMap;
import java.util.Map;

/** 设置 */
public class SettingsActivity extends BaseActivity implements View.OnClickListener {

    private AsyncTask<String, String, Map<String, Object>> logoutTask;

    private final int type = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);
        setTitle(R.string.setting);
        initTitleBar();
        // Every row and the exit button share the onClick below.
        findViewById(R.id.setting_msg_layout).setOnClickListener(this);
        findViewById(R.id.setting_feature_layout).setOnClickListener(this);
        findViewById(R.id.setting_system_layout).setOnClickListener(this);
        findViewById(R.id.setting_about_layout).setOnClickListener(this);
        findViewById(R.id.setting_exit_btn).setOnClickListener(this);
        findViewById(R.id.ll_function).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        Intent intent = null;
        switch (v.getId()) {
            case R.id.setting_msg_layout:
                intent = new Intent(this, MessageNoticeActivity.class);
                startActivity(intent);
                break;
            case R.id.setting_feature_layout:
                intent = new Intent(this, FeatureActivity.class);
                startActivity(intent);
                break;
            case R.id.setting_system_layout:
                intent = new Intent(this, SystemNoticeActivity.class);
                startActivity(intent);
                break;
            case R.id.setting_about_layout:
                intent = new Intent(this, AboutActivity.class);
                startActivity(intent);
                break;
            case R.id.ll_function:
                intent = new Intent(this, WebViewActivity.class);
                intent.putExtra("url",
                        "http://guide.example/tchr/my/user_guide.html");
                startActivity(intent);
                break;
            case R.id.setting_exit_btn:
                // These local resets happen before the server call, so they take effect even if
                // the request never completes.
                AppPreferences.getInstance().setDirectLogin(false);
                XGPushManager.clearLocalNotifications(TeacherApplication
                        .getInstance().getApplicationContext());
                UserSessionManager.getInstance().startXGService("*");
                logoutTask = new AsyncTask<String, String, Map<String, Object>>() {
                    @Override
                    protected void onPreExecute() {
                        super.onPreExecute();
                        // The spinner stays up until the logout request answers.
                        showLoading();
                    }

                    protected Map<String, Object> doInBackground(
                            String... args) {
                        Map<String, Object> resultMap = requestLogout();
                        return resultMap;
                    }

                    protected void onPostExecute(
                            Map<String, Object> resultMap) {
                        super.onPostExecute(resultMap);
                        // The server's answer decides nothing: stored login and user data are
                        // cleared on success and failure alike.
                        hideLoading();
                        "0".equals("" + resultMap.get("errorCode"));
                        UserPrefs.clearLoginInfo(SettingsActivity.this);
                        UserPrefs.clearUserInfo(SettingsActivity.this);
                        // 登出融云
                        if (RongIM.getInstance() != null
                                && RongIM.getInstance().getRongIMClient() != null) {
                            RongIM.getInstance().getRongIMClient().logout();
                        }
                        // Relies on HomeActivity.getInstance() returning the home screen, whose
                        // public connected flag is reset to false.
                        HomeActivity.getInstance().connected = false;
                        Intent mainIntent = new Intent(SettingsActivity.this,
                                LoginActivity.class);
                        // Request code 1 is the one onActivityResult checks for.
                        SettingsActivity.this.startActivityForResult(
                                mainIntent, 1);
                        // 销毁当前Activity
                        SettingsActivity.this.finish();
                    }

                    // Sends an empty map in mode 1; an ApiException is converted to an error map
                    // so onPostExecute still runs its clearing steps.
                    private Map<String, Object> requestLogout() {
                        Map<String, Object> map = new HashMap<String, Object>();
                        Map<String, Object> resultMap = null;
                        try {
                            resultMap = JsonParser.requestByMode(
                                    ApiConfig.baseUrl + "user/LogOut",
                                    1, map);
                        } catch (ApiException e) {
                            resultMap = ErrorResults.buildErrorMap(e
                                    .getMessage());
                        }
                        return resultMap;
                    }
                };
                logoutTask.execute("");
                break;
            case R.id.rl_left:
                finish();
                break;

        }
    }

    protected void onResume() {
        super.onResume();
        TCAgent.onPageStart(this, getString(R.string.me_setting_page));
    }

    protected void onPause() {
        super.onPause();
        TCAgent.onPageEnd(this, getString(R.string.me_setting_page));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only request code 1 with RESULT_OK is forwarded; any other result is ignored and the
        // screen stays open.
        if (requestCode == 1 && resultCode == RESULT_OK) {
            this.setResult(RESULT_OK);
            finish();
            return;
        }
    }
}
