/*
 * Shows one class's comments as a paged list; the class id comes from the "id" intent extra. Every
 * onResume reloads page 1 and replaces the data, while loadData(true) requests the page after the
 * inherited page counter and appends it. The page counter, listView, listViewStatus and task are
 * inherited from BaseTitleListActivity and shared across calls.
 */
package com.talrorel.teacher.user;

import android.os.AsyncTask;
import android.view.View;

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

/**
 * 用户评论页面
 *
 */
@SuppressWarnings({"deprecation", "rawtypes"})
public class UserClassPraiseListActivity extends BaseTitleListActivity implements  View.OnClickListener{

	private PraiseAdapter adapter;
	private String id="";

	@Override
	public void setContentView() {
		super.setContentView();
		setContentView(R.layout.activity_user_class_praise_list);
	}

	@Override
	public void initializeView() {
		super.initializeView(); 
		setTitleText("班级评论");
		findViewById(R.id.activity_back).setOnClickListener(this);
		id =getIntent().getStringExtra("id");
		adapter = new PraiseAdapter(this);
		listView.setAdapter(adapter);
 
	}
	@Override
	protected void onResume() {
		super.onResume();
		// This runs on every resume, not only the first, so returning to the screen reloads from
		// page 1.
		loadData(false);
		TCAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		TCAgent.onPause(this);
	}
	@Override
	public void loadData(final boolean more) {
		// Example: with page at 2, a more request asks for page 3; a fresh load always asks for
		// page 1.
		final int p = more?page+1:1;
		task =new AsyncTask<String, String, Map<String, Object>>() {
	   		 
			protected void onPreExecute() {
				super.onPreExecute();
				dg.show();
			};
			@Override
			protected Map<String, Object> doInBackground(String... params) {
				Map<String, Object> map = new HashMap<String, Object>();  
				map.put("page", p);
				map.put("size", "10");
				map.put("internetclassid", id);
				
				try {
					return JsonUtils.getMapForUrlWithDefaultHeader(Constant.APPURL+"commentclass/list", 1,
							map, null);
				} catch (JsonTransformException e) {
				return	ErrorToastUtils.errorString2map(e.getMessage());
				}
			}
			@SuppressWarnings("unchecked")
			protected void onPostExecute(Map<String, Object> result) {
				super.onPostExecute(result);
				dg.dismiss();
				// The refresh state ends for both outcomes, before the result is checked.
				listView.onRefreshComplete();
				if ("0".equals(""+result.get("errorCode"))){
					List<Map<String, Object>>list=	(List<Map<String, Object>>) result.get("results");
					if(more){
						adapter.addData(list);
						// page advances only on success, so a failed more request asks for the
						// same page next time.
						UserClassPraiseListActivity.this.page=p;
					}else{
						adapter.setData(list);
						UserClassPraiseListActivity.this.page=1;
						// The empty view is only updated on a fresh load; appending an empty page
						// leaves it unchanged.
						if (list.size()==0){
							listViewStatus.setVisibility(View.VISIBLE);
						}else{
							listViewStatus.setVisibility(View.GONE);
						}
					}
				} else{
					showToast(""+result.get("errorStr"));
				}
			};
		}; 
		task.execute("");
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()){
		case R.id.activity_back:
			finish();
			break;
		default:
			break;
		}
	}

}
