/*
 * Paged list of system notices with pull-to-refresh, built on the inherited pullListView, pageNum
 * and loadTask. onResume reloads page 1, and loadData with isLoadMore true fetches the next page;
 * pageNum changes only after a successful load. Tapping an item opens NoticeDetailActivity with
 * that notice's title and id.
 */
package com.talrorel.teacher.vender.settings;

import android.content.Intent;
import android.os.AsyncTask;
import android.view.View;
import android.widget.AdapterView;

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

/** 系统通知 */
public class SystemNoticeActivity extends BaseTitleListActivity implements
				View.OnClickListener, AdapterView.OnItemClickListener {

	private NoticeAdapter adapter;

	@Override
	public final void initContentView() {
		super.initContentView();
		setContentView(R.layout.activity_system_notice);
	}

	@Override
	public final void initViews() {
		super.initViews();
		setTitle(getResources().getString(R.string.systemnotice));
		initTitleBar();
		adapter = new NoticeAdapter(this);
		pullListView.setAdapter(adapter);
		pullListView.setOnItemClickListener(this);
	}

	protected void onResume() {
		super.onResume();
		loadData(false);
		TCAgent.onResume(this);
	}

	protected void onPause() {
		super.onPause();
		TCAgent.onPause(this);
	}

	@Override
	public void onClick(View v) {
		v.getId();
	}

	@Override
	public void loadData(final boolean isLoadMore) {
		// The page is fixed before the request: 1 for a refresh, or pageNum + 1 when loading more,
		// so pageNum 2 gives page 3. It is final so the task can read it.
		final int page = isLoadMore ? pageNum + 1 : 1;
		loadTask = new AsyncTask<String, String, Map<String, Object>>() {
			@Override
			protected void onPreExecute() {
				super.onPreExecute();
				showLoading();
			}

			protected Map<String, Object> doInBackground(String... args) {
				Map<String, Object> resultMap = fetchList();
				return resultMap;
			}

			protected void onPostExecute(Map<String, Object> resultMap) {
				super.onPostExecute(resultMap);
				hideLoading();
				// The pull-to-refresh indicator is ended on every outcome, success or error.
				pullListView.onRefreshComplete();
				if ("0".equals("" + resultMap.get("errorCode"))) {
					List<Map<String, Object>> list = (List<Map<String, Object>>) resultMap.get("results");
					// More results are appended and pageNum moves to the page just loaded; a
					// refresh replaces the list and resets pageNum to 1.
					if (isLoadMore) {
						adapter.addData(list);
						pageNum = page;
					} else {
						adapter.setData(list);
						pageNum = 1;
				    // The empty-state view is updated only on refresh, shown when page 1 has no
				    // items; an empty extra page leaves it as it was.
				    if(list.size()==0){
				     findViewById(R.id.ll_contact_status).setVisibility(View.VISIBLE);
				     }else{
				       findViewById(R.id.ll_contact_status).setVisibility(View.GONE);
				     }
					}
				} else {
					showToast(resultMap.get("errorStr") + "");
				}
			}

			// Requests 10 items per page for the "teacher" client in mode 1; an ApiException
			// becomes an error map.
			private Map<String, Object> fetchList() {
				Map<String, Object> map = new HashMap<String, Object>();
				Map<String, Object> resultMap = null;
				map.put("page", page);
				map.put("size", "10");
				map.put("clientinfo", "teacher");
				try {
					resultMap = JsonParser.requestByMode(ApiConfig.baseUrl + "systemnotification/list", 1, map);
				} catch (ApiException e) {
					resultMap = ErrorResults.buildErrorMap(e.getMessage());
				}
				return resultMap;
			}
		};
		loadTask.execute("");
	}

	@SuppressWarnings("unchecked")
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
		// Each adapter item is a notice map from the list results; title and id are passed as
		// strings, so a missing key is sent as "null".
		Map<String, Object> map = (Map<String, Object>) parent.getAdapter()
						.getItem(position);
		Intent intent = new Intent(this, NoticeDetailActivity.class);
		intent.putExtra("title", map.get("title") + "");
		intent.putExtra("id", map.get("id") + "");
		startActivity(intent);
	}
}
