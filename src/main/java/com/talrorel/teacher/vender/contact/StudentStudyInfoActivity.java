/*
 * Shows a paged list of one student's records and lets the user move that student to another
 * binding group or remove the binding. initViews reads the student id, loads the first page and
 * fetches the logged-in vendor user's binding groups into groups, which the group chooser later
 * displays. The title's right button opens a drop-down with two actions: one opens a centered,
 * window-dimming group chooser that posts a group change when an entry is tapped, the other asks
 * for confirmation and posts an unbind; success of either closes the activity. Every request runs
 * in an AsyncTask whose result map carries errorCode and errorStr, with errorCode "0" meaning
 * success.
 */
package com.talrorel.teacher.vender.contact;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.talrorel.teacher.R;
import com.talrorel.teacher.common.UserSessionManager;
import com.talrorel.teacher.vender.api.ApiConfig;
import com.talrorel.teacher.vender.base.BaseTitleListActivity;
import com.talrorel.teacher.vender.common.ApiException;
import com.talrorel.teacher.vender.common.ErrorResults;
import com.talrorel.teacher.vender.common.JsonParser;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class StudentStudyInfoActivity extends BaseTitleListActivity implements OnClickListener {
	private PullToRefreshListView listView;
	private StudyInfoAdapter studyInfoAdapter;

	/**
	 * Student id from the launching intent; sent as userid for the record list and as
	 * studentuserid for the change and unbind requests.
	 */
	String userId;

	private PopupWindow bindPopup;

	/**
	 * Stays null until the group request succeeds; the chooser gets whatever this holds when it
	 * opens.
	 */
	List<Map<String, Object>> groups;
	PopupWindow groupPopup;
	String selectedGroupId;

	/**
	 * Overwritten by every new request, so it refers only to the most recently started task.
	 */
	AsyncTask<String, Void, Map<String, Object>> currentTask;

	@Override
	public void initContentView() {
		super.initContentView();

		setContentView(R.layout.activity_study_info);
	}

	@Override
	public void initViews() {
		super.initViews();

		listView = (PullToRefreshListView) findViewById(R.id.listview);
		studyInfoAdapter = new StudyInfoAdapter(this);
		listView.setAdapter(studyInfoAdapter);

		// Read before loadData is started so the first page request carries the student id.
		userId = getIntent().getStringExtra("userId");

		setTitle("异动消息");
		
		showBackButton();	
		// The click arrives in this activity's onClick.
		setRightButton(0, R.drawable.btn_add, this);
		loadData(false);
		// Load the binding groups the student can be moved to
		currentTask = new AsyncTask<String, Void, Map<String, Object>>(){
			@Override
			protected Map<String, Object> doInBackground(String... params) {
				Map<String, Object> resultMap;

				Map<String, Object> param = new HashMap<String, Object>();
				// Page 1 with size 999 fetches up to 999 groups in a single request, so the
				// chooser needs no paging.
				param.put("page", "1");
				param.put("size", "999");
				param.put("userid", UserSessionManager.getInstance().getSession().getVendorUserId());
				try {
					resultMap = JsonParser.requestByMode(ApiConfig.baseUrl + "bindinggroup/list", 1, param);

				}catch (ApiException e) {
					// An ApiException becomes an error map, letting onPostExecute handle failures
					// and successes through the same errorCode check.
					resultMap = ErrorResults.buildErrorMap(e.getMessage());
				}
				return resultMap;
			}
			@Override
			protected void onPreExecute() {
				super.onPreExecute();
				showLoading();
			}
			@SuppressWarnings("unchecked")
			@Override
			protected void onPostExecute(Map<String, Object> resultMap) {
				super.onPostExecute(resultMap);
				hideLoading();
				// Comparing as text makes both a numeric 0 and the string "0" count as success.
				if("0".equals("" + resultMap.get("errorCode"))){
					groups = (List<Map<String, Object>>)resultMap.get("results");
				}else{
					showToast("" + resultMap.get("errorStr"));
				}
			}
		}.execute("");
	}

	@Override @SuppressWarnings("unchecked")
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.rl_right:
				View popV = LayoutInflater.from(this).inflate(R.layout.pop_student_bind, null);
				popV.findViewById(R.id.unbind_btn).setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						// The drop-down closes first, and any earlier chooser is closed below, so
						// only one popup shows at a time.
						bindPopup.dismiss();

						if(groupPopup!=null){
							groupPopup.dismiss();
							groupPopup = null;
						}


						View popV = LayoutInflater.from(StudentStudyInfoActivity.this).inflate(R.layout.pop_group_select, null);

						ListView listView = (ListView)popV.findViewById(R.id.listView);
						ChooseGroupAdapter adapter = new ChooseGroupAdapter(StudentStudyInfoActivity.this);
						listView.setAdapter(adapter);
						adapter.setData(groups);

						listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
							@Override
							public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
								Map<String, Object> map = (Map<String, Object>) parent.getAdapter().getItem(position);
								// The tapped row's map supplies the target group id.
								selectedGroupId = "" + map.get("id");

								if(groupPopup!=null){
									groupPopup.dismiss();
								}

								// Copied into final locals so the background task sees the values
								// current at the tap.
								final String studentId = userId;
								final String groupId = selectedGroupId;
								currentTask = new AsyncTask<String, Void, Map<String, Object>>(){
									@Override
									protected Map<String, Object> doInBackground(String... params) {
										Map<String, Object> resultMap;

										Map<String, Object> param = new HashMap<String, Object>();
										param.put("studentuserid", studentId);
										param.put("bindinggroupid", groupId);
										try {
											resultMap = JsonParser.requestByMode(ApiConfig.baseUrl + "userbinding/changestudentgroup", 0, param);
										}catch (ApiException e) {
											resultMap = ErrorResults.buildErrorMap(e.getMessage());
										}
										return resultMap;
									}
									@Override
									protected void onPreExecute() {
										super.onPreExecute();
										showLoading();
									}
									@Override
									protected void onPostExecute(Map<String, Object> resultMap) {
										super.onPostExecute(resultMap);
										hideLoading();
										if("0".equals("" + resultMap.get("errorCode"))) {
											showToast("移动成功");
											// The activity closes only when the server reports
											// success; on failure it stays open with the error
											// shown.
											finish();
										}else{
											showToast("" + resultMap.get("errorStr"));
										}
									}
								}.execute("");
							}
						});

						popV.findViewById(R.id.btn_cancel).setOnClickListener(new OnClickListener() {
							@Override
							public void onClick(View v) {
								if(groupPopup!=null){
									groupPopup.dismiss();
								}
							}
						});

						// The true argument makes the popup focusable; together with the
						// background drawable this lets it take key and outside-touch events.
						groupPopup = new PopupWindow(popV, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
						groupPopup.setTouchable(true);
						groupPopup.setBackgroundDrawable(new BitmapDrawable());
						groupPopup.showAtLocation((View) findViewById(R.id.info_layout), Gravity.CENTER, 0, 0);

						// Dims the activity to 30% opacity while the chooser is shown; the dismiss
						// listener restores full opacity whichever way the popup closes.
						WindowManager.LayoutParams lp = getWindow().getAttributes();
						lp.alpha = 0.3f;
						getWindow().setAttributes(lp);
						groupPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
							@Override
							public void onDismiss() {
								WindowManager.LayoutParams lp2 = getWindow().getAttributes();
								lp2.alpha = 1.0f;
								getWindow().setAttributes(lp2);
							}
						});
					}
				});

				popV.findViewById(R.id.tv_start).setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						// Unbinding goes through a confirmation dialog; only the positive button
						// starts the request.
						new AlertDialog.Builder(StudentStudyInfoActivity.this)
								.setTitle("温馨提示")
								.setMessage("您确定要解除绑定吗?")
								.setPositiveButton("确定", new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog, int which) {
										final String studentId = userId;
										currentTask = new AsyncTask<String, Void, Map<String, Object>>(){
											@Override
											protected Map<String, Object> doInBackground(String... params) {
												Map<String, Object> resultMap;

												Map<String, Object> param = new HashMap<String, Object>();
												param.put("studentuserid", studentId);
												try {
													resultMap = JsonParser.requestByMode(ApiConfig.baseUrl + "userbinding/unbindstudent", 0,
															param);

												}catch (ApiException e) {
													resultMap = ErrorResults.buildErrorMap(e.getMessage());
												}
												return resultMap;
											}
											@Override
											protected void onPreExecute() {
												super.onPreExecute();
												showLoading();
											}
											@Override
											protected void onPostExecute(Map<String, Object> resultMap) {
												super.onPostExecute(resultMap);
												hideLoading();
												if("0".equals("" + resultMap.get("errorCode"))) {
													showToast("解除绑定成功");
													finish();
												}else{
													showToast("" + resultMap.get("errorStr"));
												}
											}
										}.execute("");
									}
								})
								.setNegativeButton("取消", null).show();

						// The drop-down is closed right after the dialog is shown, and the dialog
						// stays up on its own.
						bindPopup.dismiss();
					}
				});

				// Dropping an old drop-down before creating a new one keeps repeated taps from
				// stacking popups.
				if(bindPopup!=null){
					bindPopup.dismiss();
					bindPopup = null;
				}
				bindPopup = new PopupWindow(popV, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
				bindPopup.setTouchable(true);
				bindPopup.setBackgroundDrawable(new BitmapDrawable());
				// Anchored just below the right title button.
				bindPopup.showAsDropDown(findViewById(R.id.rl_right));

				break;
			default:
				break;
		}
	}

	@Override
	public void loadData(final boolean isLoadMore) {
		// Example: with pageNum 3, load-more asks for page 4 while a refresh asks for page 1;
		// pageNum changes only on success, so a failed load-more retries the same page next time.
		final int page = isLoadMore ? (pageNum + 1) : 1;
		currentTask = new AsyncTask<String, Void, Map<String, Object>>(){
			@Override
			protected Map<String, Object> doInBackground(String... params) {
				Map<String, Object> resultMap;

				Map<String, Object> param = new HashMap<String, Object>();
				param.put("page", page);
				param.put("size", "20");
				param.put("userid", userId);

				try {
					resultMap = JsonParser.requestByMode(ApiConfig.baseUrl + "trick/list", 1, param);

				}catch (ApiException e) {
					resultMap = ErrorResults.buildErrorMap(e.getMessage());
				}
				return resultMap;
			}
			@Override
			protected void onPreExecute() {
				super.onPreExecute();
			}
			@SuppressWarnings("unchecked")
			@Override
			protected void onPostExecute(Map<String, Object> resultMap) {
				super.onPostExecute(resultMap);
				// Runs for both outcomes so the pull-to-refresh indicator always stops.
				listView.onRefreshComplete();
				if("0".equals("" + resultMap.get("errorCode"))) {
					List<Map<String, Object>> dataList = (List<Map<String, Object>>)resultMap.get("results");
					// Load-more appends the new page to the adapter, while a refresh replaces the
					// whole list and resets pageNum to 1.
					if(isLoadMore){
						studyInfoAdapter.addData(dataList);
						pageNum = page;
					}else{
						studyInfoAdapter.setData(dataList);
						pageNum = 1;
					}
				}else{
					showToast("" + resultMap.get("errorStr"));
				}
			}
		}.execute("");
	}

}
