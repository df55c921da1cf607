/*
 * Shows the teacher's income page, with a balance first taken from the "point" intent extra. On
 * every resume the balance is refreshed from user/GetMyDetail. The refreshed "gold" value updates
 * both the displayed balance and the point field, and the withdrawal entry forwards point to
 * UserDealActivity as its limit. The other three entries open UserIncomeListActivity: type 1
 * selects the withdrawal history, and no type gives the income history. Page-view tracking starts
 * in onResume and ends in onPause.
 */
package com.talrorel.teacher.vender.user;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.talrorel.teacher.R;
import com.talrorel.teacher.common.CommonUtils;
import com.talrorel.teacher.vender.api.ApiConfig;
import com.talrorel.teacher.vender.base.BaseTitleActivity;
import com.talrorel.teacher.vender.common.ApiException;
import com.talrorel.teacher.vender.common.ErrorResults;
import com.talrorel.teacher.vender.common.JsonParser;
import com.talrorel.teacher.vender.common.StringUtil;
import com.tendcloud.tenddata.TCAgent;

import android.os.AsyncTask;

import java.util.HashMap;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;

/**
 * 我的收入页面
 * 
 */
public class UserIncomeActivity extends BaseTitleActivity implements
		View.OnClickListener {

	private TextView pointText;
	private double point;
	private TextView classText;
	private TextView questionText;
	TextView balanceText;
	public UserIncomeActivity() {

	}

	@Override
	public void initContentView() {
		super.initContentView();
		setContentView(R.layout.activity_user_income);
	}

	

	@Override
	public void initViews() {
		super.initViews();
		setTitle(getResources().getString(R.string.myincome));
		showBackButton();

		findViewById(R.id.income_point_layout).setOnClickListener(this);
		findViewById(R.id.income_question_layout).setOnClickListener(this);
		findViewById(R.id.income_class_layout).setOnClickListener(this);
		findViewById(R.id.income_out_layout).setOnClickListener(this);

		// This value is shown here and forwarded to the withdrawal screen as its balance
		// limit until a refetched balance replaces it.
		point = getIntent().getDoubleExtra("point", 0.0);

		pointText = (TextView) findViewById(R.id.income_point_text);
		pointText.setText(CommonUtils.formatMoney(point) + "元");
		
		balanceText=(TextView) findViewById(R.id.moneyText);
		questionText = (TextView) findViewById(R.id.income_question_text);
		classText = (TextView) findViewById(R.id.income_class_text);
	}

	@SuppressWarnings("rawtypes")
	@Override
	protected void onResume() {
		super.onResume();
		TCAgent.onPageStart(this,getString(R.string.me_balance_page));
		// This runs on each resume, so returning from a withdrawal fetches the balance again
		// before another withdrawal can be started.
		loadTask = new AsyncTask<String, Void, Map<String, Object>>() {

			@Override
			protected Map<String, Object> doInBackground(String... params) {

				Map<String, Object> result = null;
				HashMap<String, Object> sendParams = new HashMap<>();
				isCancelled();
				try {
					result = JsonParser.requestByMode(ApiConfig.BASE_URL
							+ "user/GetMyDetail", 0,
							sendParams);
				} catch (ApiException e) {
					result = ErrorResults.buildErrorMap(e.getMessage());

				}
				return result;
			}

			@Override
			protected void onPreExecute() {
				super.onPreExecute();
			}

			@Override
			protected void onPostExecute(Map<String, Object> result) {
				super.onPostExecute(result);
				
				if ("0".equals(result.get("errorCode") + "")) {
					Map<String, String> data = (Map<String, String>) result.get("results");

					// A blank gold value counts as zero: point becomes 0.0 and the text shows
					// 0.00. Otherwise, e.g. for "123.5", point becomes 123.5 and the text shows
					// its formatted form.
					String balance = StringUtil.toStringOrEmpty(data.get("gold"));
					point = StringUtils.isBlank(balance) ? 0.0 : Double.valueOf(balance);
					
					// Only balanceText is updated here; pointText keeps the value taken from the
					// intent.
					balanceText.setText(StringUtils.isBlank(balance) ? "0.00" : CommonUtils.formatMoney(Double.valueOf(balance)));
					
				} else {
					showToast("" + result.get("errorStr"));
				}
			
			}
		};
		
		
		loadTask.execute("");
		
		
	}
	@Override
		protected void onPause() {
			super.onPause();TCAgent.onPageEnd(this,getString(R.string.me_balance_page));
	}


	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.income_point_layout:
			Intent intent = new Intent(this, UserDealActivity.class);
			// Passes the latest known balance, which UserDealActivity uses to reject amounts above
			// it.
			intent.putExtra("point", point);
			startActivity(intent);

			break;
		// Both this entry and the class entry open the list without a type extra, so the type
		// defaults to 0 and the list shows income records.
		case R.id.income_question_layout:
			Intent intent1 = new Intent(this, UserIncomeListActivity.class);
			this.startActivity(intent1);

			break;
		case R.id.income_class_layout:
			Intent intent2 = new Intent(this, UserIncomeListActivity.class);
			this.startActivity(intent2);
			break;
		case R.id.income_out_layout:
			Intent intent3 = new Intent(this, UserIncomeListActivity.class);
			// Type 1 switches the list to withdrawal records and to the redeemlog endpoint.
			intent3.putExtra("type", 1);
			this.startActivity(intent3);
			break;

		default:
			break;
		}
	}

}
