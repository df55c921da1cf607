/*
 * Shows a two-button confirm dialog whose texts come from the fragment arguments. It forwards taps
 * on the left button, the right button and the empty area to a ConfirmDialogListener, passing
 * itself so the handler can dismiss it. An optional OnDismissListener is told after the dialog
 * closes by any route. Both listeners are plain fields set after construction, not arguments, so a
 * fragment rebuilt by the system starts without them.
 */
package com.talrorel.teacher.common.basewidget;

import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.talrorel.teacher.R;

import org.apache.commons.lang3.StringUtils;

/**
 * Two-button confirm dialog. It reads the arguments "title", "message", "left", "right" and an
 * optional "rcolor" for the right button's text colour. Clicks only reach the listener, which
 * decides whether to dismiss.
 */
public class ConfirmDialogFragment extends BaseDialogFragment implements View.OnClickListener {

	public interface ConfirmDialogListener {
		void onLeftClicked(DialogFragment dialog);

		void onRightClicked(DialogFragment dialog);

		/**
		 * Called for taps on the view with id dlg_empty_area_btn; an outside touch that cancels
		 * the window does not come through here.
		 */
		void onEmptyAreaClicked(DialogFragment dialog);
	}

	public interface OnDismissListener {
		void onDismiss();
	}

	private ConfirmDialogListener opClickListener;
	private OnDismissListener onDismissListener;

	@Override
	public void onDismiss(DialogInterface dialog) {
		// The base teardown runs first; the extra listener is optional and skipped when unset.
		super.onDismiss(dialog);
		if (onDismissListener != null) {
			onDismissListener.onDismiss();
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// attachToRoot is false because the DialogFragment places the returned view in its dialog
		// itself.
		View view = inflater.inflate(R.layout.dialog_fragment_confirm, container, false);
		TextView titleView = (TextView) view.findViewById(R.id.tvTitle);
		TextView messageView = (TextView) view.findViewById(R.id.tvMessage);
		TextView leftButton = (TextView) view.findViewById(R.id.left_button);
		TextView rightButton = (TextView) view.findViewById(R.id.right_button);

		// getArguments() must not be null here. A missing key gives null, which the blank checks
		// below treat like empty text.
		String title = getArguments().getString("title");
		String message = getArguments().getString("message");
		String left = getArguments().getString("left");
		String right = getArguments().getString("right");
		// A blank title hides the title view; blank message or button labels keep the layout's text.
		if (!StringUtils.isBlank(title)) {
			titleView.setText(title);
		} else {
			titleView.setVisibility(View.GONE);
		}
		if (!StringUtils.isBlank(message)) {
			messageView.setText(message);
		}
		if (!StringUtils.isBlank(left)) {
			leftButton.setText(left);
		}
		if (!StringUtils.isBlank(right)) {
			rightButton.setText(right);
		}
		// containsKey is needed because getInt returns 0 for a missing key, and 0 is itself a
		// valid colour value.
		if (getArguments().containsKey("rcolor")) {
			rightButton.setTextColor(getArguments().getInt("rcolor"));
		}
		leftButton.setOnClickListener(this);
		rightButton.setOnClickListener(this);
		view.findViewById(R.id.dlg_empty_area_btn).setOnClickListener(this);
		// A touch outside the window cancels the dialog without calling onClick, though onDismiss
		// still fires.
		getDialog().setCanceledOnTouchOutside(true);
		return view;
	}

	public void setOpClickListener(ConfirmDialogListener opClickListener) {
		this.opClickListener = opClickListener;
	}

	public void setOnDismissListener(OnDismissListener onDismissListener) {
		this.onDismissListener = onDismissListener;
	}

	@Override
	public void onClick(View v) {
		// With no click listener set, taps do nothing and the dialog stays open until cancelled.
		if (opClickListener == null) {
			return;
		}
		switch (v.getId()) {
		case R.id.left_button:
			opClickListener.onLeftClicked(this);
			break;
		case R.id.right_button:
			opClickListener.onRightClicked(this);
			break;
		case R.id.dlg_empty_area_btn:
			opClickListener.onEmptyAreaClicked(this);
			break;
		default:
			break;
		}
	}
}
