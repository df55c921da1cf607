/*
 * Base for older screens that adds a shared progress dialog, a long-toast helper and a title
 * setter on top of the app's common base activity.
 */
package com.talrorel.teacher.vender.base;

import android.os.Bundle;
import android.view.WindowManager;
import android.widget.TextView;
import android.widget.Toast;

import com.talrorel.teacher.R;
import com.talrorel.teacher.vender.customview.MyProgressDialog;

/**
 * 旧版页面的基类：onCreate 先调 initContentView() 设置布局，再调 initViews() 绑定控件。
 */
public abstract class BaseActivity extends
		com.talrorel.teacher.common.basewidget.BaseActivity {
	/**
	 * 请求时显示的进度框，在 initContentView 之前创建
	 */
	public MyProgressDialog dg;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 进入页面时隐藏软键盘
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		dg = new MyProgressDialog(this);
		// The layout must be set before initViews runs, because subclasses look up their controls
		// there.
		initContentView();
		initViews();
	}

	public abstract void initContentView();

	public abstract void initViews();

	/**
	 * 显示长Toast
	 */
	public void showToast(String message) {
		Toast.makeText(this, message, Toast.LENGTH_LONG).show();
	}

	/**
	 * 设置布局中 activity_title 的文字，null 不改
	 */
	public void setTitleText(String text) {
		// Assumes the current layout contains a TextView with id activity_title. Otherwise the
		// lookup returns null and setText fails.
		if (text != null) {
			((TextView) findViewById(R.id.activity_title)).setText(text);
		}
	}
}
