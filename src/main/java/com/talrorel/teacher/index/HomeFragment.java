/*
 * Shows the signed-in user's classes in a pull-to-refresh grid, loaded one page at a time from the
 * "internetclass/list" endpoint. initializeView wires the ClassGridAdapter and listeners and sets
 * up HomeActivity's shared title bar. onResume reloads the first page whenever login info is
 * stored. A pull from the start replaces the grid with page 1, while any other pull appends the
 * next page. The page field changes only after a successful response. Tapping a cell opens that
 * class's group conversation through a VIEW intent, and the title bar's add button opens
 * ClassCreateActivity.
 */
package com.talrorel.teacher.index;

import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.text.format.DateUtils;
import android.view.View;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshGridView;
import com.talrorel.teacher.R;
import com.talrorel.teacher.common.TeacherApplication;
import com.talrorel.teacher.base.BaseTitleFragment;
import com.talrorel.teacher.common.ErrorToastUtils;
import com.talrorel.teacher.common.JsonTransformException;
import com.talrorel.teacher.common.JsonUtils;
import com.talrorel.teacher.common.UserInfoUtils;
import com.talrorel.teacher.contants.Constant;
import com.talrorel.teacher.user.ClassGridAdapter;
import com.tendcloud.tenddata.TCAgent;

import io.rong.imlib.model.Conversation;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 主页面
 * 
 */
public class HomeFragment extends BaseTitleFragment implements View.OnClickListener,
		AdapterView.OnItemClickListener, PullToRefreshBase.OnRefreshListener<GridView> {
	/**
	 * Lazily created shared instance; getInstance returns the same fragment on every call after
	 * the first.
	 */
	private static HomeFragment fragment = null;
	private AsyncTask<String, String, Map<String, Object>> task;
	/**
	 * Last page merged into the adapter; loadData(true) requests page + 1 and stores it only on
	 * success, so after a failed load-more the next attempt asks for the same page again.
	 */
	private int page = 1;
	private ClassGridAdapter adapter;
	private PullToRefreshGridView gridView;
	private TextView listViewStatusText;
	private String userId = "";

	public static HomeFragment getInstance() {
		if (fragment == null) {
			fragment = new HomeFragment();
		}
		return fragment;
	}

	@Override
	public void initializeView(View v) {
		super.initializeView(v);
		adapter = new ClassGridAdapter(getActivity());
		gridView = (PullToRefreshGridView) v.findViewById(R.id.gridView);
		gridView.setAdapter(adapter);
		gridView.setOnItemClickListener(this);
		gridView.setOnRefreshListener(this);
		// Reconfigures the host activity's right title button as an add button whose clicks reach
		// this fragment's onClick, where its id R.id.activity_right_btn opens ClassCreateActivity.
		HomeActivity.getInstance().rightBtn
				.setBackgroundResource(R.drawable.btn_add);
		HomeActivity.getInstance().rightBtn.setVisibility(View.VISIBLE);
		HomeActivity.getInstance().rightBtn.setOnClickListener(this);
		HomeActivity.getInstance().titleLayout.setVisibility(View.VISIBLE);
		listViewStatusText = (TextView) v
				.findViewById(R.id.listview_status_text);
	}

	@Override
	public void onResume() {
		super.onResume();
		// Runs on every resume, so coming back from ClassCreateActivity reloads page 1 and shows a
		// newly created class.
		if (null != UserInfoUtils.getLoginInfo(getActivity())) {
			loadData(false);
		}
		TCAgent.onResume(getActivity());
	}

	@Override
	public void onPause() {
		super.onPause();
		TCAgent.onPause(getActivity());
	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {
		case R.id.activity_right_btn:
			Intent intent = new Intent(getActivity(),
					ClassCreateActivity.class);
			startActivity(intent);
			break;

		default:
			break;
		}
	}

	@Override
	public int getFragmentLayoutId() {
		return R.layout.fragment_home;
	}

	public void loadData(final boolean more) {
		// Page to request: with page = 2, a load-more asks for 3, and a refresh always asks for 1.
		final int p = more ? page + 1 : 1;

		task = new AsyncTask<String, String, Map<String, Object>>() {

			@Override
			protected void onPreExecute() {
				super.onPreExecute();
				// dg.show here is paired with dg.dismiss at the start of onPostExecute.
				dg.show();
			}

			@Override
			protected Map<String, Object> doInBackground(String... arg0) {
				Map<String, Object> map = new HashMap<String, Object>();
				map.put("page", p);
				map.put("size", "10");
				map.put("userid", TeacherApplication.getInstance().getCurrentUserId());

				Map<String, Object> tmp;
				try {
					// A JsonTransformException is turned into a result map by errorString2map, so
					// a failed request reaches onPostExecute as a map that is checked through
					// errorCode and errorStr, not as an exception.
					tmp = JsonUtils.getMapForUrlWithDefaultHeader(Constant.APPURL + "internetclass/list",
							1, map, null);
				} catch (JsonTransformException e) {
					tmp = ErrorToastUtils.errorString2map(e
							.getMessage());
				}
				return tmp;
			}

			@Override
			protected void onPostExecute(Map<String, Object> result) {
				super.onPostExecute(result);
				dg.dismiss();
				// Runs before the result is checked, so the pull indicator resets on success and
				// on failure alike.
				gridView.onRefreshComplete();
				// Concatenating with "" lets both a numeric 0 and the string "0" count as success;
				// a missing errorCode becomes "null" and takes the error branch.
				if ("0".equals("" + result.get("errorCode"))) {

					@SuppressWarnings("unchecked")
					List<Map<String, Object>> list = (List<Map<String, Object>>) result
							.get("results");
					if (more) {
						adapter.addData(list);
						page = p;

					} else {
						adapter.setData(list);
						page = 1;
						
						// Shows the empty-state view and its hint only when a first-page load
						// returns zero classes; any exception while toggling that view is caught
						// and ignored, leaving the adapter update above in place.
						try{
						if(list.size()==0){
							getActivity().findViewById(R.id.listview_status).setVisibility(View.VISIBLE);
							listViewStatusText.setText("您目前尚未创建任何班级，快去创建吧！");
						}else{
							 getActivity().findViewById(R.id.listview_status).setVisibility(View.GONE);
						}
						}catch(Exception ex){
							
						}
						
					}
				} else {
					showToast("" + result.get("errorStr"));
				}
			}

		};
		task.execute("");

	}

	@Override
	public void onItemClick(AdapterView<?> adapterView, View view, int pos,
			long arg3) {
		@SuppressWarnings("unchecked")
		Map<String, Object> map = (Map<String, Object>) ((Adapter) (adapterView
				.getAdapter())).getItem(pos);
		Uri uri = Uri
				.parse("rong://" + getActivity().getApplicationInfo().packageName)
				.buildUpon()
				.appendPath("conversation")
				.appendPath(Conversation.ConversationType.GROUP.getName().toLowerCase())
				.appendQueryParameter("targetId", "" + map.get("id"))
				.appendQueryParameter("title", "" + map.get("title")).build();

		Intent intent = new Intent("android.intent.action.VIEW");
		intent.setData(uri);
		intent.putExtra("id", ("" + map.get("id")));
		intent.putExtra("title", map.get("title").toString());
		// "pass" is true only when endTimeIsEndLocal reads as "true" ignoring case; an absent
		// value becomes "null" and gives false.
		intent.putExtra("pass", Boolean.parseBoolean("" + map.get("endTimeIsEndLocal")));
		startActivity(intent);
	}

	@Override
	public void onRefresh(PullToRefreshBase<GridView> refreshView) {
		// Sets the pull header to the current time in abbreviated form, e.g. "最近更新：3:45 PM".
		String label = DateUtils.formatDateTime(getActivity(),
				System.currentTimeMillis(), DateUtils.FORMAT_SHOW_TIME
						| DateUtils.FORMAT_ABBREV_ALL);
		refreshView.getLoadingLayoutProxy().setLastUpdatedLabel("最近更新："+ label);
		// A pull from the top reloads page 1; a pull from any other direction appends the next
		// page.
		if (refreshView.getCurrentMode() == PullToRefreshBase.Mode.PULL_FROM_START) {
			loadData(false);
		} else {
			loadData(true);
		}
	}

}
