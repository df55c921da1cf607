/*
 * Lists the binding requests addressed to the current user, fetched ten at a time from
 * "bindingrequest/list" into a pull-to-refresh list. Each resume reloads page one. loadData with
 * true fetches the page after the inherited pageNum and appends it, and pageNum changes only when
 * a load succeeds. Tapping a request of type 3 opens BindAuthDetailActivity for a result. A
 * RESULT_OK coming back from it is passed on to this screen's caller before this screen closes.
 */
package com.talrorel.teacher.vender.contact;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.view.View;
import android.widget.AdapterView;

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

/**
 * 绑定申请
 * 
 */
public class BindAuthActivity extends BaseTitleListActivity implements View.OnClickListener,AdapterView.OnItemClickListener{

	private PullToRefreshListView listView;
	private BindAuthAdapter adapter;
	
	/**
	 * Request code that onActivityResult checks to recognise a return from the detail screen.
	 */
	private final int REQUEST_DETAIL = 1000;
	
	@Override
	public void initContentView() {
		super.initContentView();
		this.setContentView(R.layout.activity_bind_auth);
	}
	
	@Override
	public void initViews() {
		super.initViews();
		
		setTitle("绑定申请");
		
		initTitleBar();
		listView = (PullToRefreshListView)this.findViewById(R.id.listview);
		adapter = new BindAuthAdapter(this);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(this);
		
	}
	
	@Override
	public void onClick(View v) {
		switch(v.getId()){
			
		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Reloads page one on every resume and replaces the adapter's data, so changes made
		// elsewhere show on return.
		loadData(false);
	}
	
    @Override
	public void loadData(final boolean pullUpToRefresh) {

		 // For example, with pageNum 2 a pull-up asks for page 3 and sets pageNum to 3 on success,
		 // while a refresh always asks for page 1 and resets pageNum to 1. A failed load leaves
		 // pageNum unchanged, so the next pull-up asks for the same page again.
		 final int page = pullUpToRefresh ? pageNum + 1 : 1;//首次打开和下拉刷新都是第一页，上拉加载第N页
		loadTask = new AsyncTask<String, String, Map<String, Object>>() { 
			   
			  
            @Override  
            protected Map<String, Object> doInBackground(String... params) {  
            	  Map<String, Object> map = new HashMap<String, Object>();
                  map.put("page", page);
                  map.put("size", "10");
                  // Sending the current user's id as targetid limits the list to requests aimed at
                  // that user.
                  map.put("targetid",UserSessionManager.getInstance().getSession().getVendorUserId());
          		
              	Map<String, Object> result = null;
          	  	try {
          	  		result = JsonParser.requestByMode(ApiConfig.baseUrl+"bindingrequest/list", 1, map);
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
                // Stops the refresh indicator before the result is checked, so it also stops after
                // failures.
                listView.onRefreshComplete();
                //汇聚结果
                String errorCode = "" + result.get("errorCode");
				if ("0".equals(errorCode)) {
					List<Map<String, Object>> data = (List<Map<String, Object>>) result.get("results");
					
					// Appending keeps the pages already loaded; replacing drops them and starts
					// again from page one.
					if (pullUpToRefresh) {
						adapter.addData(data);
						pageNum = page;
					} else {
						adapter.setData(data);
						pageNum = 1;
					}
				} else {
					showToast("" + result.get("errorStr"));
				}
            }  
              
        };
        loadTask.execute("");
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		Map<String, Object> selectItem = (Map<String, Object>)parent.getAdapter().getItem(position);
		int requestType = Integer.parseInt("" + selectItem.get("requestType"));
		// Only requests of type 3 open a detail screen; taps on any other type do nothing.
		if(requestType == 3){
			Intent intent = new Intent(this, BindAuthDetailActivity.class);
			intent.putExtra("id", ""+selectItem.get("id"));
			startActivityForResult(intent, REQUEST_DETAIL);
		}
		
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		 // Only RESULT_OK from the detail screen is passed on, after which this screen closes. Any
		 // other result leaves this screen open, and onResume then reloads it.
		 if (requestCode == REQUEST_DETAIL && resultCode == Activity.RESULT_OK) {
		    setResult(Activity.RESULT_OK);
		    finish();
		 }
	}
	
}
