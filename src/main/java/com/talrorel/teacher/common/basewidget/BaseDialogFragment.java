package com.talrorel.teacher.common.basewidget;

import android.app.Activity;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;

import com.talrorel.teacher.R;

/**
 * Base of the full-screen dialogs. They use the DimPanel style unless the "style" argument names
 * another, and show(Activity) records whether the dialog is showing.
 */
public class BaseDialogFragment extends DialogFragment {

	private boolean isShown;

	/**
	 * Adds the dialog to the activity at once, so it can be dismissed right after this call.
	 */
	public void show(Activity activity) {
		isShown = true;
		show(activity.getFragmentManager(), getClass().getSimpleName());
		activity.getFragmentManager().executePendingTransactions();
	}

	public boolean isShowing() {
		return isShown;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		int style = R.style.DimPanel;
		if (getArguments() != null) {
			style = getArguments().getInt("style", R.style.DimPanel);
		}
		setStyle(DialogFragment.STYLE_NO_TITLE, style);
	}

	@Override
	public void onDismiss(DialogInterface dialog) {
		isShown = false;
		super.onDismiss(dialog);
	}

	@Override
	public void dismissAllowingStateLoss() {
		isShown = false;
		super.dismissAllowingStateLoss();
	}
}
