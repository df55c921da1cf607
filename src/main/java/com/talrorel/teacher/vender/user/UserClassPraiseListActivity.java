/*
 * Shows a paged list of comments for one online class, whose ID arrives as the "id" intent extra.
 * Each resume reloads the list from page 1. loadData builds an AsyncTask that shows a loading
 * indicator and posts the page, a size of 10 and the class ID to commentclass/list. It then either
 * replaces or appends the adapter data. A failed request is turned into an error map, so
 * onPostExecute can always read errorCode and show errorStr on failure.
 */
package com.talrorel.teacher.vender.user;

import android.os.AsyncTask;
import android.view.View;

import com.talrorel.teacher.R;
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
 * 班级网课评论列表
 * 
 */
public class UserClassPraiseListActivity extends BaseTitleListActivity implements
		View.OnClickListener {

	private PraiseAdapter adapter;
	private String classId = "";

	@Override
	public void initContentView() {
		super.initContentView();
		setContentView(R.layout.activity_user_class_praise_list);
	}

	@Override
	public void initViews() {
		super.initViews();
		setTitle("班级评论");
		// 添加返回事件
		findViewById(R.id.rl_left).setOnClickListener(this);

		// getStringExtra returns null when the extra is absent, which replaces the empty-string
		// default.
		classId = getIntent().getStringExtra("id");
		adapter = new PraiseAdapter(this);
		pullListView.setAdapter(adapter);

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

		// The next page is computed here, but pageNum advances only after a successful response.
		// With pageNum at 2, loading more requests page 3, and a refresh always requests page 1.
		final int page = loadMore ? pageNum + 1 : 1;

		loadTask = new AsyncTask<String, Void, Map<String, Object>>() {

			@Override
			protected Map<String, Object> doInBackground(String... param) {
				return requestPraiseList();
			}

			@Override
			protected void onPreExecute() {
				super.onPreExecute();
				showLoading();
			}

			@Override
			protected void onPostExecute(Map<String, Object> result) {
				super.onPostExecute(result);
				hideLoading();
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
						// Only a refresh toggles the empty-state layout; an empty appended page
						// leaves it as it was.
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

			private Map<String, Object> requestPraiseList() {
				Map<String, Object> result = null;
				Map<String, Object> params = new HashMap<String, Object>();
				params.put("page", page);
				params.put("size", "10");
				params.put("internetclassid", classId);

				try {
					result = JsonParser
							.requestByMode(
									ApiConfig.BASE_URL
											+ "commentclass/list",
									1, params);

				} catch (ApiException e) {
					// The exception message becomes an error map, so the UI thread handles network
					// and API failures the same way.
					result = ErrorResults.buildErrorMap(e.getMessage());
				}
				return result;
			}
		};

		loadTask.execute("");
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {

		default:
			break;
		}
	}

}
