/*
 * Lets the user choose between a free and a paid class and returns the choice: the int extra
 * "type" (0 free, 1 paid) and the string extra "results" holding the fee, or "0" for free. The
 * screen starts in free mode with the fee field disabled. Paid mode is allowed only when the
 * stored user info has authStatus 1. Otherwise a dialog offers to open UserConfirmActivity and the
 * mode stays unchanged. Confirm accepts a paid fee only if it parses as an integer from 5 to 999.
 */
package com.talrorel.teacher.index;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import com.talrorel.teacher.R;
import com.talrorel.teacher.base.BaseTitleActivity;
import com.talrorel.teacher.common.UserInfoUtils;
import com.talrorel.teacher.model.UserInfoResult;
import com.talrorel.teacher.user.UserConfirmActivity;
import com.tendcloud.tenddata.TCAgent;

public class PayRateActivity extends BaseTitleActivity implements View.OnClickListener {
	
	private EditText payEditText;
	/**
	 * Starts at 0 to match the disabled fee field set in initializeView.
	 */
	private int type = 0;

	@Override
	public void setContentView() {
		super.setContentView();
		setContentView(R.layout.activity_pay_rate);
	}

	@Override
	public void initializeView() {
		super.initializeView();
		findViewById(R.id.activity_back).setOnClickListener(this);
		findViewById(R.id.info_confirm_btn).setOnClickListener(this);
		setTitleText("收费标准");
		findViewById(R.id.fee_layout).setOnClickListener(this);
		findViewById(R.id.normol_layout).setOnClickListener(this);
		payEditText = (EditText) findViewById(R.id.info_fee_edit);
		payEditText.setEnabled(false);
		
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
	
	private void goToConfirmView() {
		// 如果当前状态没有认证成功
		Intent intent = new Intent(this, UserConfirmActivity.class);
		startActivity(intent);
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.fee_layout:
			// fee_layout selects the free option: it swaps the two selection images, hides and
			// disables the fee field and sets type 0.
			findViewById(R.id.fee_class_image).setBackgroundResource(R.drawable.btn_sel_c);
			findViewById(R.id.normal_class_image).setBackgroundResource(R.drawable.btn_sel);
			payEditText.setEnabled(false);
			payEditText.setVisibility(View.GONE);
			type = 0;
			break;
		case R.id.normol_layout://收费班级
			UserInfoResult infoResult = UserInfoUtils.getUserInfo(this);
			if (infoResult.getAuthStatus() != 1) {
				// The negative button, labelled 确定, opens the verification screen, and the
				// positive one, labelled 取消, only closes the dialog; in both cases break keeps the
				// previous mode.
				new AlertDialog.Builder(this).setTitle("温馨提示").setMessage("您当前没有认证成功，您只能创建免费班级，是否现在去申请认证？")
						.setNegativeButton("确定", new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int i) {
								goToConfirmView();
							}
						}).setPositiveButton("取消", null).show();
				break;
			}
			findViewById(R.id.fee_class_image).setBackgroundResource(R.drawable.btn_sel);
			findViewById(R.id.normal_class_image).setBackgroundResource(R.drawable.btn_sel_c);
			payEditText.setEnabled(true);
			payEditText.setVisibility(View.VISIBLE);
			type = 1;
			break;
		case R.id.info_confirm_btn:
			Intent intent = new Intent();
			intent.putExtra("type", type);
			// Paid fee checks in order: empty text and values below 5 give the minimum toast, text
			// that is not an int such as "abc" gives the invalid-amount toast, and values above
			// 999 give the maximum toast. "050" parses as 50 and passes, but "050" itself is
			// returned as the raw text.
			if(type==1)  //收费班级
			{
				if(payEditText.getText().length()>0)
				{
					int pay;
					try {
						pay = Integer.parseInt(""+payEditText.getText());
					} catch (NumberFormatException e) {
						showToast("请输入有效的整数金额");
						break;
					}
					if(pay<5)
					{
						showToast("收费班级最低不能少于5元");
						break;
					}else if(pay>999)
					{
						showToast("收费班级最高不能大于999元");
						break;
					}
					else
					{
						intent.putExtra("results", ""+payEditText.getText());
					}
				}
				else
				{
					showToast("收费班级最低不能少于5元");
					break;
				}
			}else{
				// A free class always returns the fee "0".
				intent.putExtra("results", "0");
			}
			setResult(RESULT_OK, intent);
			finish();
			break;
		// Finishing without setResult leaves the caller with RESULT_CANCELED and no extras.
		case R.id.activity_back:
			finish();
			break;
		}
	}

}
