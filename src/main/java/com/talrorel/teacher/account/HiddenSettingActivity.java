/*
 * Lets the user choose which server environment the app uses, stored in the "url" preference. On
 * open, a missing or "normal" value preselects the normal button, and any other value preselects
 * test. Commit writes "test" or "normal" and then calls TeacherApplication's exit.
 */
package com.talrorel.teacher.account;

import android.view.View;
import android.widget.Button;
import android.widget.RadioGroup;

import com.talrorel.teacher.R;
import com.talrorel.teacher.common.TeacherApplication;
import com.talrorel.teacher.base.BaseActivity;
import com.talrorel.teacher.common.UserInfoUtils;

public class HiddenSettingActivity extends BaseActivity implements View.OnClickListener {
	
	private RadioGroup group;
	private Button btnCommit;
	
	private void initView() {
		group = (RadioGroup) findViewById(R.id.setting);
		btnCommit = (Button) findViewById(R.id.commit);
		btnCommit.setOnClickListener(this);
		
	}
	
	private void initData() {
		String url = UserInfoUtils.getPreferencesData(
				getApplicationContext(), "url");
		// A missing preference is treated the same as "normal", so only an explicitly stored
		// non-"normal" value selects test.
		if (url == null || url.equals("normal")) {
			group.check(R.id.normal);
		} else {
			group.check(R.id.test);
		}
	}

	@Override
	public void setContentView() {
		setContentView(R.layout.hidden_setting);
	}

	@Override
	public void initializeView() {
		initView();
		initData();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.commit:
			// -1 means no button is checked, so commit returns without saving or exiting.
			if(group.getCheckedRadioButtonId()==-1) {
				return;
			}else if(group.getCheckedRadioButtonId()==R.id.test) {
				// 联调环境
				UserInfoUtils.setPreferencesData(getApplication(), "url", "test");
				
			}else if(group.getCheckedRadioButtonId()==R.id.normal) {
				// 正式环境
				UserInfoUtils.setPreferencesData(getApplication(), "url", "normal");
				
			}
			
			// Runs only after the chosen value is written, so the preference already holds the new
			// environment when exit is called.
			TeacherApplication.getInstance().exit(getApplicationContext());
			break;

		default:
			break;
		}
	}

}
