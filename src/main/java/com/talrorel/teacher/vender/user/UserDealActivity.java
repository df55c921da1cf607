/*
 * Collects a withdrawal request to an Alipay account and submits it after the user confirms. The
 * caller passes the available balance as the "point" extra. The submit button validates the amount
 * and the account, then shows a dialog summarising the name, account and amount. Only the dialog's
 * confirm button starts the AsyncTask that posts to redeemlog/add. A successful response shows a
 * toast and closes the screen, and an error shows the server's errorStr.
 */
package com.talrorel.teacher.vender.user;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.talrorel.teacher.R;
import com.talrorel.teacher.common.CommonUtils;
import com.talrorel.teacher.vender.api.ApiConfig;
import com.talrorel.teacher.vender.base.BaseTitleActivity;
import com.talrorel.teacher.vender.common.ApiException;
import com.talrorel.teacher.vender.common.ErrorResults;
import com.talrorel.teacher.vender.common.JsonParser;
import com.talrorel.teacher.vender.entity.ClassEntity;
import com.tendcloud.tenddata.TCAgent;

import java.util.HashMap;
import java.util.Map;

/**
 * 提现准备界面
 * 
 */
public class UserDealActivity extends BaseTitleActivity implements
		View.OnClickListener {

	private TextView pointText;
	private EditText moneyEdit;
	private EditText infoEdit;
	private LinearLayout zfbLayout;
	private TextView accountText;

	/**
	 * Upper limit for a withdrawal. With the 0.0 default, every amount is rejected as over the
	 * balance, because the minimum is 100.
	 */
	private double point = 0.0;
	private ClassEntity storage = new ClassEntity();
	private EditText usernameEdit;
	private EditText accountEdit;

	public UserDealActivity() {

	}

	@Override
	public void initContentView() {
		super.initContentView();
		setContentView(R.layout.activity_user_deal);
	}

	@Override
	protected void onResume() {
		super.onResume();
		TCAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		TCAgent.onPause(this);
	}

	@Override
	public void initViews() {
		super.initViews();
		setTitle("提现");
		showBackButton();

		point = getIntent().getDoubleExtra("point", 0.0);

		pointText = (TextView) findViewById(R.id.deal_point_text);
		// The balance is shown in yuan through CommonUtils.formatMoney.
		pointText.setText(CommonUtils.formatMoney(point) + "元");

		moneyEdit = (EditText) findViewById(R.id.deal_money_text);
		infoEdit = (EditText) findViewById(R.id.deal_info_text);

		zfbLayout = (LinearLayout) findViewById(R.id.deal_zfb_layout);
		findViewById(R.id.deal_submit_btn).setOnClickListener(this);

		usernameEdit = (EditText) findViewById(R.id.deal_zfb_username_text);
		accountEdit = (EditText) findViewById(R.id.deal_zfb_account_text);



	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.deal_submit_btn:

			// The checks run in order and stop at the first failure: empty amount, non-numeric
			// amount, under 100, over the balance, empty account. For example, with a balance of
			// 250, entering 80 asks for at least 100, 300 reports insufficient balance, and 120
			// goes on to the dialog.
			if (moneyEdit.getText().length() == 0) {
				showToast("请填写提现金额");
				return;
			}
			float money;
			try {
				money = Float.parseFloat("" + moneyEdit.getText());
			} catch (NumberFormatException e) {
				showToast("请填写提现金额");
				return;
			}
			if (money < 100) {
				showToast("填写金额请不要少于100元");
				return;
			} else if (money > point) {
				showToast("余额不足");
				return;
			} else if (accountEdit.getText().length() == 0) {
				showToast("请填写提现账号");
				return;
			}

			AlertDialog.Builder builder = new AlertDialog.Builder(this).setTitle("核对信息").setMessage(
					"支付宝用户姓名:" + usernameEdit.getText() + " 支付宝账号为："
							+ accountEdit.getText() + " 提现金额为："
							+ moneyEdit.getText() + "元");
			builder.setPositiveButton("确定",
					new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							// The task is built only when the user confirms, so cancelling the
							// dialog sends nothing.
							loadTask = new AsyncTask<String, Void, Map<String, Object>>() {

								@Override
								protected Map<String, Object> doInBackground(
										String... params) {

									Map<String, Object> result = null;
									Map<String, Object> sendParams = new HashMap<String, Object>();
									// The indexes match the argument order passed to execute
									// below: amount, account, note, name. The card site is always
									// the fixed Alipay label.
									sendParams.put("money", params[0]);
									sendParams.put("cardsite", "支付宝");
									sendParams.put("cardnumber", params[1]);
									sendParams.put("description", params[2]);
									sendParams.put("cardname", params[3]);
									try {
										result = JsonParser.requestByMode(ApiConfig.BASE_URL
												+ "redeemlog/add", 0, sendParams);
									} catch (ApiException e) {
										result = ErrorResults.buildErrorMap(e.getMessage());
									}
									return result;
								}

								@Override
								protected void onPreExecute() {
									super.onPreExecute();
									showLoading();
								}

								@Override
								protected void onPostExecute(
										Map<String, Object> result) {
									super.onPostExecute(result);
									// hideLoading runs after either branch, so the indicator
									// clears on success and on failure alike.
									if ("0".equals("" + result.get("errorCode"))) {
										result.get("results");

										showToast("提现成功");

										finish();

									} else {
										showToast("" + result.get("errorStr"));

									}
									hideLoading();
								}

							};

							// The field values are read on the UI thread when confirm is tapped
							// and are handed to the background task as strings.
							loadTask.execute(moneyEdit.getText().toString(),
									accountEdit.getText().toString(), infoEdit
											.getText().toString(),
									usernameEdit.getText().toString());
						}
					}).setNegativeButton("取消", null).show();

			break;

		default:
			break;
		}
	}

	

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// On an OK result for request code 1008, the returned "results" string is shown as the
		// account and is recorded under cardnumber in storage.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case 1008:
				accountText.setText("账号：" + data.getStringExtra("results"));
				storage.put("cardnumber",
						data.getStringExtra("results"));
				break;

			default:
				break;
			}
		}
	}

}
