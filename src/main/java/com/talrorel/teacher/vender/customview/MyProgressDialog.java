/*
 * Dialog with a custom style and layout. Touches outside do not close it, and the layout is set in
 * onCreate when the dialog is first shown.
 */
package com.talrorel.teacher.vender.customview;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;

import com.talrorel.teacher.R;

/**
 * 请求网络时显示的进度框：转圈和“正在加载…”，点外部不关闭。
 */
public class MyProgressDialog extends Dialog {

	public MyProgressDialog(Context context) {
		super(context, R.style.MyProgressDialog);
		setCanceledOnTouchOutside(false);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_my_progress);
	}
}
