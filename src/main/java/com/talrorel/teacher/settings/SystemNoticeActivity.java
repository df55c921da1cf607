/*
 * Paged list of system notices. Each resume reloads page one, while loadData(true) asks for the
 * page after the inherited page counter, and only a success reply moves that counter. Tapping a
 * row opens NoticeDetailActivity with the row's id and title.
 */
package com.talrorel.teacher.settings;

import android.content.Intent;
import android.os.AsyncTask;
import android.view.View;
import android.widget.AdapterView;

import com.talrorel.teacher.R;
import com.talrorel.teacher.base.BaseTitleListActivity;
import com.talrorel.teacher.common.ErrorToastUtils;
import com.talrorel.teacher.common.JsonTransformException;
import com.talrorel.teacher.common.JsonUtils;
import com.talrorel.teacher.contants.Constant;
import com.tendcloud.tenddata.TCAgent;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SystemNoticeActivity extends BaseTitleListActivity implements View.OnClickListener, AdapterView.OnItemClickListener{
	private NoticeAdapter adapter;
	@Override
	public void setContentView() {
		super.setContentView();
		setContentView(R.layout.activity_system_notice);
	}
	
	@Override
	public void initializeView() {
		super.initializeView();
		setTitleText(getResources().getString(R.string.systemnotice));
		this.findViewById(R.id.activity_back).setOnClickListener(this);
		adapter = new NoticeAdapter(this);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(this);
	}
	
	@Override
    protected void onResume()
    {
        super.onResume();
        // Reloading with more=false on every resume resets the list to the first page and discards
        // any pages loaded earlier.
        loadData(false);
        TCAgent.onResume(this); 
    }
        
    @Override   
    protected void onPause()
    {
        super.onPause(); 
        TCAgent.onPause(this);
    }
    
	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.activity_back:
			finish();
			break;
		}
	}
	@Override
	public void loadData(final boolean more) {
		// Example: with page at 3, more requests page 4 and a refresh requests page 1; page itself
		// changes only when the reply succeeds, so a failed load-more retries the same page next
		// time.
		final int p = more ? page+1 : 1;
		task = new AsyncTask<String, String, Map<String, Object>>() {
			@Override
			protected void onPreExecute() {
				super.onPreExecute();
				dg.show();
			}
			
			@Override
			protected Map<String, Object> doInBackground(String... params) {
				Map<String, Object> map = new HashMap<String, Object>();
				map.put("page", p);
				// Page size is fixed at ten; page is sent as an int, size as a string.
				map.put("size", "10");
				map.put("clientinfo", "teacher");
				Map<String, Object> dataMap= null;
				try {
					dataMap = JsonUtils.getMapForUrlWithDefaultHeader(Constant.APPURL + "systemnotification/list", 1, map, null);
				} catch (JsonTransformException e) {
					dataMap = ErrorToastUtils.errorString2map(e.getMessage());
				} 
				return dataMap;
			}
			
			@Override
			protected void onPostExecute(Map<String, Object> result) {
				super.onPostExecute(result);
				dg.dismiss();
				// Ends the list's refresh state before the outcome check, so it also stops on
				// errors.
				listView.onRefreshComplete();
				if("0".equals(""+result.get("errorCode"))){
					List<Map<String, Object>> list = (List<Map<String, Object>>) result.get("results");
					if(more){
						adapter.addData(list);
						page=p;
					}else{
						adapter.setData(list);
						page=1;
						// The empty-state view is toggled only on a fresh load; appended pages
						// never hide or show it.
						if(list.size() == 0){
							findViewById(R.id.listview_status).setVisibility(View.VISIBLE);
						}else{
							findViewById(R.id.listview_status).setVisibility(View.GONE);
						}
					}
				}else{
					showToast(result.get("errorStr")+"");
				}
			}
		};
		task.execute("");
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Items are the maps from the server list; a missing title or id is passed on as the
		// string null.
		Map<String, Object> map = (Map<String, Object>) parent.getAdapter().getItem(position);
		Intent intent = new Intent(SystemNoticeActivity.this, NoticeDetailActivity.class);
		intent.putExtra("title", map.get("title")+"");
		intent.putExtra("id", map.get("id")+"");
		startActivity(intent);
	}
}
