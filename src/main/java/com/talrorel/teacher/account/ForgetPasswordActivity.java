/*
 * Lets a user reset a password in two steps. First the user asks for a verification code, by SMS
 * or by voice call, for an 11-digit phone number. Then the user submits the phone number, a
 * 4-character code and a new password of at least 6 characters through
 * AccountManager.resetPassword. All clicks go through one onClick switch, and text watchers on the
 * three fields keep the complete button enabled only while none of them is empty. A 60-second
 * countdown, rebuilt in every onResume, blocks repeated code requests, and the shared smsMode flag
 * tells each tick which button label to rewrite.
 */
package com.talrorel.teacher.account;

import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.talrorel.api.common.request.ResetPwdRequest;
import com.talrorel.common.enums.AppSrc;
import com.talrorel.common.exception.BusException;
import com.talrorel.sdk.exception.IllegalResponseException;
import com.talrorel.sdk.utils.SecurityUtil;
import com.talrorel.teacher.R;
import com.talrorel.teacher.common.basewidget.BaseActivity;
import com.talrorel.teacher.common.util.PhoneNumberValidator;
import com.talrorel.teacher.common.util.RapidClickGuard;
import com.talrorel.teacher.net.ResponseCallback;

import okhttp3.Call;

public class ForgetPasswordActivity extends BaseActivity implements
		TextWatcher, View.OnClickListener {

	private EditText phoneEdit;
	private EditText checkCodeEdit;
	private EditText newPasswordEdit;
	private Button sendCodeButton;
	private Button completeButton;
	private LinearLayout audioVerifyLayout;
	private Button audioVerifyButton;
	/**
	 * Set by whichever code button was clicked last and read by VerifyCountDownTimer.onTick to
	 * choose whether the SMS button or the voice button shows the remaining seconds.
	 */
	private boolean smsMode;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_forget_password);

		// 标题
		setTitle(R.string.reset_password_text);
		initTitleBar();

		sendCodeButton = (Button) this.findViewById(R.id.forgetsendVerifyCode);
		completeButton = (Button) this.findViewById(R.id.btn_complete);

		phoneEdit = (EditText) this.findViewById(R.id.phoneEditText);
		checkCodeEdit = (EditText) this.findViewById(R.id.checkCodeEditText);
		newPasswordEdit = (EditText) this.findViewById(R.id.newpasswordEditText);

		sendCodeButton.setOnClickListener(this);
		completeButton.setOnClickListener(this);

		audioVerifyLayout = (LinearLayout) this.findViewById(R.id.ll_audio_verify);
		// The voice-code option stays hidden until an SMS code has been requested once; the SMS
		// branch of onClick shows it.
		audioVerifyLayout.setVisibility(View.GONE);
		audioVerifyButton = (Button) this.findViewById(R.id.btn_audio_verify);
		audioVerifyButton.setOnClickListener(this);

		// All three fields share this activity as their watcher, so any edit to any of them reruns
		// updateCompleteState.
		phoneEdit.addTextChangedListener(this);
		checkCodeEdit.addTextChangedListener(this);
		newPasswordEdit.addTextChangedListener(this);

	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.forgetsendVerifyCode:
			// Returns at once when RapidClickGuard.isRapidClick() reports true, so a repeated tap
			// sends nothing.
			if (RapidClickGuard.isRapidClick()) {
				return;
			}

			// The length check runs before the pattern check so that a wrong length gets its own
			// message.
			if (phoneEdit.getText().length() != 11) {
				showMessage("手机号码为11位!");
				return;
			}

			if (!PhoneNumberValidator.isPhoneNumber(phoneEdit.getText().toString())) {
				showMessage("请输入正确的手机号");
				return;
			}

			String phone = "" + phoneEdit.getText();
			// Both code buttons become unclickable before the countdown starts, so no second
			// request can go out during it; VerifyCountDownTimer.onFinish makes them clickable
			// again.
			sendCodeButton.setClickable(false);
			audioVerifyButton.setClickable(false);
			sendCodeButton.setTextColor(getResources().getColor(R.color.edit_text));
			// Set before start() so that the first tick already rewrites the SMS button.
			smsMode = true;
			// countDownTimer is created in onResume, which runs before the user can click, so it
			// is not null here.
			countDownTimer.start();
			audioVerifyLayout.setVisibility(View.VISIBLE);
			// The second argument, false here and true for the voice request, is the only argument
			// that differs between the two code requests.
			AccountManager.getInstance().sendSms(phone, false,
					2, true,
					getProgressDialog());
			break;

		case R.id.btn_audio_verify:
			if (RapidClickGuard.isRapidClick()) {
				return;
			}
			if (phoneEdit.getText().length() != 11) {
				showMessage("手机号码为11位!");
				return;
			}

			if (!PhoneNumberValidator.isPhoneNumber(phoneEdit.getText().toString())) {
				showMessage("请输入正确的手机号");
				return;
			}

			// With smsMode false, the ticks count down on the voice button instead of the SMS
			// button.
			smsMode = false;
			countDownTimer.start();
			sendCodeButton.setClickable(false);
			audioVerifyButton.setClickable(false);
			String phon = "" + phoneEdit.getText();
			AccountManager.getInstance().sendSms(phon, true,
					2, true,
					getProgressDialog());
			break;

		case R.id.btn_complete:
			if (RapidClickGuard.isRapidClick()) {
				return;
			}
			// 电话判断
			if (phoneEdit.getText().length() != 11) {
				showMessage("手机号码不正确!");
				return;
			}
			// The code must be exactly 4 characters, and the password needs at least 6.
			if (checkCodeEdit.getText().length() != 4) {
				showMessage("验证码不正确");
				return;
			}

			// An empty password is checked apart from a short one so that each case gets its own
			// message.
			if (newPasswordEdit.getText().length() == 0) {
				showMessage("请输入您的密码");
				return;
			}

			if (newPasswordEdit.getText().length() < 6) {
				showMessage("您的密码长度不够");
				return;
			}

			String phoneNum = "" + phoneEdit.getText();
			String verifyCode = "" + checkCodeEdit.getText();
			String passwordInput = "" + newPasswordEdit.getText();
			// "reset" becomes the callback's applyMethodName. Unlike the base onError, this
			// override shows a fixed resource string for IllegalResponseException instead of the
			// exception's message.
			ResponseCallback<ResetPwdRequest, Object> responseCallback = new ResponseCallback<ResetPwdRequest, Object>(
					"reset", this) {

				@Override
				public final void onResponse(Object result, int id) {
					showMessage(R.string.reset_password_success);
					// After a successful reset the activity closes and the user returns to the
					// previous screen.
					finish();
				}

				@Override
				public final void onError(Call call, Exception e, int id) {
					if (e instanceof BusException) {
						Toast.makeText(ForgetPasswordActivity.this,
								((BusException) e).getResultMsg(),
								Toast.LENGTH_SHORT).show();
					} else if (e instanceof IllegalResponseException) {
						Toast.makeText(
								ForgetPasswordActivity.this,
								getResources().getString(R.string.request_data_exception),
								Toast.LENGTH_SHORT).show();
					} else {
						Toast.makeText(ForgetPasswordActivity.this,
								getResources().getString(R.string.network_disconnect),
								Toast.LENGTH_SHORT).show();
					}
				}

			};

			// A fresh session key is generated for each reset attempt and sent along with the
			// inputs.
			String appSessionKey = SecurityUtil.genSessionKey();
			AccountManager.getInstance().resetPassword(appSessionKey, phoneNum,
					passwordInput, verifyCode, AppSrc.TEACHER, responseCallback,
					getProgressDialog());
			break;
		}
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
	}

	@Override
	public void afterTextChanged(Editable s) {
		updateCompleteState();
	}

	/**
	 * Example: phone "13800000000", an empty code and the password "abcdef" disable the button;
	 * typing any code enables it. Only emptiness is tested here, and onClick checks the lengths.
	 */
	private void updateCompleteState() {
		if (TextUtils.isEmpty(phoneEdit.getText().toString())
				|| TextUtils.isEmpty(checkCodeEdit.getText().toString())
				|| TextUtils.isEmpty(newPasswordEdit.getText().toString())) {
			completeButton.setClickable(false);
			completeButton.setEnabled(false);
		} else {
			completeButton.setClickable(true);
			completeButton.setEnabled(true);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Returning to the screen clears any countdown in progress. The running timer is
		// cancelled, and its onFinish is called directly so that the voice button is restored too.
		// A new timer then replaces it for the next request.
		sendCodeButton.setText("获取验证码");
		sendCodeButton.setClickable(true);
		if (countDownTimer != null) {
			countDownTimer.cancel();
			countDownTimer.onFinish();
		}
		countDownTimer = new VerifyCountDownTimer();
		updateCompleteState();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	/**
	 * Replaced in every onResume, so onClick always starts a timer that has not yet run.
	 */
	private VerifyCountDownTimer countDownTimer;

	final class VerifyCountDownTimer extends CountDownTimer {
		public VerifyCountDownTimer() {
			// 60000 ms in total with a tick every 1000 ms. Integer division in onTick turns 45200
			// ms into the label 45.
			super(60000, 1000);
		}

		@Override
		public final void onTick(long millisUntilFinished) {
			if (smsMode) {
				sendCodeButton.setText(millisUntilFinished / 1000 + "秒后重新获取");
			} else {
				audioVerifyButton.setText(millisUntilFinished / 1000 + "秒后重新获取");
			}
			// The voice button is disabled on every tick whatever the mode, and only onFinish
			// enables it again.
			audioVerifyButton.setEnabled(false);
		}

		@Override
		public final void onFinish() {
			// Restores both buttons whatever smsMode is, because either request blocked both.
			sendCodeButton.setText("获取验证码");
			sendCodeButton.setClickable(true);

			audioVerifyButton.setText(getResources().getString(R.string.audio_message_button));
			audioVerifyButton.setClickable(true);
			audioVerifyButton.setEnabled(true);
		}
	}

}
