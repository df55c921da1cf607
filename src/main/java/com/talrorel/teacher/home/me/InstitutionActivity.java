/*
 * Shows an institution's name, address and service phone, and lets the teacher act on a bind
 * relationship. Two JSON extras are parsed with Gson. instInfo describes an existing binding: its
 * accept and cancel buttons are hidden, and a right title button opens an unbind confirmation
 * popup. requestData describes a pending request, where the session's bindInst flag picks
 * bindConfirm and bindCancel when 0, or unbindConfirm and unbindCancel otherwise. Each call shows
 * a loading view that onAfter hides, finishes on resultCode 0 and otherwise shows resultMsg.
 */
package com.talrorel.teacher.home.me;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.google.gson.Gson;
import com.talrorel.teacher.R;
import com.talrorel.teacher.common.UserSessionManager;
import com.talrorel.teacher.common.api.JsonCallback;
import com.talrorel.teacher.common.api.TeacherApprovalApi;
import com.talrorel.teacher.common.basewidget.BaseActivity;
import com.talrorel.teacher.common.bean.InstInfoData;
import com.tendcloud.tenddata.TCAgent;

import org.apache.commons.lang3.StringUtils;
import org.json.JSONObject;

public class InstitutionActivity extends BaseActivity implements View.OnClickListener {

	private TextView nameView;
	private TextView addressView;
	private TextView contactView;

	InstInfoData instInfo;
	private InstInfoData requestData;
	private Button acceptButton,cancelButton;
	PopupWindow popupWindow;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_institution);

		initTitleBar();
		
		Gson gson = new Gson();
		Intent intent = getIntent();
		String str = intent.getStringExtra("instInfo");
		String reqStr = intent.getStringExtra("requestData");
		// StringUtils.isEmpty treats null and "" alike, so an absent extra leaves the matching
		// field null.
		if(!StringUtils.isEmpty(str)){
			instInfo = gson.fromJson(str, InstInfoData.class);
		}
		
		if(!StringUtils.isEmpty(reqStr)){
			requestData = gson.fromJson(reqStr, InstInfoData.class);
		}
		
		// When both extras are present, the request title set below replaces this one. The
		// instInfo texts and hidden buttons still win in the view setup further down.
		if(instInfo!=null)
		{
			setTitle(R.string.inst_info);
			setRightButton(R.string.apply_unbind,0, this);
		}
		if(requestData!=null){
			// bindInst is set to 1 after a confirmed bind and to 0 after a confirmed unbind. A
			// value of 1 therefore presents this request as an unbind request.
			if(UserSessionManager.getInstance().getBindInst()==1){
				setTitle(R.string.unbind_request);
			}else{
				setTitle(R.string.bind_request);
			}
			
		}
		
		nameView = (TextView) findViewById(R.id.tv_inst_name);
		addressView = (TextView) findViewById(R.id.tv_inst_addr);
		contactView = (TextView) findViewById(R.id.tv_inst_contact);
		acceptButton = (Button) findViewById(R.id.btn_accept);
		acceptButton.setOnClickListener(this);
		cancelButton = (Button) findViewById(R.id.btn_cancel);
		cancelButton.setOnClickListener(this);
		
		// Hiding the buttons here means the accept and cancel handlers in onClick are reached only
		// when requestData is displayed.
		if(instInfo!=null)
		{
			nameView.setText(instInfo.getInsttnmNm());
			addressView.setText(instInfo.getAddr());
			contactView.setText(instInfo.getSrvcPhone());
			
			cancelButton.setVisibility(View.GONE);
			acceptButton.setVisibility(View.GONE);
		}else{
			nameView.setText(requestData.getInsttnmNm());
			addressView.setText(requestData.getAddr());
			contactView.setText(requestData.getSrvcPhone());
		}
		
	}

	@Override
	protected void onResume() {
		super.onResume();
		TCAgent.onPageStart(this, getString(R.string.me_bind_inst_page));
	}

	@Override
	protected void onPause() {
		super.onPause();
		TCAgent.onPageEnd(this, getString(R.string.me_bind_inst_page));
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_accept:
			// This checks the same flag as the title choice. When it is 0, accepting confirms a
			// bind and stores 1; otherwise it confirms an unbind and stores 0, before finishing.
			if(UserSessionManager.getInstance().getBindInst()==0){
				String uuid = requestData.getUuid();
				int instMid = requestData.getId();
				showLoading();
				new TeacherApprovalApi().bindConfirm(uuid, instMid, new JsonCallback(){
					@Override
					public void onResponse(Object response, int requestId) {
						final JSONObject obj = (JSONObject) response;
						// A null response changes nothing and shows no message; the loading view
						// is still hidden in onAfter.
						if (obj != null) {
							final int resultCode = obj.optInt("resultCode");
							if (resultCode == 0) {
								UserSessionManager.getInstance().setBindInst(1);
								finish();
							} else {
								showMessage(obj.optString("resultMsg"));
							}
						}				}
					@Override
					public void onAfter(int requestId) {
						super.onAfter(requestId);
						hideLoading();
					}
				});
			}else{
				String uuid = requestData.getUuid();
				int instMid = requestData.getId();
				showLoading();
				new TeacherApprovalApi().unbindConfirm(uuid, instMid, new JsonCallback() {
					@Override
					public void onResponse(Object response, int requestId) {
						final JSONObject obj = (JSONObject) response;
						if (obj != null) {
							final int resultCode = obj.optInt("resultCode");
							if (resultCode == 0) {
								UserSessionManager.getInstance().setBindInst(0);
								finish();
							} else {
								showMessage(obj.optString("resultMsg"));
							}
						}
					}
					@Override
					public void onAfter(int requestId) {
						super.onAfter(requestId);
						hideLoading();
					}
				});
			}
			break;
		case R.id.btn_cancel:
			// Cancelling rejects the request through bindCancel or unbindCancel, chosen by the
			// same flag. Only the id is sent, and bindInst is left unchanged.
			if(UserSessionManager.getInstance().getBindInst()==0){
				int instMid = requestData.getId();
				showLoading();
				new TeacherApprovalApi().bindCancel(instMid, new JsonCallback(){
					@Override
					public void onResponse(Object response, int requestId) {
						final JSONObject obj = (JSONObject) response;
						if (obj != null) {
							final int resultCode = obj.optInt("resultCode");
							if (resultCode == 0) {
								finish();
							}
							else {
								showMessage(obj.optString("resultMsg"));
							}
						}				}
					@Override
					public void onAfter(int requestId) {
						super.onAfter(requestId);
						hideLoading();
					}
				});
			}else{
				int instMid = requestData.getId();
				showLoading();
				new TeacherApprovalApi().unbindCancel(instMid, new JsonCallback() {
					@Override
					public void onResponse(Object response, int requestId) {
						final JSONObject obj = (JSONObject) response;
						if (obj != null) {
							final int resultCode = obj.optInt("resultCode");
							if (resultCode == 0) {
								finish();
							}
							else {
								showMessage(obj.optString("resultMsg"));
							}
						}
					}
					@Override
					public void onAfter(int requestId) {
						super.onAfter(requestId);
						hideLoading();
					}
				});
			}
			break;
			
		// setRightButton is given this listener only when instInfo is present, and the confirm
		// handler below reads its uuid and id.
		case R.id.rl_right:
			View popupview = LayoutInflater.from(this).inflate(
					R.layout.pop_auth_send_layout, null);
			EditText input = (EditText) popupview.findViewById(R.id.input_text);
			input.setVisibility(View.GONE);
			TextView title = (TextView) popupview.findViewById(R.id.infoTitle);
			title.setText("是否确认解除绑定？");
			title.setVisibility(View.VISIBLE);
			TextView cancel = (TextView) popupview.findViewById(R.id.btn_cancel);
			cancel.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					if (popupWindow != null) {
						popupWindow.dismiss();
						popupWindow = null;
					}
				}
			});
			TextView confirm = (TextView) popupview
					.findViewById(R.id.btn_confirm);
			confirm.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					if (popupWindow != null) {
						popupWindow.dismiss();
						popupWindow = null;
					}
					showLoading();
					// Unbinding an existing institution finishes on success but, unlike
					// unbindConfirm, leaves bindInst unchanged.
					new TeacherApprovalApi().unbind(instInfo.getUuid(), instInfo.getId(),new JsonCallback() {
						@Override
						public void onResponse(Object response, int requestId) {
							final JSONObject obj = (JSONObject) response;
							if (obj != null) {
								final int resultCode = obj.optInt("resultCode");
								if (resultCode == 0) {
									finish();
								} else {
									showMessage(obj.optString("resultMsg"));
								}
							}
						}
						
						@Override
						public void onAfter(int requestId) {
							super.onAfter(requestId);
							hideLoading();
						}
					});
				}
			});

			// A popup that is still showing is dismissed and dropped before the new one replaces
			// it. Both popup buttons also dismiss it and null the field.
			if (popupWindow != null) {
				popupWindow.dismiss();
				popupWindow = null;
			}
			// The popup fills the screen, is focusable, and is centered over bind_layout.
			popupWindow = new PopupWindow(popupview,
					LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, true);
			popupWindow.setTouchable(true);
			popupWindow.setBackgroundDrawable(new BitmapDrawable());
			popupWindow.showAtLocation((View) findViewById(R.id.bind_layout),
					Gravity.CENTER, 0, 0);

			break;
		}
	}

}
