/*
 * Shows the confirmation screen with a back button; its one button returns RESULT_OK to the caller
 * and closes this screen.
 */
package com.talrorel.teacher.vender.user;

import android.view.View;

import com.talrorel.teacher.R;
import com.talrorel.teacher.vender.base.BaseTitleActivity;

/**
 * 认证资料提交成功；点“完成”以 RESULT_OK 返回，调用页随之关闭
 */
public class ConfirmSuccessActivity extends BaseTitleActivity implements View.OnClickListener {

	@Override
	public void initContentView() {
		super.initContentView();
		setContentView(R.layout.activity_confirm_success);
	}

	@Override
	public void initViews() {
		super.initViews();
		setTitle(getResources().getString(R.string.confirm_success_title));
		showBackButton();
		findViewById(R.id.confirm_success_btn).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.confirm_success_btn:
			// The result is set before finish so the caller gets RESULT_OK; leaving by back
			// returns RESULT_CANCELED instead.
			setResult(RESULT_OK);
			finish();
			break;
		}
	}
}
