/*
 * Login screen for the teacher app. It supports phone-number-and-password login and OAuth login
 * through QQ or WEIXIN via UMShareAPI. Each path gets a Session from AccountManager using a
 * freshly generated session key and stamps that key onto the session as its md5 key. The session
 * then goes to getUserQuery, which fetches the teacher profile; only after that does it publish
 * session and profile into UserSessionManager and finish with RESULT_OK. onCreate clears the
 * previous session first, so the singleton holds no user until a full login completes, and a
 * successful registration returned under registerRequestCode also closes this screen.
 */
package com.talrorel.teacher.account;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.talrorel.api.common.response.Session;
import com.talrorel.api.common.response.Teacher;
import com.talrorel.common.enums.AppSrc;
import com.talrorel.common.enums.TalrorelRole;
import com.talrorel.common.exception.BusException;
import com.talrorel.sdk.exception.IllegalResponseException;
import com.talrorel.sdk.utils.SecurityUtil;
import com.talrorel.teacher.R;
import com.talrorel.teacher.common.AppPreferences;
import com.talrorel.teacher.common.AreaDbHelper;
import com.talrorel.teacher.common.TeacherApplication;
import com.talrorel.teacher.common.UserSessionManager;
import com.talrorel.teacher.common.basewidget.BaseActivity;
import com.talrorel.teacher.common.basewidget.ProgressDialog2;
import com.talrorel.teacher.common.basewidget.ProgressDialogFragment;
import com.talrorel.teacher.common.util.PhoneNumberValidator;
import com.talrorel.teacher.common.util.RapidClickGuard;
import com.talrorel.teacher.net.ResponseCallback;
import com.talrorel.teacher.vender.common.UserPrefs;
import com.talrorel.teacher.vender.model.UserInfoResult;
import com.tendcloud.tenddata.TCAgent;
import com.umeng.socialize.Config;
import com.umeng.socialize.UMAuthListener;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.bean.SHARE_MEDIA;

import io.rong.imkit.RongIM;

import java.util.Map;

import okhttp3.Call;

/**
 * 登录界面
 */
public class LoginActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Request code shared by plain registration and third-party registration; onActivityResult
     * treats a RESULT_OK under this code as a completed login.
     */
    private final int registerRequestCode = 1000;
    private Button loginButton;
    private Button registerButton;
    private TextView forgetPwdText;
    private EditText accountInput;
    private EditText passwordInput;
    private ImageView qqIcon;
    private ImageView wechatIcon;
    /**
     * Obtained in onCreate and used by thirdPartyLogin; onActivityResult must forward results to
     * it, or the OAuth listener never receives the outcome from the QQ or WEIXIN app.
     */
    private UMShareAPI shareApi;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        shareApi = UMShareAPI.get(this);
        // A non-empty "loginOut" extra shows a toast saying the account was logged in on another
        // device and this user was forced offline. A null or empty extra shows nothing.
        String loginOut = getIntent().getStringExtra("loginOut");
        if (loginOut != null && loginOut.length() > 0) {
            Toast.makeText(TeacherApplication.getInstance().getBaseContext(),
                    "您的账号在别的设备登录了，您被迫下线", Toast.LENGTH_SHORT)
                    .show();
        }

        loginButton = (Button) findViewById(R.id.btn_login);
        registerButton = (Button) findViewById(R.id.btn_register);
        forgetPwdText = (TextView) findViewById(R.id.tv_forget_pwd);
        accountInput = (EditText) findViewById(R.id.et_account);
        passwordInput = (EditText) findViewById(R.id.et_passwd);
        // The fields are prefilled from the credentials that the login button saves before each
        // request, so they show the last attempt even if it failed.
        accountInput.setText(AppPreferences.getInstance().getAccount());
        passwordInput.setText(AppPreferences.getInstance().getPassword());
        loginButton.setOnClickListener(this);
        registerButton.setOnClickListener(this);
        forgetPwdText.setOnClickListener(this);
        qqIcon = (ImageView) findViewById(R.id.iv_tencent);
        qqIcon.setOnClickListener(this);
        wechatIcon = (ImageView) findViewById(R.id.iv_wechat);
        wechatIcon.setOnClickListener(this);
        // 清除session和用户信息
        UserSessionManager.getInstance().setSession(null);
        UserSessionManager.getInstance().setTeacherUserInfo(null);
        // The binding counters are reset together with session and profile, so nothing from the
        // previous user survives while this screen is showing.
        UserSessionManager.getInstance().setBindAgent(0);
        UserSessionManager.getInstance().setBindInst(0);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * Back exits the whole app instead of returning to an earlier screen, and the key is consumed
     * (true). Every other key goes to the default handling.
     */
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean result = true;
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK: {
                TeacherApplication.exitApp();
            }
            break;

            default:
                result = super.onKeyDown(keyCode, event);
                break;
        }
        return result;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_forget_pwd:
                startActivity(new Intent(this, ForgetPasswordActivity.class));
                break;
            case R.id.btn_login:
                // The click is logged before the rapid-click check, so suppressed repeat taps are
                // still counted.
                TCAgent.onEvent(this, getString(R.string.login_page_btnlogin_click));
                if (RapidClickGuard.isRapidClick()) {
                    break;
                }
                // Checks run in a fixed order: empty account, phone-number format, empty password,
                // then length. The first failure shows its message and stops. For example, a valid
                // number with password "12345" (5 characters) stops at the length check.
                if (accountInput.getText().length() == 0) {
                    showMessage(getString(R.string.please_mobile_number));
                    return;
                } else if (!PhoneNumberValidator.isPhoneNumber(accountInput.getText() + "")) {
                    showMessage(getString(R.string.right_mobile_number));
                    return;
                }
                if (passwordInput.getText().length() == 0) {
                    showMessage(getString(R.string.enter_password));
                    return;
                } else if (passwordInput.getText().length() < 6) {
                    showMessage("密码" + getString(R.string.enter_password_right));
                    return;
                }

                final String account = accountInput.getText().toString();
                final String password = passwordInput.getText().toString();
                // Credentials and the direct-login flag are stored before the request is sent, so
                // they persist whether or not the login succeeds.
                AppPreferences.getInstance().setAccount(account);//保存账号
                AppPreferences.getInstance().setPassword(password);//保存密码
                AppPreferences.getInstance().setDirectLogin(true);
                // The progress fragment is shown here and also passed to loginAccount. Both
                // callbacks dismiss it only if it is still showing, so a second dismiss is
                // avoided.
                final ProgressDialogFragment fragment = (ProgressDialogFragment) ProgressDialogFragment
                        .instantiate(this,
                                ProgressDialogFragment.class.getName(), null);
                fragment.show(this);
                // Stored login and user info are cleared, and any RongIM client is logged out,
                // before the request, so the previous user's state is gone whatever the outcome.
                UserPrefs.clearLoginInfo(this);
                UserPrefs.clearUserInfo(this);
                //融云登出
                if (RongIM.getInstance() != null && RongIM.getInstance().getRongIMClient() != null) {
                    RongIM.getInstance().getRongIMClient().logout();
                }
                // A new key is made for each attempt and captured by the callback. On success it
                // becomes the session's md5 key, so later requests use the same key that was sent
                // with the login.
                final String sessionKey = SecurityUtil.genSessionKey();
                ResponseCallback<Object, Session> responseCallback = new ResponseCallback<Object, Session>("login", this) {
                    @Override
                    public void onResponse(Session session, int requestId) {
                        if (fragment != null && fragment.isShowing()) {
                            fragment.dismiss();
                        }
                        // Success needs a non-null session with a non-empty token. Anything else
                        // is reported as a data error, and no profile query follows.
                        if (session != null && !TextUtils.isEmpty(session.getToken())) {
                            session.setMd5key(sessionKey);
                            getUserQuery(session);
                        } else {
                            Toast.makeText(LoginActivity.this,
                                    LoginActivity.this.getResources().getString(
                                            R.string.request_data_exception), Toast.LENGTH_SHORT)
                                    .show();
                        }
                    }

                    @Override
                    public void onError(Call call, Exception e, int requestId) {
                        if (fragment != null && fragment.isShowing()) {
                            fragment.dismiss();
                        }
                        // Errors map to three messages: a BusException shows the server's own
                        // message, an IllegalResponseException shows the data-error text, and any
                        // other exception is reported as a network disconnect.
                        if (e instanceof BusException) {
                            Toast.makeText(LoginActivity.this, ((BusException) e).getResultMsg(), Toast.LENGTH_SHORT)
                                    .show();
                        } else if (e instanceof IllegalResponseException) {
                            Toast.makeText(LoginActivity.this,
                                    LoginActivity.this.getResources().getString(
                                            R.string.request_data_exception), Toast.LENGTH_SHORT)
                                    .show();
                        } else {
                            Toast.makeText(LoginActivity.this,
                                    LoginActivity.this.getResources().getString(
                                            R.string.network_disconnect), Toast.LENGTH_SHORT)
                                    .show();
                        }
                    }
                };
                AccountManager.getInstance().loginAccount(sessionKey, account, password, AppSrc.TEACHER,
                        responseCallback, fragment);
                break;
            case R.id.btn_register:
                TCAgent.onEvent(this, getString(R.string.login_page_btnregister_click));
                Intent intent = new Intent(this, RegisterActivity.class);
                startActivityForResult(intent, registerRequestCode);
                break;
            case R.id.iv_tencent://QQ登陆
                TCAgent.onEvent(this, getString(R.string.login_page_btnQQlogin_click));
                thirdPartyLogin(SHARE_MEDIA.QQ);
                break;
            case R.id.iv_wechat://微信登陆
                TCAgent.onEvent(this, getString(R.string.login_page_btnWEChatLogin_click));
                thirdPartyLogin(SHARE_MEDIA.WEIXIN);
                break;
        }
    }

    /**
     * Runs OAuth with the chosen platform, then exchanges the returned openid and access token for
     * a Session. Config.dialog is set to a ProgressDialog2 for this activity before verification
     * starts.
     */
    private void thirdPartyLogin(final SHARE_MEDIA platform) {
        Config.dialog = new ProgressDialog2(this);
        shareApi.doOauthVerify(LoginActivity.this, platform, new UMAuthListener() {
            @Override
            public void onComplete(SHARE_MEDIA media, int i,
                                   Map<String, String> map) {
                // Both values are required; if either is missing or empty, authorization is
                // reported as failed and no server login is attempted.
                final String accessToken = map.get("access_token");
                final String openId = map.get("openid");
                if (TextUtils.isEmpty(accessToken) || TextUtils.isEmpty(openId)) {
                    LoginActivity.this.hideLoading();
                    showMessage("授权失败...");
                } else {
                    LoginActivity.this.showLoading();
                    // The QQ branch and the other branch differ only in the isQQ flag sent to
                    // loginThirdParty and put on the registration intent. From onClick, the other
                    // branch is reached only for WEIXIN.
                    if (SHARE_MEDIA.QQ.equals(platform)) {
                        // A key is generated per attempt and stamped onto the returned session,
                        // the same as for password login.
                        String sessionKey = SecurityUtil.genSessionKey();
                        ResponseCallback<Object, Session> responseCallback = new ResponseCallback<Object, Session>("_3rdpLogin", LoginActivity.this) {
                            @Override
                            public void onResponse(Session session, int requestId) {
                                if (session != null && !TextUtils.isEmpty(session.getToken())) {
                                    session.setMd5key(sessionKey);
                                    getUserQuery(session);
                                } else {
                                    LoginActivity.this.hideLoading();
                                    showMessage(R.string.request_data_exception);
                                }
                            }

                            @Override
                            public void onError(Call call, Exception e, int requestId) {
                                LoginActivity.this.hideLoading();
                                // Result code 20007 opens RegisterActivity in third-party mode
                                // with openID, accessToken and isQQ. Its result comes back under
                                // registerRequestCode. All other errors fall through to the
                                // callback's default handling.
                                if (e instanceof BusException && "20007".equals(((BusException) e).getResultCode())) {
                                    Intent intent = new Intent(LoginActivity.this, RegisterActivity.class);
                                    intent.putExtra("thirdParty", true);
                                    intent.putExtra("openID", openId);
                                    intent.putExtra("accessToken", accessToken);
                                    intent.putExtra("isQQ", true);
                                    startActivityForResult(intent, registerRequestCode);
                                } else {
                                    super.onError(call, e, requestId);
                                }
                            }
                        };
                        AccountManager.getInstance().loginThirdParty(sessionKey, openId, accessToken, true, responseCallback,
                                LoginActivity.this.getProgressDialog());

                    } else {
                        // The same flow as the QQ branch, with isQQ false in both the login call
                        // and the registration intent.
                        String sessionKey = SecurityUtil.genSessionKey();
                        ResponseCallback<Object, Session> responseCallback = new ResponseCallback<Object, Session>("_3rdpLogin", LoginActivity.this) {
                            @Override
                            public void onResponse(Session session, int requestId) {
                                if (session != null && !TextUtils.isEmpty(session.getToken())) {
                                    session.setMd5key(sessionKey);
                                    getUserQuery(session);
                                } else {
                                    LoginActivity.this.hideLoading();
                                    showMessage(R.string.request_data_exception);
                                }
                            }

                            @Override
                            public void onError(Call call, Exception e, int requestId) {
                                LoginActivity.this.hideLoading();
                                // Result code 20007 leads to registration here as well, with isQQ
                                // false. Any other error uses the default handling.
                                if (e instanceof BusException && "20007".equals(((BusException) e).getResultCode())) {
                                    Intent intent = new Intent(LoginActivity.this, RegisterActivity.class);
                                    intent.putExtra("thirdParty", true);
                                    intent.putExtra("openID", openId);
                                    intent.putExtra("accessToken", accessToken);
                                    intent.putExtra("isQQ", false);
                                    startActivityForResult(intent, registerRequestCode);
                                } else {
                                    super.onError(call, e, requestId);
                                }
                            }
                        };
                        AccountManager.getInstance().loginThirdParty(sessionKey, openId, accessToken, false, responseCallback,
                                LoginActivity.this.getProgressDialog());
                    }
                }
            }

            @Override
            public void onError(SHARE_MEDIA media, int i, Throwable throwable) {
                // OAuth failure and cancellation both clear the loading indicator and show a
                // message: "授权失败" (authorization failed) and "取消授权操作" (authorization cancelled)
                // respectively.
                LoginActivity.this.hideLoading();
                showMessage("授权失败");
            }

            @Override
            public void onCancel(SHARE_MEDIA media, int i) {
                LoginActivity.this.hideLoading();
                showMessage("取消授权操作");
            }
        });
    }

    /**
     * Final step shared by password, QQ and WEIXIN login. It queries the caller's own profile with
     * TalrorelRole.SELF and commits the session only when a teacher comes back, so a failed
     * profile query leaves UserSessionManager empty.
     */
    public void getUserQuery(final Session session) {
        ResponseCallback<Object, Teacher> responseCallback = new ResponseCallback<Object, Teacher>("query", this) {
            @Override
            public void onResponse(Teacher teacher, int requestId) {
                LoginActivity.this.hideLoading();
                if (teacher != null) {
                    // On success: asyncWaterMark is called with the session, then teacher and
                    // session are stored, user info is saved, and startXGService is called with
                    // the teacher's uuid before the activity returns RESULT_OK.
                    AccountManager.getInstance().asyncWaterMark(session);
                    UserSessionManager.getInstance().setTeacherUserInfo(teacher);
                    UserSessionManager.getInstance().setSession(session);
                    UserInfoResult userInfo = new UserInfoResult();
                    UserPrefs.saveUserInfo(LoginActivity.this, userInfo);//保存账户基本信息
                    UserSessionManager.getInstance().startXGService(teacher.getUuid());//启动信鸽推送服务
                    LoginActivity.this.setResult(RESULT_OK);
                    LoginActivity.this.finish();
                } else {
                    LoginActivity.this.hideLoading();
                    Toast.makeText(LoginActivity.this,
                            LoginActivity.this.getResources().getString(
                                    R.string.request_data_exception), Toast.LENGTH_SHORT)
                            .show();
                }
            }

            @Override
            public void onError(Call call, Exception e, int requestId) {
                // The loading indicator is hidden before the default error handling runs, so a
                // failed query never leaves the spinner up.
                LoginActivity.this.hideLoading();
                super.onError(call, e, requestId);
            }
        };
        // The empty string argument goes to queryUser unchanged, together with the activity's
        // progress dialog.
        AccountManager.getInstance().queryUser(session, "", TalrorelRole.SELF, responseCallback, getProgressDialog());
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The result is forwarded to the share API before checking the request code, so OAuth
        // results are handled even though they don't use registerRequestCode.
        shareApi.onActivityResult(requestCode, resultCode, data);
        // Any result other than RESULT_OK, such as the user backing out of registration, leaves
        // the login screen open.
        if (requestCode == registerRequestCode
                && resultCode == RESULT_OK) {
            setResult(RESULT_OK);//通知跳转到注册界面的activity,这里已经登录成功了
            finish();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Page start here pairs with the page end in onPause, so each visible period is timed.
        TCAgent.onPageStart(this, getString(R.string.login_page));
        //没有地址列表
        if (UserSessionManager.getInstance() != null
                && AreaDbHelper.queryAllProvinces(UserSessionManager.getInstance().areaDbHelper).size() == 0) {
            UserSessionManager.getInstance().fetchAreaList();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        TCAgent.onPageEnd(this, getString(R.string.login_page));
    }
}
