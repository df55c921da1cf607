/*
 * Screen with two toggles, one for sound and one for shake. On setup it fetches the device's
 * current settings from device/GetMyDevice in the background, sets both toggles from the reply,
 * and only then attaches the change listener. Each later toggle change posts the new value with
 * the push device token to device/update. Both requests run through the inherited task field, and
 * a server error is shown as a toast of its errorStr.
 */
package com.talrorel.teacher.settings;

import android.os.AsyncTask;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ToggleButton;

import com.talrorel.teacher.R;
import com.talrorel.teacher.common.TeacherApplication;
import com.talrorel.teacher.base.BaseTitleActivity;
import com.talrorel.teacher.common.ErrorToastUtils;
import com.talrorel.teacher.common.JsonTransformException;
import com.talrorel.teacher.common.JsonUtils;
import com.talrorel.teacher.contants.Constant;
import com.tencent.android.tpush.XGPushConfig;
import com.tendcloud.tenddata.TCAgent;

import java.util.HashMap;
import java.util.Map;

public class MessageNoticeActivity extends BaseTitleActivity implements View.OnClickListener, CompoundButton.OnCheckedChangeListener{
	private ToggleButton voiceBtn, shakeBtn;
	@Override
	public void setContentView() {
		super.setContentView();  
		setContentView(R.layout.activity_msg_notice);
	}
	
	@Override
	public void initializeView() {
		super.initializeView();
		setTitleText(getResources().getString(R.string.msgnotice));
		this.findViewById(R.id.activity_back).setOnClickListener(this);
		voiceBtn = (ToggleButton) findViewById(R.id.voice_btn);
		shakeBtn = (ToggleButton) findViewById(R.id.shake_btn);
		getMyDevice();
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
		case R.id.activity_back:
			finish();
			break;
		}
	}
	/**
	 * 获取设备信息
	 */
	private void getMyDevice() {   
		task = new AsyncTask<String, String, Map<String, Object>>() {
			@Override
			protected void onPreExecute() {
				super.onPreExecute();
			}
			
			@Override
			protected Map<String, Object> doInBackground(String... params) {
				Map<String, Object> map = new HashMap<String, Object>();
				Map<String, Object> dataMap= null;
				try {
					dataMap = JsonUtils.getMapForUrlWithDefaultHeader(Constant.APPURL + "device/GetMyDevice", 1, map, null);
				} catch (JsonTransformException e) {
					dataMap = ErrorToastUtils.errorString2map(e.getMessage());
				} 
				return dataMap;
			}
			
			@Override
			protected void onPostExecute(Map<String, Object> result) {
				super.onPostExecute(result);
				// Prefixing with "" turns the errorCode value into a string, so a number 0 and the
				// string "0" both count as success.
				if("0".equals(""+result.get("errorCode"))){
					Map<String, Object> map = (Map<String, Object>) result.get("results");
					// Any nonzero isSound checks the toggle, e.g. "1" or "2", while "0" clears it;
					// a missing value becomes the string "null", which Integer.parseInt rejects
					// with NumberFormatException.
					if(Integer.parseInt(""+map.get("isSound")) != 0){
						voiceBtn.setChecked(true);
					}else{
						voiceBtn.setChecked(false);
					}
					if(Integer.parseInt(""+map.get("isShake")) != 0){
						shakeBtn.setChecked(true);
					}else{
						shakeBtn.setChecked(false);
					}
					// Listeners are attached only after setChecked, because setChecked on a toggle
					// that has a listener fires onCheckedChanged and would post the just-loaded
					// values back to the server; on an error reply the toggles are never wired.
					reset();
				}else{
					showToast(result.get("errorStr")+"");
				}
			}
		};
		task.execute("");
	}
	/**
	 * 开关初始化
	 */
	private void reset() {
		voiceBtn.setOnCheckedChangeListener(this);
		shakeBtn.setOnCheckedChangeListener(this);
	}
	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		// Each toggle maps to its own lower-case key, issound or isshake, unlike the camel-case
		// names read in the fetch reply.
		if(buttonView == voiceBtn){
			if(isChecked){
				updateMyDevice("issound", 1);
			}else{
				updateMyDevice("issound", 0);
			}
		}
		if(buttonView == shakeBtn){
			if(isChecked){
				updateMyDevice("isshake", 1);
			}else{
				updateMyDevice("isshake", 0);
			}
		}
	}
	/**修改开关状态
	 * @param value  1开 0关
	 */
	private void updateMyDevice(final String key,final int value) {   
		task = new AsyncTask<String, String, Map<String, Object>>() {
			@Override
			protected void onPreExecute() {
				super.onPreExecute();
				dg.show();
			}
			
			@Override
			protected Map<String, Object> doInBackground(String... params) {
				Map<String, Object> map = new HashMap<String, Object>();
				// Sends only the changed key, its value as a string such as "1", and the device
				// token XGPushConfig holds for this application context.
				map.put(key, value+"");
				map.put("devicetoken", XGPushConfig.getToken(TeacherApplication.getInstance().getApplicationContext()));
				Map<String, Object> dataMap= null;
				try {
					dataMap = JsonUtils.getMapForUrlWithDefaultHeader(Constant.APPURL + "device/update", 0, map, null);
				} catch (JsonTransformException e) {
					dataMap = ErrorToastUtils.errorString2map(e.getMessage());
				} 
				return dataMap;
			}
			
			@Override
			protected void onPostExecute(Map<String, Object> result) {
				super.onPostExecute(result);
				dg.dismiss();
				if("0".equals(""+result.get("errorCode"))){
					showToast("更新成功");
				}else{
					showToast(result.get("errorStr")+"");
				}
			}
		};
		task.execute("");
	}
}
