/*
 * Confirmation dialog with the ExitDialog style that inflates its layout in onCreate. It exposes
 * two buttons and two text views through getters so callers can set the text and click listeners.
 * Dialog calls onCreate on the first create() or show(), so the getters and listener setters need
 * to be used after that point. Before it, the fields are still null.
 */
package com.talrorel.teacher.vender.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.talrorel.teacher.R;

final public class ExitDialog extends Dialog {

	private Context context;
	private Button btnCancel;
	private Button btnConfirm;
	private TextView tvTips;
	private TextView tvTitle;

	public final TextView getTvTitle() {
		return tvTitle;
	}

	/**
	 * Replacing a field does not put the new view into the layout; it only changes what the getter
	 * returns and what the listener setters act on.
	 */
	public final void setTvTitle(TextView tvTitle) {
		this.tvTitle = tvTitle;
	}

	public ExitDialog(Context context) {
		super(context, R.style.ExitDialog);
		this.context = context;
	}

	@Override
	protected final void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_exit_dialog_view);
		btnCancel = (Button) this.findViewById(R.id.btn_cancel);
		btnConfirm = (Button) this.findViewById(R.id.btn_confirm);
		tvTips = (TextView) this.findViewById(R.id.tv_tips);
		tvTitle = (TextView) this.findViewById(R.id.tv_title);
	}

	public final Button getBtnCancel() {
		return btnCancel;
	}

	public final void setBtnCancel(Button btnCancel) {
		this.btnCancel = btnCancel;
	}

	public final Button getBtnConfirm() {
		return btnConfirm;
	}

	public final void setBtnConfirm(Button btnConfirm) {
		this.btnConfirm = btnConfirm;
	}

	public final TextView getTvTips() {
		return tvTips;
	}

	public final void setTvTips(TextView tvTips) {
		this.tvTips = tvTips;
	}

	public final void setCancelListener(View.OnClickListener listener) {
		// The listener is attached to whatever button the field currently holds, normally the one
		// found in onCreate.
		btnCancel.setOnClickListener(listener);
	}

	public final void setConfirmListener(View.OnClickListener listener) {
		btnConfirm.setOnClickListener(listener);
	}

}
