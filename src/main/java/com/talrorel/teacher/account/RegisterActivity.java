/*
 * Runs a sign-up screen with two modes, chosen by the thirdParty intent extra. One mode registers
 * with a phone number, code and password. The other binds a phone to a third-party login given by
 * openID and accessToken, and hides the password row. The user asks for a verification code by
 * text or voice, and either request starts a 60-second VerifyCodeTimer that locks both send
 * buttons until it finishes. Text watchers and the policy checkbox re-run updateButtonState, which
 * gates the submit button. Submitting validates input, generates a session key and calls
 * AccountManager, and a session with a token leads to getUserQuery, which stores the user and
 * finishes with RESULT_OK.
 */
package com.talrorel.teacher.account;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.talrorel.api.common.response.Session;
import com.talrorel.api.common.response.Teacher;
import com.talrorel.common.enums.TalrorelRole;
import com.talrorel.common.exception.BusException;
import com.talrorel.sdk.exception.IllegalResponseException;
import com.talrorel.sdk.utils.SecurityUtil;
import com.talrorel.teacher.R;
import com.talrorel.teacher.common.basewidget.BaseActivity;
import com.talrorel.teacher.common.util.PhoneNumberValidator;
import com.talrorel.teacher.common.util.RapidClickGuard;
import com.talrorel.teacher.common.UserSessionManager;
import com.talrorel.teacher.home.WebViewActivity;
import com.talrorel.teacher.net.ResponseCallback;
import com.talrorel.teacher.vender.common.UserPrefs;
import com.talrorel.teacher.vender.model.UserInfoResult;
import com.tendcloud.tenddata.TCAgent;

import okhttp3.Call;

/**
 * The activity is its own listener for text changes, clicks and the checkbox, so one set of
 * callbacks serves every field and button.
 */
public class RegisterActivity extends BaseActivity implements
        TextWatcher, View.OnClickListener, CompoundButton.OnCheckedChangeListener {

    private Button sendCodeButton;
    private Button gotoLoginButton;
    private EditText phoneEdit;
    private EditText authCodeEdit;
    private EditText passwordEdit;
    /**
     * A new instance replaces this one on every onResume, so it is null only before the first
     * resume.
     */
    private VerifyCodeTimer verifyTimer;
    /**
     * Chooses which button onTick writes the countdown into: true after a text request, false
     * after a voice request.
     */
    private boolean sentByText;// 是否是短信验证码
    private LinearLayout audioVerifyLayout;
    private Button audioVerifyButton;
    private CheckBox policyCheckBox;
    private LinearLayout passwordLayout;
    /**
     * onActivityResult matches against this value, and a RESULT_OK carrying it makes this screen
     * finish with RESULT_OK as well.
     */
    private final int requestCode = 1000;
    /**
     * Read once in onCreate, it selects titles, analytics names, the number passed to sendSms,
     * whether a password is required and which AccountManager call submits.
     */
    boolean thirdParty = false;
    /**
     * The intent extras in onCreate overwrite these initial empty strings, so they become null if
     * the caller omits the extras; only registerThirdParty uses them.
     */
    private String openId = "";
    private String accessToken = "";
    /**
     * Defaults to true when the isQQ extra is absent, and it is forwarded to both sendSms and
     * registerThirdParty.
     */
    private boolean isQq = true;

    /**
     * Reads the mode and third-party credentials from the intent, binds views and listeners, and
     * sets the title and password row to match the mode.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register);
        thirdParty = getIntent().getBooleanExtra("thirdParty", false);
        openId = getIntent().getStringExtra("openID");
        accessToken = getIntent().getStringExtra("accessToken");
        isQq = getIntent().getBooleanExtra("isQQ", true);
        sendCodeButton = (Button) findViewById(R.id.sendVerifyCode);
        gotoLoginButton = (Button) findViewById(R.id.btn_goto_login);

        phoneEdit = (EditText) findViewById(R.id.et_phone);
        authCodeEdit = (EditText) findViewById(R.id.et_auth_code);
        passwordEdit = (EditText) findViewById(R.id.et_password);
        findViewById(R.id.fuwutiaokuan).setOnClickListener(this);
        sendCodeButton.setOnClickListener(this);
        gotoLoginButton.setOnClickListener(this);

        audioVerifyLayout = (LinearLayout) findViewById(R.id.ll_audio_verify);
        // The voice-code row stays hidden until a text code has been requested once.
        audioVerifyLayout.setVisibility(View.GONE);
        audioVerifyButton = (Button) findViewById(R.id.btn_audio_verify);
        audioVerifyButton.setOnClickListener(this);

        phoneEdit.addTextChangedListener(this);
        authCodeEdit.addTextChangedListener(this);
        passwordEdit.addTextChangedListener(this);

        policyCheckBox = (CheckBox) findViewById(R.id.cb_policy);
        policyCheckBox.setOnCheckedChangeListener(this);

        passwordLayout = (LinearLayout) findViewById(R.id.ll_password);
        setTitle(getString(R.string.register));
        passwordLayout.setVisibility(View.VISIBLE);
        // Bind mode needs no password, so the row is hidden and updateButtonState and the submit
        // checks skip the password field.
        if (thirdParty) {
            setTitle(getString(R.string.bind_mobile));
            passwordLayout.setVisibility(View.GONE);
        } else {
            setTitle(getString(R.string.register));
            passwordLayout.setVisibility(View.VISIBLE);
        }

        // The back button logs an analytics event only in register mode, but it finishes the
        // screen in both modes.
        this.setBackClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!thirdParty) {
                    TCAgent.onEvent(RegisterActivity.this, getString(R.string.register_page_btnBack_click));
                }
                finish();
            }
        });


    }

    /**
     * Enables submit only when phone and code are non-empty, the policy box is checked and, in
     * register mode, a password is present. For example, with phone and code filled, the box
     * checked and the password empty, bind mode enables the button but register mode keeps it
     * disabled. Only emptiness is tested here, and length and format are checked on click.
     */
    private void updateButtonState() {
        if (!TextUtils.isEmpty(phoneEdit.getText().toString())
                && !TextUtils.isEmpty(authCodeEdit.getText().toString())
                && policyCheckBox.isChecked()) {
            if (thirdParty) {
                gotoLoginButton.setClickable(true);
                gotoLoginButton.setEnabled(true);
            } else if (!thirdParty && !TextUtils.isEmpty(passwordEdit.getText().toString())) {
                gotoLoginButton.setClickable(true);
                gotoLoginButton.setEnabled(true);
            } else {
                gotoLoginButton.setClickable(false);
                gotoLoginButton.setEnabled(false);
            }

        } else {
            gotoLoginButton.setClickable(false);
            gotoLoginButton.setEnabled(false);
        }
    }

    /**
     * Page-start analytics use a different page name per mode, matched by the page-end call in
     * onPause.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if (thirdParty) {
            TCAgent.onPageStart(RegisterActivity.this, getString(R.string.bind_phone_page));
        } else {
            TCAgent.onPageStart(RegisterActivity.this, getString(R.string.register_page));

        }
        // Calling onFinish after cancel restores both send buttons to their ready state, because
        // cancel alone leaves the countdown text and locks in place.
        if (verifyTimer != null) {
            verifyTimer.cancel();
            verifyTimer.onFinish();
        }
        sendCodeButton.setText("获取验证码");
        sendCodeButton.setClickable(true);
        // A fresh timer is needed because the previous one was cancelled, so returning to the
        // screen always allows a new code request.
        verifyTimer = new VerifyCodeTimer();
        // Recomputes the submit button from whatever the fields and checkbox hold now.
        updateButtonState();
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (thirdParty) {
            TCAgent.onPageEnd(RegisterActivity.this, getString(R.string.bind_phone_page));
        } else {
            TCAgent.onPageEnd(RegisterActivity.this, getString(R.string.register_page));
        }
    }

    /**
     * In every case except the terms link, the analytics event is logged before the rapid-click
     * guard, so clicks the guard ignores are still counted.
     */
    @Override
    public void onClick(View v) {
        int id = v.getId();
        switch (id) {
            case R.id.sendVerifyCode:
                if (thirdParty) {
                    TCAgent.onEvent(RegisterActivity.this, getString(R.string.bind_phone_page_btnSendTextViCode_click));
                } else {
                    TCAgent.onEvent(RegisterActivity.this, getString(R.string.register_page_btnSendTextViCode_click));
                }
                if (RapidClickGuard.isRapidClick()) {
                    return;
                }
                final String phoneNumber = phoneEdit.getText().toString();
                // The length check runs before the pattern check, so a 10-digit entry gets the
                // length message rather than the format message.
                if (phoneEdit.getText().length() != 11) {
                    showMessage("手机号码为11位!");
                    return;
                }
                if (!PhoneNumberValidator.isPhoneNumber("" + phoneEdit.getText())) {
                    showMessage("请输入正确的手机号");
                    return;
                }
                // The buttons lock and the timer starts without waiting for sendSms to return, and
                // only the timer's onFinish unlocks them.
                sendCodeButton.setClickable(false);
                audioVerifyButton.setClickable(false);
                sendCodeButton.setTextColor(getResources().getColor(R.color.edit_text));
                sentByText = true;
                verifyTimer.start();
                // The voice option becomes visible only after a text code has been requested.
                audioVerifyLayout.setVisibility(View.VISIBLE);
                if (thirdParty) {
                    // false asks for a text code, and the third argument is 5 in bind mode and 1
                    // in register mode.
                    AccountManager.getInstance().sendSms(phoneNumber, false, 5, isQq, getProgressDialog());
                } else {
                    AccountManager.getInstance().sendSms(phoneNumber, false, 1, isQq, getProgressDialog());
                }

                break;
            case R.id.btn_audio_verify:
                if (thirdParty) {
                    TCAgent.onEvent(RegisterActivity.this, getString(R.string.bind_phone_page_btnSendVoiceViCode_click));
                } else {
                    TCAgent.onEvent(RegisterActivity.this, getString(R.string.register_page_btnSendVoiceViCode_click));
                }
                if (RapidClickGuard.isRapidClick()) {
                    return;
                }
                final String phoneNum = phoneEdit.getText().toString();
                // As on the text path, the timer starts and both buttons lock only after the phone
                // checks pass.
                if (phoneEdit.getText().length() != 11) {
                    showMessage("手机号码为11位!");
                    return;
                }
                if (!PhoneNumberValidator.isPhoneNumber("" + phoneEdit.getText())) {
                    showMessage("请输入正确的手机号");
                    return;
                }
                // Setting this to false makes onTick write the countdown into the voice button
                // instead of the text button.
                sentByText = false;
                verifyTimer.start();
                sendCodeButton.setClickable(false);
                audioVerifyButton.setClickable(false);
                if (thirdParty) {
                    // true asks for a voice code, with the same per-mode third argument as the
                    // text path.
                    AccountManager.getInstance().sendSms(phoneNum, true, 5, isQq, getProgressDialog());
                } else {
                    AccountManager.getInstance().sendSms(phoneNum, true, 1, isQq, getProgressDialog());
                }
                break;
            // Unlike the two send cases, register mode logs no event for this button.
            case R.id.btn_goto_login:
                if (thirdParty) {
                    TCAgent.onEvent(RegisterActivity.this, getString(R.string.bind_phone_page_btnFinishBind_click));
                }
                if (RapidClickGuard.isRapidClick()) {
                    return;
                }
                if (!PhoneNumberValidator.isPhoneNumber("" + phoneEdit.getText())) {
                    showMessage("请输入正确的手机号");
                    return;
                }
                // The code must be exactly 4 characters, so both 3 and 5 are rejected with the
                // same message.
                if (authCodeEdit.getText().length() != 4) {
                    showMessage("验证码不正确");
                    return;
                }
                // An empty password is tested before a short one so each gets its own message, and
                // a 3-character password such as "abc" gets the too-short message. Bind mode skips
                // both tests.
                if (passwordEdit.getText().length() == 0 && !thirdParty) {
                    showMessage("请输入您的密码");
                    return;
                }
                if (passwordEdit.getText().length() < 6 && !thirdParty) {
                    showMessage("您的密码长度不够");
                    return;
                }
                // The values are read only after validation, and the captured finals are what the
                // callbacks and the AccountManager call use.
                final String phone = phoneEdit.getText().toString();
                final String authCode = authCodeEdit.getText().toString();
                final String password = passwordEdit.getText().toString();

                hideKeyboard();
                // A new key is made per submit and passed with the request, and only on success is
                // it stored on the returned session through setMd5key.
                final String sessionKey = SecurityUtil.genSessionKey();

                if (!thirdParty) {
                    // A null session or an empty token counts as failure and closes the progress
                    // dialog. On success the dialog stays open until getUserQuery finishes.
                    ResponseCallback callback = new ResponseCallback("register", this) {
                        @Override
                        public void onResponse(Object tag, int responseId) {
                            Session session = (Session) tag;
                            if (null == session
                                    || TextUtils.isEmpty(session.getToken())) {
                                dismissProgress();
                                Toast.makeText(
                                        RegisterActivity.this,
                                        getResources().getString(
                                                R.string.request_data_exception),
                                        Toast.LENGTH_SHORT).show();
                            } else {
                                session.setMd5key(sessionKey);
                                // 设置用户信息
                                getUserQuery(session);
                            }
                        }

                        // Closes the progress dialog, then leaves error reporting to the base
                        // ResponseCallback.
                        @Override
                        public void onError(Call call, Exception e, int responseId) {
                            dismissProgress();
                            super.onError(call, e, responseId);
                        }
                    };
                    AccountManager.getInstance().registerAccount(sessionKey,
                            phone, authCode, password, true, callback, getProgressDialog());
                } else {
                    // Matches the register callback on success and differs only in onError, which
                    // reports the error itself instead of deferring to the base class.
                    ResponseCallback callback = new ResponseCallback("_3rdpRegister", this) {
                        @Override
                        public void onResponse(Object tag, int responseId) {
                            Session session = (Session) tag;
                            if (null == session
                                    || TextUtils.isEmpty(session.getToken())) {
                                dismissProgress();
                                Toast.makeText(
                                        RegisterActivity.this,
                                        getResources().getString(
                                                R.string.request_data_exception),
                                        Toast.LENGTH_SHORT).show();
                            } else {
                                session.setMd5key(sessionKey);
                                getUserQuery(session);
                            }
                        }

                        @Override
                        public void onError(Call call, Exception e, int responseId) {
                            dismissProgress();
                            // A BusException shows the server's result message, an
                            // IllegalResponseException shows the generic data error, and anything
                            // else is reported as a network disconnect.
                            if (e instanceof BusException) {
                                BusException busException = (BusException) e;
                                Toast.makeText(
                                        RegisterActivity.this,
                                        busException.getResultMsg(),
                                        Toast.LENGTH_SHORT).show();

                            } else if (e instanceof IllegalResponseException) {
                                Toast.makeText(
                                        RegisterActivity.this,
                                        getResources().getString(
                                                R.string.request_data_exception),
                                        Toast.LENGTH_SHORT).show();
                            } else {
                                Toast.makeText(
                                        RegisterActivity.this,
                                        getResources().getString(
                                                R.string.network_disconnect),
                                        Toast.LENGTH_SHORT).show();
                            }
                        }
                    };
                    AccountManager.getInstance().registerThirdParty(sessionKey, openId, accessToken, phone, authCode,
                            isQq, callback, getProgressDialog());
                }


                break;
            // Opens the terms page in WebViewActivity, passing the address under the url extra.
            // This case has no analytics event.
            case R.id.fuwutiaokuan:
                if (RapidClickGuard.isRapidClick()) {
                    return;
                }
                Intent intent = new Intent(this, WebViewActivity.class);
                intent.putExtra("url", "http://www.vendor.example/m/sla.html");
                startActivity(intent);
                break;
        }
    }

    /**
     * Checking or unchecking the policy box re-evaluates the submit button, since the box is one
     * of its conditions.
     */
    @Override
    public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
        Log.d("onCheckedChanged", "onCheckedChanged: " + b);
        updateButtonState();
    }

    //验证码计时
    final class VerifyCodeTimer extends CountDownTimer {
        /**
         * Runs 60000 ms in total with a tick every 1000 ms.
         */
        public VerifyCodeTimer() {
            super(60000, 1000); // TimeOut 60 seconds
        }

        /**
         * Releases everything the send cases and onTick locked: labels, clickability and the voice
         * button's enabled state. onResume also calls it directly.
         */
        @Override
        public void onFinish() {
            sendCodeButton.setText("获取验证码");
            sendCodeButton.setClickable(true);
            audioVerifyButton.setText(getResources().getString(R.string.audio_message_button));
            audioVerifyButton.setClickable(true);
            audioVerifyButton.setEnabled(true);
        }

        @Override
        public void onTick(long millisUntilFinished) {
            if (sentByText) {
                sendCodeButton.setText((millisUntilFinished / 1000) + "秒后重新获取");
            } else {
                audioVerifyButton.setText((millisUntilFinished / 1000) + "秒后重新获取");
            }
            // The voice button is disabled on every tick, whichever channel was used, and only
            // onFinish enables it again.
            audioVerifyButton.setEnabled(false);
        }
    }


    /**
     * Left empty, because the button state depends only on the finished text handled in
     * afterTextChanged.
     */
    @Override
    public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

    }

    @Override
    public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

    }

    /**
     * All three fields share this watcher, so any edit to phone, code or password re-evaluates the
     * submit button.
     */
    @Override
    public void afterTextChanged(Editable editable) {
        updateButtonState();
    }

    /**
     * The parameter shadows the field, so this.requestCode (1000) is needed here. Any other code
     * or a non-OK result is ignored.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_OK && requestCode == this.requestCode) {
            setResult(Activity.RESULT_OK);
            finish();
        }
    }

    /**
     * Second step after a session arrives: queries the user's own profile with that session. A
     * non-null Teacher closes progress, starts asyncWaterMark and stores the teacher and session
     * in UserSessionManager. It then saves a UserInfoResult, calls startXGService with the
     * teacher's uuid and finishes with RESULT_OK. A null Teacher shows the generic error and keeps
     * the screen open.
     */
    public void getUserQuery(final Session session) {
        ResponseCallback callback = new ResponseCallback("query", this) {
            @Override
            public void onResponse(Object tag, int responseId) {
                Teacher teacher = (Teacher) tag;
                if (null != teacher) {
                    dismissProgress();
                    AccountManager.getInstance().asyncWaterMark(session);
                    UserSessionManager.getInstance().setTeacherUserInfo(teacher);
                    UserSessionManager.getInstance().setSession(session);
                    UserInfoResult userResult = new UserInfoResult();
                    UserPrefs.saveUserInfo(RegisterActivity.this, userResult);
                    UserSessionManager.getInstance().startXGService(teacher.getUuid());
                    RegisterActivity.this.setResult(RESULT_OK);
                    RegisterActivity.this.finish();
                } else {
                    dismissProgress();
                    Toast.makeText(RegisterActivity.this,
                            getResources().getString(
                                    R.string.request_data_exception),
                            Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onError(Call call, Exception e, int responseId) {
                // Closes the dialog left open by the registration callback before the base class
                // reports the error.
                dismissProgress();
                super.onError(call, e, responseId);
            }
        };
        AccountManager.getInstance()
                .queryUser(session, "", TalrorelRole.SELF, callback, getProgressDialog()
                );
    }


}
