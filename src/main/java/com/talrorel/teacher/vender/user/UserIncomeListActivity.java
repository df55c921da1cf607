/*
 * Shows either income or withdrawal records for the signed-in user, chosen by the "type" intent
 * extra. A type of 0, or no extra, means income, and any other value means withdrawals. The type
 * sets the title, is passed to IncomeAdapter, and picks goldlog/list or redeemlog/list in
 * fetchList. Each resume reloads page 1, and load-more requests pageNum + 1. pageNum changes only
 * after a successful response.
 */
package com.talrorel.teacher.vender.user;

import android.os.AsyncTask;
import android.view.View;

import com.talrorel.teacher.R;
import com.talrorel.teacher.common.UserSessionManager;
import com.talrorel.teacher.vender.api.ApiConfig;
import com.talrorel.teacher.vender.base.BaseTitleListActivity;
import com.talrorel.teacher.vender.common.ApiException;
import com.talrorel.teacher.vender.common.ErrorResults;
import com.talrorel.teacher.vender.common.JsonParser;
import com.tendcloud.tenddata.TCAgent;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 收入/提现明细列表页面
 * 
 */
public class UserIncomeListActivity extends BaseTitleListActivity implements
		View.OnClickListener {

	private IncomeAdapter adapter;
	private int listType = 0;

	public UserIncomeListActivity() {

	}

	@Override
	public void initContentView() {
		super.initContentView();
		setContentView(R.layout.activity_user_income_list);
	}

	@Override
	public void initViews() {
		super.initViews();
		// Read once here. fetchList reads it later on the background thread to pick the endpoint.
		listType = getIntent().getIntExtra("type", 0);
		if (listType == 0) {
			setTitle("收入明细");
		} else {
			setTitle("提现明细");
		}
		showBackButton();

		adapter = new IncomeAdapter(this, listType);
		pullListView.setAdapter(adapter);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {

		default:
			break;
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		loadData(false);
		TCAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		TCAgent.onPause(this);
	}

	// 加载更多
	@Override
	public void loadData(final boolean loadMore) {

		// After two successful pages pageNum is 2, so load-more asks for page 3. A failed request
		// leaves pageNum at 2, so the next load-more asks for page 3 again.
		final int page = loadMore ? pageNum + 1 : 1;

		loadTask = new AsyncTask<String, Void, Map<String, Object>>() {

			@Override
			protected Map<String, Object> doInBackground(String... param) {
				return fetchList();
			}

			@Override
			protected void onPreExecute() {
				super.onPreExecute();
			}

			@Override
			protected void onPostExecute(Map<String, Object> result) {
				super.onPostExecute(result);
				pullListView.onRefreshComplete();
				if ("0".equals("" + result.get("errorCode"))) {
					List<Map<String, Object>> data = (List<Map<String, Object>>) result
							.get("results");
					if (loadMore) {
						adapter.addData(data);
						pageNum = page;
					} else {
						adapter.setData(data);
						pageNum = 1;
						// An empty first page shows the empty-state layout; appended pages never
						// change it.
						if (data.size() == 0) {
							statusLayout.setVisibility(View.VISIBLE);
						} else {
							statusLayout.setVisibility(View.GONE);
						}
					}
				} else {
					showToast("" + result.get("errorStr"));
				}
			}

			private Map<String, Object> fetchList() {
				Map<String, Object> result = null;
				Map<String, Object> params = new HashMap<String, Object>();
				params.put("page", page);
				params.put("size", "10");
				// The user ID comes from the current session and is sent as text through string
				// concatenation.
				String id = "" + UserSessionManager.getInstance().getSession()
						.getVendorUserId();
				params.put("userid", id);

				// Both branches send the same page, size and user parameters; only the endpoint
				// differs.
				if (listType == 0) {
					try {
						result = JsonParser.requestByMode(
								ApiConfig.BASE_URL + "goldlog/list",
								1, params);

					} catch (ApiException e) {
						result = ErrorResults.buildErrorMap(e.getMessage());
					}

				} else {
					try {
						result = JsonParser.requestByMode(
								ApiConfig.BASE_URL
										+ "redeemlog/list",
								1, params);

					} catch (ApiException e) {
						result = ErrorResults.buildErrorMap(e.getMessage());
					}
				}

				return result;
			}
		};

		loadTask.execute("");
	}
}
