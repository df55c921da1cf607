/*
 * Base for plain activities: onCreate registers the activity with the application singleton, then
 * calls the subclass hooks in a fixed order, setContentView before initializeView, so views exist
 * when they are looked up.
 */
package com.talrorel.teacher.base;

import android.app.Activity;
import android.os.Bundle;
import android.view.WindowManager;
import android.widget.Toast;

import com.talrorel.teacher.common.TeacherApplication;
import com.talrorel.teacher.vender.customview.MyProgressDialog;

public abstract class BaseActivity extends Activity{
	public MyProgressDialog dg;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		TeacherApplication.getInstance().addActivity(this);
		setContentView();
		initializeView();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Reapplied on every resume, so the soft keyboard starts hidden each time the activity
		// comes back to the foreground.
		getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
	}

	public abstract void setContentView();

	public abstract void initializeView();
	
	public void showToast(String message) {
		Toast.makeText(this, message, Toast.LENGTH_LONG).show();
	}
}
