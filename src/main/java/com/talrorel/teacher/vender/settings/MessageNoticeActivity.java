/*
 * Shows two toggles for the isSound and isShake settings, loaded from the server and saved back on
 * each change. initViews runs a background request to device/GetMyDevice and sets the toggles from
 * its results; only then are the change listeners attached. Each toggle change posts the new 0 or
 * 1 value with the device's push token to device/update, showing a spinner and then a toast with
 * the outcome. Both requests are stored in the inherited loadTask field, so it holds the newest
 * task.
 */
package com.talrorel.teacher.vender.settings;

import android.os.AsyncTask;
import android.widget.CompoundButton;
import android.widget.ToggleButton;

import com.talrorel.teacher.R;
import com.talrorel.teacher.common.TeacherApplication;
import com.talrorel.teacher.vender.api.ApiConfig;
import com.talrorel.teacher.vender.base.BaseTitleActivity;
import com.talrorel.teacher.vender.common.ApiException;
import com.talrorel.teacher.vender.common.ErrorResults;
import com.talrorel.teacher.vender.common.JsonParser;
import com.tencent.android.tpush.XGPushConfig;
import com.tendcloud.tenddata.TCAgent;

import java.util.HashMap;
import java.util.Map;

/** 消息通知 */
public class MessageNoticeActivity extends BaseTitleActivity implements
				CompoundButton.OnCheckedChangeListener {
	
	ToggleButton voiceButton;
	ToggleButton shakeButton;

	@Override
	public final void initContentView() {
		super.initContentView();
		setContentView(R.layout.activity_msg_notice);
	}

	@Override
	public final void initViews() {
		super.initViews();
		setTitle(R.string.msgnotice);
		initTitleBar();
		voiceButton = (ToggleButton) findViewById(R.id.voice_btn);
		shakeButton = (ToggleButton) findViewById(R.id.shake_btn);

		loadTask = new AsyncTask<String, String, Map<String, Object>>() {
			@Override
			protected void onPreExecute() {
				super.onPreExecute();
			}

			protected Map<String, Object> doInBackground(String... args) {
				Map<String, Object> resultMap = fetchSettings();
				return resultMap;
			}

			protected void onPostExecute(Map<String, Object> resultMap) {
				super.onPostExecute(resultMap);
				// Success is errorCode compared as text, so a number 0 and a string "0" both
				// count.
				if ("0".equals("" + resultMap.get("errorCode"))) {
					Map<String, Object> result = (Map<String, Object>) resultMap.get("results");
					// Any nonzero value checks the toggle; the value is parsed from its text form,
					// so a non-numeric value makes parseInt throw.
					if (Integer.parseInt(result.get("isSound") + "") != 0) {
						voiceButton.setChecked(true);
					} else {
						voiceButton.setChecked(false);
					}
					if (Integer.parseInt(result.get("isShake") + "") != 0) {
						shakeButton.setChecked(true);
					} else {
						shakeButton.setChecked(false);
					}
					// Listeners are attached only after the initial state is set, so these
					// setChecked calls do not send updates back; if loading fails they are still
					// attached.
					voiceButton.setOnCheckedChangeListener(MessageNoticeActivity.this);
					shakeButton.setOnCheckedChangeListener(MessageNoticeActivity.this);

				} else {
					showToast(resultMap.get("errorStr") + "");
					voiceButton.setOnCheckedChangeListener(MessageNoticeActivity.this);
					shakeButton.setOnCheckedChangeListener(MessageNoticeActivity.this);
				}
			}

			// Sends an empty parameter map in mode 1; an ApiException is turned into an error map,
			// so failures reach onPostExecute as a map and not as an exception.
			private Map<String, Object> fetchSettings() {
				Map<String, Object> map = new HashMap<String, Object>();
				Map<String, Object> resultMap = null;
				try {
					resultMap = JsonParser.requestByMode(ApiConfig.baseUrl+ "device/GetMyDevice", 1, map);
				} catch (ApiException e) {
					resultMap = ErrorResults.buildErrorMap(e.getMessage());
				}
				return resultMap;
			}
		};
		loadTask.execute("");

	}

	protected void onResume() {
		super.onResume();
		TCAgent.onResume(this);
	}

	protected void onPause() {
		super.onPause();
		TCAgent.onPause(this);
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		// Each toggle maps to its lower-case server key, issound or isshake, with 1 for checked
		// and 0 for unchecked; every flip makes its own request.
		if (buttonView == voiceButton) {
			if (isChecked) {
				updateSetting("issound", 1);
			} else {
				updateSetting("issound", 0);
			}
		}
		if (buttonView == shakeButton) {
			if (isChecked) {
				updateSetting("isshake", 1);
			} else {
				updateSetting("isshake", 0);
			}
		}
	}
	/**
	 * Posts one setting with a spinner shown until it answers; on failure only the error toast
	 * appears and the toggle keeps its new state.
	 */
	private void updateSetting(final String key, final int value) {
		loadTask = new AsyncTask<String, String, Map<String, Object>>() {
			@Override
			protected void onPreExecute() {
				super.onPreExecute();
				showLoading();
			}

			protected Map<String, Object> doInBackground(String... args) {
				Map<String, Object> resultMap = postSetting();
				return resultMap;
			}

			protected void onPostExecute(Map<String, Object> resultMap) {
				super.onPostExecute(resultMap);
				hideLoading();
				if ("0".equals("" + resultMap.get("errorCode"))) {
					showToast("设置成功");
				} else {
					showToast(resultMap.get("errorStr") + "");
				}
			}

			@SuppressWarnings("deprecation")
			private Map<String, Object> postSetting() {
				Map<String, Object> map = new HashMap<String, Object>();
				// The value is sent as text, so 1 becomes "1", and the push token identifies the
				// device.
				map.put(key, value + "");
				map.put("devicetoken", XGPushConfig
						.getToken(TeacherApplication.getInstance()
								.getApplicationContext()));
				Map<String, Object> resultMap = null;
				try {
					// Uses mode 0 of requestByMode, unlike the read request, which uses mode 1.
					resultMap = JsonParser.requestByMode(ApiConfig.baseUrl + "device/update", 0, map);
				} catch (ApiException e) {
					resultMap = ErrorResults.buildErrorMap(e.getMessage());
				}
				return resultMap;
			}
		};
		loadTask.execute("");
	}
}
