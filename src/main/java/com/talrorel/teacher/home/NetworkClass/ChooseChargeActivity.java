/*
 * Lets the teacher choose between a free and a charged class and returns the choice to the caller
 * through setResult with the "type" and "price" extras. Charging is allowed only when the
 * teacher's auth status is 1. Statuses 0 and 2 get a dialog that leads to CertificateActivity,
 * status 3 gets a wait-for-approval message, and each of these reverts the selection to free.
 * Confirming a charged class requires a price of at least 5.
 */
package com.talrorel.teacher.home.NetworkClass;

import android.app.DialogFragment;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.talrorel.teacher.R;
import com.talrorel.teacher.common.UserSessionManager;
import com.talrorel.teacher.common.basewidget.BaseActivity;
import com.talrorel.teacher.common.basewidget.ConfirmDialogFragment;
import com.talrorel.teacher.home.me.CertificateActivity;

import org.apache.commons.lang3.StringUtils;

public class ChooseChargeActivity extends BaseActivity implements
		View.OnClickListener, RadioGroup.OnCheckedChangeListener {
	private EditText priceInput;
	/**
	 * 0 means free and 1 means charged; together with price this is what the confirm button
	 * returns.
	 */
	private int chargeType;
	private int price;
	private ConfirmDialogFragment confirmDialog;
	private RadioButton freeRadio;
	private RadioButton chargeRadio;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_choose_charge);
		setTitle(R.string.price);
		initTitleBar();
		Button confirmBtn = (Button) findViewById(R.id.btn_confirm);
		confirmBtn.setOnClickListener(this);
		RadioGroup radioG = (RadioGroup) findViewById(R.id.rg_class_type);
		radioG.setOnCheckedChangeListener(this);
		freeRadio = (RadioButton) findViewById(R.id.rbrn_free);
		chargeRadio = (RadioButton) findViewById(R.id.rbtn_charge);
		freeRadio.setChecked(true);
		priceInput = (EditText) findViewById(R.id.et_charge);
		// The price field is editable only for auth status 1 (approved); statuses 0, 2 and 3
		// disable it.
		switch (UserSessionManager.getInstance().getTeacher().getAuthStatus()) {
		case 0:
			priceInput.setEnabled(false);
			break;
		case 1:// 审核通过
			priceInput.setEnabled(true);
			break;
		case 2:
			priceInput.setEnabled(false);
			break;
		case 3:// 认证中
			priceInput.setEnabled(false);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_confirm:
			// Validation applies only to approved teachers who chose charging; a blank price is
			// rejected, and a parsed value below 5, such as 3, is rejected and clears the field.
			if (UserSessionManager.getInstance().getTeacher().getAuthStatus() == 1
					&& chargeType == 1) {
				String strPrice = priceInput.getText().toString().trim();
				if (StringUtils.isBlank(strPrice)) {
					showMessage(R.string.please_input_price);
					return;
				}
				price = Integer.valueOf(strPrice);
				if (price < 5) {
					priceInput.setText("");
					showMessage(R.string.please_input_greater_than_5);
					return;
				}
			}
		// The confirm case reaches here by fall-through once validation passes, returning
		// chargeType and price with RESULT_OK.
		default:
			Intent intent = new Intent();
			intent.putExtra("type", chargeType);
			intent.putExtra("price", price);
			setResult(RESULT_OK, intent);
			finish();
			break;
		}
	}

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		switch (checkedId) {
		case R.id.rbrn_free:
			chargeType = 0;
			price = 0;
			priceInput.setEnabled(false);
			priceInput.setText("0");
			break;
		case R.id.rbtn_charge:
			switch (UserSessionManager.getInstance().getTeacher()
					.getAuthStatus()) {
			case 0:
			case 2:
				// Statuses 0 and 2 force free. A new dialog is created only when none is showing,
				// so repeated taps do not stack dialogs; its right button opens
				// CertificateActivity with the teacher's nickname as the title.
				chargeType = 0;
				priceInput.setEnabled(false);
				priceInput.setText("0");
				String message = getString(R.string.dialog_tip_charge);
				Bundle args = null;
				if (confirmDialog == null || !confirmDialog.isVisible()) {
					args = new Bundle();
					args.putString("message", message);
					confirmDialog = (ConfirmDialogFragment) ConfirmDialogFragment
							.instantiate(this,
									ConfirmDialogFragment.class.getName(), args);
					confirmDialog
							.setOpClickListener(new ConfirmDialogFragment.ConfirmDialogListener() {
								@Override
								public void onEmptyAreaClicked(
										DialogFragment dialogFragment) {
									dialogFragment.dismiss();
								}

								@Override
								public void onLeftClicked(
										DialogFragment dialogFragment) {
									dialogFragment.dismiss();
								}

								@Override
								public void onRightClicked(
										DialogFragment dialogFragment) {
									dialogFragment.dismiss();
									Intent intent = new Intent(ChooseChargeActivity.this,
											CertificateActivity.class);
									intent.putExtra(
											"title",
											UserSessionManager
													.getInstance()
													.getTeacher()
													.getUserBasic()
													.getNicknm());
									startActivity(intent);

								}
							});
					confirmDialog.show(this);
				}
				// Moving the selection back to free runs the free branch again, which sets the
				// price to 0.
				freeRadio.setChecked(true);
				break;
			case 1:// 审核通过
				// Approved teachers get an empty, focused price field, and the price is checked at
				// confirm time.
				chargeType = 1;
				priceInput.setEnabled(true);
				priceInput.setText("");
				priceInput.requestFocus();
				break;
			case 3:// 认证中
				chargeType = 0;
				priceInput.setEnabled(false);
				priceInput.setText("0");
				showMessage(R.string.please_wait_for_approve);
				freeRadio.setChecked(true);
				break;
			}
		}
	}

}
