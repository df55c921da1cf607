/*
 * Base activity that registers itself with ActivityStack while it exists and hides the soft
 * keyboard on entry. From onCreate it has subclasses build their screen by calling initContentView
 * and then initViews.
 */
package com.talrorel.teacher.vender.base;

import android.os.Bundle;
import android.view.WindowManager;

import com.talrorel.teacher.common.ActivityStack;

public abstract class BaseFragmentActivity extends
		com.talrorel.teacher.common.basewidget.BaseActivity {
	/**
	 * onResume 与 onPause 之间为 true，对话框据此不在后台页面上显示
	 */
	private boolean isOnShowing = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Pushed here and popped in onDestroy, so the stack holds only activities that have not
		// been destroyed.
		ActivityStack.getInstance().pushActivity(this);
		// 进入页面时隐藏软键盘
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		// initContentView must run first so that findViewById calls in initViews find views in the
		// inflated layout.
		initContentView();
		initViews();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		ActivityStack.getInstance().popActivity(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		isOnShowing = true;
	}

	@Override
	protected void onPause() {
		super.onPause();
		isOnShowing = false;
	}

	public boolean isOnShowing() {
		return isOnShowing;
	}

	public abstract void initContentView();

	public abstract void initViews();
}
