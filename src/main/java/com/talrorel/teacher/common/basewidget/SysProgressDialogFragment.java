/*
 * Builds an indeterminate ProgressDialog with the loading string in onCreateDialog and marks the
 * fragment non-cancelable there, which blocks Back from closing it.
 */
package com.talrorel.teacher.common.basewidget;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

import com.talrorel.teacher.R;

/**
 * 系统样式的进度框，处理图片等耗时操作时显示，不可取消，由调用方移除。
 */
public class SysProgressDialogFragment extends DialogFragment {

	public static SysProgressDialogFragment newInstance() {
		return new SysProgressDialogFragment();
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		ProgressDialog dialog = new ProgressDialog(getActivity());
		dialog.setMessage(getString(R.string.loading));
		dialog.setIndeterminate(true);
		setCancelable(false);
		return dialog;
	}
}
