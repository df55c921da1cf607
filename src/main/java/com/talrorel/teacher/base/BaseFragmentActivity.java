/*
 * Fragment-capable counterpart of BaseActivity: onCreate hides the soft keyboard once, then calls
 * setContentView and initializeView in that order, but it does not register with the application.
 */
package com.talrorel.teacher.base;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.WindowManager;

import com.talrorel.teacher.customview.MyProgressDialog;

public abstract class BaseFragmentActivity extends FragmentActivity {
	public MyProgressDialog dg;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().setSoftInputMode(
			WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		setContentView();
		initializeView();
	}

	public abstract void setContentView();

	public abstract void initializeView();
}
