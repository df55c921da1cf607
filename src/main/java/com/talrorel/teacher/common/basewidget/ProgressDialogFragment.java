/*
 * Shows a progress dialog whose only wired view is the empty-area button, and clicks on it go to
 * the OpClickListener given to setOpClickListener when one is set.
 */
package com.talrorel.teacher.common.basewidget;

import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.talrorel.teacher.R;

public class ProgressDialogFragment extends BaseDialogFragment implements View.OnClickListener {

	public interface OpClickListener {
		void onEmptyAreaClicked(DialogFragment dialog);
	}

	public interface DismissListener {
	}

	private OpClickListener opClickListener;
	private DismissListener dismissListener;

	@Override
	public void onDismiss(DialogInterface dialog) {
		super.onDismiss(dialog);
	}

	@Override
	public void dismissAllowingStateLoss() {
		super.dismissAllowingStateLoss();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.dialog_fragment_progress, container, false);

		View emptyAreaButton = view.findViewById(R.id.dlg_empty_area_btn);
		emptyAreaButton.setOnClickListener(this);


		// Touching outside cancels the dialog without calling onEmptyAreaClicked.
		getDialog().setCanceledOnTouchOutside(true);
		return view;
	}

	public void setOpClickListener(OpClickListener opClickListener) {
		this.opClickListener = opClickListener;
	}

	public void setOnDismissListener(DismissListener dismissListener) {
		this.dismissListener = dismissListener;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// No case here dismisses the dialog, so closing it after an empty-area tap is left to the
		// listener.
		case R.id.dlg_empty_area_btn:
			if (opClickListener != null) {
				opClickListener.onEmptyAreaClicked(this);
			}

			break;
		default:
			break;
		}
	}
}
