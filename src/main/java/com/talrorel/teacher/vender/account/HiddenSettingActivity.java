/*
 * Lets the user choose between the test and normal server setting. initViews preselects a radio
 * button from the "url" value in the private "config" preferences. The commit button stores "test"
 * or "normal" under "url" through UserPrefs and then calls TeacherApplication.exitApp.
 */
package com.talrorel.teacher.vender.account;

import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.RadioGroup;

import com.talrorel.teacher.R;
import com.talrorel.teacher.common.TeacherApplication;
import com.talrorel.teacher.vender.base.BaseActivity;
import com.talrorel.teacher.vender.common.UserPrefs;

/**
 * 隐藏设置：选择测试或正式服务器，未设置时默认选中正式服务器
 */
public class HiddenSettingActivity extends BaseActivity implements
		View.OnClickListener {
	private RadioGroup radioGroup;
	private Button commitButton;

	@Override
	public final void initContentView() {
		setContentView(R.layout.hidden_setting);
	}

	@Override
	public final void initViews() {
		radioGroup = (RadioGroup) findViewById(R.id.setting);
		commitButton = (Button) findViewById(R.id.commit);
		commitButton.setOnClickListener(this);
		String url = this.getApplicationContext()
				.getSharedPreferences("config", Context.MODE_PRIVATE)
				.getString("url", null);
		// A missing value and "normal" both select the normal button; any other stored string,
		// such as "test", selects the test button.
		if (url == null || url.equals("normal")) {
			radioGroup.check(R.id.normal);
		} else {
			radioGroup.check(R.id.test);
		}
	}


	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.commit:
			// -1 means no button is checked; in that case nothing is saved and the app keeps
			// running.
			if (radioGroup.getCheckedRadioButtonId() != -1) {
				// 选择过按钮保存相应的值
				if (radioGroup.getCheckedRadioButtonId() == R.id.test) {
					UserPrefs.saveValue(getApplication(), "url", "test");
				} else if (radioGroup.getCheckedRadioButtonId() == R.id.normal) {
					UserPrefs.saveValue(getApplication(), "url", "normal");
				}
				// The exit comes after the save, so the chosen value is written before the app is
				// shut down.
				TeacherApplication.exitApp();
			}
			break;

		default:
			break;
		}
	}

}
