/*
 * Lists the study shares that the logged-in user has favorited. They are fetched ten at a time
 * from the studyshare/list endpoint: pulling down reloads from page 1, and pulling up appends the
 * next page. Filters live in paraMap, which holds a share type chosen on TypeListActivity and a
 * keyword from the search box. Every filter change reloads from page 1. getListInfo runs an
 * AsyncTask that shows a progress dialog, sends the base parameters plus paraMap, and then
 * replaces or appends the adapter data. The latest task is kept so onDestroy can cancel it.
 */
package com.talrorel.teacher.vender.stdMethod;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.format.DateUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.talrorel.teacher.R;
import com.talrorel.teacher.vender.base.BaseActivity;
import com.talrorel.teacher.vender.common.ErrorToastUtils;
import com.talrorel.teacher.vender.common.JsonUtils;
import com.talrorel.teacher.vender.common.UserInfoUtils;
import com.talrorel.teacher.vender.contants.Constant;
import com.tendcloud.tenddata.TCAgent;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FavoriteStudyMethodActivity extends BaseActivity implements PullToRefreshBase.OnRefreshListener<ListView>,View.OnClickListener{

	private ImageButton btnBack;
	private Button btnSift,btnSearch;

	/**
	 * Request code for the filter screen, matched again in onActivityResult.
	 */
	private final int SWIFT = 1;//筛选

	private StudyMethodListAdapter adapter;
	private PullToRefreshListView listView;

	private Map<String, Object> paraMap = new HashMap<String, Object>();//筛选的内容
	/**
	 * Because it is static, another screen can set it. onRestart clears it and reloads from page
	 * 1.
	 */
	public static boolean isChange = false;//表示有改变，需要重新请求

	/** 记录下当前的页数。 */
	int page = 1;
	private ProgressDialog dg;
	private EditText etSearch;

	@Override
	public void setContentView() {
		this.setContentView(R.layout.activity_favorite_studymethod);
	}

	@Override
	public void initializeView() {
		dg = new ProgressDialog(this);
		btnBack = (ImageButton)findViewById(R.id.back);
		btnSift = (Button)findViewById(R.id.sift);
		btnSearch = (Button)findViewById(R.id.search);
		etSearch = (EditText)findViewById(R.id.search_content);
		listView = (PullToRefreshListView)findViewById(R.id.listView);

		//设置上下拉刷新
		listView.setMode(PullToRefreshBase.Mode.BOTH);
		listView.setOnRefreshListener(this);
		listView.setOnItemClickListener(new android.widget.AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
									int position, long id) {
				Map<String, Object> map = adapter.getPositionMap(position-1);//减去列表头部占的一位
				Intent intent = new Intent(FavoriteStudyMethodActivity.this,StudyMethodDetailActivity.class);
				// Concatenating with "" turns a missing id or title into the text "null" instead
				// of throwing.
				intent.putExtra("id", map.get("id")+"");
				intent.putExtra("title", map.get("title")+"");
				startActivity(intent);
			}
		});
		adapter = new StudyMethodListAdapter(this);
		listView.setAdapter(adapter);

		initializeData();
	}
	public void initializeData(){
		btnBack.setOnClickListener(this);
		btnSift.setOnClickListener(this);
		btnSearch.setOnClickListener(this);
		getListInfo(false);
	}
	@Override
	protected void onRestart() {
		super.onRestart();
		if (isChange) {
			isChange = false;
			getListInfo(false);
		}
	}
	private void getListInfo(boolean more) {
		// With page at 3, a load-more requests page 4 and a refresh requests page 1. page itself
		// is not updated until the response succeeds.
		final int p = more?(page+1):1;
		task = new AsyncTask<String, String, Map<String, Object>>(){
			@Override
			protected void onPreExecute() {
				super.onPreExecute();
				dg.show();
			}

			@Override
			protected Map<String, Object> doInBackground(String... params) {
				Map<String, Object> map = new HashMap<String,Object>();
				map.put("page", p);
				map.put("size", 10);
				map.put("userid", UserInfoUtils.getLoginInfo(getApplicationContext()).getUserid());
				map.put("favoriteduserid", UserInfoUtils.getLoginInfo(getApplicationContext()).getUserid());
				// Filter entries are added after the base keys, so a paraMap key with the same
				// name would replace the base value.
				map.putAll(paraMap);
				Map<String , Object> resultMap = null;
				try {
					resultMap =	JsonUtils.getMapForUrlWithDefaultHeader(Constant.APPURL + "studyshare/list",1,  map, null);
				} catch (Exception e) {
					// A failure is turned into a result map, so onPostExecute handles it through
					// the errorCode/errorStr branch.
					resultMap = ErrorToastUtils.errorString2map(e.getMessage());
				}
				return resultMap;
			}
			@Override
			protected void onPostExecute(Map<String, Object> result) {
				super.onPostExecute(result);
				dg.dismiss();
				// The value is compared as text, so both a numeric 0 and the string "0" count as
				// success.
				if("0".equals(result.get("errorCode")+"")){
					List<Map<String, Object>> list = (List<Map<String, Object>>)result.get("results");
					if(more){
						adapter.addData(list);
						page = p;
					}else{
						adapter.setData(list);
						page = 1;
						// The empty-state view changes only on a full reload; appending an empty
						// page leaves it as it is.
						if(list.size() == 0 ){
							findViewById(R.id.listview_status).setVisibility(View.VISIBLE);
						}else{
							findViewById(R.id.listview_status).setVisibility(View.GONE);
						}
					}
					// Both branches end the refresh so the pull indicator does not stay spinning.
					listView.onRefreshComplete();
				}else{
					showToast(result.get("errorStr")+"");
					listView.onRefreshComplete();
				}
			}
		};
		task.execute("do");
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.back:
				finish();
				break;
			case R.id.sift:
				Intent intent = new Intent(FavoriteStudyMethodActivity.this, TypeListActivity.class);
				intent.putExtra("type", 6);//6表示学习分享的类型获取
				startActivityForResult(intent, SWIFT);
				break;
			case R.id.search:
				// With an empty search box, an active keyword is removed and the list reloads;
				// with no keyword active, nothing happens.
				if((etSearch.getText()+"").length() ==0){
					if(paraMap.containsKey("keyword")){
						paraMap.remove("keyword");
						getListInfo(false);
					}

					break;
				}
				paraMap.put("keyword", etSearch.getText()+"");
				getListInfo(false);
				break;
			default:
				break;
		}
	}
	@Override
	public void onRefresh(PullToRefreshBase<ListView> refreshView) {
		String label = DateUtils.formatDateTime(this, System.currentTimeMillis(),
				DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_ABBREV_ALL);

		// Update the LastUpdatedLabel
		refreshView.getLoadingLayoutProxy().setLastUpdatedLabel("最近更新："+label);

		// Pulling from the top reloads page 1; any other mode, such as pulling from the end, loads
		// the next page.
		if(refreshView.getCurrentMode() == PullToRefreshBase.Mode.PULL_FROM_START){
			getListInfo(false);
		}else{
			getListInfo(true);
		}
	}







	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
				case SWIFT:
				{
					if (resultCode == RESULT_OK) {
						Bundle bundle = data.getExtras();
						btnSift.setText(bundle.getString("name"));
						// Choosing "全部" (all) removes the share-type filter and puts the button
						// label back. Any other name becomes both the filter value and the label.
						if("全部".equals(bundle.getString("name"))){
							paraMap.remove("sharetype");
							btnSift.setText("筛选");
						}else{
							paraMap.put("sharetype", bundle.getString("name"));
						}
						// Registers the button listeners again and reloads page 1 with the new
						// filter.
						initializeData();
					}
				}

				default:
					break;
			}
		}
	}

	AsyncTask<String, String, Map<String, Object>> task;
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
	protected void onDestroy() {
		if (task != null) {
			// A cancelled AsyncTask does not run onPostExecute, so the result never reaches views
			// that are being torn down.
			task.cancel(true);
		}
		if (dg != null && dg.isShowing()) {
			// The dialog is dismissed before the window goes away so the window is not leaked.
			dg.dismiss();
		}
		super.onDestroy();
	}
}
